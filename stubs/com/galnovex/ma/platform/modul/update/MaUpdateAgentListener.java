// Stand-in for the vendor platform's com.galnovex.ma.platform.modul.update.MaUpdateAgentListener: the callbacks of
// MaUpdateAgent.forceVersion, called on the main thread. The app overrides them; the base ones only log.
package com.galnovex.ma.platform.modul.update;

import android.util.Log;

public class MaUpdateAgentListener {

	private static final String TAG = "MaUpdateAgent";

	/** A newer version exists: its name, release notes, apk url and the lowest version still allowed. */
	public void onSuccess(String versionName, String showInfo, String url, String forceVersion) {
		onSuccess(versionName, showInfo, url);
	}

	public void onSuccess(String versionName, String showInfo, String url) {
		Log.i(TAG, "new version " + versionName + " at " + url);
	}

	/** No newer version (statusCode 200 with a message) or a failed check (HTTP status, body, error). */
	public void onFailure(int statusCode, String content, Throwable error) {
		Log.i(TAG, "no update: " + statusCode + " " + content);
	}
}
