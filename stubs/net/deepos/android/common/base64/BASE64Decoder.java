// Stand-in for net.deepos.android.common.base64.BASE64Decoder (outside framework, not served by
// any registry): a Base64 decoder that tolerates line breaks.
package net.deepos.android.common.base64;

import java.io.IOException;

public class BASE64Decoder {

	public BASE64Decoder() {
	}

	public byte[] decodeBuffer(String text) throws IOException {
		try {
			return java.util.Base64.getMimeDecoder().decode(text);
		} catch (IllegalArgumentException e) {
			throw new IOException(e);
		}
	}
}
