/* Drone SDK stand-in (stubs/, written from the callers alone): a hotpoint event, published on the
 * MissionEventBus: the states before and after, what happened, the progress data and the error. */
package dji.internal.h.a.c;

import dji.common.error.DJIError;
import dji.common.mission.MissionEvent;
import dji.common.mission.hotpoint.HotpointMissionState;

public class b {
	private final HotpointMissionState mPreviousState;
	private final HotpointMissionState mState;
	private final MissionEvent mEvent;
	private final Object mExtra;
	private final DJIError mError;

	public b(HotpointMissionState previousState, HotpointMissionState state, MissionEvent event, Object extra, DJIError error) {
		mPreviousState = previousState;
		mState = state;
		mEvent = event;
		mExtra = extra;
		mError = error;
	}

	public HotpointMissionState a() {
		return mPreviousState;
	}

	public HotpointMissionState b() {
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
