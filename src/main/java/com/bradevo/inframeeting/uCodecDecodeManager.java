package com.bradevo.inframeeting;

import android.media.MediaCodec;
import android.view.Surface;

/**
 * Holds the video decoder of a viewer and the surface it renders to. S_ThreadView only tears it
 * down; nothing creates a codec for it yet.
 */
public class uCodecDecodeManager {
	private MediaCodec fCodec = null;
	private Surface fSurface = null;

	public void setSurface(Surface xSurface) {
		fSurface = xSurface;
	}

	public void stopDecode() {
		if (fCodec != null) {
			try {
				fCodec.stop();
			}
			catch (IllegalStateException e) {
				// not started
			}
		}
	}

	public void destroyCodec() {
		if (fCodec != null) {
			fCodec.release();
			fCodec = null;
		}
	}
}
