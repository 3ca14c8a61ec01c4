/*
 * Lets callers start, stop and retarget a follow-me mission and hear about its progress. Commands
 * go to the field abstraction, and notifyListener turns events of type b from MissionEventBus into
 * listener calls. startMission validates the mission and, only from NOT_READY, checks
 * prerequisites and runs abstraction.a(callback) before starting. Each listener owns one bus
 * subscription, kept in a concurrent map until it is removed or destroy is called.
 */
package dji.sdk.mission.followme;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import dji.common.bus.MissionEventBus;
import dji.common.error.DJIError;
import dji.common.mission.MissionEvent;
import dji.common.mission.StateHelper;
import dji.common.mission.followme.FollowMeExecutionData;
import dji.common.mission.followme.FollowMeMission;
import dji.common.mission.followme.FollowMeMissionEvent;
import dji.common.mission.followme.FollowMeMissionState;
import dji.common.model.LocationCoordinate2D;
import dji.common.product.Model;
import dji.common.util.CallbackUtils;
import dji.common.util.CommonCallbacks;
import dji.internal.analytics.mission.MissionAnalytics;
import dji.internal.h.a.b.b;
import dji.internal.h.a.b.c;
import dji.midware.sockets.P3.f;
import dji.sdksharedlib.extension.a_2;
import dji.thirdparty.rx.Subscription;
import dji.thirdparty.rx.functions.Action1;
import dji.thirdparty.rx.schedulers.Schedulers;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** 跟随类 */
public class FollowMeMissionOperator {
    /**
     * Volatile so a target written by updateFollowingTarget is seen by getFollowingTarget on any
     * thread; it stays null until one of those two methods sets it.
     */
    private volatile LocationCoordinate2D followingTarget;
    /**
     * Holds one subscription per listener; adding the same listener again keeps only the newest
     * one.
     */
    private final Map<FollowMeMissionOperatorListener, Subscription> listenerToSubscriptionMap =
            new ConcurrentHashMap<>();
    private c abstraction = new c();


    public FollowMeMissionOperator() {
    }

    /**
     * Returns COMMON_UNSUPPORTED when a_2.b accepts the value read under "IsOSMO", or when the
     * "ModelName" value is MAVIC_PRO while f.getInstance() reports connected. A null result lets
     * startMission go on.
     */
    private DJIError checkPrerequisite() {
        if (a_2.b((Object) a_2.a("IsOSMO"))) {
            return DJIError.COMMON_UNSUPPORTED;
        } else if (a_2.a("ModelName") == Model.MAVIC_PRO && f.getInstance().isConnected()) {
            return dji.common.error.DJIError.COMMON_UNSUPPORTED;
        } else {
            return null;
        }

    }

    /**
     * 参数的判断
     * @param mission
     * @return
     */
    private boolean isValidParameters(FollowMeMission mission) {
        // Needs a non-null heading, coordinates accepted by LocationCoordinate2D.isValid and an
        // altitude not below zero, so an altitude of exactly 0 passes.
        if (mission.getHeading() != null && LocationCoordinate2D.isValid(
                mission.getLatitude(), mission.getLongitude()) && !(mission.getAltitude() < 0.0F)
        ) {
            return true;
        }

        return false;
    }

    /**
     * 关键
     * 主要是通知上层的监听者进行监听范围的处理
     * @param listener
     * @param event
     */
    private void notifyListener(@NonNull FollowMeMissionOperatorListener listener, @NonNull b event) {
        // Events are matched in order. Finished or stopped always goes to onExecutionFinish with
        // the event's error, then started goes to onExecutionStart, and only then does execution
        // data or a progress update go to onExecutionUpdate; anything else is dropped.
        MissionAnalytics.followMeNotifyListener(event);
        FollowMeMissionState previousState =
                StateHelper.convertToFollowMePublicState(event.a());
        FollowMeMissionState currentState = StateHelper.convertToFollowMePublicState(event.b());
        Object extra = event.d();

        DJIError executionError = event.e();
        MissionEvent missionEvent = event.c();
        if (missionEvent != null &&
                (missionEvent.equals(MissionEvent.EXECUTION_FINISHED) || missionEvent.equals(MissionEvent.EXECUTION_STOPPED))) {
            listener.onExecutionFinish(executionError);
        } else if (missionEvent != null && missionEvent.equals(MissionEvent.EXECUTION_STARTED)) {
            listener.onExecutionStart();
        } else if (extra instanceof FollowMeExecutionData
                || (missionEvent != null && missionEvent.equals(MissionEvent.EXECUTION_PROGRESS_UPDATE))) {
            FollowMeMissionEvent.Builder uiEventBuilder = new FollowMeMissionEvent.Builder();
            uiEventBuilder.previousState(previousState);
            // A bare progress update without FollowMeExecutionData builds the event with no
            // distance.
            if (event.d() != null && event.d() instanceof FollowMeExecutionData) {
                uiEventBuilder.distanceToTarget(((FollowMeExecutionData) event.d()).getHorizontalDistance());
            }

            // An event whose current state converts to null sends no update at all.
            if (currentState != null) {
                uiEventBuilder.currentState(currentState);
                FollowMeMissionEvent followMeMissionEvent = uiEventBuilder.build();
                listener.onExecutionUpdate(followMeMissionEvent);
            }
        }

    }

