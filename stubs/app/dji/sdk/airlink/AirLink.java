/* Drone SDK stand-in (stubs/, written from the callers alone): a product's air link, with or
 * without a Lightbridge link. */
package dji.sdk.airlink;

public class AirLink {
	private final LightbridgeLink mLightbridgeLink;

	public AirLink(LightbridgeLink lightbridgeLink) {
		mLightbridgeLink = lightbridgeLink;
	}

	public boolean isLightbridgeLinkSupported() {
		return mLightbridgeLink != null;
	}

	public LightbridgeLink getLightbridgeLink() {
		return mLightbridgeLink;
	}
}
