/* Drone SDK stand-in (stubs/, written from the callers alone): progress of a follow-me mission. */
package dji.common.mission.followme;

public class FollowMeExecutionData {
	private final float mHorizontalDistance;

	public FollowMeExecutionData(float horizontalDistance) {
		mHorizontalDistance = horizontalDistance;
	}

	public float getHorizontalDistance() {
		return mHorizontalDistance;
	}
}
