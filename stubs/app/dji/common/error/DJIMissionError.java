/* Drone SDK stand-in (stubs/, written from the callers alone): mission errors. */
package dji.common.error;

/**
 * Mission error constants; its private constructor allows no others.
 */
public class DJIMissionError extends DJIError {
	public static final DJIMissionError AIRCRAFT_NOT_IN_THE_AIR = new DJIMissionError("The aircraft is not in the air");
	public static final DJIMissionError POINTING_AIRCRAFT_NOT_IN_THE_AIR = new DJIMissionError("Pointing needs the aircraft in the air");
	public static final DJIMissionError WAYPOINT_DISTANCE_TOO_CLOSE = new DJIMissionError("Waypoints too close together");
	public static final DJIMissionError NO_MISSION_RUNNING = new DJIMissionError("No mission running");
	public static final DJIMissionError MISSION_NOT_STARTED = new DJIMissionError("Mission not started");

	private DJIMissionError(String description) {
		super(description);
	}
}
