/* Drone SDK stand-in (stubs/, written from the callers alone): a socket link to the aircraft,
 * which a caller connects. */
package dji.midware.sockets.P3;

public class f {
	private static final f sInstance = new f();
	private volatile boolean mConnected;

	public static f getInstance() {
		return sInstance;
	}

	public boolean isConnected() {
		return mConnected;
	}

	public void setConnected(boolean connected) {
		mConnected = connected;
	}
}
