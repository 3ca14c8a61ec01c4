/* Drone SDK stand-in (stubs/, written from the callers alone): the SDK's log, on Android's. */
package dji.log;

import android.util.Log;

public class DJILog {
	public static void d(String tag, String message) {
		Log.d(tag, message);
	}

	/** The two flags (where the SDK also keeps the line) are not used here. */
	public static void d(String tag, String message, boolean saveToFile, boolean saveToConsole) {
		Log.d(tag, message);
	}
}
