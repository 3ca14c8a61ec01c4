/* Drone SDK stand-in (stubs/, written from the callers alone): a panorama update. */
package dji.common.mission.panorama;

import dji.common.error.DJIError;

public class PanoramaMissionEvent {
	private final PanoramaMissionState mPreviousState;
	private final PanoramaMissionState mCurrentState;
	private final PanoramaMissionExecutionState mExecutionState;
	private final DJIError mError;

	public PanoramaMissionEvent(PanoramaMissionState previousState, PanoramaMissionState currentState, PanoramaMissionExecutionState executionState, DJIError error) {
		mPreviousState = previousState;
		mCurrentState = currentState;
		mExecutionState = executionState;
		mError = error;
	}

	/**
	 * Previous state, execution state and error lack the SDK's getters here.
	 */
	public PanoramaMissionState getCurrentState() {
		return mCurrentState;
	}
}
