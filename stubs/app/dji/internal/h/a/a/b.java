/* Drone SDK stand-in (stubs/, written from the callers alone): the active track event that the
 * abstraction publishes on the MissionEventBus. */
package dji.internal.h.a.a;

import dji.common.error.DJIError;
import dji.common.mission.activetrack.ActiveTrackState;

public class b extends dji.internal.h.a.a_2 {
	public b(ActiveTrackState previousState, ActiveTrackState currentState, Object trackingState, DJIError error) {
		super(previousState, currentState, trackingState, error);
	}
}
