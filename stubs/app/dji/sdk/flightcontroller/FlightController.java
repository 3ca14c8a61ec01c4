/* Drone SDK stand-in (stubs/, written from the callers alone): the flight controller. Its state is
 * what a caller stores in the cache under FlightController keys (IsFlying, FlightMode,
 * IsLandingConfirmationNeeded, AircraftLocationLatitude/-Longitude, Altitude, Yaw); commands are
 * answered from it, none moves the aircraft. */
package dji.sdk.flightcontroller;

import dji.common.error.DJIError;
import dji.common.flightcontroller.FlightControllerState;
import dji.common.flightcontroller.FlightMode;
import dji.common.flightcontroller.LocationCoordinate3D;
import dji.common.flightcontroller.virtualstick.FlightControlData;
import dji.common.flightcontroller.virtualstick.RollPitchControlMode;
import dji.common.flightcontroller.virtualstick.VerticalControlMode;
import dji.common.flightcontroller.virtualstick.YawControlMode;
import dji.common.util.CallbackUtils;
import dji.common.util.CommonCallbacks;
import dji.keysdk.FlightControllerKey;
import dji.sdk.base.BaseComponent;
import dji.sdksharedlib.DJISDKCache;

public class FlightController extends BaseComponent {
	private volatile boolean mVirtualStick;
	private volatile RollPitchControlMode mRollPitchControlMode;
	private volatile YawControlMode mYawControlMode;
	private volatile VerticalControlMode mVerticalControlMode;

	private static Object value(String paramKey) {
		return DJISDKCache.getInstance().getData(FlightControllerKey.create(paramKey));
	}

	private static double number(String paramKey) {
		Object o = value(paramKey);
		return o == null ? Double.NaN : ((Number) o).doubleValue();
	}

	/**
	 * Rebuilt from the cache on every call: a coordinate or altitude never stored reads as NaN and
	 * a FlightMode never stored as null, while the SDK fills its state from what the aircraft
	 * reports.
	 */
	public FlightControllerState getState() {
		return new FlightControllerState((FlightMode) value("FlightMode"), Boolean.TRUE.equals(value("IsFlying")),
				Boolean.TRUE.equals(value("IsLandingConfirmationNeeded")), new LocationCoordinate3D(
						number("AircraftLocationLatitude"), number("AircraftLocationLongitude"), (float) number("Altitude")));
	}

	private void answer(CommonCallbacks.CompletionCallback callback) {
		CallbackUtils.onFailure(callback, answers() ? null : DJIError.COMMON_DISCONNECTED);
	}

	public void startGoHome(CommonCallbacks.CompletionCallback callback) {
		answer(callback);
	}

	public void cancelGoHome(CommonCallbacks.CompletionCallback callback) {
		answer(callback);
	}

	/** Clears the need for a confirmation. */
	public void confirmLanding(CommonCallbacks.CompletionCallback callback) {
		if (answers()) DJISDKCache.getInstance().store(FlightControllerKey.create("IsLandingConfirmationNeeded"), false);
		answer(callback);
	}

	public void setVirtualStickModeEnabled(boolean enabled, CommonCallbacks.CompletionCallback callback) {
		if (answers()) mVirtualStick = enabled;
		answer(callback);
	}

	public boolean isVirtualStickControlModeAvailable() {
		return mVirtualStick && answers();
	}

	public void sendVirtualStickFlightControlData(FlightControlData data, CommonCallbacks.CompletionCallback callback) {
		CallbackUtils.onFailure(callback, !answers() ? DJIError.COMMON_DISCONNECTED : mVirtualStick ? null : DJIError.COMMON_EXECUTION_FAILED);
	}

	public RollPitchControlMode getRollPitchControlMode() {
		return mRollPitchControlMode;
	}

	public void setRollPitchControlMode(RollPitchControlMode mode) {
		mRollPitchControlMode = mode;
	}

	public YawControlMode getYawControlMode() {
		return mYawControlMode;
	}

	public void setYawControlMode(YawControlMode mode) {
		mYawControlMode = mode;
	}

	public VerticalControlMode getVerticalControlMode() {
		return mVerticalControlMode;
	}

	public void setVerticalControlMode(VerticalControlMode mode) {
		mVerticalControlMode = mode;
	}
}
