/* Drone SDK stand-in (stubs/, written from the callers alone): where on the circle a hotpoint
 * mission starts. */
package dji.common.mission.hotpoint;

public enum HotpointStartPoint {
	NEAREST
}
