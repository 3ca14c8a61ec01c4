/* Drone SDK stand-in (stubs/, written from the callers alone): how a waypoint mission's path is
 * flown. */
package dji.common.mission.waypoint;

public enum WaypointMissionFlightPathMode {
	NORMAL
}
