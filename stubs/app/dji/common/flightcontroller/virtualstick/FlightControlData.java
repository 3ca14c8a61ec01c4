/* Drone SDK stand-in (stubs/, written from the callers alone): one virtual stick command. */
package dji.common.flightcontroller.virtualstick;

public class FlightControlData {
	private float mPitch;
	private float mRoll;
	private float mYaw;
	private float mVerticalThrottle;

	public FlightControlData(float pitch, float roll, float yaw, float verticalThrottle) {
		mPitch = pitch;
		mRoll = roll;
		mYaw = yaw;
		mVerticalThrottle = verticalThrottle;
	}

	public void setYaw(float yaw) {
		mYaw = yaw;
	}
}
