/*
 * Holds a fixed Korean notice for rooted devices and reads the package's versionCode, falling back
 * to 0 on any exception.
 */
package semaphore.stocklib;

import android.content.Context;

public class Etc {
	public static final String rootedWaringMessage = "루팅된 기기에서는 거래 기능을 이용할 수 없습니다.";

	/** versionCode of the context's package, 0 when unknown. */
	public static int getVersionCode(Context c) {
		try {
			return (int) c.getPackageManager().getPackageInfo(c.getPackageName(), 0).getLongVersionCode();
		} catch (Exception e) {
			return 0;
		}
	}
}
