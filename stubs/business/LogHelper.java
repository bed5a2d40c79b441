// Stand-in for the camera maker's cloud SDK log helper (not served).
package business;

import android.util.Log;

public class LogHelper {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
