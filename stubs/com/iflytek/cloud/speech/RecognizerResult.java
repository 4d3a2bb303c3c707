// Stand-in for the iFlytek speech SDK's com.iflytek.cloud.speech.RecognizerResult: one recognition result as JSON
// {"sn":..,"ls":..,"ws":[{"cw":[{"w":"<word>"}]}, ...]}.
package com.iflytek.cloud.speech;

public class RecognizerResult {

	private final String resultString;

	public RecognizerResult(String resultString) {
		this.resultString = resultString;
	}

	public String getResultString() {
		return resultString;
	}
}
