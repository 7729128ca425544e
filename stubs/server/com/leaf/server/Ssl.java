package com.leaf.server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The server's side of the app's shared encryption, F.sslGather and F.sslDismiss: AES-128-CBC with the key of the
 * app's appspecific_ssl_key string (read from src/main/res/values), the UTF-8 text padded with
 * 1 to 16 '\0' bytes, sent as hex of a random 16-byte IV followed by the cipher text.
 */
public class Ssl {

	private static final String RES_VALUES = "src/main/res/values";
	private static SecretKeySpec key;

	public static String gather(String plain) throws Exception {
		byte[] text = plain.getBytes(StandardCharsets.UTF_8);
		byte[] padded = Arrays.copyOf(text, text.length + 16 - text.length % 16);
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
		return hex(iv) + hex(cipher.doFinal(padded));
	}

	/** the plain text, or "" when it can't be read */
	public static String dismiss(String encrypted) {
		try {
			byte[] all = new byte[encrypted.length() / 2];
			for (int i = 0; i < all.length; i++) {
				all[i] = (byte) Integer.parseInt(encrypted.substring(i * 2, i * 2 + 2), 16);
			}
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(all, 0, 16));
			String plain = new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
			int end = plain.indexOf('\0');
			return end >= 0 ? plain.substring(0, end) : plain;
		} catch (Exception e) {
			return "";
		}
	}

	private static synchronized SecretKeySpec key() throws Exception {
		if (key == null) {
			Pattern p = Pattern.compile("<string name=\"appspecific_ssl_key\">([^<]*)</string>");
			for (File f : new File(RES_VALUES).listFiles()) {
				Matcher m = p.matcher(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
				if (m.find()) key = new SecretKeySpec(m.group(1).getBytes(StandardCharsets.UTF_8), "AES");
			}
		}
		return key;
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) sb.append(String.format("%02x", b));
		return sb.toString();
	}
}
