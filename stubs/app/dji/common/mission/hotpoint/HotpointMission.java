/* Drone SDK stand-in (stubs/, written from the callers alone): a hotpoint mission: circle a point
 * at a radius and altitude (metres, 5 to 500 each). */
package dji.common.mission.hotpoint;

import dji.common.error.DJIError;
import dji.common.model.LocationCoordinate2D;

/**
 * Mutable hotpoint settings; resetMissionWithData copies every field from another mission, and
 * checkParameters tests them.
 */
public class HotpointMission {
	private LocationCoordinate2D mHotpoint;
	private double mAltitude;
	private double mRadius;
	private float mAngularVelocity;
	private HotpointStartPoint mStartPoint;
	private HotpointHeading mHeading;

	public HotpointMission() {
	}

	public HotpointMission(LocationCoordinate2D hotpoint, double altitude, double radius, HotpointStartPoint startPoint, HotpointHeading heading) {
		mHotpoint = hotpoint;
		mAltitude = altitude;
		mRadius = radius;
		mStartPoint = startPoint;
		mHeading = heading;
	}

	public void resetMissionWithData(HotpointMission o) {
		mHotpoint = o.mHotpoint;
		mAltitude = o.mAltitude;
		mRadius = o.mRadius;
		mAngularVelocity = o.mAngularVelocity;
		mStartPoint = o.mStartPoint;
		mHeading = o.mHeading;
	}

	/** Null when the mission can be flown, else COMMON_PARAM_INVALID. */
	public DJIError checkParameters() {
		// Bounds are inclusive: radius 5 at altitude 500 passes, radius 4.9 fails.
		return mHotpoint != null && mHeading != null && mStartPoint != null
				&& LocationCoordinate2D.isValid(mHotpoint.getLatitude(), mHotpoint.getLongitude())
				&& mRadius >= 5 && mRadius <= 500 && mAltitude >= 5 && mAltitude <= 500 ? null : DJIError.COMMON_PARAM_INVALID;
	}

	public LocationCoordinate2D getHotpoint() {
		return mHotpoint;
	}

	public HotpointHeading getHeading() {
		return mHeading;
	}

	public HotpointStartPoint getStartPoint() {
		return mStartPoint;
	}

	public double getAltitude() {
		return mAltitude;
	}

	public double getRadius() {
		return mRadius;
	}

	public void setRadius(double radius) {
		mRadius = radius;
	}

	public float getAngularVelocity() {
		return mAngularVelocity;
	}

	public void setAngularVelocity(float angularVelocity) {
		mAngularVelocity = angularVelocity;
	}
}
