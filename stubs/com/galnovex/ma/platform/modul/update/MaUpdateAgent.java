// Stand-in for the vendor platform's update agent com.galnovex.ma.platform.modul.update.MaUpdateAgent.
// forceVersion asks the vendor's update service:
// GET http://app.vendor.example/mob_platform/update?appkey=<appKey> -> {"versionName","showInfo","url","forceVersion"},
// compares versionName with the installed versionName (dotted numbers) and calls the listener on the main thread.
package com.galnovex.ma.platform.modul.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Keeps an app key and a listener in static fields, set before forceVersion, which copies both and
 * the installed versionName, then fetches JSON on a background thread. It posts onSuccess to the
 * main looper only when the fetched versionName is higher part by part. In every other case it
 * posts onFailure with the status and the body or error message.
 */
public class MaUpdateAgent {

	private static final String UPDATE_URL = "http://app.vendor.example/mob_platform/update?appkey=";

	private static String appKey;
	private static MaUpdateAgentListener listener;

	public static void setAppKey(String key) {
		appKey = key;
	}

	public static void setListener(MaUpdateAgentListener l) {
		listener = l;
	}

	/** Checks for a newer version in the background; the answer goes to the listener on the main thread. */
	public static void forceVersion(Context context) {
		final MaUpdateAgentListener l = listener;
		final String key = appKey;
		final String installed = installedVersion(context);
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				int status = 0;
				String body = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(UPDATE_URL
							+ URLEncoder.encode(key == null ? "" : key, "UTF-8")).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					status = conn.getResponseCode();
					InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
					body = in == null ? "" : read(in);
					conn.disconnect();
					if (status != 200) {
						fail(main, l, status, body, null);
						return;
					}
					JSONObject json = new JSONObject(body);
					final String versionName = json.optString("versionName");
					final String showInfo = json.optString("showInfo");
					final String url = json.optString("url");
					final String force = json.optString("forceVersion");
					if (compare(versionName, installed) > 0) {
						main.post(new Runnable() {
							@Override
							public void run() {
								if (l != null) {
									l.onSuccess(versionName, showInfo, url, force);
								}
							}
						});
					} else {
						fail(main, l, 200, "已是最新版本", null);
					}
				} catch (Exception e) {
					fail(main, l, status, body != null ? body : String.valueOf(e.getMessage()), e);
				}
			}
		}, "MaUpdateAgent").start();
	}

	private static void fail(Handler main, final MaUpdateAgentListener l, final int status, final String content,
			final Throwable error) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (l != null) {
					l.onFailure(status, content, error);
				}
			}
		});
	}

	private static String installedVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "0";
		}
	}

	/** Compares dotted version numbers part by part ("3.1.0" > "3.0.2"); a missing part counts as 0. */
	static int compare(String a, String b) {
		String[] pa = a == null ? new String[0] : a.trim().split("\\.");
		String[] pb = b == null ? new String[0] : b.trim().split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int d = Integer.compare(number(pa, i), number(pb, i));
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int number(String[] parts, int i) {
		if (i >= parts.length) {
			return 0;
		}
		String digits = parts[i].replaceAll("\\D", "");
		try {
			return digits.length() == 0 ? 0 : Integer.parseInt(digits);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
