/* Drone SDK stand-in (stubs/, written from the callers alone): a hotpoint update (the SDK spells
 * it so). */
package dji.common.mission.hotpoint;

import dji.common.error.DJIError;

public class HotpoinMissionEvent {
	private final HotpointMissionState mPreviousState;
	private final HotpointMissionState mCurrentState;
	private final float mRadius;

	private HotpoinMissionEvent(Builder builder) {
		mPreviousState = builder.mPreviousState;
		mCurrentState = builder.mCurrentState;
		mRadius = builder.mRadius;
	}

	public HotpointMissionState getCurrentState() {
		return mCurrentState;
	}

	public float getRadius() {
		return mRadius;
	}

	/** An update carries no error. */
	public DJIError getError() {
		// Always null in this stub, while the SDK event reports the mission's error.
		return null;
	}

	public static class Builder {
		private HotpointMissionState mPreviousState;
		private HotpointMissionState mCurrentState;
		private float mRadius;

		public Builder previousState(HotpointMissionState state) {
			mPreviousState = state;
			return this;
		}

		public Builder currentState(HotpointMissionState state) {
			mCurrentState = state;
			return this;
		}

		public Builder radius(float radius) {
			mRadius = radius;
			return this;
		}

		public HotpoinMissionEvent build() {
			return new HotpoinMissionEvent(this);
		}
	}
}
