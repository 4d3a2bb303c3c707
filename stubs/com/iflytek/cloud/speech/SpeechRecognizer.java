// Stand-in for the iFlytek speech SDK's com.iflytek.cloud.speech.SpeechRecognizer. The app only declares a field of
// this type and never uses it; recognition goes through ui.RecognizerDialog.
package com.iflytek.cloud.speech;

public class SpeechRecognizer {

	private SpeechRecognizer() {
	}
}
