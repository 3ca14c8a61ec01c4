/*
 * Runs GoToAction, GoHomeAction, AircraftYawAction and HotpointAction on a connected Mavic Pro and
 * checks, in order, the events MissionControl sends its listener for them. Before each test,
 * report() stores the flight controller values these actions read. Tests then move the aircraft by
 * reporting new altitude, yaw, location, flight mode or IsFlying values. Where events come through
 * the main looper, waitFor() and waitForLast() advance it until the expected event shows or 5 s
 * pass.
 */
package dji.sdk.mission.timeline.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dji.common.error.DJIError;
import dji.common.error.DJIMissionError;
import dji.common.error.DJISDKError;
import dji.common.flightcontroller.FlightMode;
import dji.common.mission.hotpoint.HotpointHeading;
import dji.common.mission.hotpoint.HotpointMission;
import dji.common.mission.hotpoint.HotpointStartPoint;
import dji.common.model.LocationCoordinate2D;
import dji.common.product.Model;
import dji.keysdk.FlightControllerKey;
import dji.sdk.mission.MissionControl;
import dji.sdk.mission.error.AircraftYawActionError;
import dji.sdk.mission.error.GoToActionError;
import dji.sdk.products.Aircraft;
import dji.sdk.sdkmanager.DJISDKManager;
import dji.sdksharedlib.DJISDKCache;

/** The timeline actions run on the stand-in aircraft (a connected Mavic Pro in the air) to their finish, as MissionControl hears them. */
@RunWith(RobolectricTestRunner.class)
public class TimelineActionJobTest {
    private final List<String> oHeard = new CopyOnWriteArrayList<>();
    /**
     * Each event is recorded as its name alone, or as its name, a space and the error description,
     * such as "FINISHED" or "START_ERROR " followed by DEVICE_NOT_FOUND's text.
     */
    private final MissionControl.Listener oListener = (a, e, x) -> oHeard.add(e + (x == null ? "" : " " + x.getDescription()));

    @Before
    public void connect() {
        Aircraft o = new Aircraft(Model.MAVIC_PRO);
        o.setConnected(true);
        DJISDKManager.getInstance().setProduct(o);
        DJISDKManager.getInstance().startConnectionToProduct();
        // FlightMode starts as null, the value goHomeStartsItAndConfirmsTheLanding reports again
        // once the aircraft has landed.
        report("FlightMode", null);
        report("IsLandingConfirmationNeeded", false);
        report("AircraftLocationLatitude", 22.5);
        report("AircraftLocationLongitude", 114.0);
        report("Altitude", 10f);
        report("Yaw", 0f);
        report("IsFlying", true);
        // MissionControl comes from getInstance(), so the listener is removed in disconnect();
        // otherwise a later test's actions would also add to this test's list.
        MissionControl.getInstance().addListener(oListener);
    }

    @After
    public void disconnect() {
        MissionControl.getInstance().removeListener(oListener);
        DJISDKManager.getInstance().stopConnectionToProduct();
    }

    /** The aircraft reports a flight controller value (each report also goes out as an OSD push). */
    private static void report(String xKey, Object xValue) {
        DJISDKCache.getInstance().store(FlightControllerKey.create(xKey), xValue);
    }

    private void waitFor(BooleanSupplier xDone) throws InterruptedException {
        for (long n = System.currentTimeMillis() + 5000; !xDone.getAsBoolean() && System.currentTimeMillis() < n; Thread.sleep(10))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // On a timeout, the failure message lists every event heard so far.
        assertTrue(String.valueOf(oHeard), xDone.getAsBoolean());
    }

    private void waitForLast(String xEvent) throws InterruptedException {
        // Compares the last event exactly, error text included, so an earlier match does not count
        // once more events have followed.
        waitFor(() -> !oHeard.isEmpty() && oHeard.get(oHeard.size() - 1).equals(xEvent));
    }

    @Test
    public void goToFliesToTheAltitudeWithPauseAndResume() throws Exception {
        GoToAction o = new GoToAction(20);
        assertNull(o.checkValidity());
        o.run();
        // Running the queued main-looper work before pause and resume gives the order STARTED,
        // PAUSED, RESUMED.
        shadowOf(Looper.getMainLooper()).idle();  // uploaded and started
        o.pause();
        o.resume();
        report("Altitude", 20f);  // the aircraft is at the second waypoint
        waitForLast("FINISHED");
        assertEquals(List.of("STARTED", "PAUSED", "RESUMED", "PROGRESS", "FINISHED"), oHeard);
    }

    @Test
    public void goToChecksItsValuesAndTheDistance() throws Exception {
        GoToAction o = new GoToAction(10);
        // A flight speed of 1 is refused here; the 8 set later is not reported as a speed error.
        o.setFlightSpeed(1);
        assertSame(GoToActionError.INVALID_FLIGHT_SPEED, o.checkValidity());
        assertSame(GoToActionError.INVALID_ALTITUDE, new GoToAction(501).checkValidity());
        // A latitude of 91 lies outside -90 to 90.
        assertSame(GoToActionError.INVALID_COORDINATE, new GoToAction(new LocationCoordinate2D(91, 0)).checkValidity());
        // Pausing before run gives PAUSE_ERROR with NO_MISSION_RUNNING, which is the first event
        // heard.
        o.pause();
        o.setFlightSpeed(8);
        // The target altitude of 10 equals the reported altitude, so the action finishes with
        // WAYPOINT_DISTANCE_TOO_CLOSE.
        o.run();  // already at 10 m
        waitForLast("FINISHED " + DJIMissionError.WAYPOINT_DISTANCE_TOO_CLOSE.getDescription());
        assertEquals("PAUSE_ERROR " + DJIMissionError.NO_MISSION_RUNNING.getDescription(), oHeard.get(0));
    }

