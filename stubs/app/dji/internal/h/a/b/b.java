/* Drone SDK stand-in (stubs/, written from the callers alone): a follow-me event, published on the
 * MissionEventBus: the states before and after, what happened, the progress data and the error. */
package dji.internal.h.a.b;

import dji.common.error.DJIError;
import dji.common.mission.MissionEvent;
import dji.common.mission.followme.FollowMeMissionState;

public class b {
	private final FollowMeMissionState mPreviousState;
	private final FollowMeMissionState mState;
	private final MissionEvent mEvent;
	private final Object mExtra;
	private final DJIError mError;

	public b(FollowMeMissionState previousState, FollowMeMissionState state, MissionEvent event, Object extra, DJIError error) {
		mPreviousState = previousState;
		mState = state;
		mEvent = event;
		mExtra = extra;
		mError = error;
	}

	public FollowMeMissionState a() {
		return mPreviousState;
	}

	public FollowMeMissionState b() {
		return mState;
	}

	public MissionEvent c() {
		return mEvent;
	}

	public Object d() {
		return mExtra;
	}

	public DJIError e() {
		return mError;
	}
}
