/*
 * Forwards d, i, w and e messages to android.util.Log at the matching priority, all under the tag
 * given at construction.
 */
package com.telberen.client;

import android.util.Log;

public class BaseLogger {

	private final String tag;

	public BaseLogger(String tag) {
		this.tag = tag;
	}

	public void d(String msg) {
		Log.d(tag, msg);
	}

	public void i(String msg) {
		Log.i(tag, msg);
	}

	public void w(String msg) {
		Log.w(tag, msg);
	}

	public void e(String msg) {
		Log.e(tag, msg);
	}
}
