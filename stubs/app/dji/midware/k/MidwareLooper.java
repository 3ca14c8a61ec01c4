/* Drone SDK stand-in (stubs/, written from the callers alone): the SDK's background looper. */
package dji.midware.k;

import android.os.HandlerThread;
import android.os.Looper;

public class MidwareLooper {
	private static HandlerThread sThread;

	public static synchronized Looper getLooper() {
		if (sThread == null || !sThread.isAlive()) {
			sThread = new HandlerThread("midware");
			sThread.setDaemon(true);
			sThread.start();
		}
		return sThread.getLooper();
	}
}
