/* Drone SDK stand-in (stubs/, written from the callers alone): TapFly modes (none is needed here).
 */
package dji.common.mission.tapfly;

public enum TapFlyMode {
}
