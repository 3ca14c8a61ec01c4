/* Drone SDK stand-in (stubs/, written from the callers alone): camera errors. */
package dji.common.error;

public class DJICameraError extends DJIError {
	public static final DJICameraError GET_REMOTE_MEDIA_FAILED = new DJICameraError("No media file on the camera");
	public static final DJICameraError PARAMETERS_GET_FAILED = new DJICameraError("Getting the parameters failed");

	private DJICameraError(String description) {
		super(description);
	}
}
