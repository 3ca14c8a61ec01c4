/* Drone SDK stand-in (stubs/, written from the callers alone): a follow-me update. */
package dji.common.mission.followme;

public class FollowMeMissionEvent {
	private final FollowMeMissionState mPreviousState;
	private final FollowMeMissionState mCurrentState;
	private final float mDistanceToTarget;

	private FollowMeMissionEvent(Builder builder) {
		mPreviousState = builder.mPreviousState;
		mCurrentState = builder.mCurrentState;
		mDistanceToTarget = builder.mDistanceToTarget;
	}

	/**
	 * The previous state has no getter here, unlike the SDK event.
	 */
	public FollowMeMissionState getCurrentState() {
		return mCurrentState;
	}

	public float getDistanceToTarget() {
		return mDistanceToTarget;
	}

	public static class Builder {
		private FollowMeMissionState mPreviousState;
		private FollowMeMissionState mCurrentState;
		private float mDistanceToTarget;

		public Builder previousState(FollowMeMissionState state) {
			mPreviousState = state;
			return this;
		}

		public Builder currentState(FollowMeMissionState state) {
			mCurrentState = state;
			return this;
		}

		public Builder distanceToTarget(float distance) {
			mDistanceToTarget = distance;
			return this;
		}

		public FollowMeMissionEvent build() {
			return new FollowMeMissionEvent(this);
		}
	}
}
