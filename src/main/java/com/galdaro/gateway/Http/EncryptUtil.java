package com.galdaro.gateway.Http;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) with the key given as text: its UTF-8 bytes are the AES key, so it
 * must be 16, 24 or 32 bytes long, otherwise the call throws. The cipher text travels as
 * Base64 text.
 */
public class EncryptUtil {

	/** Encrypts the UTF-8 bytes of content and returns the Base64 text of the cipher. */
	public static String aesEncrypt(String content, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, keySpec(key));
		byte[] encrypted = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(encrypted);
	}

	/** Reverses aesEncrypt: Base64 text in, the plain text out. */
	public static String aesDecrypt(String encrypted, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, keySpec(key));
		byte[] plain = cipher.doFinal(Base64.getDecoder().decode(encrypted.trim()));
		return new String(plain, StandardCharsets.UTF_8);
	}

	private static SecretKeySpec keySpec(String key) {
		return new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
	}
}
