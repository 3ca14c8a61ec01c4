/* Drone SDK stand-in (stubs/, written from the callers alone): where the aircraft faces while
 * following. */
package dji.common.mission.followme;

public enum FollowMeHeading {
	TOWARD_TARGET
}
