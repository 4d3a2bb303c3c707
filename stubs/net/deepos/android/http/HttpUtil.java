// Stand-in for net.deepos.android.http.HttpUtil (outside framework, not served by any registry):
// asynchronous HTTP. The request runs on a worker thread with HttpURLConnection (HTTPS through the
// default SSL context); the listener is called on the main thread: onStart, then onSuccess (2xx)
// or onFailure, then onFinish. Nothing is added to or taken from the bodies (no gzip handling).
package net.deepos.android.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtil {

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	private static HttpUtil instance;

	private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "HttpUtil");
			t.setDaemon(true);
			return t;
		}
	});

	private HttpUtil() {
	}

	public static synchronized HttpUtil getInstance(Context context) {
		if (instance == null) {
			instance = new HttpUtil();
		}
		return instance;
	}

	public void post(String url, RequestParams params, HttpResponseListener listener) {
		request("POST", url, params, listener);
	}

	public void get(String url, RequestParams params, HttpResponseListener listener) {
		request("GET", url, params, listener);
	}

	private void request(final String method, final String url, final RequestParams params,
			final HttpResponseListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
			}
		});
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Runnable result;
				try {
					result = exchange(method, url, params == null ? new RequestParams() : params, listener);
				} catch (final Exception e) {
					result = new Runnable() {
						@Override
						public void run() {
							String msg = e.getMessage() == null ? e.toString() : e.getMessage();
							listener.onFailure(0, msg, e);
						}
					};
				}
				final Runnable outcome = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						outcome.run();
						listener.onFinish();
					}
				});
			}
		});
	}

	/**
	 * Runs the request on this (worker) thread; returns the callback to run on the main thread.
	 */
	private Runnable exchange(String method, String url, RequestParams params, final HttpResponseListener listener)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod(method);
			if (params.contentType != null) {
				conn.setRequestProperty("Content-Type", params.contentType);
			}
			for (Map.Entry<String, String> h : params.headers.entrySet()) {
				conn.setRequestProperty(h.getKey(), h.getValue());
			}
			if ("POST".equals(method)) {
				byte[] body = params.entity == null ? new byte[0] : params.entity;
				conn.setDoOutput(true);
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			final int status = conn.getResponseCode();
			for (Map.Entry<String, String> h : params.responseHeaders.entrySet()) {
				String value = conn.getHeaderField(h.getKey());
				if (value != null) {
					h.setValue(value);
				}
			}
			final boolean ok = status >= 200 && status < 300;
			final byte[] body = readAll(ok ? conn.getInputStream() : conn.getErrorStream());
			final String text = new String(body, charset(conn.getContentType()));
			return new Runnable() {
				@Override
				public void run() {
					if (!ok) {
						listener.onFailure(status, text, new IOException("HTTP " + status));
					} else if (listener instanceof BinaryHttpResponseListener) {
						((BinaryHttpResponseListener) listener).onSuccess(status, body);
					} else if (listener instanceof StringHttpResponseListener) {
						((StringHttpResponseListener) listener).onSuccess(status, text);
					}
				}
			};
		} finally {
			conn.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in == null) {
			return out.toByteArray();
		}
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	/** The charset named by the Content-Type, else UTF-8. */
	private static Charset charset(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					try {
						return Charset.forName(part.substring(8).replace("\"", "").trim());
					} catch (Exception e) {
						break;
					}
				}
			}
		}
		return StandardCharsets.UTF_8;
	}
}
