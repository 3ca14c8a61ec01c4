/* Drone SDK stand-in (stubs/, written from the callers alone): where the aircraft faces on a
 * waypoint mission. */
package dji.common.mission.waypoint;

public enum WaypointMissionHeadingMode {
	AUTO
}
