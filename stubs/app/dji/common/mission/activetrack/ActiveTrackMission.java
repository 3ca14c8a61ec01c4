/* Drone SDK stand-in (stubs/, written from the callers alone): what to track: a target rectangle
 * in the camera image (fractions of its size) and a mode. */
package dji.common.mission.activetrack;

import android.graphics.RectF;

public class ActiveTrackMission {
	private final RectF mTargetRect;
	private final ActiveTrackMode mMode;

	public ActiveTrackMission(RectF targetRect, ActiveTrackMode mode) {
		mTargetRect = targetRect;
		mMode = mode;
	}

	public ActiveTrackMode getMode() {
		return mMode;
	}

	/** A mode, and a rectangle of some size within the image. */
	public boolean isValid() {
		return mMode != null && mTargetRect != null && mTargetRect.left >= 0 && mTargetRect.top >= 0
				&& mTargetRect.right <= 1 && mTargetRect.bottom <= 1 && mTargetRect.width() > 0 && mTargetRect.height() > 0;
	}
}
