/*
 * Drives the ActiveTrack, TapFly, Hotpoint, FollowMe and Panorama mission operators against an
 * Aircraft registered with DJISDKManager, with flight state kept in DJISDKCache. It checks both
 * successful runs and the exact DJIError each refusal gives. Before each test connect() registers
 * a connected Mavic Pro and stores IsFlying true, and disconnect() drops the product afterwards.
 * Operators answer through callbacks, so answer() and value() wrap each callback in a
 * CompletableFuture, and waitFor() steps Robolectric's main looper until the future or a listener
 * list is done. Tests reach each refusal by changing state mid-test with flying(false), connect()
 * of another model or stopConnectionToProduct().
 */
package dji.sdk.mission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dji.common.camera.SettingsDefinitions;
import dji.common.error.DJIError;
import dji.common.error.DJIMissionError;
import dji.common.mission.activetrack.ActiveTrackMission;
import dji.common.mission.activetrack.ActiveTrackMissionEvent;
import dji.common.mission.activetrack.ActiveTrackMode;
import dji.common.mission.activetrack.ActiveTrackState;
import dji.common.mission.followme.FollowMeHeading;
import dji.common.mission.followme.FollowMeMission;
import dji.common.mission.followme.FollowMeMissionEvent;
import dji.common.mission.followme.FollowMeMissionState;
import dji.common.mission.hotpoint.HotpoinMissionEvent;
import dji.common.mission.hotpoint.HotpointHeading;
import dji.common.mission.hotpoint.HotpointMission;
import dji.common.mission.hotpoint.HotpointMissionState;
import dji.common.mission.hotpoint.HotpointStartPoint;
import dji.common.mission.panorama.PanoramaMissionEvent;
import dji.common.mission.panorama.PanoramaMissionState;
import dji.common.mission.panorama.PanoramaMode;
import dji.common.mission.tapfly.TapFlyMission;
import dji.common.mission.tapfly.TapFlyMissionState;
import dji.common.model.LocationCoordinate2D;
import dji.common.product.Model;
import dji.common.util.CommonCallbacks;
import dji.keysdk.FlightControllerKey;
import dji.midware.sockets.P3.f;
import dji.sdk.camera.MediaFile;
import dji.sdk.mission.activetrack.ActiveTrackOperator;
import dji.sdk.mission.followme.FollowMeMissionOperator;
import dji.sdk.mission.followme.FollowMeMissionOperatorListener;
import dji.sdk.mission.hotpoint.HotpointMissionOperator;
import dji.sdk.mission.hotpoint.HotpointMissionOperatorListener;
import dji.sdk.mission.panorama.PanoramaMissionOperator;
import dji.sdk.mission.tapfly.TapFlyMissionEvent;
import dji.sdk.mission.tapfly.TapFlyMissionOperator;
import dji.sdk.products.Aircraft;
import dji.sdk.sdkmanager.DJISDKManager;
import dji.sdksharedlib.DJISDKCache;
import dji.sdksharedlib.extension.ExtensionUtils;
import dji.sdksharedlib.extension.KeyHelper;

/** The five mission operators on the stand-in aircraft (a connected Mavic Pro in the air). */
@RunWith(RobolectricTestRunner.class)
public class MissionOperatorJobTest {
    /**
     * Stands for a null error: answer() maps null to it. Since it is a new anonymous instance,
     * assertSame(OK, ...) passes only for a call that reported no error.
     */
    private static final DJIError OK = new DJIError("no error") { };

    @Before
    public void connect() {
        connect(Model.MAVIC_PRO);
        // Every test starts airborne; tests that need the ground store false afterwards with
        // flying(false).
        flying(true);
    }

    @After
    public void disconnect() {
        // Drops the product, so the next test's connect() starts from a newly built aircraft.
        DJISDKManager.getInstance().stopConnectionToProduct();
        f.getInstance().setConnected(false);
    }

    /**
     * Creates an Aircraft of xModel, marks it connected, hands it to DJISDKManager and starts the
     * connection. Calling it mid-test swaps the product, as activeTrackErrorsComeFromTheAircraft
     * does with a Phantom 4.
     */
    static void connect(Model xModel) {
        Aircraft o = new Aircraft(xModel);
        o.setConnected(true);
        DJISDKManager.getInstance().setProduct(o);
        DJISDKManager.getInstance().startConnectionToProduct();
    }

    /**
     * Stores the IsFlying value the operators look at; with false, the starts in these tests
     * answer AIRCRAFT_NOT_IN_THE_AIR.
     */
    static void flying(boolean xFlying) {
        DJISDKCache.getInstance().store(FlightControllerKey.create("IsFlying"), xFlying);
    }

