/* Drone SDK stand-in (stubs/, written from the callers alone): a position. */
package dji.common.model;

import dji.common.util.LocationUtils;

/**
 * Immutable position; isValid delegates the range check to LocationUtils.
 */
public class LocationCoordinate2D {
	private final double mLatitude;
	private final double mLongitude;

	public LocationCoordinate2D(double latitude, double longitude) {
		mLatitude = latitude;
		mLongitude = longitude;
	}

	public static boolean isValid(double latitude, double longitude) {
		return LocationUtils.checkValidGPSCoordinate(latitude, longitude);
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}
}
