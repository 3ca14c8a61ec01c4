/* Drone SDK stand-in (stubs/, written from the callers alone): a product of a given model with a
 * camera, not connected until a caller says so; a new listener hears the camera at once. */
package dji.sdk.base;

import dji.common.product.Model;
import dji.sdk.airlink.AirLink;
import dji.sdk.camera.Camera;

public class BaseProduct {
	public interface BaseProductListener {
		void onComponentChange(ComponentKey key, BaseComponent oldComponent, BaseComponent newComponent);
		void onConnectivityChange(boolean isConnected);
	}

	public enum ComponentKey {
		CAMERA
	}

	private final Model mModel;
	private final Camera mCamera = new Camera();
	private volatile boolean mConnected;
	private volatile AirLink mAirLink;
	private volatile BaseProductListener mBaseProductListener;

	public BaseProduct(Model model) {
		mModel = model;
	}

	public boolean isConnected() {
		return mConnected;
	}

	public void setConnected(boolean connected) {
		mConnected = connected;
		BaseProductListener o = mBaseProductListener;
		if (o != null) o.onConnectivityChange(connected);
	}

	public Model getModel() {
		return mModel;
	}

	public Camera getCamera() {
		return mCamera;
	}

	/** Null when the product has no air link. */
	public AirLink getAirLink() {
		return mAirLink;
	}

	public void setAirLink(AirLink airLink) {
		mAirLink = airLink;
	}

	public void setBaseProductListener(BaseProductListener listener) {
		mBaseProductListener = listener;
		if (listener != null && mConnected) listener.onComponentChange(ComponentKey.CAMERA, null, mCamera);
	}
}
