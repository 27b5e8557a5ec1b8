/*
 * Writes debug log lines with a prefix while enabled, tagged by the argument's runtime class name.
 */
package unnamed;

import android.util.Log;

public final class Logger {
	private static boolean enabled = true;

	public static void log(Object obj, String s) {
		if (Logger.enabled) {
			Log.d(obj.getClass().getName(), ">>>>> " + s);
		}
	}
}
