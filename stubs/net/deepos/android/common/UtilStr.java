// Stand-in for net.deepos.android.common.UtilStr (outside framework, not served by any registry):
// string helpers.
package net.deepos.android.common;

public class UtilStr {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Drops every space (ASCII, full-width and other whitespace) from a typed name.
	 */
	public static String formatSpace(String s) {
		if (s == null) {
			return null;
		}
		return s.replaceAll("[\\s\\u3000\\u00a0]+", "");
	}
}
