package com.velvara.hsviewclientsdkdemo.mediaplay;

import android.app.Activity;
import android.view.WindowManager;

public class MediaPlayHelper {

	/** Hides the status bar (landscape player). */
	public static void setFullScreen(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/** Shows the status bar again (portrait player). */
	public static void quitFullScreen(Activity activity) {
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
