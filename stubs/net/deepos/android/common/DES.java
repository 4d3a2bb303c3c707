// Stand-in for net.deepos.android.common.DES (outside framework, not served by any registry):
// DES ("DES/ECB/PKCS5Padding", key = the first 8 bytes of the key text in UTF-8, zero-padded).
// With base64 true, encode gives Base64 text bytes and decode takes them.
package net.deepos.android.common;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DES {

	private static final String ALGORITHM = "DES/ECB/PKCS5Padding";

	private final SecretKeySpec key;

	private DES(String key) {
		this.key = new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8), "DES");
	}

	public static DES getInstance(String key) {
		return new DES(key);
	}

	/**
	 * Encrypts data; null when encryption fails.
	 */
	public byte[] encode(byte[] data, boolean base64) {
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] out = cipher.doFinal(data);
			return base64 ? java.util.Base64.getEncoder().encode(out) : out;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Decrypts data; null when it is not data this key encrypted.
	 */
	public byte[] decode(byte[] data, boolean base64) {
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, key);
			return cipher.doFinal(base64 ? java.util.Base64.getMimeDecoder().decode(data) : data);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
