/*
 * Turns an airborne aircraft's yaw by a given angle through virtual stick commands, as a timeline
 * mission action. run enables virtual stick mode and starts the action once that succeeds. After
 * that, each OSD push reaches onReceivedOSDData on a background thread through InnerEventBus. The
 * first push records the starting heading and the current control modes. Each later push either
 * sends another yaw command or, once checkYawAngle reports the target reached, sends zero sticks
 * for several pushes before restoring the modes and finishing. Rotation runs in two phases:
 * angular velocity until the accumulated turn nears the goal, then an absolute heading hold.
 */
package dji.sdk.mission.timeline.actions;

import dji.common.error.DJIError;
import dji.common.error.DJIMissionError;
import dji.common.error.DJISDKError;
import dji.common.flightcontroller.virtualstick.FlightControlData;
import dji.common.flightcontroller.virtualstick.RollPitchControlMode;
import dji.common.flightcontroller.virtualstick.VerticalControlMode;
import dji.common.flightcontroller.virtualstick.YawControlMode;
import dji.common.util.CommonCallbacks;
import dji.midware.data.model.P3.DataOsdGetPushCommon;
import dji.sdk.base.BaseProduct;
import dji.sdk.flightcontroller.FlightController;
import dji.sdk.mission.MissionControl;
import dji.sdk.mission.error.AircraftYawActionError;
import dji.sdk.products.Aircraft;
import dji.sdk.sdkmanager.DJISDKManager;
import dji.thirdparty.eventbus.EventBus;

import java.lang.ref.WeakReference;

public class AircraftYawAction extends MissionAction {

    /**
     * In the relative phase, the signed number of degrees to turn, whose sign picks the direction;
     * checkYawAngle overwrites it with an absolute heading in [-180, 180) when it leaves that
     * phase.
     */
    private float angle;
    private float rotateSpeed;

    /**
     * True while yawing at constant angular velocity; cleared once by checkYawAngle, which changes
     * how checkValidity and rotate read angle.
     */
    private boolean isRelative = true;
    /**
     * These headings are kept shifted by 180, so a reading in [-180, 180] lands in [0, 360];
     * totalRotateAngle starts at 180 so it compares directly with angle + 180.
     */
    private float initialAngle;
    private float lastRotateAngle;
    private float totalRotateAngle;

    private float userAngle;

    private boolean isStop;
    /**
     * Counts OSD pushes since the target was reached, during which zero stick data keeps being
     * sent.
     */
    private int stopCounter;

    private RollPitchControlMode oldRollPitchControlMode;
    private YawControlMode oldYawControlMode;
    private VerticalControlMode oldVerticalControlMode;

    /**
     * Cleared by the first OSD push of a run, which is also when the control modes are backed up.
     */
    private boolean checkOnce = true;
    private FlightController flightController;

    /**
     * Callbacks and the event listener reach the action through this reference and do nothing if
     * it has been cleared.
     */
    private WeakReference<AircraftYawAction> target;
    private InnerEventBus innerEventBus;


    /**
     * Constructor for the action to let aircraft face a direction.
     * @param angle The angle the aircraft should yaw.
     * @param rotateSpeed The speed of the yaw.
     */
    public AircraftYawAction(float angle, float rotateSpeed) {
        this.angle = angle;
        this.userAngle = angle;
        this.rotateSpeed = rotateSpeed;
    }

    @Override
    public DJIError checkValidity() {
        // The range checked depends on the current phase: a fresh action is relative, so only the
        // speed is checked, and the angle is checked only after the switch to absolute mode.
        if (isRelative) {
            if (rotateSpeed < 0 || rotateSpeed > 100) {
                return AircraftYawActionError.INVALID_ROTATION_SPEED;
            }

        } else {
            if (angle > 180 || angle < -180) {
                return AircraftYawActionError.INVALID_ANGLE_VALUE;
            }
        }
        return null;
    }

    @Override
    public boolean isPausable() {
        return false;
    }

