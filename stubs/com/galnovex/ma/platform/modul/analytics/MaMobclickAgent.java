// Stand-in for the vendor platform's analytics agent com.galnovex.ma.platform.modul.analytics.MaMobclickAgent.
// Usage statistics go to the vendor's analytics service, which no job here reads: the calls are accepted and
// nothing is recorded.
package com.galnovex.ma.platform.modul.analytics;

import android.content.Context;

public class MaMobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context, String page) {
	}

	public static void onPageStart(Context context, String page) {
	}

	public static void onPageEnd(Context context, String page) {
	}
}
