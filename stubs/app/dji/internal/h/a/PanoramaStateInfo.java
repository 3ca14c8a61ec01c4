/* Drone SDK stand-in (stubs/, written from the callers alone): a panorama state event, published
 * on the MissionEventBus. */
package dji.internal.h.a;

import dji.common.error.DJIError;
import dji.common.mission.panorama.PanoramaMissionState;

public class PanoramaStateInfo {
	private final PanoramaMissionState mPreviousState;
	private final PanoramaMissionState mCurrentState;
	private final Object mExecutionState;
	private final DJIError mError;

	public PanoramaStateInfo(PanoramaMissionState previousState, PanoramaMissionState currentState, Object executionState, DJIError error) {
		mPreviousState = previousState;
		mCurrentState = currentState;
		mExecutionState = executionState;
		mError = error;
	}

	public PanoramaMissionState getPreviousState() {
		return mPreviousState;
	}

	public PanoramaMissionState getCurrentState() {
		return mCurrentState;
	}

	public Object getExecutionState() {
		return mExecutionState;
	}

	public DJIError getError() {
		return mError;
	}
}
