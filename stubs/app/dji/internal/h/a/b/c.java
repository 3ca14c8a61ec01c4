/* Drone SDK stand-in (stubs/, written from the callers alone): the follow-me abstraction, the
 * state machine behind FollowMeMissionOperator (NOT_READY, EXECUTING). Commands need a connected
 * product, a start also an aircraft in the air; after the answer, starts, stops and progress (the
 * aircraft's distance to a new target) are published on the MissionEventBus. */
package dji.internal.h.a.b;

import android.location.Location;

import dji.common.bus.MissionEventBus;
import dji.common.error.DJIError;
import dji.common.error.DJIMissionError;
import dji.common.flightcontroller.LocationCoordinate3D;
import dji.common.mission.MissionEvent;
import dji.common.mission.followme.FollowMeExecutionData;
import dji.common.mission.followme.FollowMeMission;
import dji.common.mission.followme.FollowMeMissionState;
import dji.common.model.LocationCoordinate2D;
import dji.common.util.CallbackUtils;
import dji.common.util.CommonCallbacks;
import dji.keysdk.FlightControllerKey;
import dji.sdk.products.Aircraft;
import dji.sdk.sdkmanager.DJISDKManager;
import dji.sdksharedlib.extension.ExtensionUtils;

public class c {
	private volatile FollowMeMissionState mState = FollowMeMissionState.NOT_READY;

	/** Destroy: nothing is held. */
	public void a() {
	}

	public FollowMeMissionState c() {
		return mState;
	}

	private static DJIError refusal() {
		return DJISDKManager.getInstance().hasConnectedProduct() ? null : DJIError.COMMON_DISCONNECTED;
	}

	/** Answers, then publishes the event unless there was an error. */
	private static void answer(CommonCallbacks.CompletionCallback callback, DJIError error, b event) {
		CallbackUtils.onFailure(callback, error);
		if (error == null) MissionEventBus.getInstance().post(event);
	}

	/** Prepare. */
	public void a(CommonCallbacks.CompletionCallback callback) {
		CallbackUtils.onFailure(callback, refusal());
	}

	/** Start. */
	public synchronized void a(FollowMeMission mission, CommonCallbacks.CompletionCallback callback) {
		DJIError e = refusal();
		if (e == null && !ExtensionUtils.getValue(FlightControllerKey.create("IsFlying"))) e = DJIMissionError.AIRCRAFT_NOT_IN_THE_AIR;
		if (e == null && mState != FollowMeMissionState.NOT_READY) e = DJIError.COMMON_SYSTEM_BUSY;
		FollowMeMissionState previous = mState;
		if (e == null) mState = FollowMeMissionState.EXECUTING;
		answer(callback, e, new b(previous, mState, MissionEvent.EXECUTION_STARTED, null, null));
	}

	/** Stop. */
	public synchronized void d(CommonCallbacks.CompletionCallback callback) {
		DJIError e = refusal();
		FollowMeMissionState previous = mState;
		if (e == null) mState = FollowMeMissionState.NOT_READY;
		answer(callback, e, new b(previous, mState, MissionEvent.EXECUTION_STOPPED, null, null));
	}

	/** A new target while executing. */
	public synchronized void a(LocationCoordinate2D target, CommonCallbacks.CompletionCallback callback) {
		DJIError e = refusal();
		if (e == null && mState != FollowMeMissionState.EXECUTING) e = DJIMissionError.NO_MISSION_RUNNING;
		float[] distance = {Float.NaN};
		if (e == null && DJISDKManager.getInstance().getProduct() instanceof Aircraft) {
			LocationCoordinate3D o = ((Aircraft) DJISDKManager.getInstance().getProduct()).getFlightController().getState().getAircraftLocation();
			Location.distanceBetween(o.getLatitude(), o.getLongitude(), target.getLatitude(), target.getLongitude(), distance);
		}
		answer(callback, e, new b(mState, mState, MissionEvent.EXECUTION_PROGRESS_UPDATE, new FollowMeExecutionData(distance[0]), null));
	}
}
