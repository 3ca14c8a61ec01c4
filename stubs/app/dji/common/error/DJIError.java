/* Drone SDK stand-in (stubs/, written from the callers alone): an error with its description. */
package dji.common.error;

/**
 * Error constants, each holding one description that getDescription returns; subclasses add
 * constants through the protected constructor.
 */
public class DJIError {
	public static final DJIError COMMON_TIMEOUT = new DJIError("Execution of the command timed out");
	public static final DJIError COMMON_DISCONNECTED = new DJIError("No connected product answers");
	public static final DJIError COMMON_UNSUPPORTED = new DJIError("Not supported by this product");
	public static final DJIError COMMON_EXECUTION_FAILED = new DJIError("Execution failed");
	public static final DJIError COMMAND_NOT_SUPPORTED_BY_FIRMWARE = new DJIError("Command not supported by the firmware");
	public static final DJIError IMAGE_TRANSMITTER_INVALID_PARAMETER = new DJIError("Invalid parameter");
	public static final DJIError COMMON_PARAM_INVALID = new DJIError("Parameter invalid");
	public static final DJIError COMMON_PARAM_ILLEGAL = new DJIError("Parameter illegal");
	public static final DJIError COMMON_SYSTEM_BUSY = new DJIError("System busy");

	private final String mDescription;

	protected DJIError(String description) {
		mDescription = description;
	}

	public String getDescription() {
		return mDescription;
	}
}
