/* Drone SDK stand-in (stubs/, written from the callers alone): the files on a camera, numbered
 * from 1 as they are shot. */
package dji.sdk.camera;

import java.util.ArrayList;
import java.util.List;

import dji.common.error.DJIError;

public class MediaManager {
	public interface DownloadListener<T> {
		void onStart();
		void onRateUpdate(long total, long current, long persize);
		void onProgress(long total, long current);
		void onSuccess(T value);
		void onFailure(DJIError error);
	}

	private final Camera mCamera;
	private final List<MediaFile> mFiles = new ArrayList<>();

	MediaManager(Camera camera) {
		mCamera = camera;
	}

	/** A new file, as when the camera shoots. */
	public synchronized MediaFile addMediaFile() {
		MediaFile o = new MediaFile(mFiles.size() + 1);
		mFiles.add(o);
		return o;
	}

	public void fetchMediaList(DownloadListener<List<MediaFile>> listener) {
		if (!mCamera.isAnswering()) {
			listener.onFailure(DJIError.COMMON_DISCONNECTED);
			return;
		}
		listener.onStart();
		synchronized (this) {
			listener.onSuccess(new ArrayList<>(mFiles));
		}
	}
}
