/* Drone SDK stand-in (stubs/, written from the callers alone): coordinate checks. */
package dji.common.util;

public class LocationUtils {
	/** Latitude within ±90 and longitude within ±180 degrees (NaN, an unknown position, fails). */
	public static boolean checkValidGPSCoordinate(double latitude, double longitude) {
		return latitude >= -90 && latitude <= 90 && longitude >= -180 && longitude <= 180;
	}
}
