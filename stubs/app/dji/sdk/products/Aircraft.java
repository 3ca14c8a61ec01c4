/* Drone SDK stand-in (stubs/, written from the callers alone): an aircraft, with a flight
 * controller and a remote controller. */
package dji.sdk.products;

import dji.common.product.Model;
import dji.sdk.base.BaseComponent;
import dji.sdk.base.BaseProduct;
import dji.sdk.flightcontroller.FlightController;

public class Aircraft extends BaseProduct {
	private final FlightController mFlightController = new FlightController();
	private final BaseComponent mRemoteController = new BaseComponent();

	public Aircraft(Model model) {
		super(model);
	}

	public FlightController getFlightController() {
		return mFlightController;
	}

	public BaseComponent getRemoteController() {
		return mRemoteController;
	}
}
