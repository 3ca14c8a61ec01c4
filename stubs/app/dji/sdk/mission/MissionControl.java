/* Drone SDK stand-in (stubs/, written from the callers alone): the timeline host. It holds the
 * waypoint and hotpoint operators the timeline actions use, and hands what the actions report
 * (started, progress, paused, resumed, finished, and the errors) to its listeners. */
package dji.sdk.mission;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import dji.common.error.DJIError;
import dji.sdk.mission.hotpoint.HotpointMissionOperator;
import dji.sdk.mission.timeline.actions.MissionAction;
import dji.sdk.mission.waypoint.WaypointMissionOperator;

public class MissionControl {
	public enum Event { STARTED, START_ERROR, PROGRESS, PAUSED, PAUSE_ERROR, RESUMED, RESUME_ERROR, STOP_ERROR, FINISHED }

	public interface Listener {
		void onEvent(MissionAction action, Event event, DJIError error);
	}

	private static final MissionControl sInstance = new MissionControl();
	private final List<Listener> mListeners = new CopyOnWriteArrayList<>();
	private WaypointMissionOperator mWaypointMissionOperator;
	private HotpointMissionOperator mHotpointMissionOperator;

	public static MissionControl getInstance() {
		return sInstance;
	}

	public synchronized WaypointMissionOperator getWaypointMissionOperator() {
		if (mWaypointMissionOperator == null) mWaypointMissionOperator = new WaypointMissionOperator();
		return mWaypointMissionOperator;
	}

	public synchronized HotpointMissionOperator getHotpointMissionOperator() {
		if (mHotpointMissionOperator == null) mHotpointMissionOperator = new HotpointMissionOperator();
		return mHotpointMissionOperator;
	}

	public void addListener(Listener listener) {
		mListeners.add(listener);
	}

	public void removeListener(Listener listener) {
		mListeners.remove(listener);
	}

	private void event(MissionAction action, Event event, DJIError error) {
		for (Listener o : mListeners) o.onEvent(action, event, error);
	}

	public void onStart(MissionAction action) {
		event(action, Event.STARTED, null);
	}

	public void onStartWithError(MissionAction action, DJIError error) {
		event(action, Event.START_ERROR, error);
	}

	public void onProgressWithError(MissionAction action, DJIError error) {
		event(action, Event.PROGRESS, error);
	}

	public void onPause(MissionAction action) {
		event(action, Event.PAUSED, null);
	}

	public void onPauseWithError(MissionAction action, DJIError error) {
		event(action, Event.PAUSE_ERROR, error);
	}

	public void onResume(MissionAction action) {
		event(action, Event.RESUMED, null);
	}

	public void onResumeWithError(MissionAction action, DJIError error) {
		event(action, Event.RESUME_ERROR, error);
	}

	public void onStopWithError(MissionAction action, DJIError error) {
		event(action, Event.STOP_ERROR, error);
	}

	public void onFinishWithError(MissionAction action, DJIError error) {
		event(action, Event.FINISHED, error);
	}
}
