// Stand-in for the iFlytek speech SDK's com.iflytek.cloud.ui.RecognizerDialog (the dictation dialog).
// Speech is a device and a cloud service: this dialog shows a text field and an OK button; the typed text stands in
// for what was said and is handed to the listener as one final RecognizerResult
// {"sn":1,"ls":true,"ws":[{"bg":0,"cw":[{"w":"<text>","sc":0}]}]} (isLast true). OK with no text reports a SpeechError.
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.iflytek.cloud.speech.RecognizerResult;
import com.iflytek.cloud.speech.SpeechError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class RecognizerDialog extends Dialog {

	private static final int ERROR_NO_SPEECH = 10118;

	private final Map<String, String> params = new HashMap<String, String>();
	private final EditText input;
	private RecognizerDialogListener listener;

	public RecognizerDialog(Context context) {
		super(context);
		setTitle("语音输入");
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		input = new EditText(context);
		input.setHint("请说话（在此输入）");
		Button ok = new Button(context);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout.addView(input);
		layout.addView(ok);
		setContentView(layout);
	}

	public void setParameter(String key, String value) {
		params.put(key, value);
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	private void finish() {
		String text = input.getText().toString();
		input.setText("");
		dismiss();
		if (listener == null) {
			return;
		}
		if (text.trim().length() == 0) {
			listener.onError(new SpeechError(ERROR_NO_SPEECH, "您好像没有说话哦"));
			return;
		}
		try {
			JSONObject word = new JSONObject().put("w", text).put("sc", 0);
			JSONObject ws = new JSONObject().put("bg", 0).put("cw", new JSONArray().put(word));
			JSONObject result = new JSONObject().put("sn", 1).put("ls", true).put("bg", 0).put("ed", 0)
					.put("ws", new JSONArray().put(ws));
			listener.onResult(new RecognizerResult(result.toString()), true);
		} catch (JSONException e) {
			listener.onError(new SpeechError(ERROR_NO_SPEECH, e.getMessage()));
		}
	}
}