    protected void onReceivedOSDData(DataOsdGetPushCommon pro) {
        if (isRunning()) {

            // A groundOrSky value other than 2 ends the run with an error, whatever phase it is
            // in.
            if (pro.groundOrSky() != 2) {
                finishRun(DJIMissionError.AIRCRAFT_NOT_IN_THE_AIR);
                return;
            }

            if (isStop) {
                stopCounter++;
                stopRotate();
                // Zero sticks go out on each push; the modes are restored and the run finished on
                // the eleventh push after the target was reached.
                if (stopCounter > 10) {
                    restoreControlMode();
                    finishRun(null);
                }
                return;
            }

            // The OSD yaw is in tenths of a degree, so a raw 900 becomes 90.0.
            float droneYawAngle = 0.1f * pro.getYaw();

            // The first push only sets the reference; no rotate command goes out until the next
            // push.
            if (checkOnce) {
                checkOnce = false;
                initialAngle = droneYawAngle + 180;
                lastRotateAngle = droneYawAngle + 180;
                totalRotateAngle = 180;
                backupControlMode();
            } else {
                if (checkYawAngle(droneYawAngle)) {
                    stopCounter = 0;
                    isStop = true;
                } else {
                    rotate();
                }
            }
        }
    }

    private void startExecution() {
        flightController = getFlightController();

        if (flightController == null) {
            MissionControl.getInstance().onStartWithError(this, DJISDKError.DEVICE_NOT_FOUND);
            return;
        }

        target = new WeakReference<>(this);

        // The action only starts running after virtual stick mode is accepted; an error here
        // reports a failed start instead.
        flightController.setVirtualStickModeEnabled(true, new CommonCallbacks.CompletionCallback() {
            @Override
            public void onResult(DJIError djiError) {
                if (djiError == null) {
                    if (target.get() != null) {
                        target.get().startRun();
                    }
                } else {
                    MissionControl.getInstance().onStartWithError(target.get(), djiError);
                }
            }
        });
    }

    private FlightController getFlightController() {
        BaseProduct product = DJISDKManager.getInstance().getProduct();
        FlightController flightController = null;
        // Yields null when no product is connected or it is not an aircraft.
        if (product != null && product instanceof Aircraft) {
            flightController = ((Aircraft) product).getFlightController();
        }
        return flightController;
    }

    private void backupControlMode() {
        oldRollPitchControlMode = getFlightController().getRollPitchControlMode();
        oldYawControlMode = getFlightController().getYawControlMode();
        oldVerticalControlMode = getFlightController().getVerticalControlMode();
    }

    private void restoreControlMode() {
        getFlightController().setRollPitchControlMode(oldRollPitchControlMode);
        getFlightController().setYawControlMode(oldYawControlMode);
        getFlightController().setVerticalControlMode(oldVerticalControlMode);
    }

    private void rotate() {
        // Roll, pitch and throttle stay zero under velocity modes, so only yaw changes; the
        // command is resent on every push.
        FlightControlData controlData = new FlightControlData(0, 0, 0, 0);
        flightController.setRollPitchControlMode(RollPitchControlMode.VELOCITY);
        flightController.setVerticalControlMode(VerticalControlMode.VELOCITY);

        if (isRelative) {
            flightController.setYawControlMode(YawControlMode.ANGULAR_VELOCITY);
            // Relative phase: yaw at rotateSpeed in the direction of angle's sign. Absolute phase:
            // angle is the target heading.
            if (angle >= 0) {
                controlData.setYaw(rotateSpeed);
            } else {
                controlData.setYaw(-1 * rotateSpeed);
            }
        } else {
            flightController.setYawControlMode(YawControlMode.ANGLE);
            controlData.setYaw(angle);
        }

        flightController.sendVirtualStickFlightControlData(controlData, new CommonCallbacks.CompletionCallback() {
            @Override
            public void onResult(DJIError djiError) {
                // A failed send ends the run with that error.
                if (djiError != null) {
                    if (target.get() != null) {
                        target.get().finishRun(djiError);
                    }
                }
            }
        });
    }

