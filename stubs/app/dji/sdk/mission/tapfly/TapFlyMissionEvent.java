/* Drone SDK stand-in (stubs/, written from the callers alone; in the package of the project's
 * operator, as the SDK's): a TapFly update. */
package dji.sdk.mission.tapfly;

import dji.common.error.DJIError;
import dji.common.mission.tapfly.TapFlyExecutionState;
import dji.common.mission.tapfly.TapFlyMissionState;

public class TapFlyMissionEvent {
	private final TapFlyMissionState mPreviousState;
	private final TapFlyMissionState mCurrentState;
	private final TapFlyExecutionState mExecutionState;
	private final DJIError mError;

	public TapFlyMissionEvent(TapFlyMissionState previousState, TapFlyMissionState currentState, TapFlyExecutionState executionState, DJIError error) {
		mPreviousState = previousState;
		mCurrentState = currentState;
		mExecutionState = executionState;
		mError = error;
	}

	public TapFlyMissionState getCurrentState() {
		return mCurrentState;
	}
}
