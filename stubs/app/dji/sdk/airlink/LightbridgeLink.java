/* Drone SDK stand-in (stubs/, written from the callers alone): a Lightbridge link; its settings
 * are taken while a product is connected. */
package dji.sdk.airlink;

import dji.common.VideoDataChannel;
import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;
import dji.sdk.base.BaseComponent;

public class LightbridgeLink extends BaseComponent {
	public void setEXTVideoInputPortEnabled(boolean enabled, CommonCallbacks.CompletionCallback callback) {
		answer(callback);
	}

	public void setBandwidthAllocationForHDMIVideoInputPort(float percent, CommonCallbacks.CompletionCallback callback) {
		answer(callback);
	}

	public void setVideoDataChannel(VideoDataChannel channel, CommonCallbacks.CompletionCallback callback) {
		answer(callback);
	}

	private void answer(CommonCallbacks.CompletionCallback callback) {
		callback.onResult(answers() ? null : DJIError.COMMON_DISCONNECTED);
	}
}
