/* Drone SDK stand-in (stubs/, written from the callers alone): the cache of what the aircraft
 * reports. The aircraft's state is what a caller stores here (store); each store is handed to the
 * KeyManager's listeners, and a FlightController value also goes out as an OSD push on the
 * EventBus. Reads answer from what is stored; writes need a connected product. */
package dji.sdksharedlib;

import java.util.HashMap;
import java.util.Map;

import dji.common.error.DJIError;
import dji.keysdk.FlightControllerKey;
import dji.keysdk.KeyManager;
import dji.midware.data.model.P3.DataOsdGetPushCommon;
import dji.sdk.sdkmanager.DJISDKManager;
import dji.sdksharedlib.cache.key.DJISDKCacheKey;
import dji.sdksharedlib.listener.DJIGetCallback;
import dji.sdksharedlib.listener.DJISetCallback;
import dji.sdksharedlib.store.DJISDKCacheParamValue;
import dji.thirdparty.eventbus.EventBus;

public class DJISDKCache {
	private static final DJISDKCache sInstance = new DJISDKCache();
	private final Map<DJISDKCacheKey, Object> mValues = new HashMap<>();

	public static DJISDKCache getInstance() {
		return sInstance;
	}

	/** What the aircraft reports (a caller sets it). */
	public void store(DJISDKCacheKey key, Object value) {
		Object old;
		synchronized (mValues) {
			old = mValues.put(key, value);
		}
		KeyManager.getInstance().onValueChange(key, old, value);
		if ("FlightController".equals(key.getComponent())) {
			Object yaw = getData(FlightControllerKey.create("Yaw"));
			EventBus.getDefault().post(new DataOsdGetPushCommon(Boolean.TRUE.equals(getData(FlightControllerKey.create("IsFlying"))) ? 2 : 0,
					yaw == null ? 0 : Math.round(10 * ((Number) yaw).floatValue())));
		}
	}

	public Object getData(DJISDKCacheKey key) {
		synchronized (mValues) {
			return mValues.get(key);
		}
	}

	public DJISDKCacheParamValue getAvailableValue(DJISDKCacheKey key) {
		Object o = getData(key);
		return o == null ? null : new DJISDKCacheParamValue(o);
	}

	public void getValue(DJISDKCacheKey key, DJIGetCallback callback) {
		DJISDKCacheParamValue o = getAvailableValue(key);
		if (o != null) callback.onSuccess(o);
		else callback.onFails(DJISDKManager.getInstance().hasConnectedProduct() ? DJIError.COMMON_EXECUTION_FAILED : DJIError.COMMON_DISCONNECTED);
	}

	public void setValue(DJISDKCacheKey key, Object value, DJISetCallback callback) {
		if (!DJISDKManager.getInstance().hasConnectedProduct()) {
			callback.onFails(DJIError.COMMON_DISCONNECTED);
			return;
		}
		store(key, value);
		callback.onSuccess();
	}
}
