/* Drone SDK stand-in (stubs/, written from the callers alone): a running panorama. */
package dji.common.mission.panorama;

public class PanoramaMissionExecutionState {
}
