/*
 * Stand-in (stubs/) for the drone SDK, which drives a USB-attached aircraft with native code and an
 * app key and can't be had here. Written from the app's callers alone: registration fails, no
 * product ever connects, there are no video feeds and the codec draws nothing.
 */
package dji.sdk.airlink;

public abstract class AirLink {
	public abstract boolean isLightbridgeLinkSupported();

	public abstract LightbridgeLink getLightbridgeLink();
}
