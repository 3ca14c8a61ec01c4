/* Drone SDK stand-in (stubs/, written from the callers alone): runs a task later, on the midware
 * looper. */
package dji.sdksharedlib.c;

import android.os.Handler;

import dji.midware.k.MidwareLooper;

public class b {
	/** The flag (where the SDK may pick another thread) is not used here. */
	public static void a(Runnable task, long delayMs, boolean flag) {
		new Handler(MidwareLooper.getLooper()).postDelayed(task, delayMs);
	}
}
