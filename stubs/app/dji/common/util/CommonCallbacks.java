/* Drone SDK stand-in (stubs/, written from the callers alone): the completion callbacks. */
package dji.common.util;

import dji.common.error.DJIError;

public class CommonCallbacks {
	public interface CompletionCallback {
		void onResult(DJIError error);
	}

	public interface CompletionCallbackWith<T> {
		void onSuccess(T value);
		void onFailure(DJIError error);
	}
}
