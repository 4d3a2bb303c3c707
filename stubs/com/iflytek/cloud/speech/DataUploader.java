// Stand-in for the iFlytek speech SDK's com.iflytek.cloud.speech.DataUploader (uploads data such as user word
// lists to the speech cloud). Speech is a cloud service: the upload is accepted and success (null error) is
// answered to the listener on the main thread.
package com.iflytek.cloud.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class DataUploader {

	private final Map<String, String> params = new HashMap<String, String>();

	public DataUploader(Context context) {
	}

	public void setParameter(String key, String value) {
		params.put(key, value);
	}

	public void uploadData(final SpeechListener listener, String name, byte[] data) {
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onCompleted(null);
				}
			});
		}
	}
}
