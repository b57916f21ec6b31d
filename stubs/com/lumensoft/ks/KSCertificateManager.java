// Stand-in for Lumensoft's KSCertificateManager: library start-up; -3700/-3701 report success as the real library does.
package com.lumensoft.ks;

import android.content.Context;

public class KSCertificateManager {
	public static final int INIT_FROM_CONTEXT = -3700, INIT_FROM_SYSTEM = -3701, INIT_FAILED = -3702;
	private static boolean ready;

	/** Makes sure the certificate store of the app exists. */
	public static int libInitialize(Context context) {
		java.io.File root = KSCertificateLoader.certRoot(context);
		ready = root.isDirectory() || root.mkdirs();
		return ready ? INIT_FROM_CONTEXT : INIT_FAILED;
	}

	/** Succeeds only after a start from a context has made the store. */
	public static int libInitialize() {
		return ready ? INIT_FROM_SYSTEM : INIT_FAILED;
	}
}
