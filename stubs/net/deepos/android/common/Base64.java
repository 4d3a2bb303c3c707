// Stand-in for net.deepos.android.common.Base64 (outside framework, not served by any registry):
// Base64 text to a string.
package net.deepos.android.common;

public class Base64 {

	/**
	 * Decodes Base64 text (line breaks allowed) and reads the bytes in charset; null when the text
	 * is not Base64 or the charset is unknown.
	 */
	public static String decode(String text, String charset) {
		try {
			return new String(java.util.Base64.getMimeDecoder().decode(text), charset);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
