/* Drone SDK stand-in (stubs/, written from the callers alone): hears a change of a cache value. */
package dji.sdksharedlib.listener;

import dji.sdksharedlib.b.DJISDKParamInfo;
import dji.sdksharedlib.store.DJISDKCacheParamValue;

public interface DJIParamAccessListener {
	void onValueChange(DJISDKParamInfo info, DJISDKCacheParamValue oldValue, DJISDKCacheParamValue newValue);
}
