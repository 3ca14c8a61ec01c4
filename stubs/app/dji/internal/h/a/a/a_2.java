/* Drone SDK stand-in (stubs/, written from the callers alone): the active track abstraction, the
 * state machine behind ActiveTrackOperator. Its state follows the aircraft: DISCONNECTED without a
 * connected product, else DETECTING_HUMAN in the air and CANNOT_START on the ground. Commands need
 * a connected product; after the answer, a change of the track or its mode is published on the
 * MissionEventBus. */
package dji.internal.h.a.a;

import dji.common.bus.MissionEventBus;
import dji.common.error.DJIError;
import dji.common.mission.activetrack.ActiveTrackMission;
import dji.common.mission.activetrack.ActiveTrackMode;
import dji.common.mission.activetrack.ActiveTrackState;
import dji.common.mission.activetrack.ActiveTrackTrackingState;
import dji.common.util.CallbackUtils;
import dji.common.util.CommonCallbacks;
import dji.keysdk.FlightControllerKey;
import dji.midware.data.model.P3.DataEyeGetPushException;
import dji.sdk.sdkmanager.DJISDKManager;
import dji.sdksharedlib.extension.ExtensionUtils;

public class a_2 {
	private volatile boolean mTracking;
	private volatile ActiveTrackMode mMode;
	private volatile boolean mRetreat;
	private volatile float mCircularSpeed;

	/** Destroy: nothing is held. */
	public void a() {
	}

	public ActiveTrackState c() {
		if (!DJISDKManager.getInstance().hasConnectedProduct()) return ActiveTrackState.DISCONNECTED;
		return ExtensionUtils.getValue(FlightControllerKey.create("IsFlying")) ? ActiveTrackState.DETECTING_HUMAN : ActiveTrackState.CANNOT_START;
	}

	public boolean f() {
		return mTracking;
	}

	public ActiveTrackMode g() {
		return mMode;
	}

	private synchronized void command(CommonCallbacks.CompletionCallback callback, Runnable change) {
		if (!DJISDKManager.getInstance().hasConnectedProduct()) {
			CallbackUtils.onFailure(callback, DJIError.COMMON_DISCONNECTED);
			return;
		}
		boolean tracking = mTracking;
		ActiveTrackMode mode = mMode;
		ActiveTrackState state = c();
		change.run();
		CallbackUtils.onSuccess(callback);
		if (tracking != mTracking || mode != mMode) MissionEventBus.getInstance().post(new b(state, c(), mTracking ? new ActiveTrackTrackingState() : null, null));
	}

	/** Switch mode. */
	public void a(ActiveTrackMode mode, CommonCallbacks.CompletionCallback callback) {
		command(callback, () -> mMode = mode);
	}

	/** Start tracking. */
	public void a(ActiveTrackMission mission, CommonCallbacks.CompletionCallback callback) {
		command(callback, () -> {
			mMode = mission.getMode();
			mTracking = true;
		});
	}

	/** Stop tracking. */
	public void b(CommonCallbacks.CompletionCallback callback) {
		command(callback, () -> mTracking = false);
	}

	/** Stop following. */
	public void f(CommonCallbacks.CompletionCallback callback) {
		command(callback, () -> mTracking = false);
	}

	/** Accept the confirmation. */
	public void c(CommonCallbacks.CompletionCallback callback) {
		command(callback, () -> { });
	}

	/** Reject the confirmation: the track ends. */
	public void d(CommonCallbacks.CompletionCallback callback) {
		command(callback, () -> mTracking = false);
	}

	/** Recommended configuration. */
	public void e(CommonCallbacks.CompletionCallback callback) {
		command(callback, () -> { });
	}

	/** Gesture mode: the vision system's moving-object detection. */
	public void a(boolean enabled, CommonCallbacks.CompletionCallback callback) {
		command(callback, () -> DataEyeGetPushException.getInstance().setMovingObjectDetectEnable(enabled));
	}

	/** Retreat. */
	public void b(boolean enabled, CommonCallbacks.CompletionCallback callback) {
		command(callback, () -> mRetreat = enabled);
	}

	public void a(CommonCallbacks.CompletionCallbackWith<Boolean> callback) {
		if (DJISDKManager.getInstance().hasConnectedProduct()) callback.onSuccess(mRetreat);
		else callback.onFailure(DJIError.COMMON_DISCONNECTED);
	}

	/** Circular speed. */
	public void a(float speed, CommonCallbacks.CompletionCallback callback) {
		command(callback, () -> mCircularSpeed = speed);
	}

	public void b(CommonCallbacks.CompletionCallbackWith<Float> callback) {
		if (DJISDKManager.getInstance().hasConnectedProduct()) callback.onSuccess(mCircularSpeed);
		else callback.onFailure(DJIError.COMMON_DISCONNECTED);
	}
}
