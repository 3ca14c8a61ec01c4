package dji.sdk.mission.timeline.actions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import dji.common.error.DJIError;
import dji.common.error.DJIMissionError;
import dji.common.error.DJISDKError;
import dji.common.flightcontroller.FlightControllerState;
import dji.common.flightcontroller.LocationCoordinate3D;
import dji.common.mission.hotpoint.HotpoinMissionEvent;
import dji.common.mission.hotpoint.HotpointMission;
import dji.common.model.LocationCoordinate2D;
import dji.common.util.CommonCallbacks;
import dji.common.util.LocationUtils;
import dji.keysdk.FlightControllerKey;
import dji.keysdk.KeyManager;
import dji.keysdk.callback.KeyListener;
import dji.sdk.flightcontroller.FlightController;
import dji.sdk.mission.MissionControl;
import dji.sdk.mission.hotpoint.HotpointMissionOperatorListener;
import dji.sdk.products.Aircraft;
import dji.sdk.sdkmanager.DJISDKManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The class represents a Hotpoint action. Supports set the Hotpoint mission
 * related items, use of surrounding angle to finish the mission, as well as
 * issuing pause during Hotpoint mission or resume the Hotpoint mission from a
 * paused point.
 */
public class HotpointAction extends MissionAction {

    /**
     * Tolerance in degrees. The action stops once the accumulated angle is within 20 degrees of
     * the target.
     */
    private static final int ANGLE_THRESHOLD = 20;
    private static final float DEFAULT_SURROUND_ANGLE = 360.0f;

    private HotpointMission hotpointMission;
    private double surroundingAngle;
    private FlightController flightController;
    /**
     * Double.MIN_VALUE is the smallest positive double, not a negative one. Here it means "no
     * previous point recorded yet".
     */
    private double startLatitude = Double.MIN_VALUE;
    private double startLongitude = Double.MIN_VALUE;
    private double totalSurroundingAngle = 0;
    private KeyListener latitudeListener;
    private KeyListener longitudeListener;
    private AtomicBoolean isMissionStarted = new AtomicBoolean(false);

    /**
     * Constructor for HotpointAction using the default hotpoint surrounding
     * angle.
     * 
     * @param hotpointMission : Specify details of the hotpoint action.
     *            Full details are provided in {@link HotpointMission}.
     */
    public HotpointAction(HotpointMission hotpointMission) {
        this.surroundingAngle = DEFAULT_SURROUND_ANGLE;
        this.hotpointMission = hotpointMission;
    }

    /**
     * Constructor for HotpointAction using a user defined hotpoint surrounding
     * angle.
     * 
     * @param hotpointMission : Hotpoint action details. Refer to
     *            {@link HotpointMission}
     * @param surroundingAngle : the angle to surround around in degrees.
     */
    public HotpointAction(HotpointMission hotpointMission, float surroundingAngle) {
        this.surroundingAngle = surroundingAngle;
        this.hotpointMission = hotpointMission;
    }

    /**
     * Calculates the angle of travel for the aircraft to travel along its path
     * 
     * @param latitudeLast latitude of last point in the flight loop
     * @param longitudeLast longitude of last point in the flight loop
     * @param latitudeCurrent latitude of current position in flight loop
     * @param longitudeCurrent longitude of current position in the flight loop
     * @return the angle traveled
     */
    private double angleFromOneCoordinateToOther(double latitudeLast, double longitudeLast, double latitudeCurrent,
                                                 double longitudeCurrent) {

        LocationCoordinate2D mhotpoint = hotpointMission.getHotpoint();
        double dxLast = longitudeLast - mhotpoint.getLongitude();
        double dyLast = latitudeLast - mhotpoint.getLatitude();

        double dxCurrent = longitudeCurrent - mhotpoint.getLongitude();
        double dyCurrent = latitudeCurrent - mhotpoint.getLatitude();

        // The sign of the cross product gives the direction of travel around the hotpoint.
        // Example: with the hotpoint at (0,0), a last point at lon 1, lat 0 and a current point at
        // lon 0, lat 1, cross = 1 and dot = 0, so the result is -90.
        double cross = dxLast * dyCurrent - dxCurrent * dyLast;
        double dot = dxLast * dxCurrent + dyLast * dyCurrent;

        double lastLength = Math.sqrt(dxLast * dxLast + dyLast * dyLast);
        double currentLength = Math.sqrt(dxCurrent * dxCurrent + dyCurrent * dyCurrent);
        // The ratio is clamped to [-1, 1] so rounding cannot push acos out of its domain. A point
        // exactly on the hotpoint gives a zero length and a NaN angle.
        double alpha = Math.acos(Math.max(-1.0, Math.min(1.0, dot / (lastLength * currentLength))));
        double angle = alpha * 180.0 / Math.PI;

        // Angles are computed on raw latitude and longitude as if they were planar x and y.
        return cross >= 0 ? -angle : angle;
    }

