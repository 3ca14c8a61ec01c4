package com.bradevo.zzikgo;

import android.hardware.Camera;

import java.util.List;

/**
 * Chooses camera preview sizes.
 */
public class CameraHelper {

	/** Target used when no size is wanted yet (w or h <= 0). */
	private static final int DEFAULT_WIDTH = 640;
	private static final int DEFAULT_HEIGHT = 480;
	private static final double ASPECT_TOLERANCE = 0.1;

	/**
	 * The supported size closest to w x h: among the sizes of the same aspect ratio the one whose
	 * height is nearest, else the nearest height of any size. Null only for an empty list.
	 */
	public static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
		if (sizes == null || sizes.isEmpty())
			return null;
		if (w <= 0 || h <= 0) {
			w = DEFAULT_WIDTH;
			h = DEFAULT_HEIGHT;
		}

		double targetRatio = (double) w / h;
		Camera.Size optimalSize = null;
		int minDiff = Integer.MAX_VALUE;

		for (Camera.Size size : sizes) {
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
				continue;
			if (Math.abs(size.height - h) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - h);
			}
		}

		if (optimalSize == null) {
			for (Camera.Size size : sizes) {
				if (Math.abs(size.height - h) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - h);
				}
			}
		}
		return optimalSize;
	}
}
