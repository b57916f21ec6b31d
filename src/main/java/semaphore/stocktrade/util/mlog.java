/*
 * Writes error (e) and info (h) messages to the Android log under the tag "stocktrade".
 */
package semaphore.stocktrade.util;

import android.util.Log;

public class mlog {
	public static void e(String m) { Log.e("stocktrade", m); }
	public static void h(String m) { Log.i("stocktrade", m); }
}