    /**
     * The method is used to get flight state data from the aircraft to do some
     * calculations on current/last position of the aircraft, then compares it
     * to the hotpoint action's surrounding angle setting and stops the mission
     * once the angle traveled is within ANGLE_THRESHOLD of the setting.
     * 
     * @param flightControllerState aircraft's flight controller data
     */
    private void onReceivedState(FlightControllerState flightControllerState) {
        if (isRunning()) {
            LocationCoordinate3D location = flightControllerState.getAircraftLocation();

            if (LocationUtils.checkValidGPSCoordinate(location.getLatitude(), location.getLongitude())) {
                // The first valid fix only records the start point, and no angle is added for it.
                if (startLatitude == Double.MIN_VALUE && startLongitude == Double.MIN_VALUE) {
                    startLatitude = location.getLatitude();
                    startLongitude = location.getLongitude();
                } else {
                    double angle = angleFromOneCoordinateToOther(startLatitude,
                                                                 startLongitude,
                                                                 location.getLatitude(),
                                                                 location.getLongitude());

                    // A NaN step leaves the total NaN. The next update restarts the total at 0.
                    if( Double.isNaN(totalSurroundingAngle) ) {
                        totalSurroundingAngle = 0.0;
                    }
                    totalSurroundingAngle += angle;

                    // Only magnitudes are compared, so direction does not matter. Example: a
                    // target of 360 and a total of -345 give diff 15, which is 20 or less, so the
                    // mission stops.
                    double diff = Math.abs(Math.abs(surroundingAngle) - Math.abs(totalSurroundingAngle));
                    if (diff <= ANGLE_THRESHOLD) {
                        // There is no callback here. The run ends through onExecutionFinish.
                        MissionControl.getInstance().getHotpointMissionOperator().stop(null);
                    }

                    // Each step is measured from the previous fix, so the total is a sum of small
                    // increments.
                    startLatitude = location.getLatitude();
                    startLongitude = location.getLongitude();
                }
            }
        }
    }

     /**
      * Calls Hotpoint mission controller with its startMission call, and adds
      * Hotpoint listeners to be notified when the mission starts or execution
      * stops.
      */
    private void startExecution() {

        // startRun is called only from onExecutionStart. Angle tracking therefore begins only once
        // the mission is actually executing.
        final HotpointMissionOperatorListener hotpointListener = new HotpointMissionOperatorListener() {

            @Override
            public void onExecutionFinish(@Nullable DJIError error) {
                MissionControl.getInstance().getHotpointMissionOperator().removeListener(this);
                finishRun(error);
            }

            @Override
            public void onExecutionUpdate(@NonNull HotpoinMissionEvent hotpoinMissionEvent) {

                MissionControl.getInstance().onProgressWithError(HotpointAction.this, hotpoinMissionEvent.getError());
            }

            @Override
            public void onExecutionStart() {
                isMissionStarted.set(true);
                totalSurroundingAngle = 0;
                startRun();
            }
        };

        MissionControl.getInstance().getHotpointMissionOperator().addListener(hotpointListener);
        MissionControl.getInstance().getHotpointMissionOperator().startMission(hotpointMission,
                new CommonCallbacks.CompletionCallback() {
                    @Override
                    public void onResult(DJIError error) {
                        if (error != null) {
                            // The listener is removed on a failed start so that it cannot finish
                            // this action later.
                            MissionControl.getInstance().getHotpointMissionOperator().removeListener(hotpointListener);
                            MissionControl.getInstance().onStartWithError(HotpointAction.this, error);
                        }
                    }
                });
    }

