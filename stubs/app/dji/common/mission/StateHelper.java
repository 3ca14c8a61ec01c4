/* Drone SDK stand-in (stubs/, written from the callers alone): the stand-in's mission abstractions
 * already hold the public states, so these hand them on. */
package dji.common.mission;

import dji.common.mission.activetrack.ActiveTrackState;
import dji.common.mission.followme.FollowMeMissionState;
import dji.common.mission.hotpoint.HotpointMissionState;
import dji.common.mission.panorama.PanoramaMissionState;
import dji.common.mission.tapfly.TapFlyMissionState;

public class StateHelper {
	public static ActiveTrackState convertToActiveTrackPublicState(ActiveTrackState state) {
		return state;
	}

	public static FollowMeMissionState convertToFollowMePublicState(FollowMeMissionState state) {
		return state;
	}

	public static HotpointMissionState convertToHotpointPublicState(HotpointMissionState state) {
		return state;
	}

	public static PanoramaMissionState convertToPanoramaPublicState(PanoramaMissionState state) {
		return state;
	}

	public static TapFlyMissionState convertToTapFlyMissionPublicState(TapFlyMissionState state) {
		return state;
	}
}
