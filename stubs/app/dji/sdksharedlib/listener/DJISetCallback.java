/* Drone SDK stand-in (stubs/, written from the callers alone): answer to a cache write. */
package dji.sdksharedlib.listener;

import dji.common.error.DJIError;

public interface DJISetCallback {
	void onSuccess();

	void onFails(DJIError error);
}
