/* Drone SDK stand-in (stubs/, written from the callers alone): active track modes. */
package dji.common.mission.activetrack;

public enum ActiveTrackMode {
	TRACE, SPOTLIGHT, PROFILE, SPOTLIGHT_PRO
}
