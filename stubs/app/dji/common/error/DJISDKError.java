/*
 * Stand-in (stubs/) for the drone SDK, which drives a USB-attached aircraft with native code and an
 * app key and can't be had here. Written from the app's callers alone: registration fails, no
 * product ever connects, there are no video feeds and the codec draws nothing.
 */
package dji.common.error;

public class DJISDKError extends DJIError {
	public static final DJISDKError REGISTRATION_SUCCESS = new DJISDKError("Registration succeeded");
	/** The only registration result of this stand-in. */
	public static final DJISDKError SDK_UNAVAILABLE = new DJISDKError("No drone SDK in this build: registration is not possible");

	private DJISDKError(String description) {
		super(description);
	}
}
