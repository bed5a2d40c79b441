package com.galdaro.smarthome.util;

import java.util.regex.Pattern;

public class StringUtils {

	/** Removes every whitespace character: spaces, tabs, CR and LF. Null stays null. */
	public static String replaceBlank(String str) {
		if (str == null) {
			return null;
		}
		return str.replaceAll("\\s", "");
	}

	/** True when the whole of s matches the regular expression regex (for example an IPv4 pattern). */
	public static boolean matchAsIp(String regex, String s) {
		if (regex == null || s == null) {
			return false;
		}
		return Pattern.compile(regex).matcher(s).matches();
	}
}
