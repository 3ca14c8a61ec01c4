/* Drone SDK stand-in (stubs/, written from the callers alone): the SDK's usage analytics, an
 * outside service that is not rebuilt: every call does nothing. */
package dji.internal.analytics.mission;

public class MissionAnalytics {
	public static void activeTrackSwitchMode(Object o) {
	}

	public static void activeTrackStartTracking(Object o) {
	}

	public static void activeTrackStopTracking() {
	}

	public static void activeTrackStopFollowing() {
	}

	public static void activeTrackNotifyListener(Object o) {
	}

	public static void followMeNotifyListener(Object o) {
	}

	public static void followMeStart(Object o) {
	}

	public static void followMeStop() {
	}

	public static void hotpointNotifyListener(Object o) {
	}

	public static void hotpointStart(Object o) {
	}

	public static void hotpointPause() {
	}

	public static void hotpointResume() {
	}

	public static void hotpointStop() {
	}

	public static void panoramaNotifyListener(Object o) {
	}

	public static void panoramaSetup(Object o) {
	}

	public static void panoramaStart() {
	}

	public static void panoramaStop() {
	}

	public static void tapFlyNotifyListener(Object o) {
	}

	public static void tapFlyStart(Object o) {
	}

	public static void tapFlyStop() {
	}
}
