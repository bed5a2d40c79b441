/*
 * init installs this as the process-wide default handler for uncaught exceptions. On each crash it
 * writes a text report (time, app version, device, thread name, stack trace) and then passes the
 * same exception to the handler it replaced, if there was one.
 */
package com.ralnevex.SmartHomeiPhone.debugs;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.galdaro.smarthome.util.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes each uncaught exception to a *.log file in the folder SendErrorHelper mails from
 * (error4smarthome), then hands the exception on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * Created eagerly, so getInstance always returns the same handler.
	 */
	private static CrashHandler INSTANCE = new CrashHandler();
	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	/**
	 * Set once the previous handler has been captured; later init calls keep mDefaultHandler,
	 * refresh mContext and reinstall this handler.
	 */
	private boolean chained;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Only the handler found at the first init is kept, so a second init never chains to a handler
		// that chains back here.
		if (!chained && current != this) {
			mDefaultHandler = current;
			chained = true;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// A failure while saving is logged and swallowed, so the previous handler still gets the
		// exception.
		try {
			saveCrashInfo(thread, ex);
		} catch (Exception e) {
			Log.e("CrashHandler", "保存异常日志失败", e);
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo(Thread thread, Throwable ex) throws Exception {
		String dir;
		// Uses external storage when it is mounted, otherwise the app's private files folder;
		// mkdirs just returns false when the folder already exists.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			dir = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator + "smarthomephone" + File.separator + "error4smarthome";
		} else {
			dir = mContext.getFilesDir().getAbsolutePath() + File.separator + "error4smarthome";
		}
		new File(dir).mkdirs();
		String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.CHINA).format(new Date());
		StringWriter text = new StringWriter();
		PrintWriter writer = new PrintWriter(text);
		writer.println("time=" + time);
		writer.println("version=" + Config.getVerName(mContext) + " (" + Config.getVerCode(mContext) + ")");
		writer.println("device=" + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
		writer.println("thread=" + thread.getName());
		ex.printStackTrace(writer);
		writer.close();
		// The suffix is the current milliseconds modulo 1000, unpadded, so two crashes in one
		// second usually get different names: a clock ending in 1057 ms gives "-57".
		File file = new File(dir, "crash-" + time + "-" + System.currentTimeMillis() % 1000 + ".log");
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(text.toString().getBytes("UTF-8"));
		} finally {
			out.close();
		}
		Log.e("CrashHandler", "异常日志已保存：" + file.getAbsolutePath());
	}
}