    @Test
    public void goHomeStartsItAndConfirmsTheLanding() throws Exception {
        GoHomeAction o = new GoHomeAction();
        o.run();
        report("IsFlying", true);  // first push: go home is started
        report("FlightMode", FlightMode.GO_HOME);
        report("FlightMode", FlightMode.AUTO_LANDING);
        report("IsLandingConfirmationNeeded", true);
        // Right after IsLandingConfirmationNeeded is reported true, the cache already holds false
        // again; the test takes this as the action confirming the landing.
        assertEquals(false, DJISDKCache.getInstance().getData(FlightControllerKey.create("IsLandingConfirmationNeeded")));
        report("FlightMode", null);  // landed
        // This is asserted without waiting, so both events must already have arrived during the
        // report calls.
        assertEquals(List.of("STARTED", "FINISHED"), oHeard);
    }

    @Test
    public void goHomeAndYawNeedTheAircraftInTheAir() throws Exception {
        new GoHomeAction().run();
        // Each action starts, and then IsFlying false ends it with FINISHED and
        // AIRCRAFT_NOT_IN_THE_AIR.
        report("IsFlying", false);
        new AircraftYawAction(90, 20).run();
        report("IsFlying", false);
        String oError = "FINISHED " + DJIMissionError.AIRCRAFT_NOT_IN_THE_AIR.getDescription();
        assertEquals(List.of("STARTED", oError, "STARTED", oError), oHeard);
        // A rotation speed of 101 is refused, while 20 passes.
        assertSame(AircraftYawActionError.INVALID_ROTATION_SPEED, new AircraftYawAction(90, 101).checkValidity());
    }

    @Test
    public void actionsWithoutAnAircraftReportNoDevice() {
        // With no product connected, no action reaches STARTED. Each one gives START_ERROR with
        // DEVICE_NOT_FOUND at once, so no waitFor is needed.
        DJISDKManager.getInstance().stopConnectionToProduct();
        new GoHomeAction().run();
        new GoToAction(20).run();
        new HotpointAction(new HotpointMission(new LocationCoordinate2D(22.5, 114.0), 20, 100, HotpointStartPoint.NEAREST, HotpointHeading.TOWARDS_HOT_POINT), 90).run();
        String oError = "START_ERROR " + DJISDKError.DEVICE_NOT_FOUND.getDescription();
        assertEquals(List.of(oError, oError, oError), oHeard);
    }

    @Test
    public void yawTurnsToTheAngleThenSettles() throws Exception {
        AircraftYawAction o = new AircraftYawAction(90, 20);
        assertNull(o.checkValidity());
        o.run();
        for (float x : new float[] {0, 30, 60, 80}) report("Yaw", x);  // turning at 20 deg/s
        // Yaw 90 is reported up to 20 times, stopping as soon as FINISHED has joined STARTED; this
        // allows for the action needing repeated readings at the heading.
        for (int i = 0; i < 20 && oHeard.size() < 2; i++) report("Yaw", 90f);  // at the heading: settles, then stops
        assertEquals(List.of("STARTED", "FINISHED"), oHeard);
        // Pausing a finished yaw gives PAUSE_ERROR with COMMON_UNSUPPORTED as the third event.
        o.pause();
        assertEquals("PAUSE_ERROR " + DJIError.COMMON_UNSUPPORTED.getDescription(), oHeard.get(2));
    }

    @Test
    public void hotpointCirclesUntilTheAngleWithPauseAndResume() throws Exception {
        HotpointMission oMission = new HotpointMission(new LocationCoordinate2D(22.5, 114.0), 20, 100, HotpointStartPoint.NEAREST, HotpointHeading.TOWARDS_HOT_POINT);
        HotpointAction o = new HotpointAction(oMission, 90);
        assertNull(o.checkValidity());
        // Stopping before run gives STOP_ERROR with MISSION_NOT_STARTED, which is the first event
        // heard.
        o.stop();
        o.run();
        waitFor(() -> oHeard.contains("STARTED"));
        o.pause();
        // Pause adds PAUSED and a PROGRESS, and resume adds RESUMED and another PROGRESS, which is
        // why the waits count to 4 and then 6.
        waitFor(() -> oHeard.size() == 4);
        o.resume();
        waitFor(() -> oHeard.size() == 6);
        // Moving from east of the centre to north is 90 degrees of circling, the angle given to
        // HotpointAction, so FINISHED follows.
        report("AircraftLocationLongitude", 114.001);  // east of the hotpoint: the first fix
        report("AircraftLocationLatitude", 22.501);
        report("AircraftLocationLongitude", 114.0);  // north: a quarter circle
        waitForLast("FINISHED");
        assertEquals("STOP_ERROR " + DJIMissionError.MISSION_NOT_STARTED.getDescription(), oHeard.get(0));
        assertEquals(List.of("STARTED", "PAUSED", "PROGRESS", "RESUMED", "PROGRESS"), oHeard.subList(1, 6));
    }
}
