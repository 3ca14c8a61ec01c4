/* Drone SDK stand-in (stubs/, written from the callers alone): the TapFly abstraction, the state
 * machine behind TapFlyMissionOperator: DISCONNECTED without a connected product, else IDLE or
 * EXECUTING. Commands need a connected product; after the answer, starts and stops are published
 * on the MissionEventBus. Nothing flies: a mission runs until stopped. */
package dji.internal.h.a.e;

import dji.common.bus.MissionEventBus;
import dji.common.error.DJIError;
import dji.common.error.DJIMissionError;
import dji.common.mission.tapfly.TapFlyExecutionState;
import dji.common.mission.tapfly.TapFlyMission;
import dji.common.mission.tapfly.TapFlyMissionState;
import dji.common.util.CallbackUtils;
import dji.common.util.CommonCallbacks;
import dji.sdk.sdkmanager.DJISDKManager;

public class TapFlyAbstraction {
	private volatile boolean mExecuting;
	private volatile float mAutoFlightSpeed;
	private volatile boolean mBypass;

	public boolean isBusy() {
		return mExecuting;
	}

	public TapFlyMissionState getState() {
		return !DJISDKManager.getInstance().hasConnectedProduct() ? TapFlyMissionState.DISCONNECTED
				: mExecuting ? TapFlyMissionState.EXECUTING : TapFlyMissionState.IDLE;
	}

	private static DJIError refusal() {
		return DJISDKManager.getInstance().hasConnectedProduct() ? null : DJIError.COMMON_DISCONNECTED;
	}

	/** Answers; unless there was an error, enters the state and then publishes it. */
	private void answer(CommonCallbacks.CompletionCallback callback, DJIError error, boolean executing) {
		TapFlyMissionState o = getState();
		if (error == null) mExecuting = executing;
		CallbackUtils.onFailure(callback, error);
		if (error == null) MissionEventBus.getInstance().post(new TapFlyStateInfo(o, getState(), executing ? new TapFlyExecutionState() : null, null));
	}

	public synchronized void startMission(TapFlyMission mission, CommonCallbacks.CompletionCallback callback) {
		DJIError e = refusal();
		if (e == null && mExecuting) e = DJIError.COMMON_SYSTEM_BUSY;
		if (e == null) mAutoFlightSpeed = mission.speed;
		answer(callback, e, true);
	}

	public synchronized void stopMission(CommonCallbacks.CompletionCallback callback) {
		DJIError e = refusal();
		if (e == null && !mExecuting) e = DJIMissionError.NO_MISSION_RUNNING;
		answer(callback, e, false);
	}

	public void setupEnvironment(CommonCallbacks.CompletionCallback callback) {
		CallbackUtils.onFailure(callback, refusal());
	}

	public void resetHeading(CommonCallbacks.CompletionCallback callback) {
		CallbackUtils.onFailure(callback, refusal() != null ? refusal() : mExecuting ? null : DJIMissionError.NO_MISSION_RUNNING);
	}

	public void setAutoFlightSpeed(float speed, CommonCallbacks.CompletionCallback callback) {
		if (refusal() == null) mAutoFlightSpeed = speed;
		CallbackUtils.onFailure(callback, refusal());
	}

	public void getAutoFlightSpeed(CommonCallbacks.CompletionCallbackWith<Float> callback) {
		if (refusal() == null) callback.onSuccess(mAutoFlightSpeed);
		else callback.onFailure(refusal());
	}

	public void setHorizontalObstacleBypassEnabled(boolean enabled, CommonCallbacks.CompletionCallback callback) {
		if (refusal() == null) mBypass = enabled;
		CallbackUtils.onFailure(callback, refusal());
	}

	public void getHorizontalObstacleBypassEnabled(CommonCallbacks.CompletionCallbackWith<Boolean> callback) {
		if (refusal() == null) callback.onSuccess(mBypass);
		else callback.onFailure(refusal());
	}
}
