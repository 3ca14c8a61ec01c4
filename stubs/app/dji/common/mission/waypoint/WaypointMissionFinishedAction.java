/* Drone SDK stand-in (stubs/, written from the callers alone): what the aircraft does after a
 * waypoint mission. */
package dji.common.mission.waypoint;

public enum WaypointMissionFinishedAction {
	NO_ACTION
}
