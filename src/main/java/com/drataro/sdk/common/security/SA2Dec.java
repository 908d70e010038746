/*
 * Reverses SA2Enc.encode. It Base64-decodes the text, takes the first 16 bytes as the IV and
 * decrypts the rest with the same derived key.
 */
package com.drataro.sdk.common.security;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/**
 * Decrypts what SA2Enc made; text that is not such a cipher throws.
 */
public class SA2Dec {

	public static String decrypt(String text, String key) throws Exception {
		byte[] in = Base64.decode(text, Base64.NO_WRAP);
		// At least 32 bytes are needed: one IV block and one cipher block. CBC output is always
		// whole 16-byte blocks.
		if (in.length < 32 || in.length % 16 != 0) {
			throw new IllegalArgumentException("not a cipher text");
		}
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, SA2Enc.keySpec(key), new IvParameterSpec(in, 0, 16));
		return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
	}
}
