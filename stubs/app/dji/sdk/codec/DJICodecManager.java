/* Drone SDK stand-in (stubs/, written from the callers alone): the video decoder. It decodes the
 * stand-in feed's packets (one frame each: a grey level) by filling the given surface with it. */
package dji.sdk.codec;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.view.Surface;

public class DJICodecManager {
	private Surface mSurface;

	public DJICodecManager(Context context, SurfaceTexture surface, int width, int height) {
		if (surface != null) mSurface = new Surface(surface);
	}

	public void sendDataToDecoder(byte[] videoBuffer, int size) {
		if (size > 0) paint(videoBuffer[size - 1] & 0xFF);
	}

	/** Black. */
	public void cleanSurface() {
		paint(0);
	}

	public synchronized void destroyCodec() {
		if (mSurface != null) mSurface.release();
		mSurface = null;
	}

	private synchronized void paint(int grey) {
		if (mSurface == null || !mSurface.isValid()) return;
		Canvas o = mSurface.lockCanvas(null);
		o.drawColor(Color.rgb(grey, grey, grey));
		mSurface.unlockCanvasAndPost(o);
	}
}
