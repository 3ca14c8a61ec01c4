/*
 * Checks preconditions for active-track commands (connection state, aircraft model, whether it is
 * flying, gesture detection) and forwards the commands to activeTrackAbstraction. It also relays
 * events from the mission event bus to registered listeners. The constructor subscribes one
 * internal bus handler, which settles a startTracking request whose result could not be decided at
 * once. That request's callback is stored in a field and a 2-second timeout is posted. Whichever
 * runs first, the next bus event or the timeout, takes the callback through a synchronized
 * read-and-clear, so the callback is completed at most once. After destroy, both the listener map
 * and the abstraction are null, so the operator must not be used again.
 */
package dji.sdk.mission.activetrack;

import android.os.Handler;

import dji.common.bus.MissionEventBus;
import dji.common.error.DJIError;
import dji.common.error.DJIMissionError;
import dji.common.mission.StateHelper;
import dji.common.mission.activetrack.ActiveTrackMission;
import dji.common.mission.activetrack.ActiveTrackMissionEvent;
import dji.common.mission.activetrack.ActiveTrackMode;
import dji.common.mission.activetrack.ActiveTrackState;
import dji.common.mission.activetrack.ActiveTrackTrackingState;
import dji.common.product.Model;
import dji.common.util.CallbackUtils;
import dji.common.util.CommonCallbacks;
import dji.internal.analytics.mission.MissionAnalytics;
import dji.internal.h.a.a.a_2;
import dji.internal.h.a.a.b;
import dji.midware.data.model.P3.DataEyeGetPushException;
import dji.thirdparty.rx.Subscription;
import dji.thirdparty.rx.schedulers.Schedulers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ActiveTrackOperator {

    /**
     * Delay in milliseconds before a pending startTracking callback fails with COMMON_TIMEOUT.
     */
    private static final int START_TRACKING_DELAY_TIME = 2000;
    /**
     * Keys are listeners and values are the bus subscriptions created for them in addListener.
     * Removing a listener unsubscribes its entry.
     */
    private Map<ActiveTrackMissionOperatorListener, Subscription> listenerSubscriptionMap;
    private a_2 activeTrackAbstraction;
    private Subscription internalSubscription;
    private Handler handler;

    public ActiveTrackOperator() {
        this.activeTrackAbstraction = new a_2();
        this.listenerSubscriptionMap = new ConcurrentHashMap<>();
        // The no-argument Handler binds to the calling thread's Looper, so the constructor must
        // run on a thread that has one. The timeout runnable later runs on that thread.
        this.handler = new Handler();
        // Subscribing during construction means a callback stored later by startTracking can be
        // settled by the next bus event.
        startListening();
    }

    /**
     * Callback of a startTracking call whose outcome was not known when the abstraction replied,
     * or null when there is none. It is set only in startTracking's result handler and cleared
     * only by takeStartTrackingCompletionCallback.
     */
    private CommonCallbacks.CompletionCallback startTrackingCompletionCallback;

    /**
     * Timeout task posted by setupStartTrackingTimer. The bus handler in startListening removes it
     * when that handler takes the callback first.
     */
    private Runnable startingTrackingListerningRunnable = new Runnable() {
        @Override
        public void run() {
            CommonCallbacks.CompletionCallback callback = ActiveTrackOperator.this.takeStartTrackingCompletionCallback();
            CallbackUtils.onFailure(callback, DJIError.COMMON_TIMEOUT);
        }
    };

    /**
     * Reads and clears the field under the object lock. Of the timeout and the bus handler, only
     * the first caller gets the non-null callback.
     */
    private synchronized CommonCallbacks.CompletionCallback takeStartTrackingCompletionCallback() {
        CommonCallbacks.CompletionCallback callback = startTrackingCompletionCallback;
        startTrackingCompletionCallback = null; //clear the callback
        return callback;
    }

    public void addListener(ActiveTrackMissionOperatorListener listener) {
        // A null listener is ignored, and so is a listener that is already registered, which keeps
        // its first subscription.
        if (listener == null || listenerSubscriptionMap.containsKey(listener)) {
            return;
        }

        // Each listener gets its own subscription to b events, observed on the computation
        // scheduler, so onUpdate runs off the handler's thread.
        Subscription subscription =
                MissionEventBus.getInstance().register(b.class).observeOn(Schedulers.computation()).subscribe(activeTrackAbstractionEvent -> notifyListener(listener, (b) activeTrackAbstractionEvent));
        listenerSubscriptionMap.put(listener, subscription);
        return;

    }

    public void removeListener(ActiveTrackMissionOperatorListener listener) {
        Subscription subscription = listenerSubscriptionMap.remove(listener);
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        return;

    }

    /**
     * Unsubscribes every entry, then installs a fresh empty map instead of clearing the old one.
     */
    public void removeAllListeners() {
        for (Subscription subscription : listenerSubscriptionMap.values()) {
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }

        listenerSubscriptionMap = new ConcurrentHashMap<>();
    }

    public void destroy() {
        // The internal subscription is stopped first, so no bus event can settle a pending start
        // callback during teardown.
        stopListening();
        removeAllListeners();

        // removeAllListeners has just installed a new empty map, so this clears that map and nulls
        // the field.
        if (listenerSubscriptionMap != null) {
            listenerSubscriptionMap.clear();
            listenerSubscriptionMap = null;
        }

        if (activeTrackAbstraction != null) {
            activeTrackAbstraction.a();
            activeTrackAbstraction = null;
        }
    }

    /**
     * Determine whether the aircraft supports an active track mode.
     *
     * @param mode which see {@link ActiveTrackMode }
     * @return true indicates the mode is supported
     */
    private boolean doesProductSupportActiveTrackMode(ActiveTrackMode mode) {
        // The model is read from the shared key "ModelName". A model not listed under the
        // requested mode, including null, yields false.
        Model model = (Model) dji.sdksharedlib.extension.a_2.a("ModelName");
        boolean supported = false;

        // For example, TRACE on PHANTOM_4 gives true, while SPOTLIGHT on PHANTOM_4 gives false. A
        // mode outside the four listed cases falls to default and gives false.
        switch (mode) {
            case TRACE:
                supported = model == Model.PHANTOM_4 || model == Model.MAVIC_PRO || model == Model.PHANTOM_4_PRO || model == Model.INSPIRE_2;
                break;

            case SPOTLIGHT:
                supported = model == Model.MAVIC_PRO || model == Model.PHANTOM_4_PRO || model == Model.INSPIRE_2;
                break;

            case PROFILE:
                supported = model == Model.MAVIC_PRO || model == Model.PHANTOM_4_PRO || model == Model.INSPIRE_2;
                break;

            case SPOTLIGHT_PRO:
                supported = model == Model.INSPIRE_2;
                break;

            default:
                break;
        }

        return supported;
    }

    /**
     * Determine whether a gesture mode is allowed to set.
     *
     * @return true mean Gesture mode is supported, otherwise not.
     */
    private boolean isGesttureModeSupported() {
        Model model = (Model) dji.sdksharedlib.extension.a_2.a("ModelName");
        return model == Model.MAVIC_PRO || model == Model.PHANTOM_4_PRO || model == Model.INSPIRE_2;
    }


    /**
     * Determine whether an Active Track mode is allowed to switch.
     *
     * @param mode which want to switch to
     * @return the result of determination.
     */
    private DJIError canSwitchMode(ActiveTrackMode mode) {
        DJIError error = null;
        // Checks run in order and the first match wins. For example, with state IDLE, gesture
        // detection off, SPOTLIGHT on MAVIC_PRO and the aircraft on the ground, this returns null,
        // because only TRACE and PROFILE need flight here.
        ActiveTrackState state = StateHelper.convertToActiveTrackPublicState(activeTrackAbstraction.c());
        if (state.equals(ActiveTrackState.DISCONNECTED) || state.equals(ActiveTrackState.RECOVERING)) {
            error = DJIError.COMMON_DISCONNECTED;
        } else if (state == ActiveTrackState.NOT_SUPPORT) {
            error = DJIError.COMMON_UNSUPPORTED;
        } else if (!isGestureModeEnabled() && !state.equals(ActiveTrackState.DETECTING_HUMAN) && !state.equals(ActiveTrackState.IDLE) && !state.equals(ActiveTrackState.CANNOT_START)) {
            error = DJIError.COMMON_EXECUTION_FAILED;
        } else if (!doesProductSupportActiveTrackMode(mode)) {
            error = DJIError.COMMAND_NOT_SUPPORTED_BY_FIRMWARE;
        } else if ((mode == ActiveTrackMode.TRACE || mode == ActiveTrackMode.PROFILE) && !isFlying()) {
            error = DJIMissionError.AIRCRAFT_NOT_IN_THE_AIR;
        }
        return error;
    }

    public void switchMode(ActiveTrackMode mode, CommonCallbacks.CompletionCallback callback) {
        DJIError error = canSwitchMode(mode);
        if (error != null) {
            CallbackUtils.onFailure(callback, error);
            return;
        }

        // return directly if track mode has been active
        if (activeTrackAbstraction.g() == mode) {
            CallbackUtils.onSuccess(callback);
            return;
        }

        activeTrackAbstraction.a(mode, (error1) -> {
            // On success for SPOTLIGHT or SPOTLIGHT_PRO, acceptConfirmation is chained, and the
            // caller's callback receives the confirmation result instead.
            if (error1 == null && (mode == ActiveTrackMode.SPOTLIGHT || mode == ActiveTrackMode.SPOTLIGHT_PRO)) {
                acceptConfirmation(callback);
            } else {
                CallbackUtils.onFailure(callback, error1);
            }
        });
        // Analytics is recorded once the command is sent, before its result arrives.
        MissionAnalytics.activeTrackSwitchMode(mode);
        return;
    }

    /**
     * Shares the first three checks with canSwitchMode and adds a busy error when
     * activeTrackAbstraction.f() is true. It is used both before starting and, in startListening,
     * to explain why a pending start failed.
     */
    private DJIError deductErrorForStartTrackingFromCurrentState() {
        DJIError error = null;
        ActiveTrackState state = StateHelper.convertToActiveTrackPublicState(activeTrackAbstraction.c());
        if (state.equals(ActiveTrackState.DISCONNECTED) || state.equals(ActiveTrackState.RECOVERING)) {
            error = DJIError.COMMON_DISCONNECTED;
        } else if (state == ActiveTrackState.NOT_SUPPORT) {
            error = DJIError.COMMON_UNSUPPORTED;
        } else if (!isGestureModeEnabled() && !state.equals(ActiveTrackState.DETECTING_HUMAN) && !state.equals(ActiveTrackState.IDLE) && !state.equals(ActiveTrackState.CANNOT_START)) {
            error = DJIError.COMMON_EXECUTION_FAILED;
        } else if (activeTrackAbstraction.f()) {
            error = DJIMissionError.COMMON_SYSTEM_BUSY;
        }

        return error;
    }


    /**
     * The mission must be non-null. Unlike canSwitchMode, SPOTLIGHT also needs flight here, while
     * SPOTLIGHT_PRO has no flight check. For example, a valid TRACE mission on the ground yields
     * AIRCRAFT_NOT_IN_THE_AIR.
     */
    public DJIError canStartTracking(ActiveTrackMission mission) {
        DJIError djiError = deductErrorForStartTrackingFromCurrentState();
        ActiveTrackMode mode = mission.getMode();
        if (djiError == null) {
            if (!doesProductSupportActiveTrackMode(mission.getMode())) {
                djiError = DJIError.COMMAND_NOT_SUPPORTED_BY_FIRMWARE;
            } else if (!mission.isValid()) {
                djiError = DJIError.IMAGE_TRANSMITTER_INVALID_PARAMETER;
            } else if ((mode == ActiveTrackMode.TRACE || mode == ActiveTrackMode.PROFILE || mode == ActiveTrackMode.SPOTLIGHT) && !isFlying()) {
                djiError = DJIMissionError.AIRCRAFT_NOT_IN_THE_AIR;
            }
        }
        return djiError;
    }

    public void startTracking(ActiveTrackMission mission, CommonCallbacks.CompletionCallback callback) {
        // Analytics is logged before any check, so rejected requests are recorded too.
        MissionAnalytics.activeTrackStartTracking(mission);
        // A stored callback means an earlier start is still waiting for a bus event or the
        // timeout, so this request is rejected as busy.
        if (startTrackingCompletionCallback != null) {
            CallbackUtils.onFailure(callback, DJIMissionError.COMMON_SYSTEM_BUSY);
            return;
        }

        DJIError djiError = canStartTracking(mission);
        if (djiError != null) {
            CallbackUtils.onFailure(callback, djiError);
            return;
        }

        // Three outcomes follow. An error fails at once. When f() is true, the call succeeds at
        // once. Otherwise the callback is parked until the next bus event or the 2000 ms timeout
        // decides it.
        activeTrackAbstraction.a(mission, new CommonCallbacks.CompletionCallback() {
            @Override
            public void onResult(DJIError djiError) {
                if (djiError != null) {
                    CallbackUtils.onFailure(callback, djiError);
                } else if (activeTrackAbstraction.f()) {
                    CallbackUtils.onSuccess(callback);
                } else {//not tracking yet: wait for the next state event, or time out
                    // The callback is stored before the timer is posted, so the timeout always
                    // finds it unless a bus event took it first.
                    startTrackingCompletionCallback = callback;
                    setupStartTrackingTimer();
                }
            }
        });

        return;
    }

    private void setupStartTrackingTimer() {
        // Fires START_TRACKING_DELAY_TIME later on the handler's thread, unless startListening
        // removes it first.
        handler.postDelayed(startingTrackingListerningRunnable, START_TRACKING_DELAY_TIME);
    }

    public void stopTracking(CommonCallbacks.CompletionCallback callback) {
        activeTrackAbstraction.b(callback);
        MissionAnalytics.activeTrackStopTracking();
        return;
    }

    public void stopAircraftFollowing(CommonCallbacks.CompletionCallback callback) {
        activeTrackAbstraction.f(callback);
        MissionAnalytics.activeTrackStopFollowing();
        return;
    }

    public void acceptConfirmation(CommonCallbacks.CompletionCallback callback) {
        activeTrackAbstraction.c(callback);
    }

    public void rejectConfirmation(CommonCallbacks.CompletionCallback callback) {
        activeTrackAbstraction.d(callback);
    }

    public void setRecommendedConfiguration(CommonCallbacks.CompletionCallback callback) {
        activeTrackAbstraction.e(callback);
        return;
    }


    /**
     * Read from the DataEyeGetPushException singleton's isMovingObjectDetectEnable flag. The start
     * and switch checks use it to widen the accepted states.
     */
    public boolean isGestureModeEnabled() {
        return DataEyeGetPushException.getInstance().isMovingObjectDetectEnable();
    }

    private boolean isFlying() {
        return (Boolean) dji.sdksharedlib.extension.a_2.e("IsFlying");
    }

    /**
     * Sets the Gesture Mode for drones capable of MIMO, namely PHANTOM 4 PRO, MAVIC PRO and INSPIRE 2. If the drone doesn't support MIMO, this method will fail.
     *
     * @param gestureModeEnabled true to enable gesture mode, false to disable it.
     * @param callback           which is called asynchronously with an error code.
     */
    public void setGestureModeEnabled(final boolean gestureModeEnabled, final CommonCallbacks.CompletionCallback callback) {
        // Support depends only on the model, and the models accepted are the same three that
        // SPOTLIGHT and PROFILE accept.
        if (!isGesttureModeSupported()) {
            CallbackUtils.onFailure(callback, DJIError.COMMON_UNSUPPORTED);
            return;
        }

        // Unlike the start and switch checks, NOT_SUPPORT and the gesture-state rule are not
        // checked here. The not-flying case reports POINTING_AIRCRAFT_NOT_IN_THE_AIR rather than
        // AIRCRAFT_NOT_IN_THE_AIR.
        ActiveTrackState state = StateHelper.convertToActiveTrackPublicState(activeTrackAbstraction.c());
        if (state == ActiveTrackState.RECOVERING || state == ActiveTrackState.DISCONNECTED) { //not in good state of active track
            CallbackUtils.onFailure(callback, DJIError.COMMON_DISCONNECTED);
        } else if (!isFlying()) { //not in the air
            CallbackUtils.onFailure(callback, DJIMissionError.POINTING_AIRCRAFT_NOT_IN_THE_AIR);
        } else {
            activeTrackAbstraction.a(gestureModeEnabled, callback);
        }

        return;
    }

    private void notifyListener(ActiveTrackMissionOperatorListener listener, dji.internal.h.a.a_2 activeTrackAbstractionEvent) {
        MissionAnalytics.activeTrackNotifyListener(activeTrackAbstractionEvent);
        // The event is built from a() and b() converted to public states, plus e(). A null d() is
        // sent as a null tracking state, and an ActiveTrackTrackingState d() is passed through. A
        // d() of any other type sends no update.
        if (activeTrackAbstractionEvent.d() == null) {
            ActiveTrackMissionEvent event = new ActiveTrackMissionEvent(
                    StateHelper.convertToActiveTrackPublicState(activeTrackAbstractionEvent.a()),
                    StateHelper.convertToActiveTrackPublicState(activeTrackAbstractionEvent.b()),
                    activeTrackAbstractionEvent.e(), null
            );
            listener.onUpdate(event);
        } else if (activeTrackAbstractionEvent.d() instanceof ActiveTrackTrackingState) {
            ActiveTrackTrackingState executionState = (ActiveTrackTrackingState) activeTrackAbstractionEvent.d();
            ActiveTrackMissionEvent event = new ActiveTrackMissionEvent(
                    StateHelper.convertToActiveTrackPublicState(activeTrackAbstractionEvent.a()),
                    StateHelper.convertToActiveTrackPublicState(activeTrackAbstractionEvent.b()),
                    activeTrackAbstractionEvent.e(),
                    executionState);
            listener.onUpdate(event);
        }
        return;
    }


    private void startListening() {
        // The null guard keeps this to one internal subscription per operator.
        if (internalSubscription == null) {
            internalSubscription = MissionEventBus.getInstance().register(b.class)
                    .observeOn(Schedulers.computation())
                    .subscribe(activeTrackAbstractionEvent -> {
                        // Every bus event of this type, whatever its content, settles a pending
                        // start callback. When none is pending, the event is ignored here.
                        CommonCallbacks.CompletionCallback callback = takeStartTrackingCompletionCallback();
                        if (callback != null) {
                            // The timeout is cancelled first. Success is then reported when f() is
                            // true. Otherwise the error from the current state is reported, or
                            // COMMON_EXECUTION_FAILED when those checks find nothing.
                            handler.removeCallbacks(startingTrackingListerningRunnable);
                            if (activeTrackAbstraction.f()) {
                                CallbackUtils.onSuccess(callback);
                            } else {
                                DJIError error = deductErrorForStartTrackingFromCurrentState();
                                CallbackUtils.onFailure(callback, error == null ? DJIError.COMMON_EXECUTION_FAILED : error);
                            }
                        }
                    });
        }
    }

    private void stopListening() {
        // The field is not reset to null, so startListening would not subscribe again after this
        // runs.
        if (internalSubscription != null &&
                !internalSubscription.isUnsubscribed()) {
            internalSubscription.unsubscribe();
        }
    }

    /**
     * The retreat and circular-speed setters and getters forward directly to the abstraction
     * without any state, model or flight check, passing the caller's callback through.
     */
    public void setRetreatEnabled(final boolean enabled, final CommonCallbacks.CompletionCallback callback) {
        activeTrackAbstraction.b(enabled, callback);
        return;
    }

    public void getRetreatEnabled(final CommonCallbacks.CompletionCallbackWith<Boolean> callback) {
        activeTrackAbstraction.a(callback);
        return;
    }

    public void setCircularSpeed(final float speed, final CommonCallbacks.CompletionCallback completionCallback) {
        activeTrackAbstraction.a(speed, completionCallback);
        return;
    }

    public void getCircularSpeed(final CommonCallbacks.CompletionCallbackWith<Float> completionCallback) {
        activeTrackAbstraction.b(completionCallback);
        return;
    }
}