    /**
     * 往任务的事件订阅总线添加监听者
     *
     * @param followMeMissionOperatorListener
     */
    public void addListener(@NonNull final FollowMeMissionOperatorListener followMeMissionOperatorListener) {
        // Observed on the computation scheduler, so listener methods run off the caller's thread,
        // and every event of type b on the bus reaches every registered listener.
        if (followMeMissionOperatorListener != null) {
            Subscription subscription =
                    MissionEventBus.getInstance().register(b.class)
                            .observeOn(Schedulers.computation())
                            .subscribe(new Action1<Object>() {
                                @Override
                                public void call(Object object) {
                                    b event = (b) object;
                                    notifyListener(
                                            followMeMissionOperatorListener,
                                            event
                                   );
                                }
                            });

            // Cancelling the replaced subscription keeps a re-added listener from getting each
            // event twice.
            Subscription previous = listenerToSubscriptionMap.put(followMeMissionOperatorListener, subscription);
            if (previous != null && !previous.isUnsubscribed()) {
                previous.unsubscribe();
            }
        }
    }

    public void destroy() {
        abstraction.a();
        removeAllListeners();
    }

    @NonNull
    public FollowMeMissionState getCurrentState() {
        return StateHelper.convertToFollowMePublicState(abstraction.c());
    }

    /**
     * Before any target is set, builds one coordinate with Double.MIN_VALUE, the smallest positive
     * double, for both values. It keeps returning that object until updateFollowingTarget replaces
     * it.
     */
    @NonNull
    public LocationCoordinate2D getFollowingTarget() {
        if (followingTarget == null) {
            followingTarget = new LocationCoordinate2D(Double.MIN_VALUE, Double.MIN_VALUE);
        }

        return followingTarget;
    }

    public void removeAllListeners() {
        if (listenerToSubscriptionMap.size() > 0) {
            Iterator<Map.Entry<FollowMeMissionOperatorListener, Subscription>> iter =
                    listenerToSubscriptionMap.entrySet()
                            .iterator();

            while (iter.hasNext()) {
                Map.Entry<FollowMeMissionOperatorListener, Subscription> entry = iter.next();
                Subscription subscription = entry.getValue();
                if (subscription != null) {
                    if (!subscription.isUnsubscribed()) {
                        subscription.unsubscribe();
                    }
                }

                iter.remove();
            }
        }
    }

    public void removeListener(@NonNull FollowMeMissionOperatorListener listener) {
        Subscription subscription = listenerToSubscriptionMap.remove(listener);
        if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }


    /**
     * 主要启动跟随任务
     * 包括 终点 航向 和高度
     * @param mission
     * @param callback
     */
    public void startMission(@NonNull FollowMeMission mission, @Nullable CommonCallbacks.CompletionCallback callback) {
        // Analytics run before validation. A null or invalid mission fails with
        // COMMON_PARAM_INVALID and no command is sent.
        MissionAnalytics.followMeStart(mission);
        if (mission == null || !isValidParameters(mission)) {
            CallbackUtils.onFailure(callback, DJIError.COMMON_PARAM_INVALID);
            return;
        }

        // Only NOT_READY runs the prerequisite check and abstraction.a(callback). Any other state
        // hands the mission straight to abstraction.a(mission, callback).
        if (getCurrentState().equals(FollowMeMissionState.NOT_READY)) {
            DJIError error = this.checkPrerequisite();
            if (error != null) {
                CallbackUtils.onFailure(callback, error);
            } else {

                this.abstraction.a(new CommonCallbacks.CompletionCallback() {
                    public void onResult(DJIError djiError) {
                        if (djiError != null) {
                            CallbackUtils.onFailure(callback, djiError);
                        } else {
                            // On success the start is not called at once; it is wrapped in a
                            // Runnable and given to dji.sdksharedlib.c.b.a with 1000L and false.
                            dji.sdksharedlib.c.b.a(new Runnable() {
                                public void run() {
                                    abstraction.a(mission, callback);
                                }
                            }, 1000L, false);
                        }
                    }
                });
            }
        } else {
            this.abstraction.a(mission, callback);
        }


    }

    /**
     * 停止跟随任务
     * @param callback
     */
    public void stopMission(@Nullable CommonCallbacks.CompletionCallback callback) {
        // Only EXECUTING or EXECUTION_PAUSED reach abstraction.d, and any other state fails with
        // COMMON_PARAM_ILLEGAL. Analytics are recorded either way.
        if (!getCurrentState().equals(FollowMeMissionState.EXECUTING) && !getCurrentState().equals(FollowMeMissionState.EXECUTION_PAUSED)) {
            CallbackUtils.onFailure(callback, DJIError.COMMON_PARAM_ILLEGAL);
        } else {
            abstraction.d(callback);
        }
        MissionAnalytics.followMeStop();
    }

    public void updateFollowingTarget(@NonNull LocationCoordinate2D target, @Nullable CommonCallbacks.CompletionCallback callback) {
        // Stored before sending, so getFollowingTarget returns the new target even if the callback
        // later reports an error.
        this.followingTarget = target;
        abstraction.a(target, callback);
    }

}
