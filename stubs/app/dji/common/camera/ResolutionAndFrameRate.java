/* Drone SDK stand-in (stubs/, written from the callers alone): the camera's video resolution. */
package dji.common.camera;

public class ResolutionAndFrameRate {
	private final SettingsDefinitions.VideoResolution mResolution;

	public ResolutionAndFrameRate(SettingsDefinitions.VideoResolution resolution) {
		mResolution = resolution;
	}

	public SettingsDefinitions.VideoResolution getResolution() {
		return mResolution;
	}
}
