// Stand-in for the vendor platform's feedback agent com.galnovex.ma.platform.modul.feedback.MaFeedbackAgent.
// Plain: it keeps the app key; the shake-to-feedback hooks do nothing (the app's own feedback screen,
// AppSetFeedbackActivity, sends feedback).
package com.galnovex.ma.platform.modul.feedback;

import android.content.Context;

public class MaFeedbackAgent {

	private static String appKey;

	public static void setAppKey(String key) {
		appKey = key;
	}

	public static void onShakeResume(Context context) {
	}

	public static void onShakePause(Context context) {
	}
}
