/* Drone SDK stand-in (stubs/, written from the callers alone): a waypoint mission download event
 * (none is sent here). */
package dji.common.mission.waypoint;

public class WaypointMissionDownloadEvent {
}
