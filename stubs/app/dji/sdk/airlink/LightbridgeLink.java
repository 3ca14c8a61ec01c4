/*
 * Stand-in (stubs/) for the drone SDK, which drives a USB-attached aircraft with native code and an
 * app key and can't be had here. Written from the app's callers alone: registration fails, no
 * product ever connects, there are no video feeds and the codec draws nothing.
 */
package dji.sdk.airlink;

import dji.common.VideoDataChannel;
import dji.common.util.CommonCallbacks;

public abstract class LightbridgeLink {
	public abstract void setEXTVideoInputPortEnabled(boolean enabled, CommonCallbacks.CompletionCallback callback);

	public abstract void setBandwidthAllocationForHDMIVideoInputPort(float percent, CommonCallbacks.CompletionCallback callback);

	public abstract void setVideoDataChannel(VideoDataChannel channel, CommonCallbacks.CompletionCallback callback);
}
