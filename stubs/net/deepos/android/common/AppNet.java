// Stand-in for net.deepos.android.common.AppNet (outside framework, not served by any registry):
// reachability probe.
package net.deepos.android.common;

import android.content.Context;

import java.net.HttpURLConnection;
import java.net.URL;

public class AppNet {

	private static final int TIMEOUT = 5000;

	/**
	 * True when an HTTP GET of url answers with a 2xx/3xx status within a few seconds. Blocks: call
	 * it off the main thread.
	 */
	public static boolean isUrlAvailable(Context context, String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("GET");
			int code = conn.getResponseCode();
			return code >= 200 && code < 400;
		} catch (Exception e) {
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
