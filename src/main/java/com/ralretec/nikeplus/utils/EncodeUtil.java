package com.ralretec.nikeplus.utils;

import java.nio.charset.StandardCharsets;

public class EncodeUtil {
	private static final String SAFE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_.~:/?#[]@!$&'()*+,;=";

	/**
	 * Percent-encodes (as UTF-8) each character that may not stand in a URL; a %XX escape and the
	 * URL's own delimiters are left as they are.
	 */
	public static String encodeIfNeed(String url) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			if (SAFE.indexOf(c) >= 0 || (c == '%' && i + 2 < url.length() && isHex(url.charAt(i + 1)) && isHex(url.charAt(i + 2)))) {
				out.append(c);
			} else {
				int end = Character.isHighSurrogate(c) && i + 1 < url.length() ? i + 2 : i + 1;
				for (byte b : url.substring(i, end).getBytes(StandardCharsets.UTF_8)) {
					out.append('%').append(String.format("%02X", b & 0xff));
				}
				i = end - 1;
			}
		}
		return out.toString();
	}

	private static boolean isHex(char c) {
		return Character.digit(c, 16) >= 0;
	}
}
