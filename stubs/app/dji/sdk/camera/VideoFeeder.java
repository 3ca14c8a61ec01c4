/*
 * Stand-in (stubs/) for the drone SDK, which drives a USB-attached aircraft with native code and an
 * app key and can't be had here. Written from the app's callers alone: registration fails, no
 * product ever connects, there are no video feeds and the codec draws nothing.
 */
package dji.sdk.camera;

import java.util.Collections;
import java.util.List;

public class VideoFeeder {
	public interface VideoDataCallback {
		void onReceive(byte[] videoBuffer, int size);
	}

	/** One video stream of a product. */
	public interface Feed {
		void setCallback(VideoDataCallback callback);
	}

	private static final VideoFeeder sInstance = new VideoFeeder();

	private VideoFeeder() {
	}

	public static VideoFeeder getInstance() {
		return sInstance;
	}

	/** Empty: no product is ever connected. */
	public List<Feed> getVideoFeeds() {
		return Collections.emptyList();
	}
}
