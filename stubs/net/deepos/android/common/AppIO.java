// Stand-in for net.deepos.android.common.AppIO (outside framework, not served by any registry):
// small key/value files, one SharedPreferences file per file name.
package net.deepos.android.common;

import android.content.Context;

public class AppIO {

	/**
	 * The stored value, or null when the key was never written.
	 */
	public static String read(Context context, String file, String key) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void write(Context context, String file, String key, String value) {
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static void clear(Context context, String file) {
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
