/*
 * Stand-in for the JPush Android client's cn.jpush.android.api.JPushInterface (the JPush client is
 * not served on Maven Central). Only the members the app calls. No push service is contacted:
 * setAliasAndTags checks the alias and tags by JPush's published rules and answers on the main
 * looper, as JPush does.
 *
 * Setting: System property "jpush.fail" (default 0) = how many of the next setAliasAndTags calls
 * answer 6002 (timeout, the service not reached); each such answer counts it down by one. A call
 * made before init also answers 6002.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.nio.charset.Charset;
import java.util.Set;

public class JPushInterface {

	private static final String TAG = "JPush";

	/** JPush's result codes for tag and alias calls. */
	private static final int OK = 0;
	private static final int INVALID_SETTING = 6001;	// alias and tags both null
	private static final int TIMEOUT = 6002;			// the service was not reached
	private static final int ALIAS_INVALID = 6003;
	private static final int ALIAS_TOO_LONG = 6004;		// more than 40 bytes
	private static final int TAG_INVALID = 6005;
	private static final int TAG_TOO_LONG = 6006;		// more than 40 bytes
	private static final int TOO_MANY_TAGS = 6007;		// more than 1000
	private static final int TAGS_TOO_LONG = 6008;		// more than 7000 bytes in all

	/** Letters, digits, '_', Chinese characters and @!#$&*+=.| */
	private static final String VALID = "^[\\u4E00-\\u9FA5A-Za-z0-9_@!#$&*+=.|]+$";
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private static boolean debugMode = false;
	private static boolean inited = false;

	public static void setDebugMode(boolean enable) {
		debugMode = enable;
	}

	public static synchronized void init(Context context) {
		inited = context != null;
		if (debugMode) {
			Log.d(TAG, "init: " + inited);
		}
	}

	/**
	 * alias null leaves the alias as it is, "" clears it; tags null leave the tags as they are, an
	 * empty set clears them. The callback gets the code on the main looper.
	 */
	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		final int code = check(alias, tags);
		if (debugMode) {
			Log.d(TAG, "setAliasAndTags alias=" + alias + " tags=" + tags + " -> " + code);
		}
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(code, alias, tags);
				}
			});
		}
	}

	private static synchronized int check(String alias, Set<String> tags) {
		if (alias == null && tags == null) {
			return INVALID_SETTING;
		}
		if (alias != null && alias.length() > 0) {
			if (!alias.matches(VALID)) {
				return ALIAS_INVALID;
			}
			if (alias.getBytes(UTF8).length > 40) {
				return ALIAS_TOO_LONG;
			}
		}
		if (tags != null) {
			if (tags.size() > 1000) {
				return TOO_MANY_TAGS;
			}
			int total = 0;
			for (String tag : tags) {
				if (tag == null || !tag.matches(VALID)) {
					return TAG_INVALID;
				}
				int len = tag.getBytes(UTF8).length;
				if (len > 40) {
					return TAG_TOO_LONG;
				}
				total += len;
			}
			if (total > 7000) {
				return TAGS_TOO_LONG;
			}
		}
		int fail = Integer.getInteger("jpush.fail", 0);
		if (fail > 0) {
			System.setProperty("jpush.fail", String.valueOf(fail - 1));
			return TIMEOUT;
		}
		return inited ? OK : TIMEOUT;
	}
}
