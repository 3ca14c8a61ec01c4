/* Drone SDK stand-in (stubs/, written from the callers alone): errors of the aircraft yaw action.
 */
package dji.sdk.mission.error;

import dji.common.error.DJIError;

public class AircraftYawActionError extends DJIError {
	public static final AircraftYawActionError INVALID_ROTATION_SPEED = new AircraftYawActionError("Rotation speed out of range");
	public static final AircraftYawActionError INVALID_ANGLE_VALUE = new AircraftYawActionError("Angle out of range");

	private AircraftYawActionError(String description) {
		super(description);
	}
}
