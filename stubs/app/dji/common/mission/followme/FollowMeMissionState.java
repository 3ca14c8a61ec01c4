/* Drone SDK stand-in (stubs/, written from the callers alone): follow-me states. */
package dji.common.mission.followme;

public enum FollowMeMissionState {
	NOT_READY, EXECUTING, EXECUTION_PAUSED
}
