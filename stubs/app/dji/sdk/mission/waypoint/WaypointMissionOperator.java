/* Drone SDK stand-in (stubs/, written from the callers alone): loads, uploads and flies a waypoint
 * mission. Nothing moves the aircraft: a running mission reports each change of the aircraft's
 * location in the cache, and finishes when it is at the last waypoint. Listeners hear it on the
 * main thread. */
package dji.sdk.mission.waypoint;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import dji.common.error.DJIError;
import dji.common.error.DJIMissionError;
import dji.common.flightcontroller.LocationCoordinate3D;
import dji.common.mission.waypoint.Waypoint;
import dji.common.mission.waypoint.WaypointMission;
import dji.common.mission.waypoint.WaypointMissionExecutionEvent;
import dji.common.mission.waypoint.WaypointMissionUploadEvent;
import dji.common.mission.waypoint.WaypointUploadProgress;
import dji.common.util.CallbackUtils;
import dji.common.util.CommonCallbacks;
import dji.keysdk.FlightControllerKey;
import dji.keysdk.KeyManager;
import dji.keysdk.callback.KeyListener;
import dji.sdk.flightcontroller.FlightController;
import dji.sdk.products.Aircraft;
import dji.sdk.sdkmanager.DJISDKManager;

public class WaypointMissionOperator {
	private final List<WaypointMissionOperatorListener> mListeners = new CopyOnWriteArrayList<>();
	private final Handler mMain = new Handler(Looper.getMainLooper());
	private final KeyListener mLocationListener = (oldValue, newValue) -> onLocation();
	private WaypointMission mMission;
	private boolean mUploaded;
	private boolean mExecuting;
	private boolean mPaused;

	private interface Event {
		void to(WaypointMissionOperatorListener listener);
	}

	private void publish(Event event) {
		mMain.post(() -> { for (WaypointMissionOperatorListener o : mListeners) event.to(o); });
	}

	private static FlightController flightController() {
		return DJISDKManager.getInstance().hasConnectedProduct() && DJISDKManager.getInstance().getProduct() instanceof Aircraft
				? ((Aircraft) DJISDKManager.getInstance().getProduct()).getFlightController() : null;
	}

	public void addListener(WaypointMissionOperatorListener listener) {
		mListeners.add(listener);
	}

	public void removeListener(WaypointMissionOperatorListener listener) {
		mListeners.remove(listener);
	}

	/** Needs a connected aircraft and at least two waypoints, as many as the mission counts. */
	public synchronized DJIError loadMission(WaypointMission mission) {
		if (flightController() == null) return DJIError.COMMON_DISCONNECTED;
		if (mExecuting) return DJIError.COMMON_SYSTEM_BUSY;
		// Only the lower limit of two waypoints is checked in this stub; the SDK's waypoint
		// mission also allows at most 99 waypoints, so a longer mission that loads here would be
		// refused by the SDK.
		if (mission.getWaypointList().size() < 2 || mission.getWaypointCount() != mission.getWaypointList().size()) return DJIError.COMMON_PARAM_INVALID;
		mMission = mission;
		mUploaded = false;
		return null;
	}

	/** Answers, then reports the summary and each waypoint as uploaded. */
	public synchronized void uploadMission(CommonCallbacks.CompletionCallback callback) {
		DJIError e = flightController() == null ? DJIError.COMMON_DISCONNECTED : mMission == null || mExecuting ? DJIError.COMMON_EXECUTION_FAILED : null;
		CallbackUtils.onFailure(callback, e);
		if (e != null) return;
		mUploaded = true;
		for (int i = 0; i < mMission.getWaypointCount(); i++) {
			WaypointMissionUploadEvent o = new WaypointMissionUploadEvent(new WaypointUploadProgress(true, i), null);
			publish(l -> l.onUploadUpdate(o));
		}
	}

	public void retryUploadMission(CommonCallbacks.CompletionCallback callback) {
		uploadMission(callback);
	}

	public synchronized void startMission(CommonCallbacks.CompletionCallback callback) {
		DJIError e = flightController() == null ? DJIError.COMMON_DISCONNECTED : !mUploaded || mExecuting ? DJIError.COMMON_EXECUTION_FAILED : null;
		if (e == null) {
			mExecuting = true;
			mPaused = false;
			for (String o : new String[] {"AircraftLocationLatitude", "AircraftLocationLongitude", "Altitude"})
				KeyManager.getInstance().addListener(FlightControllerKey.create(o), mLocationListener);
			publish(WaypointMissionOperatorListener::onExecutionStart);
		}
		CallbackUtils.onFailure(callback, e);
	}

	public synchronized void pauseMission(CommonCallbacks.CompletionCallback callback) {
		DJIError e = flightController() == null ? DJIError.COMMON_DISCONNECTED : !mExecuting || mPaused ? DJIMissionError.NO_MISSION_RUNNING : null;
		if (e == null) mPaused = true;
		CallbackUtils.onFailure(callback, e);
	}

	public synchronized void resumeMission(CommonCallbacks.CompletionCallback callback) {
		DJIError e = flightController() == null ? DJIError.COMMON_DISCONNECTED : !mPaused ? DJIError.COMMON_EXECUTION_FAILED : null;
		if (e == null) mPaused = false;
		CallbackUtils.onFailure(callback, e);
	}

	public synchronized void stopMission(CommonCallbacks.CompletionCallback callback) {
		DJIError e = flightController() == null ? DJIError.COMMON_DISCONNECTED : !mExecuting ? DJIMissionError.NO_MISSION_RUNNING : null;
		if (e == null) finish();
		CallbackUtils.onFailure(callback, e);
	}

	private void finish() {
		mExecuting = false;
		KeyManager.getInstance().removeListener(mLocationListener);
		publish(l -> l.onExecutionFinish(null));
	}

	private synchronized void onLocation() {
		FlightController fc = flightController();
		if (!mExecuting || mPaused || fc == null) return;
		publish(l -> l.onExecutionUpdate(new WaypointMissionExecutionEvent(null)));
		LocationCoordinate3D o = fc.getState().getAircraftLocation();
		if (new Waypoint(o.getLatitude(), o.getLongitude(), o.getAltitude()).isEqualPosition(mMission.getWaypointList().get(mMission.getWaypointCount() - 1))) finish();
	}
}
