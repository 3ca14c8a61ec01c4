/*
 * Stand-in (stubs/): the USB video class camera driver needs native USB video access and a real
 * camera, which can't be had here. This plain replacement drives no device and draws nothing on
 * the preview display: while previewing it makes YUY2 test frames (a moving grey ramp) of the
 * preview size, about 15 a second, and hands them to the frame callback. Only 640x480 in frame
 * format 0 or 1 is accepted; other sizes throw IllegalArgumentException.
 */
package com.bradevo.usb;

import android.view.Surface;

import java.nio.ByteBuffer;

public class UVCCamera {
	private static final int WIDTH = 640;
	private static final int HEIGHT = 480;
	private static final long FRAME_INTERVAL_MS = 66;

	private volatile IFrameCallback mFrameCallback = null;
	private Thread mPreviewThread = null;

	public UVCCamera() {
	}

	public void open(final USBMonitor.UsbControlBlock ctrlBlock) {
	}

	public void setPreviewSize(final int width, final int height, final int frameFormat) {
		if (width != WIDTH || height != HEIGHT || (frameFormat != 0 && frameFormat != 1))
			throw new IllegalArgumentException("unsupported preview size " + width + "x" + height + " format " + frameFormat);
	}

	public void setPreviewDisplay(final Surface surface) {
	}

	/**
	 * Frames are always YUY2, whatever pixel format is asked for.
	 */
	public void setFrameCallback(final IFrameCallback callback, final int pixelFormat) {
		mFrameCallback = callback;
	}

	public synchronized void startPreview() {
		if (mPreviewThread != null) return;
		mPreviewThread = new Thread("UVCCamera-preview") {
			@Override
			public void run() {
				final ByteBuffer frame = ByteBuffer.allocateDirect(WIDTH * HEIGHT * 2);
				for (int n = 0; !isInterrupted(); n++) {
					// YUY2: Y0 U Y1 V for each pair of pixels; grey, the ramp moves 4 pixels a frame
					frame.clear();
					for (int y = 0; y < HEIGHT; y++) {
						for (int x = 0; x < WIDTH; x += 2) {
							frame.put((byte) (x + 4 * n)).put((byte) 128).put((byte) (x + 1 + 4 * n)).put((byte) 128);
						}
					}
					frame.flip();
					final IFrameCallback callback = mFrameCallback;
					if (callback != null) callback.onFrame(frame);
					try {
						sleep(FRAME_INTERVAL_MS);
					} catch (final InterruptedException e) {
						return;
					}
				}
			}
		};
		mPreviewThread.setDaemon(true);
		mPreviewThread.start();
	}

	/**
	 * Returns after the last frame has been handed on.
	 */
	public void stopPreview() {
		final Thread thread;
		synchronized (this) {
			thread = mPreviewThread;
			mPreviewThread = null;
		}
		if (thread == null) return;
		thread.interrupt();
		try {
			thread.join();
		} catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public void destroy() {
		stopPreview();
		mFrameCallback = null;
	}
}
