// Stand-in for net.deepos.android.http.RequestParams (outside framework, not served by any
// registry): the body and headers of one request, and the response headers it asks to keep.
package net.deepos.android.http;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {

	byte[] entity;
	String contentType;
	final Map<String, String> headers = new LinkedHashMap<String, String>();
	final Map<String, String> responseHeaders = new LinkedHashMap<String, String>();
	boolean isDes;
	boolean isEnc;
	boolean isHttps;

	public RequestParams() {
	}

	/** The body, sent as given. */
	public void setEntityByte(byte[] data) {
		entity = data;
		contentType = "application/octet-stream";
	}

	/** The body, sent as UTF-8 text. */
	public void setEntityString(String text) {
		entity = text == null ? null : text.getBytes(StandardCharsets.UTF_8);
		contentType = "text/plain; charset=UTF-8";
	}

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	/** Keeps the response header name; defaultValue stands when the reply lacks it. */
	public void addResponseHeader(String name, String defaultValue) {
		responseHeaders.put(name, defaultValue);
	}

	public String getResponseHeader(String name) {
		return responseHeaders.get(name);
	}

	/** Records the caller's transport flags; the body is still sent as set. */
	public void setDesGZip(boolean isDes, boolean isEnc, boolean isHttps) {
		this.isDes = isDes;
		this.isEnc = isEnc;
		this.isHttps = isHttps;
	}
}