    /** Runs the main looper until xDone holds, at most 5 s. */
    static void waitFor(BooleanSupplier xDone) throws InterruptedException {
        // Each round advances the main looper's clock by 10 ms, running what was posted to it, and
        // sleeps 10 ms of real time so work on other threads can go on. The loop ends when xDone
        // holds or 5 s of wall time have passed.
        for (long n = System.currentTimeMillis() + 5000; !xDone.getAsBoolean() && System.currentTimeMillis() < n; Thread.sleep(10))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // A timeout fails the test here rather than returning with the condition still false.
        assertTrue(xDone.getAsBoolean());
    }

    /** The error a call answers with (OK for none), waiting for it. */
    static DJIError answer(Consumer<CommonCallbacks.CompletionCallback> xCall) throws InterruptedException {
        CompletableFuture<DJIError> o = new CompletableFuture<>();
        // Only the first answer counts, since complete() ignores later calls. A null error becomes
        // OK so the result can be compared with assertSame.
        xCall.accept(e -> o.complete(e == null ? OK : e));
        waitFor(o::isDone);
        return o.join();
    }

    /**
     * Returns the value given to onSuccess. A failure completes the future with an AssertionError
     * holding the error's description, so join() throws a CompletionException around it and the
     * test fails with that text.
     */
    static <T> T value(Consumer<CommonCallbacks.CompletionCallbackWith<T>> xCall) throws InterruptedException {
        CompletableFuture<T> o = new CompletableFuture<>();
        xCall.accept(new CommonCallbacks.CompletionCallbackWith<T>() {
            @Override public void onSuccess(T x) { o.complete(x); }
            @Override public void onFailure(DJIError x) { o.completeExceptionally(new AssertionError(x.getDescription())); }
        });
        waitFor(o::isDone);
        return o.join();
    }

    /**
     * A box from 0.4 to 0.6 on both axes, all edges between 0 and 1;
     * activeTrackErrorsComeFromTheAircraft uses a box with a right edge of 1.5 to get an
     * invalid-parameter answer.
     */
    private static final ActiveTrackMission TRACE = new ActiveTrackMission(new RectF(0.4f, 0.4f, 0.6f, 0.6f), ActiveTrackMode.TRACE);

    @Test
    public void activeTrackTracksAndTellsItsListener() throws Exception {
        ActiveTrackOperator o = new ActiveTrackOperator();
        List<ActiveTrackMissionEvent> oEvents = new CopyOnWriteArrayList<>();
        o.addListener(oEvents::add);

        // Start answers OK first; the test then waits for the first listener event rather than
        // expecting it inside the callback.
        assertSame(OK, answer(c -> o.startTracking(TRACE, c)));
        waitFor(() -> oEvents.size() == 1);
        assertEquals(ActiveTrackState.DETECTING_HUMAN, oEvents.get(0).getCurrentState());
        assertNotNull(oEvents.get(0).getTrackingState());
        // While tracking runs, canStartTracking refuses a second mission with COMMON_SYSTEM_BUSY.
        // After stopTracking below it returns null, meaning a start would be allowed.
        assertSame(DJIMissionError.COMMON_SYSTEM_BUSY, o.canStartTracking(TRACE));

        assertSame(OK, answer(c -> o.setRetreatEnabled(true, c)));
        assertEquals(Boolean.TRUE, value(o::getRetreatEnabled));
        assertSame(OK, answer(c -> o.setCircularSpeed(5, c)));
        // With a delta of 0, the speed that was set must be read back exactly.
        assertEquals(5f, value(o::getCircularSpeed), 0);
        assertSame(OK, answer(c -> o.setGestureModeEnabled(true, c)));
        assertTrue(o.isGestureModeEnabled());

        assertSame(OK, answer(o::stopTracking));
        waitFor(() -> oEvents.size() == 2);
        // The stop event carries no tracking state, unlike the first event.
        assertNull(oEvents.get(1).getTrackingState());
        assertNull(o.canStartTracking(TRACE));
        assertSame(OK, answer(c -> o.setGestureModeEnabled(false, c)));
        o.destroy();
    }

