/* Drone SDK stand-in (stubs/, written from the callers alone): events of a mission's execution. */
package dji.common.mission;

public enum MissionEvent {
	EXECUTION_STARTED, EXECUTION_PROGRESS_UPDATE, EXECUTION_FINISHED, EXECUTION_STOPPED;

	public String getName() {
		return name();
	}
}
