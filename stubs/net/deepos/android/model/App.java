// Stand-in for net.deepos.android.model.App (outside framework, not served by any registry):
// facts about the installed app from the package manager.
package net.deepos.android.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class App {

	/**
	 * The manifest meta-data value of key as text, or null when absent.
	 */
	public static String getMetaDataValue(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData == null || info.metaData.get(key) == null) {
				return null;
			}
			return String.valueOf(info.metaData.get(key));
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * The installed versionName, or "" when unknown.
	 */
	public static String getVersion(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getApplicationName(Context context) {
		PackageManager pm = context.getPackageManager();
		return String.valueOf(context.getApplicationInfo().loadLabel(pm));
	}

	/**
	 * True when version is newer than the installed one, comparing the dotted numbers one by one
	 * (1.10 > 1.9; a missing part counts as 0).
	 */
	public static boolean isNeedUpdate(Context context, String version) {
		if (version == null || version.trim().length() == 0) {
			return false;
		}
		String[] a = version.trim().split("\\.");
		String[] b = getVersion(context).split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? number(a[i]) : 0;
			int y = i < b.length ? number(b[i]) : 0;
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}

	private static int number(String part) {
		String digits = part.replaceAll("\\D.*$", "");
		return digits.length() == 0 ? 0 : Integer.parseInt(digits);
	}
}
