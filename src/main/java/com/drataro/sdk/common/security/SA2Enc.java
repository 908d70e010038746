/*
 * Encrypts text for the API with AES in CBC mode. keySpec derives the key, and SA2Dec reuses it so
 * both directions agree.
 */
package com.drataro.sdk.common.security;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts API payloads: AES-128/CBC under the SHA-256 of the key text, random IV first, Base64.
 */
public class SA2Enc {

	/**
	 * Keeps the first 16 of SHA-256's 32 bytes, so the same key text always gives the same AES-128
	 * key.
	 */
	static SecretKeySpec keySpec(String key) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		byte[] aesKey = new byte[16];
		System.arraycopy(digest, 0, aesKey, 0, 16);
		return new SecretKeySpec(aesKey, "AES");
	}

	public static String encode(String text, String key) throws Exception {
		byte[] iv = new byte[16];
		// A fresh random IV on each call makes equal texts encrypt differently; the IV travels as
		// the first 16 bytes.
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, keySpec(key), new IvParameterSpec(iv));
		byte[] body = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
		byte[] out = new byte[iv.length + body.length];
		System.arraycopy(iv, 0, out, 0, iv.length);
		System.arraycopy(body, 0, out, iv.length, body.length);
		// Example: 5 UTF-8 bytes pad to one 16-byte block. With the IV that is 32 bytes, which
		// Base64 writes as 44 characters with no line breaks.
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}
}
