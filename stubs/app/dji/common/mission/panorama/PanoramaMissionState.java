/* Drone SDK stand-in (stubs/, written from the callers alone): panorama states. */
package dji.common.mission.panorama;

public enum PanoramaMissionState {
	NOT_READY, EXECUTING
}
