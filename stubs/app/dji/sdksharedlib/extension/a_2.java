/* Drone SDK stand-in (stubs/, written from the callers alone): cache shortcuts (product values,
 * flags, flight controller values). */
package dji.sdksharedlib.extension;

import dji.keysdk.FlightControllerKey;
import dji.sdksharedlib.DJISDKCache;
import dji.sdksharedlib.cache.key.DJISDKCacheKey;

public class a_2 {
	/** A product value (ModelName is stored by DJISDKManager when a product connects). */
	public static Object a(String paramKey) {
		return DJISDKCache.getInstance().getData(new DJISDKCacheKey("Product", 0, paramKey));
	}

	public static boolean b(Object o) {
		return ExtensionUtils.getValue(o);
	}

	/** A flight controller value. */
	public static Object e(String paramKey) {
		return DJISDKCache.getInstance().getData(FlightControllerKey.create(paramKey));
	}
}
