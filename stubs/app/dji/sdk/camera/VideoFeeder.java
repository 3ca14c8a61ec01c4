/* Drone SDK stand-in (stubs/, written from the callers alone): the product's one video feed. While
 * it has a callback and a connected product's camera answers, it hands on the stand-in camera's
 * video, about 30 packets a second: each packet is one frame, one byte, its grey level (a ramp
 * rising by 4 a frame), which the stand-in DJICodecManager draws. */
package dji.sdk.camera;

import java.util.Collections;
import java.util.List;

import dji.sdk.base.BaseProduct;
import dji.sdk.sdkmanager.DJISDKManager;

public class VideoFeeder {
	public interface VideoDataCallback {
		void onReceive(byte[] videoBuffer, int size);
	}

	public static class VideoFeed {
		private VideoDataCallback mCallback;
		private Thread mThread;

		public synchronized void setCallback(VideoDataCallback callback) {
			mCallback = callback;
			if (callback == null || mThread != null) return;
			mThread = new Thread("VideoFeed") {
				@Override
				public void run() {
					for (int n = 0; ; n++) {
						VideoDataCallback o;
						synchronized (VideoFeed.this) {
							o = mCallback;
							if (o == null) {
								mThread = null;
								return;
							}
						}
						BaseProduct p = DJISDKManager.getInstance().getProduct();
						if (p != null && p.getCamera() != null && p.getCamera().isAnswering()) o.onReceive(new byte[] {(byte) (4 * n)}, 1);
						try {
							sleep(33);
						} catch (InterruptedException ignored) {
						}
					}
				}
			};
			mThread.setDaemon(true);
			mThread.start();
		}
	}

	private static final VideoFeeder sInstance = new VideoFeeder();
	private final List<VideoFeed> mFeeds = Collections.singletonList(new VideoFeed());

	public static VideoFeeder getInstance() {
		return sInstance;
	}

	public List<VideoFeed> getVideoFeeds() {
		return mFeeds;
	}
}
