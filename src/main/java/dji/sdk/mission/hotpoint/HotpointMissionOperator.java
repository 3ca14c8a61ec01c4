/*
 * Lets callers start, pause, resume and stop a hotpoint mission, change its radius, angular
 * velocity and heading, and receive its events. Commands go to the field abstraction, and
 * notifyListener turns events of type b from MissionEventBus into listener calls. A kept
 * HotpointMission is replaced on start and updated after successful radius, angular-velocity and
 * getExecutingMission calls, and its radius bounds setAngularVelocity through
 * maxAngularVelocityForRadius. Listener subscriptions live in a concurrent map until they are
 * removed or destroy is called.
 */
package dji.sdk.mission.hotpoint;

import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import dji.common.bus.MissionEventBus;
import dji.common.error.DJIError;
import dji.common.mission.MissionEvent;
import dji.common.mission.StateHelper;
import dji.common.mission.hotpoint.HotpoinMissionEvent;
import dji.common.mission.hotpoint.HotpointExecutionData;
import dji.common.mission.hotpoint.HotpointMission;
import dji.common.mission.hotpoint.HotpointMissionState;
import dji.common.model.LocationCoordinate2D;
import dji.common.product.Model;
import dji.common.util.CallbackUtils;
import dji.common.util.CommonCallbacks;
import dji.internal.analytics.mission.MissionAnalytics;
import dji.internal.h.a.c.b;
import dji.internal.h.a.c.c;
import dji.log.DJILog;
import dji.midware.sockets.P3.f;
import dji.sdk.sdkmanager.DJISDKManager;
import dji.sdksharedlib.extension.a_2;
import dji.thirdparty.rx.Subscription;
import dji.thirdparty.rx.functions.Action1;
import dji.thirdparty.rx.schedulers.Schedulers;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HotpointMissionOperator {

    private final Map<HotpointMissionOperatorListener, Subscription> listenerToSubscriptionMap = new ConcurrentHashMap<>();
    private c abstraction = new c();
    /**
     * Radius and angular velocity are written here only after their commands succeed. startMission
     * replaces the whole object before its result is known.
     */
    private HotpointMission hotPointMission = new HotpointMission();

    public HotpointMissionOperator() {
    }


    /**
     * Returns COMMON_UNSUPPORTED for the "IsOSMO" case, or for the MAVIC_PRO model while
     * f.getInstance() is connected. Otherwise it returns null.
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
     * 判断任务参数是否有效
     * @param mission
     * @return
     */
    private boolean isValidParameters(HotpointMission mission) {
        // Bounds are inclusive, so a radius or altitude of 5.0 or 500.0 passes while 4.9 or 500.1
        // fails. The hotpoint, heading and start point must all be non-null, and only the
        // hotpoint's coordinates go through isValid.
        if (mission.getHotpoint() != null &&
                mission.getHeading() != null &&
                mission.getStartPoint() != null &&
                LocationCoordinate2D.isValid(mission.getHotpoint().getLatitude(), mission.getHotpoint().getLongitude()) &&
                !(mission.getRadius() < 5.0) && !(mission.getRadius() > 500.0) &&
                !(mission.getAltitude() < 5.0) && !(mission.getAltitude() > 500.0)) {
            return true;
        }

        return false;
    }

    /**
     * 计算最大的角速度
     * @param radius
     * @return
     */
    public static double maxAngularVelocityForRadius(double radius) {
        if (radius < 5.0 || radius > 500.0) {
            return 0.0;
        }

        // The mid speed is 3.5 by default and 2.5 for MATRICE_600 or A3. The default is used when
        // getProduct() returns null.
        float angSpeed = 3.5f;
        if (DJISDKManager.getInstance().getProduct() != null) {
            Model model = DJISDKManager.getInstance().getProduct().getModel();
            if (model == Model.MATRICE_600 || model == Model.A3) {
                angSpeed = 2.5f;
            }
        }


        double minRadius = 5;
        double midRadius = 30;
        float minSpeed = 2;
        float midSpeed = angSpeed;
        float maxSpeed = 10;
        float speed;
        // From radius 30 upward the mid speed is used. Below that, speed rises from 2 at radius 5
        // to the mid speed at 30; for example, radius 17.5 with 3.5 gives 2.75.
        if (radius >= midRadius) {
            speed = midSpeed;
        } else {
            // Linear interpolation between the minimum and the mid radius
            speed = (float) ((midSpeed - minSpeed) * ((radius - minRadius) / (midRadius - minRadius)) + minSpeed);
        }
        // The linear speed is sqrt(speed × radius), capped at 10. Radius 5 gives sqrt(10) ≈ 3.16,
        // while radius 30 with 3.5 gives sqrt(105) ≈ 10.25, which is cut to 10.
        double maxAngularSpeedFori = Math.sqrt(speed * radius);
        if (maxAngularSpeedFori > maxSpeed) { //keep into resonable value
            maxAngularSpeedFori = maxSpeed;
        }
        // Dividing by the radius gives radians, which are converted to degrees and floored to one
        // decimal. Radius 5 gives 0.632 → 36.237 → 36.2, radius 30 gives 19.0 (16.5 with 2.5), and
        // radius 100 gives 5.7.
        double maxAngularSpeedFor = Math.floor(Math.toDegrees(maxAngularSpeedFori / radius) * 10) / 10;
        return maxAngularSpeedFor;

    }

    /**
     * 通知监听者任务事件
     * 核心函数
     *
     * @param listener
     */
    private void notifyListener(@NonNull HotpointMissionOperatorListener listener, @NonNull b event) {
        // Finished or stopped events go to onExecutionFinish with the event's error, and started
        // events go to onExecutionStart. Any other event with a non-null MissionEvent, or any
        // event carrying HotpointExecutionData, becomes onExecutionUpdate, so only events with
        // neither are dropped.
        MissionAnalytics.hotpointNotifyListener(event);
        MissionEvent missionEvent = event.c();
        DJIError executionError = event.e();
        HotpointMissionState previousState = StateHelper.convertToHotpointPublicState(event.a());
        HotpointMissionState currentState = StateHelper.convertToHotpointPublicState(event.b());

        DJILog.d(
                "HotpointOperator", "notifyListener. State: " + event.b().getName()
                + "Extra: " + (event.d() == null
                ? "No Extra"
                : event.d().getClass()
                        .getSimpleName())
                + "Event: " + (event.c() == null ? "No Event" : event.c().getName())
        );

        if (missionEvent != null
                && (missionEvent.equals(MissionEvent.EXECUTION_FINISHED)
                || missionEvent.equals(MissionEvent.EXECUTION_STOPPED))
        ) {
            listener.onExecutionFinish(executionError);
        } else if (missionEvent != null && missionEvent.equals(MissionEvent.EXECUTION_STARTED)) {
            listener.onExecutionStart();
        } else if (event.d() instanceof HotpointExecutionData || missionEvent != null) {
            HotpoinMissionEvent.Builder uiEventBuilder = new HotpoinMissionEvent.Builder();
            uiEventBuilder.previousState(previousState);

            // The radius is filled only from HotpointExecutionData. The current state is set
            // without a null check, so this branch always sends an update.
            if (event.d() instanceof HotpointExecutionData) {
                uiEventBuilder.radius(((HotpointExecutionData) event.d()).getCurrentRadius());
            }

            uiEventBuilder.currentState(currentState);
            HotpoinMissionEvent hotpoinMissionEvent = uiEventBuilder.build();
            listener.onExecutionUpdate(hotpoinMissionEvent);
        }

    }

    /**
     * 添加任务的监听者，使用 RX 的消息订阅来
     *
     * @param listener
     */
    public void addListener(@NonNull final HotpointMissionOperatorListener listener) {
       // Observed on the computation scheduler, so listener methods run off the caller's thread.
       // Every event of type b on the bus reaches every listener, and re-adding a listener cancels
       // its older subscription.
       if (listener != null) {
            Subscription subscription =
                    MissionEventBus.getInstance().register(b.class)
                            .observeOn(Schedulers.computation())
                            .subscribe(new Action1<Object>() {
                                @Override
                                public void call(Object object) {
                                    b event = (b) object;
                                    notifyListener(
                                            listener,
                                            event
                                    );
                                }
                            });

            Subscription previous = listenerToSubscriptionMap.put(listener, subscription);
            if (previous != null && !previous.isUnsubscribed()) {
                previous.unsubscribe();
            }
        }
    }


    /**
     * 注销
     */
    public void destroy() {
        // abstraction.a() runs first, then the kept mission is set to null and every subscription
        // is cancelled.
        abstraction.a();
        hotPointMission = null;
        removeAllListeners();
    }


    @NonNull
    public HotpointMissionState getCurrentState() {
        return StateHelper.convertToHotpointPublicState(abstraction.c());
    }


    /**
     * Get the currently executing mission.
     *
     */
    public void getExecutingMission(
            @NonNull final HotpointMission mission, @Nullable final CommonCallbacks.CompletionCallback callback
    ) {
        // The caller's mission goes to abstraction.a. Only when the callback reports no error is
        // it applied to the kept copy through resetMissionWithData, after which the caller is told
        // of success.
        abstraction.a(mission, new CommonCallbacks.CompletionCallback() {
            public void onResult(DJIError djiError) {
                if (djiError == null) {
                    hotPointMission.resetMissionWithData(mission);
                    CallbackUtils.onSuccess(callback);
                } else {
                    CallbackUtils.onFailure(callback, djiError);
                }

            }
        });
    }

    /**
     * 暂停任务
     * @param callback
     */
    public void pause(@Nullable CommonCallbacks.CompletionCallback callback) {
        // Sent without a state check. The analytics call follows the hand-off whatever the
        // callback later reports, and resume and stop follow the same pattern.
        abstraction.b(callback);
        MissionAnalytics.hotpointPause();
    }

    /**
     * 移除所有的监听者
     */
    public void removeAllListeners() {
        if (listenerToSubscriptionMap != null && listenerToSubscriptionMap.size() > 0) {
            Iterator<Map.Entry<HotpointMissionOperatorListener, Subscription>> iter = listenerToSubscriptionMap.entrySet()
                    .iterator();

            while (iter.hasNext()) {
                Map.Entry<HotpointMissionOperatorListener, Subscription> entry = iter.next();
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


    public void removeListener(@NonNull HotpointMissionOperatorListener listener) {
        Subscription subscription = listenerToSubscriptionMap.remove(listener);
        if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }

    /**
     *
     *重置航向
     * @param callback
     */
    public void resetHeading(@Nullable CommonCallbacks.CompletionCallback callback) {

        abstraction.e(callback);
    }

    /**
     * 恢复任务
     * @param callback
     */
    public void resume(@Nullable CommonCallbacks.CompletionCallback callback) {
        abstraction.c(callback);
        MissionAnalytics.hotpointResume();

    }

    /**
     * 给定 角速度
     * @param speed
     * @param callback
     */
    public void setAngularVelocity(float speed, @Nullable CommonCallbacks.CompletionCallback callback) {
        // The limit comes from the kept radius and is compared with the absolute speed, so both
        // directions share it. After setRadius(100) succeeds the limit is 5.7, so 6 or −6 fails
        // with COMMON_PARAM_INVALID. A kept radius outside 5–500 gives a limit of 0, which only a
        // speed of 0 passes.
        if (Math.abs(speed) > maxAngularVelocityForRadius(hotPointMission.getRadius())) {
            CallbackUtils.onFailure(callback, DJIError.COMMON_PARAM_INVALID);
        } else {
            abstraction.a(speed, error -> {
                if (error == null) {
                    hotPointMission.setAngularVelocity(speed);
                    CallbackUtils.onSuccess(callback);
                } else {
                    CallbackUtils.onFailure(callback, error);
                }

            });
        }

    }

    /**
     * 根据给定的 半径设定
     * @param radius
     * @param callback
     */
    public void setRadius(@FloatRange(from = 5.0,to = 500.0) float radius, @Nullable CommonCallbacks.CompletionCallback callback) {
        if (radius < 5.0 || radius > 500.0) {
            CallbackUtils.onFailure(callback, DJIError.COMMON_PARAM_INVALID);
        } else {
            // The kept radius changes only on success, so a failed change leaves the
            // angular-velocity limit on the old radius.
            this.abstraction.b(radius, error -> {
                if (error == null) {
                    hotPointMission.setRadius(radius);
                    CallbackUtils.onSuccess(callback);
                } else {
                    CallbackUtils.onFailure(callback, error);
                }


            });
        }
    }


    public void startMission(@NonNull final HotpointMission mission, @Nullable final CommonCallbacks.CompletionCallback callback) {
        MissionAnalytics.hotpointStart(mission);
        if (mission == null || !isValidParameters(mission)) {
            CallbackUtils.onFailure(callback, DJIError.COMMON_PARAM_INVALID);
            return;
        }

        // Only NOT_READY runs the prerequisite check and abstraction.a(callback) before starting.
        // A null or invalid mission has already failed with COMMON_PARAM_INVALID, after analytics
        // were recorded.
        if (StateHelper.convertToHotpointPublicState(abstraction.c()).equals(HotpointMissionState.NOT_READY)) {
            DJIError error = checkPrerequisite();
            if (error != null) {
                CallbackUtils.onFailure(callback, error);
            } else {
                this.abstraction.a(new CommonCallbacks.CompletionCallback() {
                    public void onResult(DJIError djiError) {
                        if (djiError != null) {
                            CallbackUtils.onFailure(callback, djiError);
                        } else {
                            // The start is wrapped in a Runnable and given to
                            // dji.sdksharedlib.c.b.a with 1000L and false. The kept mission is
                            // replaced inside that Runnable, just before abstraction.c(mission,
                            // callback) is called.
                            dji.sdksharedlib.c.b.a(new Runnable() {
                                public void run() {
                                    hotPointMission = mission;
                                    abstraction.c(mission, callback);
                                }
                            }, 1000L, false);
                        }

                    }
                });
            }
        } else {
            // In any state other than NOT_READY, the mission is kept and sent at once, without the
            // prerequisite check.
            this.hotPointMission = mission;
            this.abstraction.c(mission, callback);
        }
    }

    public void stop(@Nullable CommonCallbacks.CompletionCallback callback) {
        this.abstraction.d(callback);
        MissionAnalytics.hotpointStop();
    }

}
