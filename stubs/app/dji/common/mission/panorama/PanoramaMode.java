/* Drone SDK stand-in (stubs/, written from the callers alone): panorama modes. */
package dji.common.mission.panorama;

public enum PanoramaMode {
	UNKNOWN, FULL_CIRCLE
}
