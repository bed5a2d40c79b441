package com.galdaro.smarthome.Jpush;

public class ExampleUtil {

	/**
	 * A JPush tag or alias is valid when it is not empty and holds only letters (Chinese ones
	 * included), digits, '_' and '-'.
	 */
	public static boolean isValidTagAndAlias(String s) {
		if (s == null || s.length() == 0) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_' && c != '-') {
				return false;
			}
		}
		return true;
	}
}
