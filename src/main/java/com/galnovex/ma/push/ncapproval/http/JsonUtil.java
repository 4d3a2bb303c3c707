/*
 * Parses a server reply into a RespEntity by reading its string fields flag and desc.
 */
package com.galnovex.ma.push.ncapproval.http;

import org.json.JSONObject;

public final class JsonUtil {

	public static RespEntity ParserTokenJSON(String jsonCode) {
		// trim runs outside the try, so null input throws instead of returning.
		String jsonTrim = jsonCode.trim();
		RespEntity res = null;
		try {
			// The entity is created before parsing, so malformed JSON or a missing key returns an
			// entity with null fields, not null.
			res = new RespEntity();
			JSONObject jsonObject = new JSONObject(jsonTrim);
			res.flag = jsonObject.getString("flag");
			res.desc = jsonObject.getString("desc");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
}
