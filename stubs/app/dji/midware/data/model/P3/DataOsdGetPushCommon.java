/* Drone SDK stand-in (stubs/, written from the callers alone): the aircraft's OSD push, which the
 * cache posts on the EventBus whenever a flight controller value is stored. */
package dji.midware.data.model.P3;

public class DataOsdGetPushCommon {
	private final int mGroundOrSky;
	private final int mYaw;

	/** groundOrSky 2 is in the air, 0 on the ground; yaw in tenths of a degree. */
	public DataOsdGetPushCommon(int groundOrSky, int yaw) {
		mGroundOrSky = groundOrSky;
		mYaw = yaw;
	}

	public int groundOrSky() {
		return mGroundOrSky;
	}

	public int getYaw() {
		return mYaw;
	}
}
