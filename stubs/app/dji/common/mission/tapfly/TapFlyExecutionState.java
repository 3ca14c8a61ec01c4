/* Drone SDK stand-in (stubs/, written from the callers alone): a running TapFly mission. */
package dji.common.mission.tapfly;

public class TapFlyExecutionState {
}
