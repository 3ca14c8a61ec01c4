/* Drone SDK stand-in (stubs/, written from the callers alone): a file on the camera. */
package dji.sdk.camera;

public class MediaFile {
	private final int mId;

	public MediaFile(int id) {
		mId = id;
	}

	public int getID() {
		return mId;
	}
}
