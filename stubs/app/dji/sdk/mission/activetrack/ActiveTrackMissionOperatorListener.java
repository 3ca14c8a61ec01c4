/* Drone SDK stand-in (stubs/, written from the callers alone; in the package of the project's
 * operator, as the SDK's): hears active track updates. */
package dji.sdk.mission.activetrack;

import dji.common.mission.activetrack.ActiveTrackMissionEvent;

public interface ActiveTrackMissionOperatorListener {
	void onUpdate(ActiveTrackMissionEvent event);
}
