package com.telberen.utils;

import java.security.MessageDigest;

public class Utils {

	/**
	 * Lower-case hex of the MD5 of the UTF-8 bytes of text.
	 */
	public static String md5hex(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
