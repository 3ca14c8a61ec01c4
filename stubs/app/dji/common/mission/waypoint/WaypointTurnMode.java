/* Drone SDK stand-in (stubs/, written from the callers alone): which way the aircraft turns at a
 * waypoint. */
package dji.common.mission.waypoint;

public enum WaypointTurnMode {
	CLOCKWISE
}
