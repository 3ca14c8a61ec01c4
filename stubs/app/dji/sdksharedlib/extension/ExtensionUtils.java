/* Drone SDK stand-in (stubs/, written from the callers alone): cache shortcuts. */
package dji.sdksharedlib.extension;

import dji.keysdk.FlightControllerKey;
import dji.sdksharedlib.DJISDKCache;
import dji.sdksharedlib.cache.key.DJISDKCacheKey;
import dji.sdksharedlib.store.DJISDKCacheParamValue;

public class ExtensionUtils {
	/** A camera value. */
	public static Object getValue(String paramKey) {
		return DJISDKCache.getInstance().getData(new DJISDKCacheKey("Camera", 0, paramKey));
	}

	/** A flag: a key's value, a cached value's data or a Boolean; false when unknown. */
	public static boolean getValue(Object o) {
		if (o instanceof DJISDKCacheKey) o = DJISDKCache.getInstance().getData((DJISDKCacheKey) o);
		if (o instanceof DJISDKCacheParamValue) o = ((DJISDKCacheParamValue) o).getData();
		return Boolean.TRUE.equals(o);
	}

	/** A flight controller key. */
	public static Object getKey(String paramKey) {
		return FlightControllerKey.create(paramKey);
	}
}
