/*
 * Maps error codes to user-facing hints, and falls back to the raw code when a code has no entry.
 */
package com.galdaro.smarthome.util;

import java.util.HashMap;
import java.util.Map;

public class P2PErrorCode {
	/**
	 * Static and filled only by init_P2PErrorCode, so lookups made before any init or construction
	 * all use the fallback.
	 */
	private static Map<Integer, String> Errorcodemap = new HashMap<Integer, String>();
	public P2PErrorCode() {
		init_P2PErrorCode();
	}
	
	public static void init_P2PErrorCode()
	{
		Errorcodemap.put(-30012, "请尝试重启应用");
		Errorcodemap.put(-30011, "请输入正确的用户ID");
		Errorcodemap.put(-41, "请检查网络连接");
		Errorcodemap.put(-42, "请检查网关网络连接");
		Errorcodemap.put(-8, "端口冲突,请尝试重启手机");
		Errorcodemap.put(-30002, "端口冲突,请尝试重启手机");
		Errorcodemap.put(-30017, "请检查网络连接");
		Errorcodemap.put(-30016, "请检查网络连接");
		Errorcodemap.put(-19, "请检查网关网络连接");
		Errorcodemap.put(-10007, "请尝试重启应用");
	}
	
	public static String QrrueError(int ErrorCode){
		String error_str = Errorcodemap.get(ErrorCode);
		if(error_str == null)
		{
			// For example, -99 has no entry and yields "ErrorCode=-99".
			error_str = "ErrorCode=" + ErrorCode;
		}
		return error_str;
	}
}
