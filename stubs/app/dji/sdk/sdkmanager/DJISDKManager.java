/*
 * Stand-in (stubs/) for the drone SDK, which drives a USB-attached aircraft with native code and an
 * app key and can't be had here. Written from the app's callers alone: registration fails, no
 * product ever connects, there are no video feeds and the codec draws nothing.
 */
package dji.sdk.sdkmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import dji.common.error.DJIError;
import dji.common.error.DJISDKError;
import dji.sdk.base.BaseProduct;

public class DJISDKManager {
	public interface SDKManagerCallback {
		void onRegister(DJIError error);
		void onProductChange(BaseProduct oldProduct, BaseProduct newProduct);
	}

	private static final DJISDKManager sInstance = new DJISDKManager();

	private DJISDKManager() {
	}

	public static DJISDKManager getInstance() {
		return sInstance;
	}

	/** Answers on the main thread, always with SDK_UNAVAILABLE: there is no SDK and no app key. */
	public void registerApp(Context context, final SDKManagerCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onRegister(DJISDKError.SDK_UNAVAILABLE);
			}
		});
	}

	/** Nothing connects. */
	public void startConnectionToProduct() {
	}

	public void stopConnectionToProduct() {
	}

	public BaseProduct getProduct() {
		return null;
	}
}
