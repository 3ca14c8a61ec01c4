/* Drone SDK stand-in (stubs/, written from the callers alone): how far an upload has come. */
package dji.common.mission.waypoint;

public class WaypointUploadProgress {
	public final boolean isSummaryUploaded;
	public final int uploadedWaypointIndex;

	public WaypointUploadProgress(boolean isSummaryUploaded, int uploadedWaypointIndex) {
		this.isSummaryUploaded = isSummaryUploaded;
		this.uploadedWaypointIndex = uploadedWaypointIndex;
	}
}
