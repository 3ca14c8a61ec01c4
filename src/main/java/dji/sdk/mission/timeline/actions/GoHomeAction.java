package dji.sdk.mission.timeline.actions;

import dji.common.error.DJIError;
import dji.common.error.DJIMissionError;
import dji.common.error.DJISDKError;
import dji.common.flightcontroller.FlightControllerState;
import dji.common.flightcontroller.FlightMode;
import dji.common.product.Model;
import dji.common.util.CommonCallbacks;
import dji.keysdk.callback.KeyListener;
import dji.midware.data.model.P3.DataOsdGetPushCommon;
import dji.sdk.flightcontroller.FlightController;
import dji.sdk.mission.MissionControl;
import dji.sdk.products.Aircraft;
import dji.sdk.sdkmanager.DJISDKManager;
import dji.thirdparty.eventbus.EventBus;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Timeline action that starts go-home and auto-confirms landing on some models. It finishes once
 * the aircraft leaves a landing mode.
 */
public class GoHomeAction extends MissionAction {
    private FlightController flightController;

    private FlightMode flightMode;

    private boolean autoConfirmLandingEnabled = true;

    /**
     * These flags are atomic because they are touched both from EventBus background pushes and
     * from SDK callbacks.
     */
    private AtomicBoolean checkonce = new AtomicBoolean(true);
    private AtomicBoolean isGohomeStarted = new AtomicBoolean(false);

    /**
     * Default constructor for GoHomeAction
     */
    public GoHomeAction() {
        autoConfirmLandingEnabled = true;
    }



    /**
     * Check if the action is executable.
     */
    @Override
    public DJIError checkValidity() {
        return null;
    }

    /**
     * This will check if this action is pausable in {@link Timeline}.
     */
    @Override
    public boolean isPausable() {
        return false;
    }

    /**
     * Get the flag indicating whether the action will automatically
     * confirm landing or not.
     * @return Flag indicating whether the action will automatically
     * confirm landing or not.
     *
     */
    public boolean getAutoConfirmLandingEnabled() {
        return autoConfirmLandingEnabled;
    }

    /**
     * Set the flag indicating whether the action will automatically
     * confirm landing or not.
     * @param autoConfirmLandingEnabled The flag indicating whether the action will automatically
     * confirm landing or not.
     */
    public void setAutoConfirmLandingEnabled(boolean autoConfirmLandingEnabled) {
        this.autoConfirmLandingEnabled = autoConfirmLandingEnabled;
    }

    /**
     * Get notified on each OSD push and check the flight controller state.
     * @param pro The pushed OSD data.
     */
    public void onEventBackgroundThread(DataOsdGetPushCommon pro)
    {
        if (flightController != null)
        {
            onReceivedState(flightController.getState());
        }
    }

    /**
     * This is the implementation for executing the operation.
     */
    @Override
    public void run() {
        // The flight controller is taken only when an aircraft is connected.
        flightController = DJISDKManager.getInstance().getProduct() instanceof Aircraft
                ? ((Aircraft) DJISDKManager.getInstance().getProduct()).getFlightController() : null;
        if (flightController != null) {
            startRun();
        } else {
            MissionControl.getInstance().onStartWithError(this, DJISDKError.DEVICE_NOT_FOUND);
        }
    }

    /**
     * Stop the action. After the action is stopped, it cannot be resumed.
     */
    @Override
    public void stop() {
        if (flightController != null) {
            // The run finishes only if the cancel succeeds. On error the stop error is reported
            // and the action keeps running.
            flightController.cancelGoHome(new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError djiError) {
                    if (djiError == null) {
                        finishRun(null);
                    } else {
                        MissionControl.getInstance().onStopWithError(GoHomeAction.this, djiError);
                    }
                }
            });
        } else {
            MissionControl.getInstance().onStopWithError(this, DJISDKError.DEVICE_NOT_FOUND);
        }
    }

    @Override
    protected void startListen() {
        EventBus.getDefault().register(this);
    }

    @Override
    protected void stopListen() {
        EventBus.getDefault().unregister(this);
    }

    private void onReceivedState(FlightControllerState flightControllerState)
    {
        if (isRunning())
        {
            // `compareAndSet` makes the first-push checks run once. If the aircraft is already in
            // GO_HOME, no start command is sent.
            if (checkonce.compareAndSet(true, false))
            {
                if (flightControllerState.getFlightMode() == FlightMode.GO_HOME)
                    isGohomeStarted.set(true);

                if (!flightControllerState.isFlying()) {
                    finishRun(DJIMissionError.AIRCRAFT_NOT_IN_THE_AIR);
                    return;
                }
            }

            // Until the callback sets the flag, every push issues another `startGoHome`.
            if (!isGohomeStarted.get())
            {
                flightController.startGoHome(new CommonCallbacks.CompletionCallback() {
                    @Override
                    public void onResult(DJIError djiError) {
                        if (djiError != null) {
                            finishRun(djiError);
                        }
                        else
                            isGohomeStarted.set(true);
                    }
                });
            }
            else
            {
                confirmLanding();
                // `flightMode` holds the previous push's mode and is null at first. The run ends
                // on the push where the mode leaves AUTO_LANDING/CONFIRM_LANDING.
                if ((flightMode == FlightMode.AUTO_LANDING || flightMode == FlightMode.CONFIRM_LANDING)
                        && flightControllerState.getFlightMode() != FlightMode.AUTO_LANDING
                        && flightControllerState.getFlightMode() != FlightMode.CONFIRM_LANDING) {
                    finishRun(null);
                }
            }
            // Stored after the comparison above so it holds the previous mode on the next push.
            flightMode = flightControllerState.getFlightMode();
        }
    }

    private void confirmLanding() {
        // Landing is confirmed only when confirmation is needed, the option is on, and the model
        // is one of the three listed.
        if (flightController.getState().isLandingConfirmationNeeded() &&
                autoConfirmLandingEnabled &&
                (DJISDKManager.getInstance().getProduct().getModel().equals(Model.MAVIC_PRO)||
                        DJISDKManager.getInstance().getProduct().getModel().equals(Model.INSPIRE_2)||
                        DJISDKManager.getInstance().getProduct().getModel().equals(Model.PHANTOM_4_PRO))) {

            flightController.confirmLanding(new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError djiError) {
                    if (djiError != null) {
                        finishRun(djiError);
                    }
                }
            });
        }
    }

    private int previousConfirmationNeeded;
    private int retryTimes;
    private FlightMode curflightControllerState;
    private KeyListener listener;
}