    @Override
    public DJIError checkValidity() {

        // Only the mission parameters are validated. surroundingAngle is not checked.
        return this.hotpointMission.checkParameters();
    }

    @Override
    protected void getCacheKeyValue() {
        if (flightController != null) {
            onReceivedState(flightController.getState());
        }
    }


    public double getSurroundingAngle() {
        return surroundingAngle;
    }

    @Override
    public boolean isPausable() {
        return true;
    }

    @Override
    public synchronized void pause() {

        // The started check comes first, so a mission that has not started reports
        // MISSION_NOT_STARTED even when the action is not running.
        if (!isMissionStarted.get()) {
            MissionControl.getInstance().onPauseWithError(this, DJIMissionError.MISSION_NOT_STARTED);
            return;
        }

        if (!isRunning()) {
            MissionControl.getInstance().onPauseWithError(this, DJIMissionError.NO_MISSION_RUNNING);
            return;
        }

        MissionControl.getInstance().getHotpointMissionOperator().pause(new CommonCallbacks.CompletionCallback() {
            @Override
            public void onResult(DJIError djiError) {
                if (djiError != null) {
                    MissionControl.getInstance().onPauseWithError(HotpointAction.this, djiError);
                } else {
                    // Clearing the running state stops onReceivedState from adding angle while the
                    // mission is paused.
                    setRunning(false);
                    MissionControl.getInstance().onPause(HotpointAction.this);
                }
            }
        });
    }

    @Override
    public synchronized void resume() {

        if (!isMissionStarted.get()) {
            MissionControl.getInstance().onResumeWithError(this, DJIMissionError.MISSION_NOT_STARTED);
            return;
        }

        // Resume while already running is ignored without a callback.
        if (isRunning()) {
            return;
        }

        MissionControl.getInstance().getHotpointMissionOperator().resume(new CommonCallbacks.CompletionCallback() {
            @Override
            public void onResult(DJIError djiError) {
                if (djiError != null) {
                    MissionControl.getInstance().onResumeWithError(HotpointAction.this, djiError);
                } else {
                    // Angle accumulation restarts from the next position update.
                    setRunning(true);
                    MissionControl.getInstance().onResume(HotpointAction.this);
                }
            }
        });
    }

    @Override
    public void run() {

        Aircraft aircraft = (Aircraft) DJISDKManager.getInstance().getProduct();
        this.flightController = aircraft != null ? aircraft.getFlightController() : null;
        if (flightController != null) {
            startExecution();
        } else {
            MissionControl.getInstance().onStartWithError(this, DJISDKError.DEVICE_NOT_FOUND);
        }
    }

        /**
         * Set the angle the aircraft will travel before finishing the Hotpoint
         * action. This angle does not include when the aircraft is paused in the
         * middle of the running mission.
         */
    public void setSurroundingAngle(double surroundingAngle) {
        this.surroundingAngle = surroundingAngle;
    }

    @Override
    protected void startListen() {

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

        // Only latitude and longitude are watched, because altitude does not affect the angle.
        KeyManager.getInstance()
            .addListener(FlightControllerKey.create("AircraftLocationLatitude"), latitudeListener);
        KeyManager.getInstance()
            .addListener(FlightControllerKey.create("AircraftLocationLongitude"),
                         longitudeListener);
    }

    @Override
    public synchronized void stop() {

        if (isMissionStarted.get()) {
            MissionControl.getInstance().getHotpointMissionOperator().stop(new CommonCallbacks.CompletionCallback() {

                @Override
                public void onResult(DJIError djiError) {
                    if (djiError != null) {
                        MissionControl.getInstance().onStopWithError(HotpointAction.this, djiError);
                    } else {
                        // Clearing the flag makes a later pause, resume or stop report
                        // MISSION_NOT_STARTED.
                        isMissionStarted.set(false);
                        finishRun(null);
                    }
                }
            });
        } else {
            MissionControl.getInstance().onStopWithError(this, DJIMissionError.MISSION_NOT_STARTED);
        }
    }

    @Override
    protected void stopListen() {
        if (latitudeListener != null) {
            KeyManager.getInstance().removeListener(latitudeListener);
            KeyManager.getInstance().removeListener(longitudeListener);
        }

    }


}