    @Test
    public void activeTrackErrorsComeFromTheAircraft() throws Exception {
        ActiveTrackOperator o = new ActiveTrackOperator();
        // The right edge of 1.5 is the one value in this box outside 0 to 1.
        assertSame(DJIError.IMAGE_TRANSMITTER_INVALID_PARAMETER, o.canStartTracking(new ActiveTrackMission(new RectF(0.5f, 0.5f, 1.5f, 0.6f), ActiveTrackMode.TRACE)));
        assertSame(DJIError.COMMAND_NOT_SUPPORTED_BY_FIRMWARE, answer(c -> o.switchMode(ActiveTrackMode.SPOTLIGHT_PRO, c)));
        flying(false);
        assertSame(DJIMissionError.AIRCRAFT_NOT_IN_THE_AIR, answer(c -> o.startTracking(TRACE, c)));
        // On the ground, gesture mode gets its own POINTING_ variant of the not-in-the-air error.
        assertSame(DJIMissionError.POINTING_AIRCRAFT_NOT_IN_THE_AIR, answer(c -> o.setGestureModeEnabled(true, c)));
        // Swaps in a Phantom 4 while IsFlying is still false. Gesture mode is then refused as
        // unsupported rather than with the ground error, so the model check wins over the flying
        // check.
        connect(Model.PHANTOM_4);
        assertSame(DJIError.COMMON_UNSUPPORTED, answer(c -> o.setGestureModeEnabled(true, c)));
        DJISDKManager.getInstance().stopConnectionToProduct();
        // Once disconnected, canStartTracking answers COMMON_DISCONNECTED even for the valid TRACE
        // box.
        assertSame(DJIError.COMMON_DISCONNECTED, o.canStartTracking(TRACE));
        o.destroy();
    }

    /**
     * Builds a TapFly mission aimed at (xX, 0.5) at xSpeed. The tests treat speed 5 as valid and
     * 11 as invalid, and x 0.5 as valid and 1.1 as invalid.
     */
    private static TapFlyMission tapFly(float xSpeed, float xX) {
        TapFlyMission o = new TapFlyMission();
        o.speed = xSpeed;
        o.target = new PointF(xX, 0.5f);
        return o;
    }

    @Test
    public void tapFlyStartsAfterEnablingAvoidanceAndStops() throws Exception {
        TapFlyMissionOperator o = new TapFlyMissionOperator();
        List<TapFlyMissionEvent> oEvents = new CopyOnWriteArrayList<>();
        o.addListener(oEvents::add);

        // Starting also turns ActiveAvoidanceEnabled on in the cache, and the test checks it right
        // after the OK answer.
        assertSame(OK, answer(c -> o.startMission(tapFly(5, 0.5f), c)));
        assertEquals(Boolean.TRUE, DJISDKCache.getInstance().getData(KeyHelper.getIntelligentFlightAssistantKey("ActiveAvoidanceEnabled")));
        waitFor(() -> oEvents.size() == 1);
        assertEquals(TapFlyMissionState.EXECUTING, oEvents.get(0).getCurrentState());
        // A second start while the first mission is executing is refused.
        assertSame(DJIError.COMMON_EXECUTION_FAILED, answer(c -> o.startMission(tapFly(5, 0.5f), c)));

        assertSame(OK, answer(c -> o.setAutoFlightSpeed(7, c)));
        assertEquals(7f, (Float) value(o::getAutoFlightSpeed), 0);
        assertSame(OK, answer(c -> o.setHorizontalObstacleBypassEnabled(true, c)));
        assertEquals(Boolean.TRUE, value(o::getHorizontalObstacleBypassEnabled));
        assertSame(OK, answer(o::resetHeading));

        assertSame(OK, answer(o::stopMission));
        waitFor(() -> oEvents.size() == 2);
        assertEquals(TapFlyMissionState.IDLE, oEvents.get(1).getCurrentState());
        o.destroy();
    }

    @Test
    public void tapFlyErrorsComeFromTheMissionAndTheAircraft() throws Exception {
        TapFlyMissionOperator o = new TapFlyMissionOperator();
        assertSame(DJIError.COMMON_PARAM_INVALID, answer(c -> o.startMission(tapFly(11, 0.5f), c)));
        assertSame(DJIError.COMMON_PARAM_INVALID, answer(c -> o.startMission(tapFly(5, 1.1f), c)));
        flying(false);
        assertSame(DJIMissionError.AIRCRAFT_NOT_IN_THE_AIR, answer(c -> o.startMission(tapFly(5, 0.5f), c)));
        DJISDKManager.getInstance().stopConnectionToProduct();
        // Without a product, TapFly answers COMMON_EXECUTION_FAILED, whereas ActiveTrack and
        // Panorama answer COMMON_DISCONNECTED.
        assertSame(DJIError.COMMON_EXECUTION_FAILED, answer(c -> o.startMission(tapFly(5, 0.5f), c)));
        o.destroy();
    }

