// Stand-in for Lumensoft's KSLog: debug logging of the security library, on only while FLAG is set.
package com.lumensoft.kslog;

public class KSLog {
	public static boolean FLAG = false;

	public static void d(String tag, String msg) {
		if (FLAG) android.util.Log.d(tag, msg);
	}
}
