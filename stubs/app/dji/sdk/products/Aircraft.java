/*
 * Stand-in (stubs/) for the drone SDK, which drives a USB-attached aircraft with native code and an
 * app key and can't be had here. Written from the app's callers alone: registration fails, no
 * product ever connects, there are no video feeds and the codec draws nothing.
 */
package dji.sdk.products;

import dji.sdk.base.BaseComponent;
import dji.sdk.base.BaseProduct;
import dji.sdk.camera.Camera;

public abstract class Aircraft extends BaseProduct {
	public abstract BaseComponent getRemoteController();

	public abstract Camera getCamera();
}
