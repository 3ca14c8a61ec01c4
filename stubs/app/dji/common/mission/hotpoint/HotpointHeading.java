/* Drone SDK stand-in (stubs/, written from the callers alone): where the aircraft faces while
 * circling. */
package dji.common.mission.hotpoint;

public enum HotpointHeading {
	TOWARDS_HOT_POINT
}
