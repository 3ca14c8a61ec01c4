/* Drone SDK stand-in (stubs/, written from the callers alone): a value held in the cache. */
package dji.sdksharedlib.store;

public class DJISDKCacheParamValue {
	private final Object mData;

	public DJISDKCacheParamValue(Object data) {
		mData = data;
	}

	public Object getData() {
		return mData;
	}

	@Override
	public String toString() {
		return String.valueOf(mData);
	}
}
