/* Drone SDK stand-in (stubs/, written from the callers alone): a camera whose video resolution and
 * photo aspect ratio a caller sets; its mode is kept in the cache; answers while connected. */
package dji.sdk.camera;

import dji.common.camera.ResolutionAndFrameRate;
import dji.common.camera.SettingsDefinitions;
import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;
import dji.sdk.base.BaseComponent;
import dji.sdksharedlib.DJISDKCache;
import dji.sdksharedlib.cache.key.DJISDKCacheKey;

public class Camera extends BaseComponent {
	private final MediaManager mMediaManager = new MediaManager(this);
	private volatile SettingsDefinitions.VideoResolution mResolution;
	private volatile SettingsDefinitions.PhotoAspectRatio mAspectRatio;

	public void setVideoResolution(SettingsDefinitions.VideoResolution resolution) {
		mResolution = resolution;
	}

	public void setPhotoAspectRatio(SettingsDefinitions.PhotoAspectRatio ratio) {
		mAspectRatio = ratio;
	}

	public void getVideoResolutionAndFrameRate(CommonCallbacks.CompletionCallbackWith<ResolutionAndFrameRate> callback) {
		if (answers()) callback.onSuccess(new ResolutionAndFrameRate(mResolution));
		else callback.onFailure(DJIError.COMMON_DISCONNECTED);
	}

	public void getPhotoAspectRatio(CommonCallbacks.CompletionCallbackWith<SettingsDefinitions.PhotoAspectRatio> callback) {
		if (answers()) callback.onSuccess(mAspectRatio);
		else callback.onFailure(DJIError.COMMON_DISCONNECTED);
	}

	/**
	 * Only stores the mode in the cache and answers on the calling thread; the SDK sends the mode
	 * to the camera, which switches.
	 */
	public void setMode(SettingsDefinitions.CameraMode mode, CommonCallbacks.CompletionCallback callback) {
		DJIError e = answers() ? null : DJIError.COMMON_DISCONNECTED;
		if (e == null) DJISDKCache.getInstance().store(new DJISDKCacheKey("Camera", 0, "Mode"), mode);
		callback.onResult(e);
	}

	public MediaManager getMediaManager() {
		return mMediaManager;
	}

	boolean isAnswering() {
		return answers();
	}
}
