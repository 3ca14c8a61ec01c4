/* Drone SDK stand-in (stubs/, written from the callers alone): SDK errors. Registration checks the
 * app key with the maker's servers, a licence check: this stand-in never answers
 * REGISTRATION_SUCCESS. */
package dji.common.error;

public class DJISDKError extends DJIError {
	public static final DJISDKError REGISTRATION_SUCCESS = new DJISDKError("Registration succeeded");
	/** The only registration result of this stand-in. */
	public static final DJISDKError SDK_UNAVAILABLE = new DJISDKError("No drone SDK in this build: registration is not possible");
	public static final DJISDKError DEVICE_NOT_FOUND = new DJISDKError("Device not found");

	private DJISDKError(String description) {
		super(description);
	}
}
