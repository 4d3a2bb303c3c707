// Stand-in for net.deepos.android.common.RSA (outside framework, not served by any registry):
// RSA with the private key. The key text is Base64 (standard alphabet) of a PKCS#8 RSA private
// key; cipher "RSA/ECB/PKCS1Padding"; the plain text goes in blocks of (key bytes - 11), and the
// cipher blocks of key bytes are joined raw. The other side uses the matching public key.
package net.deepos.android.common;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

public class RSA {

	private static final String ALGORITHM = "RSA/ECB/PKCS1Padding";

	public RSA() {
	}

	public static byte[] encryptByPrivateKey(byte[] data, String key) throws Exception {
		RSAPrivateKey privateKey = privateKey(key);
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, privateKey);
		return blocks(cipher, data, keyBytes(privateKey) - 11);
	}

	public static byte[] decryptByPrivateKey(byte[] data, String key) throws Exception {
		RSAPrivateKey privateKey = privateKey(key);
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, privateKey);
		return blocks(cipher, data, keyBytes(privateKey));
	}

	private static RSAPrivateKey privateKey(String key) throws Exception {
		byte[] der = java.util.Base64.getMimeDecoder().decode(key);
		return (RSAPrivateKey) KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
	}

	private static int keyBytes(RSAPrivateKey key) {
		return (key.getModulus().bitLength() + 7) / 8;
	}

	private static byte[] blocks(Cipher cipher, byte[] data, int size) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < data.length; i += size) {
			out.write(cipher.doFinal(data, i, Math.min(size, data.length - i)));
		}
		return out.toByteArray();
	}
}
