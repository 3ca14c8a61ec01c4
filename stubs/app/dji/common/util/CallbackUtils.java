/* Drone SDK stand-in (stubs/, written from the callers alone): answers a completion callback, if
 * any. */
package dji.common.util;

import dji.common.error.DJIError;

public class CallbackUtils {
	public static void onSuccess(CommonCallbacks.CompletionCallback callback) {
		onFailure(callback, null);
	}

	/** A null error is success. */
	public static void onFailure(CommonCallbacks.CompletionCallback callback, DJIError error) {
		if (callback != null) callback.onResult(error);
	}
}
