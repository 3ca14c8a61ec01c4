/* Drone SDK stand-in (stubs/, written from the callers alone): cache keys by component. */
package dji.sdksharedlib.extension;

import dji.sdksharedlib.cache.key.DJISDKCacheKey;

public class KeyHelper {
	public static DJISDKCacheKey getIntelligentFlightAssistantKey(String paramKey) {
		return new DJISDKCacheKey("IntelligentFlightAssistant", 0, paramKey);
	}
}
