/* Drone SDK stand-in (stubs/, written from the callers alone; in the package of the project's
 * operator, as the SDK's): hears a hotpoint mission. */
package dji.sdk.mission.hotpoint;

import dji.common.error.DJIError;
import dji.common.mission.hotpoint.HotpoinMissionEvent;

public interface HotpointMissionOperatorListener {
	void onExecutionUpdate(HotpoinMissionEvent event);
	void onExecutionStart();
	void onExecutionFinish(DJIError error);
}
