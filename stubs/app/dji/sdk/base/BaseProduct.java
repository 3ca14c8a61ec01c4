/*
 * Stand-in (stubs/) for the drone SDK, which drives a USB-attached aircraft with native code and an
 * app key and can't be had here. Written from the app's callers alone: registration fails, no
 * product ever connects, there are no video feeds and the codec draws nothing.
 */
package dji.sdk.base;

import dji.common.product.Model;
import dji.sdk.airlink.AirLink;

public abstract class BaseProduct {
	public interface BaseProductListener {
		void onComponentChange(ComponentKey key, BaseComponent oldComponent, BaseComponent newComponent);
		void onConnectivityChange(boolean isConnected);
	}

	public enum ComponentKey {
	}

	protected BaseProductListener mBaseProductListener;

	public abstract boolean isConnected();

	public abstract Model getModel();

	public abstract AirLink getAirLink();

	public void setBaseProductListener(BaseProductListener listener) {
		mBaseProductListener = listener;
	}
}
