/*
 * Stand-in (stubs/): the frame callback of the USB video camera driver, which can't be had here;
 * see UVCCamera.
 */
package com.bradevo.usb;

import java.nio.ByteBuffer;

/**
 * Receives each preview frame; the buffer is only valid during the call.
 */
public interface IFrameCallback {
	public void onFrame(ByteBuffer frame);
}
