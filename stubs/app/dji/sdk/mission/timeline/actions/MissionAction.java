/* Drone SDK stand-in (stubs/, written from the callers alone): the base of the timeline actions
 * (in the package of the project's actions, as the SDK's). A run starts with startRun, which then
 * listens, and ends once with finishRun; MissionControl hears both. */
package dji.sdk.mission.timeline.actions;

import dji.common.error.DJIError;
import dji.sdk.mission.MissionControl;

public abstract class MissionAction {
	private volatile boolean mRunning;
	private boolean mStarted;

	public abstract DJIError checkValidity();

	public abstract boolean isPausable();

	public abstract void run();

	public abstract void stop();

	protected abstract void startListen();

	protected abstract void stopListen();

	/** Not pausable unless an action says otherwise. */
	public void pause() {
		MissionControl.getInstance().onPauseWithError(this, DJIError.COMMON_UNSUPPORTED);
	}

	public void resume() {
		MissionControl.getInstance().onResumeWithError(this, DJIError.COMMON_UNSUPPORTED);
	}

	/** Reads the cache values the action watches. */
	protected void getCacheKeyValue() {
	}

	public boolean isRunning() {
		return mRunning;
	}

	protected void setRunning(boolean running) {
		mRunning = running;
	}

	protected void startRun() {
		synchronized (this) {
			mStarted = true;
			mRunning = true;
		}
		MissionControl.getInstance().onStart(this);
		startListen();
	}

	/** Only the first finish of a started run counts. */
	protected void finishRun(DJIError error) {
		synchronized (this) {
			if (!mStarted) return;
			mStarted = false;
			mRunning = false;
		}
		stopListen();
		MissionControl.getInstance().onFinishWithError(this, error);
	}
}
