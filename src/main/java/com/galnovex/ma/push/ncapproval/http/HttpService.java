/*
 * Sends a gzip-compressed UTF-8 request body by HTTP POST and returns the decompressed UTF-8
 * response. execute compresses the request with compress and sends it through a new
 * DefaultHttpClient with a 15 s connect timeout and a 60 s read timeout. It decodes the reply with
 * uncompress only on status 200. Any other status, or an exception while sending or reading,
 * yields null, and the connection manager is shut down in every case.
 */
package com.galnovex.ma.push.ncapproval.http;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class HttpService {

	public String execute(String url, String req) throws IOException,
			ClientProtocolException {
		String respBody = "";
		HttpPost httpPost = new HttpPost(url);
		// req must be non-null, because toString is called on it before anything else.
		Log.i("http", "---1.req= " + req.toString());
		// Runs outside the try, so an IOException from compression reaches the caller instead of
		// becoming null.
		ByteArrayOutputStream gzip_baos = compress(req);
		ByteArrayEntity bae = new ByteArrayEntity(gzip_baos.toByteArray());
		httpPost.setEntity(bae);
		DefaultHttpClient hc = new DefaultHttpClient();
		try {
			hc.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 15000); // 连接超时15s
			hc.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 60000); // 读取超时60s
			String uri = String.valueOf(httpPost.getURI());
			Log.i("http", "---2.uri= " + uri);
			HttpResponse hr = hc.execute(httpPost);
			// A null response or any status other than 200 falls through to the null return.
			if (hr != null && hr.getStatusLine().getStatusCode() == 200) {
				Log.i("http",
						"---3.status= " + hr.getStatusLine().getStatusCode());
				respBody = uncompress(hr.getEntity().getContent());
				Log.i("http", "---4.resp= " + respBody);
				return respBody;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 释放连接（包括未读完的应答）
			hc.getConnectionManager().shutdown();
		}

		// Reached on a non-200 status or after a caught exception, so callers must handle null.
		return null;
	}

	public static ByteArrayOutputStream compress(String content)
			throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		// Null or empty content gives an empty body with no gzip header at all.
		if (content == null || content.length() == 0) {
			return out;
		} else {
			GZIPOutputStream gzip = new GZIPOutputStream(out);
			gzip.write(content.getBytes("UTF-8"));
			gzip.flush();
			// close writes the gzip trailer; execute takes the bytes only after this returns, so
			// the stream is complete.
			gzip.close();
		}
		return out;
	}

	/**
	 * 解压方法
	 */
	public static String uncompress(InputStream content) throws IOException {
		// A null stream yields "" instead of throwing.
		if (null != content) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			GZIPInputStream gunzip = new GZIPInputStream(content);
			byte[] buffer = new byte[256];
			int n;
			try {
				// read returns -1 at the end of the stream; each pass copies up to 256
				// decompressed bytes.
				while ((n = gunzip.read(buffer)) >= 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				gunzip.close();
			}
			out.flush();
			out.close();
			// The text is decoded only after all bytes are collected, so multi-byte characters
			// split across reads stay intact.
			return out.toString("UTF-8");
		} else {
			return "";
		}
	}
}
