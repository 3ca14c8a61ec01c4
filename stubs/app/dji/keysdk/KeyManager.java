/* Drone SDK stand-in (stubs/, written from the callers alone): listeners on cache keys; the cache
 * hands each stored value to those of its key, on the storing thread. */
package dji.keysdk;

import java.util.AbstractMap.SimpleEntry;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import dji.keysdk.callback.KeyListener;
import dji.sdksharedlib.cache.key.DJISDKCacheKey;

public class KeyManager {
	private static final KeyManager sInstance = new KeyManager();
	private final List<Map.Entry<DJISDKCacheKey, KeyListener>> mListeners = new CopyOnWriteArrayList<>();

	public static KeyManager getInstance() {
		return sInstance;
	}

	public void addListener(DJISDKCacheKey key, KeyListener listener) {
		mListeners.add(new SimpleEntry<>(key, listener));
	}

	public void removeListener(KeyListener listener) {
		mListeners.removeIf(o -> o.getValue() == listener);
	}

	public void onValueChange(DJISDKCacheKey key, Object oldValue, Object newValue) {
		for (Map.Entry<DJISDKCacheKey, KeyListener> o : mListeners)
			if (o.getKey().equals(key)) o.getValue().onValueChange(oldValue, newValue);
	}
}
