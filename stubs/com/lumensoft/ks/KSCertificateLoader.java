// Stand-in for Lumensoft's KSCertificateLoader: lists the user certificates stored under <files dir>/NPKI/<n>/.
package com.lumensoft.ks;

import android.content.Context;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

public class KSCertificateLoader {
	public static File certRoot(Context context) {
		return new File(context.getFilesDir(), "NPKI");
	}

	/** Certificates in NPKI/<n>/ in the order of n; directories without signCert.der are skipped. */
	public static Vector getUserCertificateList(Context context) throws KSException {
		Vector<KSCertificate> v = new Vector<KSCertificate>();
		File[] dirs = certRoot(context).listFiles();
		if (dirs == null)
			return v;
		Arrays.sort(dirs, (a, b) -> Integer.compare(index(a), index(b)));
		for (File d : dirs)
			if (index(d) >= 0 && new File(d, "signCert.der").isFile())
				v.add(new KSCertificate(d.getPath()));
		return v;
	}

	static int index(File d) {
		try {
			return Integer.parseInt(d.getName());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
