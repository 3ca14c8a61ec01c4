/* Drone SDK stand-in (stubs/, written from the callers alone): camera settings. */
package dji.common.camera;

public class SettingsDefinitions {
	public enum VideoResolution {
		RESOLUTION_640x480, RESOLUTION_640x512, RESOLUTION_1280x720, RESOLUTION_1920x1080,
		RESOLUTION_2704x1520, RESOLUTION_2720x1530, RESOLUTION_3840x1572, RESOLUTION_3840x2160,
		RESOLUTION_4096x2160, RESOLUTION_4608x2160, RESOLUTION_4608x2592, RESOLUTION_5280x2160
	}

	public enum PhotoAspectRatio {
		RATIO_16_9, RATIO_4_3, RATIO_3_2
	}

	public enum CameraMode {
		MEDIA_DOWNLOAD
	}
}
