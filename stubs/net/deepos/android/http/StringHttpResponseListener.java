// Stand-in for net.deepos.android.http.StringHttpResponseListener (outside framework, not served
// by any registry): receives the response body as text.
package net.deepos.android.http;

public class StringHttpResponseListener extends HttpResponseListener {

	public StringHttpResponseListener() {
	}

	public void onSuccess(int statusCode, String content) {
	}
}
