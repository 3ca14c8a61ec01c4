/*
 * Flies the aircraft to a target altitude, a target coordinate, or both, by uploading and running
 * a two-waypoint mission from its current position to the target. run looks up the flight
 * controller and calls startExecution, which prepares the mission builder and calls startRun. The
 * key listeners registered in startListen call getCacheKeyValue and then onReceivedState. On the
 * first valid GPS fix while running, that fills in whichever of coordinate or altitude the
 * constructor left unset and calls startGoToFromLocation. That method loads and uploads the
 * mission, and its operator listener starts the mission once the upload completes and ends the
 * action through finishRun when execution finishes. isExecutionStarted makes the start happen
 * once, and isMissionStarted gates pause, resume and stop.
 */
package dji.sdk.mission.timeline.actions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import dji.common.error.DJIError;
import dji.common.error.DJIMissionError;
import dji.common.error.DJISDKError;
import dji.common.flightcontroller.FlightControllerState;
import dji.common.flightcontroller.LocationCoordinate3D;
import dji.common.mission.waypoint.Waypoint;
import dji.common.mission.waypoint.WaypointMission;
import dji.common.mission.waypoint.WaypointMissionDownloadEvent;
import dji.common.mission.waypoint.WaypointMissionExecutionEvent;
import dji.common.mission.waypoint.WaypointMissionFinishedAction;
import dji.common.mission.waypoint.WaypointMissionFlightPathMode;
import dji.common.mission.waypoint.WaypointMissionHeadingMode;
import dji.common.mission.waypoint.WaypointMissionUploadEvent;
import dji.common.mission.waypoint.WaypointTurnMode;
import dji.common.model.LocationCoordinate2D;
import dji.common.util.CommonCallbacks;
import dji.common.util.LocationUtils;
import dji.keysdk.FlightControllerKey;
import dji.keysdk.KeyManager;
import dji.keysdk.callback.KeyListener;
import dji.sdk.flightcontroller.FlightController;
import dji.sdk.mission.MissionControl;
import dji.sdk.mission.error.GoToActionError;
import dji.sdk.mission.waypoint.WaypointMissionOperatorListener;
import dji.sdk.products.Aircraft;
import dji.sdk.sdkmanager.DJISDKManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The class represents the GoTo action supported in Timeline. The action is to
 * fly to a specific altitude or coordinate/altitude pair.
 */
public class GoToAction extends MissionAction {

    /**
     * Allowed target altitude range checked by checkValidity, from -200 to 500 inclusive; values
     * outside it give INVALID_ALTITUDE.
     */
    private static final int MAX_GO_TO_ALTITUDE = 500;
    private static final int MIN_GO_TO_ALTITUDE = -200;
    /**
     * Passed to the builder as maxFlightSpeed; checkValidity separately accepts flightSpeed only
     * in the range 2 to 15 inclusive.
     */
    private static final float MAX_FLIGHT_SPEED = 15.0f;
    private static final float DEFAULT_FLIGHT_SPEED = 8.0f;

    private WeakReference<GoToAction> weakThisRef = null;
    private GoToActionType actionType;
    private LocationCoordinate2D coordinate = null;
    private WaypointMission.Builder waypointMissionBuilder;
    private float altitude;
    private float flightSpeed;
    private boolean isMissionStarted;
    private FlightController flightController;
    /**
     * One-shot latch so that, of the many location updates arriving while running, only one builds
     * and uploads the mission.
     */
    private AtomicBoolean isExecutionStarted;
    private KeyListener latitudeListener;
    private KeyListener longitudeListener;
    private KeyListener altitudeListener;
    private KeyListener isFlyingListener;
    private KeyListener modeListener;

    /**
     * Constructor for GoToAction using a specific altitude.
     * 
     * @param altitude : The altitude the aircraft should be flying to.
     */
    public GoToAction(float altitude) {
        initVariables();
        actionType = GoToActionType.ALTITUDE;
        this.altitude = altitude;
    }

