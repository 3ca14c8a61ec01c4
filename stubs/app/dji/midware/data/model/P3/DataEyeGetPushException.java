/* Drone SDK stand-in (stubs/, written from the callers alone): the vision system's state; its
 * moving-object (gesture) detection is switched by the active track abstraction. */
package dji.midware.data.model.P3;

public class DataEyeGetPushException {
	private static final DataEyeGetPushException sInstance = new DataEyeGetPushException();
	private volatile boolean mMovingObjectDetect;

	public static DataEyeGetPushException getInstance() {
		return sInstance;
	}

	public boolean isMovingObjectDetectEnable() {
		return mMovingObjectDetect;
	}

	public void setMovingObjectDetectEnable(boolean enabled) {
		mMovingObjectDetect = enabled;
	}
}
