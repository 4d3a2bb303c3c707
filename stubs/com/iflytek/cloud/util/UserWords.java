// Stand-in for the iFlytek speech SDK's com.iflytek.cloud.util.UserWords: a user word list
// {"userword":[{"name":"..","words":[..]}]} built from its JSON text; toString() gives the JSON to upload.
package com.iflytek.cloud.util;

import org.json.JSONException;
import org.json.JSONObject;

public class UserWords {

	private JSONObject words;

	public UserWords(String json) {
		try {
			words = new JSONObject(json);
		} catch (JSONException e) {
			words = new JSONObject();
		}
	}

	@Override
	public String toString() {
		return words.toString();
	}
}
