// Stand-in for net.deepos.android.common.GZip (outside framework, not served by any registry):
// gzip / gunzip of byte arrays without checked exceptions.
package net.deepos.android.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GZip {

	public static byte[] gZip(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			GZIPOutputStream gz = new GZIPOutputStream(out);
			gz.write(data);
			gz.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}

	/**
	 * Unpacks gzip data; data that is not gzip gives an empty array.
	 */
	public static byte[] unGZip(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(data));
			byte[] buf = new byte[4096];
			int n;
			while ((n = gz.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			gz.close();
		} catch (IOException e) {
			e.printStackTrace();
			return new byte[0];
		}
		return out.toByteArray();
	}
}
