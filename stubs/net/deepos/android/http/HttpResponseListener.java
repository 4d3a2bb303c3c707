// Stand-in for net.deepos.android.http.HttpResponseListener (outside framework, not served by any
// registry): base of the HTTP callbacks, all run on the main thread in the order onStart,
// onSuccess|onFailure, onFinish. It declares nothing but the callbacks, since anonymous subclasses
// use the names of their outer classes unqualified.
package net.deepos.android.http;

public abstract class HttpResponseListener {

	public void onStart() {
	}

	/**
	 * HTTP status outside 2xx (content = the body text), or 0 when no answer came (content = the
	 * error message).
	 */
	public void onFailure(int statusCode, String content, Throwable error) {
	}

	public void onFinish() {
	}
}
