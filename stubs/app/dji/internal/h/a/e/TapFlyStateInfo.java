/* Drone SDK stand-in (stubs/, written from the callers alone): a TapFly state event, published on
 * the MissionEventBus. */
package dji.internal.h.a.e;

import dji.common.error.DJIError;
import dji.common.mission.tapfly.TapFlyMissionState;

public class TapFlyStateInfo {
	private final TapFlyMissionState mPreviousState;
	private final TapFlyMissionState mCurrentState;
	private final Object mExecutionState;
	private final DJIError mError;

	public TapFlyStateInfo(TapFlyMissionState previousState, TapFlyMissionState currentState, Object executionState, DJIError error) {
		mPreviousState = previousState;
		mCurrentState = currentState;
		mExecutionState = executionState;
		mError = error;
	}

	public TapFlyMissionState getPreviousState() {
		return mPreviousState;
	}

	public TapFlyMissionState getCurrentState() {
		return mCurrentState;
	}

	public Object getExecutionState() {
		return mExecutionState;
	}

	public DJIError getError() {
		return mError;
	}
}
