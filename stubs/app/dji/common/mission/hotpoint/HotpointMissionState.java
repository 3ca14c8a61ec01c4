/* Drone SDK stand-in (stubs/, written from the callers alone): hotpoint states. */
package dji.common.mission.hotpoint;

public enum HotpointMissionState {
	NOT_READY, EXECUTING, EXECUTION_PAUSED;

	public String getName() {
		return name();
	}
}
