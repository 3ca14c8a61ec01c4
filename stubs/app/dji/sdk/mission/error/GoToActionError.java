/* Drone SDK stand-in (stubs/, written from the callers alone): errors of the go-to action. */
package dji.sdk.mission.error;

import dji.common.error.DJIError;

public class GoToActionError extends DJIError {
	public static final GoToActionError INVALID_ALTITUDE = new GoToActionError("Altitude out of range");
	public static final GoToActionError INVALID_COORDINATE = new GoToActionError("Invalid coordinate");
	public static final GoToActionError INVALID_FLIGHT_SPEED = new GoToActionError("Flight speed out of range");

	private GoToActionError(String description) {
		super(description);
	}
}
