/* Drone SDK stand-in (stubs/, written from the callers alone): a part of a product (camera, flight
 * controller, remote or handheld controller); connected until a caller says otherwise. */
package dji.sdk.base;

import dji.sdk.sdkmanager.DJISDKManager;

public class BaseComponent {
	public interface ComponentListener {
		void onConnectivityChange(boolean isConnected);
	}

	private volatile boolean mConnected = true;
	private volatile ComponentListener mComponentListener;

	public boolean isConnected() {
		return mConnected;
	}

	public void setConnected(boolean connected) {
		mConnected = connected;
		ComponentListener o = mComponentListener;
		if (o != null) o.onConnectivityChange(connected);
	}

	public void setComponentListener(ComponentListener listener) {
		mComponentListener = listener;
	}

	/** This component and the product it belongs to answer. */
	protected boolean answers() {
		return mConnected && DJISDKManager.getInstance().hasConnectedProduct();
	}
}
