/* Drone SDK stand-in (stubs/, written from the callers alone): answers a value callback, if any. */
package dji.internal.c;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

public class InternalCallbackUtils {
	public static <T> void onSuccess(CommonCallbacks.CompletionCallbackWith<T> callback, T value) {
		if (callback != null) callback.onSuccess(value);
	}

	public static void onFailure(CommonCallbacks.CompletionCallbackWith<?> callback, DJIError error) {
		if (callback != null) callback.onFailure(error);
	}
}
