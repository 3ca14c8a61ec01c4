/* Drone SDK stand-in (stubs/, written from the callers alone): progress of a waypoint mission. */
package dji.common.mission.waypoint;

import dji.common.error.DJIError;

public class WaypointMissionExecutionEvent {
	private final DJIError mError;

	public WaypointMissionExecutionEvent(DJIError error) {
		mError = error;
	}

	public DJIError getError() {
		return mError;
	}
}
