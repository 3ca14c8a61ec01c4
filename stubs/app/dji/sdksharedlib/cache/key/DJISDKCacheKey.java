/* Drone SDK stand-in (stubs/, written from the callers alone): the key of one value in the cache:
 * a component (Battery, FlightController, Camera, Product, ...), its index and a parameter. */
package dji.sdksharedlib.cache.key;

public class DJISDKCacheKey {
	private final String mPath;

	public DJISDKCacheKey(String component, int index, String paramKey) {
		mPath = component + "/" + index + "/" + paramKey;
	}

	public String getComponent() {
		return mPath.substring(0, mPath.indexOf('/'));
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DJISDKCacheKey && mPath.equals(((DJISDKCacheKey) o).mPath);
	}

	@Override
	public int hashCode() {
		return mPath.hashCode();
	}

	@Override
	public String toString() {
		return mPath;
	}
}
