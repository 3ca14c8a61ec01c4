/* Drone SDK stand-in (stubs/, written from the callers alone; in the package of the project's
 * operator, as the SDK's): hears TapFly updates. */
package dji.sdk.mission.tapfly;

public interface TapFlyMissionOperatorListener {
	void onUpdate(TapFlyMissionEvent event);
}
