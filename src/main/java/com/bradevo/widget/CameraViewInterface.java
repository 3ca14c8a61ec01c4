/*
 * Extends the aspect-ratio view contract with a surface check, SurfaceTexture access, attaching a
 * MediaEncoder, and capturing a still image as a Bitmap.
 */
package com.bradevo.widget;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;

import com.bradevo.encoder.MediaEncoder;

public interface CameraViewInterface extends AspectRatioViewInterface {
	public boolean hasSurface();
	
	public void setVideoEncoder(final MediaEncoder encoder);
	
	public SurfaceTexture getSurfaceTexture();

	public Bitmap captureStillImage();
}
