// Stand-in for the iFlytek speech SDK's com.iflytek.cloud.speech.SpeechUser (login to the speech cloud).
// Speech is a device and a cloud service: the login is accepted and success (null error) is answered to the
// listener on the main thread.
package com.iflytek.cloud.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechUser {

	private static final SpeechUser USER = new SpeechUser();

	public static SpeechUser getUser() {
		return USER;
	}

	public boolean login(Context context, String user, String pwd, String params, final SpeechListener listener) {
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onCompleted(null);
				}
			});
		}
		return true;
	}
}
