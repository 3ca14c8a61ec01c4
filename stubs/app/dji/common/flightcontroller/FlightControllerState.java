/* Drone SDK stand-in (stubs/, written from the callers alone): the flight controller's state as
 * the cache holds it at one moment. */
package dji.common.flightcontroller;

public class FlightControllerState {
	private final FlightMode mFlightMode;
	private final boolean mFlying;
	private final boolean mLandingConfirmationNeeded;
	private final LocationCoordinate3D mAircraftLocation;

	public FlightControllerState(FlightMode flightMode, boolean flying, boolean landingConfirmationNeeded, LocationCoordinate3D aircraftLocation) {
		mFlightMode = flightMode;
		mFlying = flying;
		mLandingConfirmationNeeded = landingConfirmationNeeded;
		mAircraftLocation = aircraftLocation;
	}

	public FlightMode getFlightMode() {
		return mFlightMode;
	}

	public boolean isFlying() {
		return mFlying;
	}

	public boolean isLandingConfirmationNeeded() {
		return mLandingConfirmationNeeded;
	}

	public LocationCoordinate3D getAircraftLocation() {
		return mAircraftLocation;
	}
}
