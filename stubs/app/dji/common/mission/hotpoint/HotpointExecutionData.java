/* Drone SDK stand-in (stubs/, written from the callers alone): progress of a hotpoint mission. */
package dji.common.mission.hotpoint;

public class HotpointExecutionData {
	private final float mCurrentRadius;

	public HotpointExecutionData(float currentRadius) {
		mCurrentRadius = currentRadius;
	}

	public float getCurrentRadius() {
		return mCurrentRadius;
	}
}