    /**
     * A hotpoint mission around (22.5, 114.0) with the middle number fixed at 20. A radius of 30
     * starts and 40 can be set while running; 4 at start and 501 through setRadius are refused.
     */
    private static HotpointMission hotpoint(double xRadius) {
        return new HotpointMission(new LocationCoordinate2D(22.5, 114.0), 20, xRadius, HotpointStartPoint.NEAREST, HotpointHeading.TOWARDS_HOT_POINT);
    }

    @Test
    public void hotpointRunsPausesResumesAndStops() throws Exception {
        HotpointMissionOperator o = new HotpointMissionOperator();
        List<Object> oHeard = new CopyOnWriteArrayList<>();
        o.addListener(new HotpointMissionOperatorListener() {
            @Override public void onExecutionUpdate(HotpoinMissionEvent x) { oHeard.add(x); }
            @Override public void onExecutionStart() { oHeard.add("start"); }
            @Override public void onExecutionFinish(DJIError x) { oHeard.add("finish " + x); }
        });

        // Start answers OK with getCurrentState already EXECUTING, while the listener's start call
        // has to be waited for.
        assertSame(OK, answer(c -> o.startMission(hotpoint(30), c)));
        assertEquals(HotpointMissionState.EXECUTING, o.getCurrentState());
        waitFor(() -> oHeard.size() == 1);
        assertEquals("start", oHeard.get(0));

        assertSame(OK, answer(c -> o.setRadius(40, c)));
        // 14.3 deg/s is about 0.25 rad/s, which at a 40 m radius is about 10 m/s along the circle
        // (40 × 0.25).
        assertSame(DJIError.COMMON_PARAM_INVALID, answer(c -> o.setAngularVelocity(15, c)));  // at 40 m at most 14.3 deg/s
        // A negative rate is accepted and is read back unchanged as -14 from getExecutingMission
        // below.
        assertSame(OK, answer(c -> o.setAngularVelocity(-14, c)));
        assertSame(OK, answer(o::pause));
        assertEquals(HotpointMissionState.EXECUTION_PAUSED, o.getCurrentState());
        assertSame(OK, answer(o::resume));
        HotpointMission oRunning = new HotpointMission();
        // getExecutingMission fills in the mission passed to it and answers through a callback.
        assertSame(OK, answer(c -> o.getExecutingMission(oRunning, c)));
        assertEquals(40, oRunning.getRadius(), 0);
        assertEquals(-14, oRunning.getAngularVelocity(), 0);

        assertSame(OK, answer(o::stop));
        // Five calls arrive in order: start, an update with radius 40, an update in
        // EXECUTION_PAUSED, one more not checked here, and the finish. A finish with no error is
        // recorded as "finish null" because string concatenation prints null.
        waitFor(() -> oHeard.size() == 5);
        assertEquals(40f, ((HotpoinMissionEvent) oHeard.get(1)).getRadius(), 0);
        assertEquals(HotpointMissionState.EXECUTION_PAUSED, ((HotpoinMissionEvent) oHeard.get(2)).getCurrentState());
        assertEquals("finish null", oHeard.get(4));
        o.destroy();
    }

    @Test
    public void hotpointErrorsComeFromTheMissionAndTheAircraft() throws Exception {
        HotpointMissionOperator o = new HotpointMissionOperator();
        assertSame(DJIError.COMMON_PARAM_INVALID, answer(c -> o.startMission(hotpoint(4), c)));
        assertSame(DJIError.COMMON_PARAM_INVALID, answer(c -> o.setRadius(501, c)));
        assertSame(DJIMissionError.NO_MISSION_RUNNING, answer(o::pause));
        flying(false);
        assertSame(DJIMissionError.AIRCRAFT_NOT_IN_THE_AIR, answer(c -> o.startMission(hotpoint(30), c)));
        // After this call the same valid start is refused with COMMON_UNSUPPORTED, even though
        // IsFlying is still false; disconnect() sets the value back to false after every test.
        f.getInstance().setConnected(true);
        assertSame(DJIError.COMMON_UNSUPPORTED, answer(c -> o.startMission(hotpoint(30), c)));
        o.destroy();
    }

