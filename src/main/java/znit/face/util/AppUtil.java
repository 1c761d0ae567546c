/*
 * Reads the installed package's version code; the int value is widened to long.
 */
package znit.face.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtil {
	/**
	 * 当前安装的版本号（清单中的 versionCode）
	 */
	public static long getAppVersionCode(Context context) {
		try {
			// Looks up this app's own package name, so the catch returns 0 only if that lookup
			// fails.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}
}
