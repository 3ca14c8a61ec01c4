/* Drone SDK stand-in (stubs/, written from the callers alone): active track states. */
package dji.common.mission.activetrack;

public enum ActiveTrackState {
	DISCONNECTED, RECOVERING, NOT_SUPPORT, DETECTING_HUMAN, IDLE, CANNOT_START
}
