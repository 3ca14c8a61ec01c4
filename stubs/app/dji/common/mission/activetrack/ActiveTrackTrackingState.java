/* Drone SDK stand-in (stubs/, written from the callers alone): the state of a running track. */
package dji.common.mission.activetrack;

public class ActiveTrackTrackingState {
}