    private boolean checkYawAngle(float droneAngle) {
        // Both the reading and the goal move into the shifted [0, 360] frame.
        float angleToCheck = droneAngle + 180;

        double targetAngle = angle + 180;

        if (isRelative) {

            boolean isFinish;
            boolean isAngleIn = true, isReachEnd = true;

            // A turn no larger than rotateSpeed skips the velocity phase and goes straight to the
            // heading hold.
            if (Math.abs(angle) <= rotateSpeed) {
                isFinish = true;
            } else {

                double rotateAngle = angleToCheck - lastRotateAngle;
                double targetEndAngle;

                if (angle >= 0) {

                    // The velocity phase ends half of rotateSpeed short of the goal, leaving the
                    // rest to the heading hold. Example: angle 90 and rotateSpeed 20 give 270 - 10
                    // = 260, reached after turning 80 degrees from the 180 start.
                    targetEndAngle = targetAngle - rotateSpeed * 0.5;

                    // Corrects a wrap past 360: last 350 and now 10 give 10 - 350 + 360 = 20
                    // degrees turned. The negative branch mirrors this.
                    if (angleToCheck < 90 && lastRotateAngle >= 270) {
                        rotateAngle += 360;
                    }
                } else {

                    targetEndAngle = targetAngle + rotateSpeed * 0.5;

                    if (angleToCheck >= 270 && lastRotateAngle <= 90) {
                        rotateAngle -= 360;
                    }
                }

                totalRotateAngle += rotateAngle;
                // Done when within one degree of the end point or past it in the turn direction.
                isAngleIn = Math.abs(totalRotateAngle - targetEndAngle) < 1.0;


                if (angle >= 0) {
                    isReachEnd = totalRotateAngle >= targetEndAngle;
                } else {
                    isReachEnd = totalRotateAngle <= targetEndAngle;
                }

                isFinish = isAngleIn || isReachEnd;
            }

            if (isFinish) {
                // Switch to absolute mode, aiming at the heading reached from the initial one
                isRelative = false;

                // Example: a start yaw of 170 gives initialAngle 350; adding angle 90 gives 440,
                // normalized to 80, so angle becomes -100, which is 170 + 90 wrapped into [-180,
                // 180).
                float targetHeading = initialAngle + angle;
                while (targetHeading < 0) {
                    targetHeading += 360;
                }
                while (targetHeading >= 360) {
                    targetHeading -= 360;
                }

                angle = targetHeading - 180;
            }
            // The relative branch always returns false, so right after the switch the first
            // heading command goes out on this same push via rotate.
            lastRotateAngle = angleToCheck;

        } else {
            // The heading hold counts as done only when this reading and the previous one are both
            // within 0.1 degrees of the target, so a single passing reading is not enough.
            if (Math.abs(angleToCheck - targetAngle) > 0.1 || Math.abs(lastRotateAngle - targetAngle) > 0.1) {
                lastRotateAngle = angleToCheck;
                return false;
            }
            return true;

        }
        return false;
    }

    private void stopRotate() {
        // Sends all-zero sticks in velocity modes, and only while virtual stick control is
        // available.
        if (flightController.isVirtualStickControlModeAvailable()) {
            FlightControlData controlData = new FlightControlData(0, 0, 0, 0);
            flightController.setRollPitchControlMode(RollPitchControlMode.VELOCITY);
            flightController.setYawControlMode(YawControlMode.ANGULAR_VELOCITY);
            flightController.sendVirtualStickFlightControlData(controlData, null);
        }
    }

    @Override
    public void run() {
        startExecution();
    }


    @Override
    protected void startListen() {
        innerEventBus = new InnerEventBus();
    }

    @Override
    public void stop() {
        // Restoring needs backed-up modes, which exist only after the first OSD push cleared
        // checkOnce; finishRun is called in every case.
        if (isRunning() && !checkOnce && getFlightController() != null) {
            stopRotate();
            restoreControlMode();
        }
        finishRun(null);
    }

    @Override
    protected void stopListen() {
        // Unregisters the listener created in startListen, so no more pushes reach
        // onReceivedOSDData.
        innerEventBus.destroy();
    }


    // Receives OSD pushes and forwards them to the action
    private class InnerEventBus {

        public InnerEventBus() {
            EventBus.getDefault().register(this);
        }

        public void destroy() {
            EventBus.getDefault().unregister(this);
        }

        /**
         * Called by the event bus on a background thread for each OSD push, so onReceivedOSDData
         * runs off the caller's thread.
         */
        public void onEventBackgroundThread(DataOsdGetPushCommon pro) {
            if (target.get() != null) {
                target.get().onReceivedOSDData(pro);
            }
        }
    }
}