    /**
     * Constructor for GoToAction using a specific coordinate, while keeping the
     * aircraft at the current altitude.
     * 
     * @param coordinate : The coordinate the aircraft should be flying to.
     */
    public GoToAction(LocationCoordinate2D coordinate) {
        initVariables();
        actionType = GoToActionType.COORDINATE;
        this.coordinate = coordinate;
    }

    /**
     * Constructor for GoToAction using a specific coordinate and altitude.
     * 
     * @param coordinate : The coordinate the aircraft should be flying to.
     * @param altitude : The altitude the aircraft should be flying to.
     */
    public GoToAction(LocationCoordinate2D coordinate, float altitude) {
        initVariables();
        actionType = GoToActionType.COORDINATE_AND_ALTITUDE;
        this.coordinate = coordinate;
        this.altitude = altitude;
    }

    /**
     * Shared by all three constructors so every action starts with no mission started, the latch
     * cleared and the default speed of 8.
     */
    private void initVariables() {
        this.isMissionStarted = false;
        this.isExecutionStarted = new AtomicBoolean(false);
        this.flightSpeed = DEFAULT_FLIGHT_SPEED;
    }

    /**
     * Handles a flight controller state update. Once a valid GPS location is
     * known, the GoTo mission is started from that location.
     */
    private void onReceivedState(FlightControllerState flightControllerState) {

        // compareAndSet lets only the first update seen while running get past this point, even if
        // listener callbacks overlap.
        if (isRunning() && isExecutionStarted.compareAndSet(false, true)) {
            LocationCoordinate3D location = flightControllerState.getAircraftLocation();
            if (LocationUtils.checkValidGPSCoordinate(location.getLatitude(), location.getLongitude())) {

                // When flying, this local altitude is the current one. It is used only to fill the
                // target altitude for COORDINATE actions; the start waypoint below always uses the
                // reported altitude.
                float altitude = location.getAltitude();
                if (!flightControllerState.isFlying()) {
                    // On the ground a fixed 1.2 is used instead, so a COORDINATE action started on
                    // the ground flies at that height.
                    altitude = 1.2f; // Altitude used while the aircraft is on the ground.
                }

                // ALTITUDE actions take the current latitude and longitude as the target, so the
                // aircraft only changes height. COORDINATE actions take the current or ground
                // altitude, so it keeps its height. COORDINATE_AND_ALTITUDE keeps both constructor
                // values.
                if (actionType == GoToActionType.ALTITUDE) {
                    this.coordinate = new LocationCoordinate2D(location.getLatitude(), location.getLongitude());
                } else if (actionType == GoToActionType.COORDINATE) {
                    this.altitude = altitude;
                }

                startGoToFromLocation(location);

            } else {
                // Without a valid GPS fix the latch is released, so a later location update can
                // retry the start.
                isExecutionStarted.set(false);
            }
        }
    }

    private void startExecution() {

        // A fresh builder is made on each run, with speeds and modes set here; the waypoints are
        // added only once a location is known.
        waypointMissionBuilder = new WaypointMission.Builder();
        waypointMissionBuilder.maxFlightSpeed(MAX_FLIGHT_SPEED)
            .autoFlightSpeed(flightSpeed)
            .headingMode(WaypointMissionHeadingMode.AUTO)
            .finishedAction(WaypointMissionFinishedAction.NO_ACTION)
            .flightPathMode(WaypointMissionFlightPathMode.NORMAL);

        startRun();
    }

