/* Drone SDK stand-in (stubs/, written from the callers alone): answer to a cache read. */
package dji.sdksharedlib.listener;

import dji.common.error.DJIError;
import dji.sdksharedlib.store.DJISDKCacheParamValue;

public interface DJIGetCallback {
	void onSuccess(DJISDKCacheParamValue value);

	void onFails(DJIError error);
}
