/* Drone SDK stand-in (stubs/, written from the callers alone; in the package of the project's
 * operator, as the SDK's): hears a follow-me mission. */
package dji.sdk.mission.followme;

import dji.common.error.DJIError;
import dji.common.mission.followme.FollowMeMissionEvent;

public interface FollowMeMissionOperatorListener {
	void onExecutionUpdate(FollowMeMissionEvent event);
	void onExecutionStart();
	void onExecutionFinish(DJIError error);
}
