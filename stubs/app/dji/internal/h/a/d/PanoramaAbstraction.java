/* Drone SDK stand-in (stubs/, written from the callers alone): the panorama abstraction, the state
 * machine behind PanoramaMissionOperator (NOT_READY, EXECUTING). Commands need a connected
 * product; a start needs a mode set up, and the camera files the panorama at once (nothing turns
 * the aircraft). After the answer, starts and stops are published on the MissionEventBus. */
package dji.internal.h.a.d;

import dji.common.bus.MissionEventBus;
import dji.common.error.DJIError;
import dji.common.error.DJIMissionError;
import dji.common.mission.panorama.PanoramaMissionExecutionState;
import dji.common.mission.panorama.PanoramaMissionState;
import dji.common.mission.panorama.PanoramaMode;
import dji.common.util.CallbackUtils;
import dji.common.util.CommonCallbacks;
import dji.internal.h.a.PanoramaStateInfo;
import dji.sdk.sdkmanager.DJISDKManager;

public class PanoramaAbstraction {
	private volatile PanoramaMissionState mState = PanoramaMissionState.NOT_READY;
	private volatile PanoramaMode mMode;
	private volatile int mMediaFileId;

	public void destroy() {
	}

	public PanoramaMissionState getState() {
		return mState;
	}

	public int getMediaFileId() {
		return mMediaFileId;
	}

	private DJIError refusal() {
		return !DJISDKManager.getInstance().hasConnectedProduct() ? DJIError.COMMON_DISCONNECTED
				: mState == PanoramaMissionState.EXECUTING ? DJIError.COMMON_SYSTEM_BUSY : null;
	}

	/** Answers; unless there was an error, enters the state and then publishes it. */
	private void answer(CommonCallbacks.CompletionCallback callback, DJIError error, PanoramaMissionState state) {
		PanoramaMissionState o = mState;
		if (error == null) mState = state;
		CallbackUtils.onFailure(callback, error);
		if (error == null) MissionEventBus.getInstance().post(new PanoramaStateInfo(o, state, new PanoramaMissionExecutionState(), null));
	}

	public synchronized void setup(PanoramaMode mode, CommonCallbacks.CompletionCallback callback) {
		DJIError e = refusal();
		if (e == null) mMode = mode;
		CallbackUtils.onFailure(callback, e);
	}

	public synchronized void start(CommonCallbacks.CompletionCallback callback) {
		DJIError e = refusal();
		if (e == null && mMode == null) e = DJIError.COMMON_EXECUTION_FAILED;
		if (e == null) mMediaFileId = DJISDKManager.getInstance().getProduct().getCamera().getMediaManager().addMediaFile().getID();
		answer(callback, e, PanoramaMissionState.EXECUTING);
	}

	public synchronized void stop(CommonCallbacks.CompletionCallback callback) {
		DJIError e = !DJISDKManager.getInstance().hasConnectedProduct() ? DJIError.COMMON_DISCONNECTED
				: mState != PanoramaMissionState.EXECUTING ? DJIMissionError.NO_MISSION_RUNNING : null;
		answer(callback, e, PanoramaMissionState.NOT_READY);
	}
}
