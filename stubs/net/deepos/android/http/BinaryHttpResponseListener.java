// Stand-in for net.deepos.android.http.BinaryHttpResponseListener (outside framework, not served
// by any registry): receives the raw response body.
package net.deepos.android.http;

public class BinaryHttpResponseListener extends HttpResponseListener {

	public BinaryHttpResponseListener() {
	}

	public void onSuccess(int statusCode, byte[] content) {
	}
}
