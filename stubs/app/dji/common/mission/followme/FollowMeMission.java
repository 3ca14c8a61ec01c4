/* Drone SDK stand-in (stubs/, written from the callers alone): a follow-me mission. */
package dji.common.mission.followme;

/**
 * Immutable follow-me settings: a heading plus a position and altitude.
 */
public class FollowMeMission {
	private final FollowMeHeading mHeading;
	private final double mLatitude;
	private final double mLongitude;
	private final float mAltitude;

	public FollowMeMission(FollowMeHeading heading, double latitude, double longitude, float altitude) {
		mHeading = heading;
		mLatitude = latitude;
		mLongitude = longitude;
		mAltitude = altitude;
	}

	public FollowMeHeading getHeading() {
		return mHeading;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public float getAltitude() {
		return mAltitude;
	}
}
