/* Drone SDK stand-in (stubs/, written from the callers alone): a waypoint. */
package dji.common.mission.waypoint;

import dji.common.model.LocationCoordinate2D;

/**
 * Waypoint position; isEqualPosition compares latitude, longitude and altitude exactly.
 */
public class Waypoint {
	public final LocationCoordinate2D coordinate;
	public final float altitude;
	public WaypointTurnMode turnMode;

	public Waypoint(double latitude, double longitude, float altitude) {
		coordinate = new LocationCoordinate2D(latitude, longitude);
		this.altitude = altitude;
	}

	public boolean isEqualPosition(Waypoint o) {
		return coordinate.getLatitude() == o.coordinate.getLatitude() && coordinate.getLongitude() == o.coordinate.getLongitude() && altitude == o.altitude;
	}
}
