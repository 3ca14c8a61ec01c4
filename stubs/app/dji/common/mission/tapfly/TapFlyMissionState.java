/* Drone SDK stand-in (stubs/, written from the callers alone): TapFly states. */
package dji.common.mission.tapfly;

public enum TapFlyMissionState {
	DISCONNECTED, NOT_SUPPORTED, CAN_NOT_START, RECOVERING, EXECUTION_RESETTING, IDLE, EXECUTING
}
