/* Drone SDK stand-in (stubs/, written from the callers alone): progress of a waypoint upload. */
package dji.common.mission.waypoint;

import dji.common.error.DJIError;

public class WaypointMissionUploadEvent {
	private final WaypointUploadProgress mProgress;
	private final DJIError mError;

	public WaypointMissionUploadEvent(WaypointUploadProgress progress, DJIError error) {
		mProgress = progress;
		mError = error;
	}

	public WaypointUploadProgress getProgress() {
		return mProgress;
	}

	public DJIError getError() {
		return mError;
	}
}
