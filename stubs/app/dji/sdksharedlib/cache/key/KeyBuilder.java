/* Drone SDK stand-in (stubs/, written from the callers alone): builds a cache key. */
package dji.sdksharedlib.cache.key;

public class KeyBuilder {
	private String mComponent;
	private int mIndex;
	private String mParamKey;

	public KeyBuilder component(String component) {
		mComponent = component;
		return this;
	}

	public KeyBuilder index(int index) {
		mIndex = index;
		return this;
	}

	public KeyBuilder paramKey(String paramKey) {
		mParamKey = paramKey;
		return this;
	}

	public DJISDKCacheKey build() {
		return new DJISDKCacheKey(mComponent, mIndex, mParamKey);
	}
}
