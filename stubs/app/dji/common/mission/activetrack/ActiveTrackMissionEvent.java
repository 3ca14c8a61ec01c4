/* Drone SDK stand-in (stubs/, written from the callers alone): an active track update. */
package dji.common.mission.activetrack;

import dji.common.error.DJIError;

public class ActiveTrackMissionEvent {
	/**
	 * Unlike the SDK's event, this stub has no getPreviousState or getError.
	 */
	private final ActiveTrackState mPreviousState;
	private final ActiveTrackState mCurrentState;
	private final DJIError mError;
	private final ActiveTrackTrackingState mTrackingState;

	public ActiveTrackMissionEvent(ActiveTrackState previousState, ActiveTrackState currentState, DJIError error, ActiveTrackTrackingState trackingState) {
		mPreviousState = previousState;
		mCurrentState = currentState;
		mError = error;
		mTrackingState = trackingState;
	}

	public ActiveTrackState getCurrentState() {
		return mCurrentState;
	}

	public ActiveTrackTrackingState getTrackingState() {
		return mTrackingState;
	}
}
