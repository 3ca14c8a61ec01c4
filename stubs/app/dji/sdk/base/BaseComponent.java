/*
 * Stand-in (stubs/) for the drone SDK, which drives a USB-attached aircraft with native code and an
 * app key and can't be had here. Written from the app's callers alone: registration fails, no
 * product ever connects, there are no video feeds and the codec draws nothing.
 */
package dji.sdk.base;

public abstract class BaseComponent {
	public interface ComponentListener {
		void onConnectivityChange(boolean isConnected);
	}

	protected ComponentListener mComponentListener;

	public abstract boolean isConnected();

	public void setComponentListener(ComponentListener listener) {
		mComponentListener = listener;
	}
}
