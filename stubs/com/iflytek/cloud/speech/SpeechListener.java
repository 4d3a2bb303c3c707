// Stand-in for the iFlytek speech SDK's com.iflytek.cloud.speech.SpeechListener (callbacks of login and upload).
package com.iflytek.cloud.speech;

import android.os.Bundle;

public interface SpeechListener {

	void onData(byte[] data);

	/** error is null on success. */
	void onCompleted(SpeechError error);

	void onEvent(int eventType, Bundle params);
}
