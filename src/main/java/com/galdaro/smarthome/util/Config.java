package com.galdaro.smarthome.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The app's version as the package manager reports it, and a network check.
 */
public class Config {

	/** versionCode of this package, or -1 when it cannot be read. */
	public static int getVerCode(Context context) {
		try {
			return getInfo(context).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return -1;
		}
	}

	/** versionName of this package, or "" when it is missing or cannot be read. */
	public static String getVerName(Context context) {
		try {
			String name = getInfo(context).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static boolean isNetworkConnected(Context context) {
		return NetworkTool.isNetworkConnected(context);
	}

	private static PackageInfo getInfo(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	}
}
