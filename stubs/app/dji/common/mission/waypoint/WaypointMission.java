/* Drone SDK stand-in (stubs/, written from the callers alone): a waypoint mission. */
package dji.common.mission.waypoint;

import java.util.ArrayList;
import java.util.List;

public class WaypointMission {
	private final List<Waypoint> mWaypoints;
	private final int mWaypointCount;

	/**
	 * Only the waypoints and count reach the mission: the builder's speeds, heading, finish action
	 * and path mode are dropped, unlike the SDK, whose mission keeps them.
	 */
	private WaypointMission(Builder builder) {
		mWaypoints = new ArrayList<>(builder.mWaypoints);
		mWaypointCount = builder.mWaypointCount;
	}

	public List<Waypoint> getWaypointList() {
		return mWaypoints;
	}

	public int getWaypointCount() {
		return mWaypointCount;
	}

	public static class Builder {
		private float mMaxFlightSpeed;
		private float mAutoFlightSpeed;
		private WaypointMissionHeadingMode mHeadingMode;
		private WaypointMissionFinishedAction mFinishedAction;
		private WaypointMissionFlightPathMode mFlightPathMode;
		private List<Waypoint> mWaypoints = new ArrayList<>();
		private int mWaypointCount;

		public Builder maxFlightSpeed(float speed) {
			mMaxFlightSpeed = speed;
			return this;
		}

		public Builder autoFlightSpeed(float speed) {
			mAutoFlightSpeed = speed;
			return this;
		}

		public Builder headingMode(WaypointMissionHeadingMode mode) {
			mHeadingMode = mode;
			return this;
		}

		public Builder finishedAction(WaypointMissionFinishedAction action) {
			mFinishedAction = action;
			return this;
		}

		public Builder flightPathMode(WaypointMissionFlightPathMode mode) {
			mFlightPathMode = mode;
			return this;
		}

		public Builder waypointList(List<Waypoint> waypoints) {
			mWaypoints = waypoints;
			return this;
		}

		public Builder waypointCount(int count) {
			mWaypointCount = count;
			return this;
		}

		public WaypointMission build() {
			return new WaypointMission(this);
		}
	}
}