    /**
     * Must run after startExecution, because it fills the builder created there.
     */
    private void startGoToFromLocation(LocationCoordinate3D location) {

        Waypoint startWaypoint = new Waypoint(location.getLatitude(), location.getLongitude(), location.getAltitude());
        Waypoint endWaypoint = new Waypoint(coordinate.getLatitude(), coordinate.getLongitude(), altitude);

        startWaypoint.turnMode = WaypointTurnMode.CLOCKWISE;
        endWaypoint.turnMode = WaypointTurnMode.CLOCKWISE;

        // If the target matches the current position, the mission is not loaded and the action
        // ends with WAYPOINT_DISTANCE_TOO_CLOSE.
        if (endWaypoint.isEqualPosition(startWaypoint)) {
            finishRun(DJIMissionError.WAYPOINT_DISTANCE_TOO_CLOSE);
            return;
        }

        List<Waypoint> waypointList = new ArrayList<Waypoint>();
        waypointList.add(startWaypoint); // Start waypoint is the aircraft's current position.
        waypointList.add(endWaypoint); // End Waypoint is set to destination.
        // The waypoint count is taken from the list, so it is always 2 here.
        waypointMissionBuilder.waypointList(waypointList).waypointCount(waypointList.size());

        // loadMission returns null on success; any other error ends the action before anything is
        // uploaded or any listener is added.
        DJIError error = MissionControl.getInstance().getWaypointMissionOperator()
            .loadMission(waypointMissionBuilder.build());
        if (error == null) {
            MissionControl.getInstance().getWaypointMissionOperator().uploadMission(new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError error) {
                    // An upload failure is reported as a start error but does not call finishRun
                    // here; the upload events below handle retries.
                    if (error != null) {
                        MissionControl.getInstance().onStartWithError(GoToAction.this, error);
                    }
                }
            });
        } else {
            finishRun(error);
            return;
        }

        // Added after the upload request and removed once execution finishes or a retry fails. It
        // drives the rest of the action: start on upload complete, progress reports, and finish.
        WaypointMissionOperatorListener waypointListener = new WaypointMissionOperatorListener() {

            @Override
            public void onDownloadUpdate(@NonNull WaypointMissionDownloadEvent event) {

            }

            @Override
            public void onExecutionFinish(@Nullable DJIError error) {
                MissionControl.getInstance().getWaypointMissionOperator().removeListener(this);
                // The error from the operator, null on normal completion, is passed straight to
                // finishRun.
                GoToAction.this.finishRun(error);
            }

            @Override
            public void onExecutionStart() {

            }

            @Override
            public void onExecutionUpdate(@NonNull WaypointMissionExecutionEvent event) { 
                MissionControl.getInstance().onProgressWithError(GoToAction.this, event.getError());
            }

            @Override
            public void onUploadUpdate(@NonNull WaypointMissionUploadEvent event) {
                if (event.getError() == null) {
                    if (event.getProgress() != null) {
                        // With two waypoints, index 1 is the last one. The mission is started only
                        // when the summary is uploaded and the end waypoint has arrived.
                        if (event.getProgress().isSummaryUploaded && event.getProgress().uploadedWaypointIndex == 1) {
                            startMission();
                        }
                    }
                } else {
                    // Kept in a local because inside the nested callback this refers to the
                    // CompletionCallback, not the listener to remove.
                    final WaypointMissionOperatorListener self = this;
                    MissionControl.getInstance().getWaypointMissionOperator()
                        .retryUploadMission(new CommonCallbacks.CompletionCallback() {
                            @Override
                            public void onResult(DJIError djiError) {
                                // A successful retry does nothing here; later upload events reach
                                // this listener again and can then start the mission.
                                if (djiError != null) {
                                    MissionControl.getInstance().getWaypointMissionOperator().removeListener(self);
                                    GoToAction.this.finishRun(djiError);
                                }
                            }
                        });
                }
            }
        };
        MissionControl.getInstance().getWaypointMissionOperator().addListener(waypointListener);
    }

    private void startMission() {
        MissionControl.getInstance()
            .getWaypointMissionOperator()
            .startMission(new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError error) {
                    if (error != null) {
                        MissionControl.getInstance().onStartWithError(GoToAction.this, error);
                    } else {
                        // Only after the operator confirms the start do pause, resume and stop act
                        // on the mission instead of reporting MISSION_NOT_STARTED.
                        startMissionCompleted();
                    }
                }
            });
    }

    private void startMissionCompleted() {
        isMissionStarted = true;
    }

    // Overridden Methods
    @Override
    public DJIError checkValidity() {

        // Altitude is checked only when the caller supplied it. For COORDINATE actions it is
        // filled from the aircraft at run time and is not checked here.
        if (actionType == GoToActionType.ALTITUDE || actionType == GoToActionType.COORDINATE_AND_ALTITUDE) {
            if (this.altitude > MAX_GO_TO_ALTITUDE || altitude < MIN_GO_TO_ALTITUDE) {
                return GoToActionError.INVALID_ALTITUDE;
            }
        }

        if (actionType == GoToActionType.COORDINATE || actionType == GoToActionType.COORDINATE_AND_ALTITUDE) {
            if (!LocationUtils.checkValidGPSCoordinate(coordinate.getLatitude(), coordinate.getLongitude())) {
                return GoToActionError.INVALID_COORDINATE;
            }
        }

        // For example, a speed of 1.5 or 16 returns INVALID_FLIGHT_SPEED, while 2 and 15 pass. A
        // null result from this method means every check passed.
        if (this.flightSpeed < 2 || this.flightSpeed > 15) {
            return GoToActionError.INVALID_FLIGHT_SPEED;
        }

        return null;
    }

    /**
     * Reads the whole current state from the flight controller instead of the changed key value,
     * so every listener triggers the same check. It does nothing until run has found a flight
     * controller.
     */
    @Override
    protected void getCacheKeyValue() {
        if (flightController != null) {
            onReceivedState(flightController.getState());
        }
    }

    /**
     * Get the flight speed of the aircraft's while executing the GoTo action.
     * 
     * @return flightSpeed
     */
    public float getFlightSpeed() {
        return flightSpeed;
    }

    @Override
    public boolean isPausable() {
        return true;
    }

    /**
     * Fails with NO_MISSION_RUNNING when the action is not running, and with MISSION_NOT_STARTED
     * before the operator has confirmed the start. Otherwise the operator's result is forwarded to
     * MissionControl.
     */
    @Override
    public synchronized void pause() {
        if(!isRunning()) {
            MissionControl.getInstance().onPauseWithError(this, DJIMissionError.NO_MISSION_RUNNING);
            return;
        }
        if (isMissionStarted) {
            MissionControl.getInstance().getWaypointMissionOperator().pauseMission(new CommonCallbacks.CompletionCallback() {

                @Override
                public void onResult(DJIError djiError) {
                    if (djiError != null) {
                        MissionControl.getInstance().onPauseWithError(GoToAction.this, djiError);
                    } else {
                        MissionControl.getInstance().onPause(GoToAction.this);
                    }
                }
            });
        } else {
            MissionControl.getInstance().onPauseWithError(this, DJIMissionError.MISSION_NOT_STARTED);
        }
    }

    /**
     * Uses the same two checks as pause, so resume is only sent to the operator when the action
     * counts as running.
     */
    @Override
    public synchronized void resume() {
        if(!isRunning()) {
            MissionControl.getInstance().onResumeWithError(this, DJIMissionError.NO_MISSION_RUNNING);
            return;
        }
        if (isMissionStarted) {
            MissionControl.getInstance().getWaypointMissionOperator().resumeMission(new CommonCallbacks.CompletionCallback() {

                @Override
                public void onResult(DJIError djiError) {
                    if (djiError != null) {
                        MissionControl.getInstance().onResumeWithError(GoToAction.this, djiError);
                    } else {
                        MissionControl.getInstance().onResume(GoToAction.this);
                    }
                }
            });
        } else {
            MissionControl.getInstance().onResumeWithError(this, DJIMissionError.MISSION_NOT_STARTED);
        }
    }

    @Override
    public void run() {

        // The flight controller is taken only when an aircraft is connected.
        this.flightController = DJISDKManager.getInstance().getProduct() instanceof Aircraft
                ? ((Aircraft) DJISDKManager.getInstance().getProduct()).getFlightController() : null;
        // Without a flight controller, the action reports DEVICE_NOT_FOUND and no builder is
        // created.
        if (flightController != null) {
            startExecution();
        } else {
            MissionControl.getInstance().onStartWithError(this, DJISDKError.DEVICE_NOT_FOUND);
        }
    }

    /**
     * Set the flight speed of the aircraft while executing the GoTo action.
     * 
     * @param flightSpeed : The speed to fly the aircraft to. Defaults to
     *            DEFAULT_FLIGHT_SPEED. Range: Min = 2; Max = 15.
     */
    public void setFlightSpeed(float flightSpeed) {
        this.flightSpeed = flightSpeed;
    }

    @Override
    protected void startListen() {

        // All five listeners ignore the old and new values and only re-read the flight controller
        // state through getCacheKeyValue.
        latitudeListener = new KeyListener() {
            @Override
            public void onValueChange(@Nullable Object oldValue, @Nullable Object newValue) {
                getCacheKeyValue();
            }
        };

        longitudeListener = new KeyListener() {
            @Override
            public void onValueChange(@Nullable Object oldValue, @Nullable Object newValue) {
                getCacheKeyValue();
            }
        };

        altitudeListener = new KeyListener() {
            @Override
            public void onValueChange(@Nullable Object oldValue, @Nullable Object newValue) {
                getCacheKeyValue();
            }
        };

        isFlyingListener = new KeyListener() {
            @Override
            public void onValueChange(@Nullable Object oldValue, @Nullable Object newValue) {
                getCacheKeyValue();
            }
        };

        modeListener = new KeyListener() {
            @Override
            public void onValueChange(@Nullable Object oldValue, @Nullable Object newValue) {
                getCacheKeyValue();
            }
        };

        KeyManager.getInstance()
            .addListener(FlightControllerKey.create("AircraftLocationLatitude"), latitudeListener);
        KeyManager.getInstance()
            .addListener(FlightControllerKey.create("AircraftLocationLongitude"),
                         longitudeListener);
        KeyManager.getInstance()
            .addListener(FlightControllerKey.create("Altitude"), altitudeListener);
        KeyManager.getInstance().addListener(FlightControllerKey.create("IsFlying"), isFlyingListener);
        KeyManager.getInstance().addListener(FlightControllerKey.create("FlightMode"), modeListener);

        // Checked once right away, so a location already known can start the mission without
        // waiting for a key to change.
        getCacheKeyValue();
    }

    /**
     * When the action is not running nothing is reported. When it is running but the mission has
     * not started, MISSION_NOT_STARTED is reported. A successful stop ends the action with no
     * error.
     */
    @Override
    public synchronized void stop() {
        if (isRunning()) {
            if (isMissionStarted) {
                MissionControl.getInstance().getWaypointMissionOperator().stopMission(new CommonCallbacks.CompletionCallback() {

                    @Override
                    public void onResult(DJIError djiError) {
                        if (djiError != null) {
                            MissionControl.getInstance().onStopWithError(GoToAction.this, djiError);
                        } else {
                            finishRun(null);
                        }
                    }
                });
            } else {
                MissionControl.getInstance().onStopWithError(this, DJIMissionError.MISSION_NOT_STARTED);
            }
        }
    }

    @Override
    protected void stopListen() {
        // All five listeners are assigned together in startListen, so checking one is enough to
        // skip removal when startListen never ran.
        if (latitudeListener != null) {
            KeyManager.getInstance().removeListener(latitudeListener);
            KeyManager.getInstance().removeListener(longitudeListener);
            KeyManager.getInstance().removeListener(altitudeListener);
            KeyManager.getInstance().removeListener(isFlyingListener);
            KeyManager.getInstance().removeListener(modeListener);
        }
    }

    /**
     * Records which constructor built the action; checkValidity and onReceivedState use it to
     * decide which target values come from the caller and which from the aircraft.
     */
    private enum GoToActionType {
        ALTITUDE, COORDINATE, COORDINATE_AND_ALTITUDE
    }

}
