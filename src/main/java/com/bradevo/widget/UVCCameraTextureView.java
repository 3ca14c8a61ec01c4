package com.bradevo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.TextureView;

import com.bradevo.encoder.MediaEncoder;

/**
 * The USB camera's preview: a TextureView that keeps the camera's aspect ratio inside the space
 * it is given. The SurfaceTexture comes from TextureView itself.
 */
public class UVCCameraTextureView extends TextureView implements CameraViewInterface {
	private double mRequestedAspect = -1.0;

	public UVCCameraTextureView(final Context context) {
		super(context);
	}

	@Override
	public void setAspectRatio(final double aspectRatio) {
		if (aspectRatio < 0) throw new IllegalArgumentException();
		if (mRequestedAspect != aspectRatio) {
			mRequestedAspect = aspectRatio;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mRequestedAspect > 0) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = MeasureSpec.getSize(heightMeasureSpec);
			if (width > 0 && height > 0) {
				// shrink the side that is too long for the ratio
				if (width > height * mRequestedAspect)
					width = (int) (height * mRequestedAspect + 0.5);
				else
					height = (int) (width / mRequestedAspect + 0.5);
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	// The view holds nothing of its own across a pause: the TextureView keeps its surface.
	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public boolean hasSurface() {
		return isAvailable();
	}

	// Recording from the preview is not wired in this app (nothing sets an encoder).
	@Override
	public void setVideoEncoder(final MediaEncoder encoder) {
	}

	@Override
	public Bitmap captureStillImage() {
		return getBitmap();
	}
}
