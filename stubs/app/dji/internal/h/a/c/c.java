/* Drone SDK stand-in (stubs/, written from the callers alone): the hotpoint abstraction, the state
 * machine behind HotpointMissionOperator (NOT_READY, EXECUTING, EXECUTION_PAUSED). Commands need a
 * connected product, a start also an aircraft in the air; after the answer, starts, stops and
 * changes (with the radius) are published on the MissionEventBus. Nothing flies: a mission runs
 * until stopped. */
package dji.internal.h.a.c;

import dji.common.bus.MissionEventBus;
import dji.common.error.DJIError;
import dji.common.error.DJIMissionError;
import dji.common.mission.MissionEvent;
import dji.common.mission.hotpoint.HotpointExecutionData;
import dji.common.mission.hotpoint.HotpointMission;
import dji.common.mission.hotpoint.HotpointMissionState;
import dji.common.util.CallbackUtils;
import dji.common.util.CommonCallbacks;
import dji.keysdk.FlightControllerKey;
import dji.sdk.sdkmanager.DJISDKManager;
import dji.sdksharedlib.extension.ExtensionUtils;

public class c {
	private volatile HotpointMissionState mState = HotpointMissionState.NOT_READY;
	private final HotpointMission mMission = new HotpointMission();

	/** Destroy: nothing is held. */
	public void a() {
	}

	public HotpointMissionState c() {
		return mState;
	}

	/** Null when a connected product answers and the state is one of those given. */
	private DJIError refusal(DJIError wrongState, HotpointMissionState... states) {
		if (!DJISDKManager.getInstance().hasConnectedProduct()) return DJIError.COMMON_DISCONNECTED;
		for (HotpointMissionState o : states) if (o == mState) return null;
		return wrongState;
	}

	/** Answers; unless there was an error, enters the state and then publishes it. */
	private void answer(CommonCallbacks.CompletionCallback callback, DJIError error, HotpointMissionState state, MissionEvent event) {
		HotpointMissionState previous = mState;
		if (error == null) mState = state;
		CallbackUtils.onFailure(callback, error);
		if (error == null) MissionEventBus.getInstance().post(new b(previous, state, event, event == null ? new HotpointExecutionData((float) mMission.getRadius()) : null, null));
	}

	/** Prepare. */
	public void a(CommonCallbacks.CompletionCallback callback) {
		CallbackUtils.onFailure(callback, DJISDKManager.getInstance().hasConnectedProduct() ? null : DJIError.COMMON_DISCONNECTED);
	}

	/** Start. */
	public synchronized void c(HotpointMission mission, CommonCallbacks.CompletionCallback callback) {
		DJIError e = refusal(DJIError.COMMON_SYSTEM_BUSY, HotpointMissionState.NOT_READY);
		if (e == null && !ExtensionUtils.getValue(FlightControllerKey.create("IsFlying"))) e = DJIMissionError.AIRCRAFT_NOT_IN_THE_AIR;
		if (e == null) mMission.resetMissionWithData(mission);
		answer(callback, e, HotpointMissionState.EXECUTING, MissionEvent.EXECUTION_STARTED);
	}

	/** The executing mission, into the one given. */
	public synchronized void a(HotpointMission mission, CommonCallbacks.CompletionCallback callback) {
		DJIError e = refusal(DJIMissionError.NO_MISSION_RUNNING, HotpointMissionState.EXECUTING, HotpointMissionState.EXECUTION_PAUSED);
		if (e == null) mission.resetMissionWithData(mMission);
		CallbackUtils.onFailure(callback, e);
	}

	/** Pause. */
	public synchronized void b(CommonCallbacks.CompletionCallback callback) {
		DJIError e = refusal(DJIMissionError.NO_MISSION_RUNNING, HotpointMissionState.EXECUTING);
		answer(callback, e, HotpointMissionState.EXECUTION_PAUSED, null);
	}

	/** Resume. */
	public synchronized void c(CommonCallbacks.CompletionCallback callback) {
		DJIError e = refusal(DJIError.COMMON_EXECUTION_FAILED, HotpointMissionState.EXECUTION_PAUSED);
		answer(callback, e, HotpointMissionState.EXECUTING, null);
	}

	/** Stop. */
	public synchronized void d(CommonCallbacks.CompletionCallback callback) {
		DJIError e = refusal(DJIMissionError.NO_MISSION_RUNNING, HotpointMissionState.EXECUTING, HotpointMissionState.EXECUTION_PAUSED);
		answer(callback, e, HotpointMissionState.NOT_READY, MissionEvent.EXECUTION_STOPPED);
	}

	/** Reset the heading. */
	public void e(CommonCallbacks.CompletionCallback callback) {
		CallbackUtils.onFailure(callback, refusal(DJIMissionError.NO_MISSION_RUNNING, HotpointMissionState.EXECUTING, HotpointMissionState.EXECUTION_PAUSED));
	}

	/** Angular velocity. */
	public synchronized void a(float velocity, CommonCallbacks.CompletionCallback callback) {
		DJIError e = refusal(DJIMissionError.NO_MISSION_RUNNING, HotpointMissionState.EXECUTING, HotpointMissionState.EXECUTION_PAUSED);
		if (e == null) mMission.setAngularVelocity(velocity);
		CallbackUtils.onFailure(callback, e);
	}

	/** Radius. */
	public synchronized void b(float radius, CommonCallbacks.CompletionCallback callback) {
		DJIError e = refusal(DJIMissionError.NO_MISSION_RUNNING, HotpointMissionState.EXECUTING, HotpointMissionState.EXECUTION_PAUSED);
		if (e == null) mMission.setRadius(radius);
		answer(callback, e, mState, null);
	}
}
