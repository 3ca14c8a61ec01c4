/*
 * Starts and controls a TapFly mission through a TapFlyAbstraction, confirms starts from the state
 * stream and fans state changes out to listeners. The constructor subscribes an internal observer
 * to TapFlyStateInfo; it records the public state and resolves a pending start callback.
 * startMission requires IDLE, turns on active avoidance when the cached collision-avoidance flag
 * is false, validates the mission and aircraft, then asks the abstraction to start. If the start
 * succeeds before the state turns busy, the callback waits for the next state update or a 200 ms
 * timeout on the midware looper. Setting calls pass straight to the abstraction.
 */
package dji.sdk.mission.tapfly;

import android.os.Handler;
import android.support.annotation.NonNull;

import dji.common.bus.MissionEventBus;
import dji.common.error.DJIError;
import dji.common.error.DJIMissionError;
import dji.common.mission.StateHelper;
import dji.common.mission.tapfly.TapFlyExecutionState;
import dji.common.mission.tapfly.TapFlyMission;
import dji.common.mission.tapfly.TapFlyMissionState;
import dji.common.mission.tapfly.TapFlyMode;
import dji.common.util.CallbackUtils;
import dji.common.util.CommonCallbacks;
import dji.internal.analytics.mission.MissionAnalytics;
import dji.internal.h.a.e.TapFlyAbstraction;
import dji.internal.h.a.e.TapFlyStateInfo;
import dji.midware.k.MidwareLooper;
import dji.sdksharedlib.DJISDKCache;
import dji.sdksharedlib.b.DJISDKParamInfo;
import dji.sdksharedlib.extension.ExtensionUtils;
import dji.sdksharedlib.extension.KeyHelper;
import dji.sdksharedlib.listener.DJIParamAccessListener;
import dji.sdksharedlib.listener.DJISetCallback;
import dji.sdksharedlib.store.DJISDKCacheParamValue;
import dji.thirdparty.rx.Subscription;
import dji.thirdparty.rx.functions.Action1;
import dji.thirdparty.rx.schedulers.Schedulers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TapFlyMissionOperator implements DJIParamAccessListener {
    /**
     * Grace period for a start that succeeded before the state turned busy. If no state update
     * arrives within 200 ms, runnable fails the waiting callback with COMMON_TIMEOUT.
     */
    private static final int START_MISSION_DELAY_TIME_FOR_CHECKING_IN_MS = 200;
    private DJIError persistentError;

    /**
     * Cached collision-avoidance flag, updated by onValueChange. startMission fails when it is
     * null and skips the avoidance write when it is true.
     */
    private Boolean isAvoidanceEnabled = false;
    private Subscription internalSubscription;
    /**
     * Callback of a start awaiting confirmation; while it is non-null, another start fails with
     * COMMON_SYSTEM_BUSY.
     */
    private CommonCallbacks.CompletionCallback cacheCallback;
    private Handler handler;
    /**
     * Start timeout. It takes the callback and clears the field before failing it, so a later
     * state update finds nothing pending.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            CommonCallbacks.CompletionCallback completionCallback = cacheCallback;
            cacheCallback = null;
            CallbackUtils.onFailure(completionCallback, DJIError.COMMON_TIMEOUT);
        }
    };

    private TapFlyAbstraction tapFlyAbstraction = new TapFlyAbstraction();
    private Map<TapFlyMissionOperatorListener, Subscription> listenerToSubscriptionMap =
            new ConcurrentHashMap<>();
    private TapFlyMode tapFlyMode;
    private TapFlyMissionState tapFlyMissionState;

    /**
     * The handler runs on the midware looper, so the start timeout fires there. The internal
     * subscription begins here, so start confirmations work from construction on.
     */
    public TapFlyMissionOperator() {
        handler = new Handler(MidwareLooper.getLooper());
        startListening();
    }

    /**
     * Checks in order: errors deduced from the state, then mission validity
     * (COMMON_PARAM_INVALID), then whether the aircraft is flying (AIRCRAFT_NOT_IN_THE_AIR).
     * Returns null when the start may proceed.
     */
    private DJIError canStartTapFly(TapFlyMission tapFlyMission) {
        TapFlyMode tapFlyMode = tapFlyMission.tapFlyMode;
        DJIError djiError = deductErrorForStartTapFlyFromCurrentState();
        if ( djiError == null ) {
            if (!isMissionValid(tapFlyMission)) {
                djiError = DJIError.COMMON_PARAM_INVALID;
            } else if (!ExtensionUtils.getValue((Object) ExtensionUtils.getKey("IsFlying"))) {
                djiError = DJIMissionError.AIRCRAFT_NOT_IN_THE_AIR;
            }
        }

        return djiError;
    }

    /**
     * Resolves the waiting start when a state update arrives. It cancels the timeout, then
     * succeeds if the abstraction is now busy, otherwise fails with the update's error, otherwise
     * with an error deduced from the state, defaulting to COMMON_EXECUTION_FAILED. For example, an
     * error-free update while IDLE and not busy yields COMMON_EXECUTION_FAILED.
     */
    private void cleanupStartTrackingTimerIfNeeded(DJIError djiError) {
        CommonCallbacks.CompletionCallback completionCallback = cacheCallback;
        cacheCallback = null;
        handler.removeCallbacks(runnable);
        if (tapFlyAbstraction.isBusy()) {
            // state has turned into non-idle, assume started.
            CallbackUtils.onSuccess(completionCallback);
            return;
        } else if (djiError != null) {
            CallbackUtils.onFailure(completionCallback, djiError);
            return;
        }

        DJIError deductedDJIError = deductErrorForStartTapFlyFromCurrentState() ;
        DJIError error = deductedDJIError == null ? DJIError.COMMON_EXECUTION_FAILED : deductedDJIError;
        CallbackUtils.onFailure(completionCallback, error);
    }

    /**
     * Maps DISCONNECTED to COMMON_DISCONNECTED and NOT_SUPPORTED to COMMON_UNSUPPORTED.
     * CAN_NOT_START, RECOVERING and EXECUTION_RESETTING map to COMMON_EXECUTION_FAILED, and any
     * other state while the abstraction is busy maps to COMMON_SYSTEM_BUSY. Null means no
     * objection.
     */
    private DJIError deductErrorForStartTapFlyFromCurrentState() {
        TapFlyMissionState tapFlyState = StateHelper.convertToTapFlyMissionPublicState(tapFlyAbstraction.getState());
        DJIError djiError = null;
        if (tapFlyState.equals(TapFlyMissionState.DISCONNECTED)) {
            djiError = DJIError.COMMON_DISCONNECTED;
        } else if (tapFlyState.equals(TapFlyMissionState.NOT_SUPPORTED)) {
            djiError = DJIError.COMMON_UNSUPPORTED;
        } else if (tapFlyState.equals(TapFlyMissionState.CAN_NOT_START) ||
                tapFlyState.equals(TapFlyMissionState.RECOVERING) ||
                tapFlyState.equals(TapFlyMissionState.EXECUTION_RESETTING)) {
            djiError = DJIError.COMMON_EXECUTION_FAILED;
        } else if (tapFlyAbstraction.isBusy()) {
            djiError = DJIError.COMMON_SYSTEM_BUSY;
        }

        return djiError;
    }

    /**
     * Only one start may be pending. Once the abstraction accepts the mission, success is reported
     * at once if it is already busy; otherwise the callback waits for confirmation.
     */
    private void internalStartMission(TapFlyMission tapFlyMission, final CommonCallbacks.CompletionCallback callback) {
        if ( cacheCallback != null ) {
            CallbackUtils.onFailure(callback, DJIError.COMMON_SYSTEM_BUSY);
            return;
        }

        DJIError djiError = canStartTapFly(tapFlyMission);
        if ( djiError != null  ) {
            CallbackUtils.onFailure(callback, djiError);
            return;
        }

        tapFlyAbstraction.startMission(tapFlyMission, new CommonCallbacks.CompletionCallback() {
            @Override
            public void onResult(DJIError djiError) {
                if ( djiError == null ) {
                    // With a null callback nothing is stored and no timer is posted.
                    if (callback != null) {
                        if (tapFlyAbstraction.isBusy()) {
                            CallbackUtils.onSuccess(callback);
                        } else {
                            // Wait briefly for a state update confirming the start.
                            cacheCallback = callback;
                            // Resolved by cleanupStartTrackingTimerIfNeeded on the next state
                            // update, or by runnable after 200 ms.
                            handler.postDelayed(runnable, START_MISSION_DELAY_TIME_FOR_CHECKING_IN_MS);
                        }
                    }
                } else {
                    CallbackUtils.onFailure(callback, djiError);
                }
            }
        });
    }

    /**
     * Speed must lie in 0 to 10, and both target coordinates in 0 to 1, bounds included; a null
     * mission or target fails. A target of (1.0, 0.5) passes, while (1.2, 0.5) fails.
     */
    private boolean isMissionValid(TapFlyMission tapFlyMission) {
        if (tapFlyMission == null) {
            return false;
        }
        if (tapFlyMission.speed < 0 || tapFlyMission.speed > 10) {
            return false;
        }
        if (tapFlyMission.target == null || tapFlyMission.target.x < 0 || tapFlyMission.target.y < 0 ||
                tapFlyMission.target.x > 1 || tapFlyMission.target.y > 1) {
            return false;
        }
        return true;
    }

    /**
     * The null check keeps repeated calls from adding another subscription. Each update stores the
     * public state and, if a start is pending, resolves it with the update's error.
     */
    private void startListening() {
        if (internalSubscription == null) {
            internalSubscription =
                    MissionEventBus.getInstance()
                            .register(TapFlyStateInfo.class)
                            .observeOn(Schedulers.computation())
                            .subscribe(new Action1<TapFlyStateInfo>() {
                                @Override
                                public void call(TapFlyStateInfo stateInfo) {
                                    tapFlyMissionState = StateHelper.convertToTapFlyMissionPublicState(stateInfo.getCurrentState());
                                    if (cacheCallback != null) {
                                        cleanupStartTrackingTimerIfNeeded(stateInfo.getError());
                                    }
                                }
                            });
        }
    }

    /**
     * The field keeps its reference after unsubscribing, so a later startListening call would not
     * subscribe again.
     */
    private void stopListening()
    {
        if( internalSubscription != null)
            internalSubscription.unsubscribe();
    }


    /**
     * Each listener gets its own subscription, and re-adding one cancels its old subscription. The
     * event carries the execution state only when it is a TapFlyExecutionState and no error is
     * present. An error is passed only when the execution state is null; in every other case with
     * an error, or with an execution state of another type, the event carries neither.
     */
    public void addListener(@NonNull TapFlyMissionOperatorListener listener) {
        if (listener != null) {
            Subscription subscription =
                    MissionEventBus.getInstance()
                            .register(TapFlyStateInfo.class)
                            .observeOn(Schedulers.computation())
                            .subscribe(stateInfo -> {
                                TapFlyMissionState previousPublicState = StateHelper.convertToTapFlyMissionPublicState(stateInfo.getPreviousState());
                                TapFlyMissionState currentPublicState = StateHelper.convertToTapFlyMissionPublicState(stateInfo.getCurrentState());
                                TapFlyMissionEvent event;
                                if ( !(stateInfo.getExecutionState() instanceof TapFlyExecutionState) || stateInfo.getError() != null) {
                                    if (stateInfo.getExecutionState() == null && stateInfo.getError() != null) {
                                        event = new TapFlyMissionEvent(previousPublicState, currentPublicState, null, stateInfo.getError());
                                    } else {
                                        event = new TapFlyMissionEvent(previousPublicState, currentPublicState, null, null);
                                    }
                                } else {
                                    event = new TapFlyMissionEvent(previousPublicState, currentPublicState, (TapFlyExecutionState) stateInfo.getExecutionState(), stateInfo.getError());
                                }
                                listener.onUpdate(event);
                                MissionAnalytics.tapFlyNotifyListener(stateInfo);
                            });
            Subscription previous = listenerToSubscriptionMap.put(listener, subscription);
            if (previous != null && !previous.isUnsubscribed()) {
                previous.unsubscribe();
            }
        }
    }

    /**
     * Nulls the abstraction and the listener map, then cancels the internal subscription. Methods
     * that use those fields must not be called afterward.
     */
    public void destroy() {
        tapFlyAbstraction = null;

        listenerToSubscriptionMap = null;

        stopListening();
    }

    public void getAutoFlightSpeed(CommonCallbacks.CompletionCallbackWith callback) {
        tapFlyAbstraction.getAutoFlightSpeed(callback);
    }

    public void getHorizontalObstacleBypassEnabled(CommonCallbacks.CompletionCallbackWith callback) {
        tapFlyAbstraction.getHorizontalObstacleBypassEnabled(callback);
    }

    /**
     * Ignores updates with no param info or no new data. For CollisionAvoidanceEnabled it reads
     * the cache's available value for that key, not the value passed in.
     */
    @Override
    public void onValueChange(DJISDKParamInfo djisdkParamInfo, DJISDKCacheParamValue djisdkCacheParamValue, DJISDKCacheParamValue djisdkCacheParamValue1) {
        if (djisdkParamInfo == null || djisdkCacheParamValue1 == null || djisdkCacheParamValue1.getData() == null )
            return;
        if ("CollisionAvoidanceEnabled".equals(djisdkParamInfo.getName())) {
            isAvoidanceEnabled = ExtensionUtils.getValue(
                    (DJISDKCache.getInstance().getAvailableValue(KeyHelper.getIntelligentFlightAssistantKey("CollisionAvoidanceEnabled"))));
        }
    }

    /**
     * Cancels every live subscription, then swaps in a new empty map instead of clearing the old
     * one.
     */
    public void removeAllListeners() {
        for (Subscription subscription : listenerToSubscriptionMap.values()) {
            if (!subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
        listenerToSubscriptionMap = new ConcurrentHashMap<>();
    }

    /**
     * For a listener that was never added, remove returns null and nothing happens.
     */
    public void removeListener(TapFlyMissionOperatorListener listener) {
        Subscription subscription = listenerToSubscriptionMap.remove(listener);
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    public void resetHeading(CommonCallbacks.CompletionCallback callback) {
        tapFlyAbstraction.resetHeading(callback);
    }

    public void setAutoFlightSpeed(float speed, CommonCallbacks.CompletionCallback callback) {
        tapFlyAbstraction.setAutoFlightSpeed(speed, callback);
    }

    public void setHorizontalObstacleBypassEnabled(boolean isEnabled, CommonCallbacks.CompletionCallback callback) {
        tapFlyAbstraction.setHorizontalObstacleBypassEnabled(isEnabled, callback);
    }

    public void setupEnvironment(CommonCallbacks.CompletionCallback callback) {
        tapFlyAbstraction.setupEnvironment(callback);
    }

    /**
     * Analytics records the attempt before any check, and the state must then be IDLE. If the
     * cached collision-avoidance flag is unknown the start fails, and if it is true the mission
     * starts directly. If it is false, ActiveAvoidanceEnabled is written as true first, and the
     * start proceeds only when that write succeeds.
     */
    public void startMission(final TapFlyMission tapFlyMission, final CommonCallbacks.CompletionCallback callback) {
        MissionAnalytics.tapFlyStart(tapFlyMission);
        if (!StateHelper.convertToTapFlyMissionPublicState(tapFlyAbstraction.getState()).equals(TapFlyMissionState.IDLE)) {
            CallbackUtils.onFailure(callback, DJIMissionError.COMMON_EXECUTION_FAILED);
            return;
        }
        if(isAvoidanceEnabled == null){
            CallbackUtils.onFailure(callback, DJIError.COMMON_EXECUTION_FAILED);
        } else if(ExtensionUtils.getValue(isAvoidanceEnabled)){
             internalStartMission(tapFlyMission, callback);
        } else{
            DJISDKCache.getInstance().setValue(KeyHelper.getIntelligentFlightAssistantKey("ActiveAvoidanceEnabled"), true, new DJISetCallback() {
                @Override
                public void onSuccess() {
                    internalStartMission(tapFlyMission, callback);
                }

                @Override
                public void onFails(DJIError djiError) {
                    CallbackUtils.onFailure(callback, djiError);
                }
            });
        }
    }

    /**
     * The abstraction reports through callback; analytics is logged once the call returns, not
     * when the result arrives.
     */
    public void stopMission(CommonCallbacks.CompletionCallback callback) {
        tapFlyAbstraction.stopMission(callback);
        MissionAnalytics.tapFlyStop();
    }
}
