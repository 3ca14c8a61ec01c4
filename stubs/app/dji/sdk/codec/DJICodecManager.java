/*
 * Stand-in (stubs/) for the drone SDK, which drives a USB-attached aircraft with native code and an
 * app key and can't be had here. Written from the app's callers alone: registration fails, no
 * product ever connects, there are no video feeds and the codec draws nothing.
 */
package dji.sdk.codec;

import android.content.Context;
import android.graphics.SurfaceTexture;

/** Decodes nothing and leaves the surface untouched. */
public class DJICodecManager {
	public DJICodecManager(Context context, SurfaceTexture surface, int width, int height) {
	}

	public void sendDataToDecoder(byte[] videoBuffer, int size) {
	}

	public void cleanSurface() {
	}

	public void destroyCodec() {
	}
}