    @Test
    public void followMeFollowsTheTargetAndStops() throws Exception {
        FollowMeMissionOperator o = new FollowMeMissionOperator();
        List<Object> oHeard = new CopyOnWriteArrayList<>();
        o.addListener(new FollowMeMissionOperatorListener() {
            @Override public void onExecutionUpdate(FollowMeMissionEvent x) { oHeard.add(x); }
            @Override public void onExecutionStart() { oHeard.add("start"); }
            @Override public void onExecutionFinish(DJIError x) { oHeard.add("finish " + x); }
        });
        // The aircraft's position is stored at the mission's own coordinates, so the distance in
        // the update below comes only from moving the target.
        DJISDKCache.getInstance().store(FlightControllerKey.create("AircraftLocationLatitude"), 22.5);
        DJISDKCache.getInstance().store(FlightControllerKey.create("AircraftLocationLongitude"), 114.0);

        assertSame(OK, answer(c -> o.startMission(new FollowMeMission(FollowMeHeading.TOWARD_TARGET, 22.5, 114.0, 10), c)));
        assertEquals(FollowMeMissionState.EXECUTING, o.getCurrentState());
        LocationCoordinate2D oTarget = new LocationCoordinate2D(22.501, 114.0);
        assertSame(OK, answer(c -> o.updateFollowingTarget(oTarget, c)));
        // assertSame shows the operator keeps the very object passed in.
        assertSame(oTarget, o.getFollowingTarget());
        assertSame(OK, answer(o::stopMission));
        waitFor(() -> oHeard.size() == 3);
        assertEquals("start", oHeard.get(0));
        // Near latitude 22.5, one degree of latitude is about 110.7 km, so the target's 0.001
        // degree shift north gives about 110.7 m; the delta allows 0.5 m.
        assertEquals(110.7, ((FollowMeMissionEvent) oHeard.get(1)).getDistanceToTarget(), 0.5);  // 0.001 deg of latitude
        assertEquals("finish null", oHeard.get(2));
        assertSame(DJIError.COMMON_PARAM_ILLEGAL, answer(o::stopMission));
        o.destroy();
    }

    @Test
    public void followMeRefusesBadMissionsAndTheGround() throws Exception {
        FollowMeMissionOperator o = new FollowMeMissionOperator();
        // A null heading is refused, and so is a negative last number, whereas TOWARD_TARGET with
        // 10 starts.
        assertSame(DJIError.COMMON_PARAM_INVALID, answer(c -> o.startMission(new FollowMeMission(null, 22.5, 114.0, 10), c)));
        assertSame(DJIError.COMMON_PARAM_INVALID, answer(c -> o.startMission(new FollowMeMission(FollowMeHeading.TOWARD_TARGET, 22.5, 114.0, -1), c)));
        flying(false);
        assertSame(DJIMissionError.AIRCRAFT_NOT_IN_THE_AIR, answer(c -> o.startMission(new FollowMeMission(FollowMeHeading.TOWARD_TARGET, 22.5, 114.0, 10), c)));
        o.destroy();
    }

    @Test
    public void panoramaShootsAndFetchesItsFile() throws Exception {
        PanoramaMissionOperator o = new PanoramaMissionOperator();
        List<PanoramaMissionEvent> oEvents = new CopyOnWriteArrayList<>();
        o.addListener(oEvents::add);

        // The UNKNOWN mode is refused and the start that follows fails. Start answers OK only
        // after a FULL_CIRCLE setup.
        assertSame(DJIError.COMMON_PARAM_ILLEGAL, answer(c -> o.setup(PanoramaMode.UNKNOWN, c)));
        assertSame(DJIError.COMMON_EXECUTION_FAILED, answer(o::startMission));
        assertSame(OK, answer(c -> o.setup(PanoramaMode.FULL_CIRCLE, c)));
        assertSame(OK, answer(o::startMission));
        assertEquals(PanoramaMissionState.EXECUTING, o.getCurrentState());
        // Fetching the recent panorama file is expected to leave the camera in MEDIA_DOWNLOAD
        // mode, which is read through ExtensionUtils.
        MediaFile oFile = value(o::getRecentPanoramaMediaFile);
        assertEquals(1, oFile.getID());  // the first file of this aircraft's camera
        assertSame(SettingsDefinitions.CameraMode.MEDIA_DOWNLOAD, ExtensionUtils.getValue("Mode"));
        assertSame(OK, answer(o::stopMission));
        waitFor(() -> oEvents.size() == 2);
        // The stop event reports NOT_READY, where TapFly's stop reports IDLE.
        assertEquals(PanoramaMissionState.NOT_READY, oEvents.get(1).getCurrentState());
        DJISDKManager.getInstance().stopConnectionToProduct();
        assertSame(DJIError.COMMON_DISCONNECTED, answer(o::startMission));
        o.destroy();
    }
}
