/* Drone SDK stand-in (stubs/, written from the callers alone): answers a value callback, if any. */
package dji.internal.callback;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;
import dji.internal.c.InternalCallbackUtils;

public class CallbackUtils {
	public static <T> void invokeSuccess(CommonCallbacks.CompletionCallbackWith<T> callback, T value) {
		InternalCallbackUtils.onSuccess(callback, value);
	}

	public static void invokeFailure(CommonCallbacks.CompletionCallbackWith<?> callback, DJIError error) {
		InternalCallbackUtils.onFailure(callback, error);
	}
}
