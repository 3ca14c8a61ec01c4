/* Drone SDK stand-in (stubs/, written from the callers alone): an active track state event. */
package dji.internal.h.a;

import dji.common.error.DJIError;
import dji.common.mission.activetrack.ActiveTrackState;

public class a_2 {
	private final ActiveTrackState mPreviousState;
	private final ActiveTrackState mCurrentState;
	private final Object mTrackingState;
	private final DJIError mError;

	public a_2(ActiveTrackState previousState, ActiveTrackState currentState, Object trackingState, DJIError error) {
		mPreviousState = previousState;
		mCurrentState = currentState;
		mTrackingState = trackingState;
		mError = error;
	}

	public ActiveTrackState a() {
		return mPreviousState;
	}

	public ActiveTrackState b() {
		return mCurrentState;
	}

	/** The tracking state while a track runs, else null. */
	public Object d() {
		return mTrackingState;
	}

	public DJIError e() {
		return mError;
	}
}
