/* Drone SDK stand-in (stubs/, written from the callers alone): names the parameter of a change. */
package dji.sdksharedlib.b;

public class DJISDKParamInfo {
	private final String mName;

	public DJISDKParamInfo(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}
}
