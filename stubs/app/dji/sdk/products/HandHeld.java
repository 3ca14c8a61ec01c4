/* Drone SDK stand-in (stubs/, written from the callers alone): a handheld camera, with its
 * handheld controller. */
package dji.sdk.products;

import dji.common.product.Model;
import dji.sdk.base.BaseComponent;
import dji.sdk.base.BaseProduct;

public class HandHeld extends BaseProduct {
	private final BaseComponent mHandHeldController = new BaseComponent();

	public HandHeld(Model model) {
		super(model);
	}

	public BaseComponent getHandHeldController() {
		return mHandHeldController;
	}
}
