// Stand-in for the iFlytek speech SDK's com.iflytek.cloud.speech.SpeechError (an error reported to a listener).
package com.iflytek.cloud.speech;

public class SpeechError {

	private final int errorCode;
	private final String description;

	public SpeechError(int errorCode, String description) {
		this.errorCode = errorCode;
		this.description = description;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorDescription() {
		return description;
	}
}
