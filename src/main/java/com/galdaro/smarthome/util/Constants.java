/*
 * Holds app-wide fixed values: key strings, FTP connection settings, update file names, an HTML
 * contact page and message codes. A few fields are not final, so they act as global state that any
 * class can read and reassign.
 */
package com.galdaro.smarthome.util;

public class Constants {
	public static final String KEY = "KEY_PLACEHOLDER0";// Key密钥
	public static final String KEY_MOBLIE = "MOBILE_KEY_PLCHD";//手机号码密钥
	
	public static final String KEY_DATABASE = "DB_KEY_PLACEHLDR";// KeyDatabase密钥
	
	/**
	 * The host, port and login are used together to open an FTP connection.
	 */
	public static final String FTP_HOST = "203.0.113.10";
	public static final int FTP_PORT = 21;
	public static final String FTP_USER = "FTP_USER_PLACEHOLDER";
	public static final String FTP_PASSWORD = "FTP_PASSWORD_PLACEHOLDER";
	
	public static final String UPDATE_PATH = "/Android_Phone";
	/**
	 * Empty until some code assigns it, and since it is static, every reader sees the last value
	 * set.
	 */
	public static String UPDATE_APKNAME = "";
	public static String UPDATE_SAVENAME = "SmartHome_Phone.apk";
	public static final String UPDATE_VERJSON = "ReleaseNote.json";
	
	public static String UPDATE_URI = "http://fir.im/andapk";
	
	/**
	 * Markup rather than plain text, so it needs an HTML-aware view to show the bold text and the
	 * link.
	 */
	public static final String ABOUT_US_INFO = "<html><body><b><p>资讯热线：+86(000)55500001</p>"+
	                                           "<p>工程服务：+86(000)55500002</p>" + 
	                                           "<p>技术服务中心：+86(000)55500003</p>" + 
	                                           "<p>传真：+86(000)55500004</p>" + 
	                                           "<p>E-mail：info@company.example</p>" + 
	                                           "<p>公司官网：<a href=\"http://www.company.example\">http://www.company.example</a></p>" + 
	                                           "<p>集团总部：示例市示例路 1 号</p></b></body></html>";
	
	/**
	 * Shared mutable flags with no synchronization, so threads that write them must coordinate
	 * themselves.
	 */
	public static boolean therehasnewversion = false;
	
	public static int needrestart_nstart_num = 0;
	
	/**
	 * Codes 300 to 303 must stay distinct so that comparisons against them never match the wrong
	 * case.
	 */
	public static final int DEVELOPMESSAGE_P2P = 300;
	public static final int DEVELOPMESSAGE_NET = 301;
	public static final int DEVELOPMESSAGE_REG = 302;
	
	public static final int DEVELOPMESSAGE_MQTT = 303;
	
	
}
