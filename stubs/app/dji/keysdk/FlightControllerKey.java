/* Drone SDK stand-in (stubs/, written from the callers alone): keys of flight controller values. */
package dji.keysdk;

import dji.sdksharedlib.cache.key.DJISDKCacheKey;

public class FlightControllerKey {
	public static DJISDKCacheKey create(String paramKey) {
		return new DJISDKCacheKey("FlightController", 0, paramKey);
	}
}
