package com.leaf.common.object;

import java.io.IOException;

/**
 * Standard Base64 (RFC 2045 alphabet) over android.util.Base64. Encoding gives one line with no
 * line breaks; decoding skips line breaks and whitespace.
 */
public class Base64 {

	public static byte[] decode(String s) throws IOException {
		try {
			return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new IOException("Bad Base64 input", e);
		}
	}

	public static String encodeBytes(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}
}
