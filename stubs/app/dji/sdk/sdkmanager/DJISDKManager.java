/* Drone SDK stand-in (stubs/, written from the callers alone). Registration checks the app key
 * with the maker's servers, a licence check: registerApp always refuses (SDK_UNAVAILABLE). What
 * the SDK does after a registration, startConnectionToProduct, connects to the product a caller
 * attached (setProduct) and reports it to the registered callback on the main thread. */
package dji.sdk.sdkmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import dji.common.error.DJISDKError;
import dji.common.error.DJIError;
import dji.sdk.base.BaseProduct;
import dji.sdksharedlib.DJISDKCache;
import dji.sdksharedlib.cache.key.DJISDKCacheKey;

public class DJISDKManager {
	public interface SDKManagerCallback {
		void onRegister(DJIError error);
		void onProductChange(BaseProduct oldProduct, BaseProduct newProduct);
	}

	private static final DJISDKManager sInstance = new DJISDKManager();
	private SDKManagerCallback mCallback;
	private BaseProduct mAttached;
	private volatile BaseProduct mProduct;
	private boolean mConnecting;

	private DJISDKManager() {
	}

	public static DJISDKManager getInstance() {
		return sInstance;
	}

	public synchronized void registerApp(Context context, final SDKManagerCallback callback) {
		mCallback = callback;
		new Handler(Looper.getMainLooper()).post(() -> callback.onRegister(DJISDKError.SDK_UNAVAILABLE));
	}

	public synchronized void startConnectionToProduct() {
		mConnecting = true;
		connect(mAttached);
	}

	public synchronized void stopConnectionToProduct() {
		mConnecting = false;
		connect(null);
	}

	/** A caller attaches a product (or null). */
	public synchronized void setProduct(BaseProduct product) {
		mAttached = product;
		if (mConnecting) connect(product);
	}

	public BaseProduct getProduct() {
		return mProduct;
	}

	/** A connected product answers. */
	public boolean hasConnectedProduct() {
		BaseProduct o = mProduct;
		return o != null && o.isConnected();
	}

	private void connect(BaseProduct product) {
		BaseProduct old = mProduct;
		if (old == product) return;
		mProduct = product;
		DJISDKCache.getInstance().store(new DJISDKCacheKey("Product", 0, "ModelName"), product == null ? null : product.getModel());
		SDKManagerCallback o = mCallback;
		if (o != null) new Handler(Looper.getMainLooper()).post(() -> o.onProductChange(old, product));
	}
}
