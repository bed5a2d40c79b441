/*
 * A lazily created singleton picks the dump folder once and creates it. start launches a daemon
 * thread that runs logcat and copies each line into a new file named after its start time, and
 * stop ends that thread by killing the process. The static helpers list the .log and .zip files of
 * a folder.
 */
package com.ralnevex.SmartHomeiPhone.debugs;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Dumps this app's logcat into a *.log file of the logmsg4smarthome folder, which Main_Activity
 * zips and mails on request. When logcat cannot be run the dump just ends.
 */
public class LogcatHelper {
	private static LogcatHelper INSTANCE = null;
	private String PATH_LOGCAT;
	private LogDumper mLogDumper = null;

	private LogcatHelper(Context context) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			PATH_LOGCAT = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator + "smarthome" + File.separator + "logmsg4smarthome";
		} else {
			PATH_LOGCAT = context.getFilesDir().getAbsolutePath() + File.separator + "logmsg4smarthome";
		}
		new File(PATH_LOGCAT).mkdirs();
	}

	/**
	 * Synchronized so two first calls cannot build two instances; only the first call's context
	 * chooses the folder, and later contexts are ignored.
	 */
	public static synchronized LogcatHelper getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new LogcatHelper(context);
		}
		return INSTANCE;
	}

	/**
	 * Does nothing while a dump is running; after stop, the next start opens a new file.
	 */
	public synchronized void start() {
		if (mLogDumper == null) {
			mLogDumper = new LogDumper(PATH_LOGCAT);
			mLogDumper.start();
		}
	}

	public synchronized void stop() {
		if (mLogDumper != null) {
			mLogDumper.stopLogs();
			mLogDumper = null;
		}
	}

	/** Paths of the *.zip files directly in dir. */
	public static List<String> GetZipFileName(String dir) {
		return listFiles(dir, ".zip");
	}

	/** Paths of the *.log files directly in dir. */
	public static List<String> GetLogFileName(String dir) {
		return listFiles(dir, ".log");
	}

	/**
	 * Returns an empty list when dir does not exist or is not a folder; the suffix test ignores
	 * case and surrounding spaces, so "A.LOG " matches ".log".
	 */
	private static List<String> listFiles(String dir, String suffix) {
		List<String> names = new ArrayList<String>();
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return names;
		}
		for (File f : files) {
			if (f.isFile() && f.getName().trim().toLowerCase().endsWith(suffix)) {
				names.add(dir + File.separator + f.getName());
			}
		}
		return names;
	}

	private class LogDumper extends Thread {
		private String dir;
		private Process logcatProc;
		/**
		 * Volatile because stopLogs runs on a different thread from the copying loop.
		 */
		private volatile boolean mRunning = true;

		LogDumper(String dir) {
			this.dir = dir;
			setName("LogDumper");
			// A daemon thread does not keep the process alive on its own.
			setDaemon(true);
		}

		void stopLogs() {
			mRunning = false;
			if (logcatProc != null) {
				// Killing logcat ends its output, so a readLine blocked in run returns or fails
				// and the loop stops even when no new lines arrive.
				logcatProc.destroy();
			}
			interrupt();
		}

		@Override
		public void run() {
			String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.CHINA).format(new Date());
			FileOutputStream out = null;
			BufferedReader reader = null;
			try {
				logcatProc = Runtime.getRuntime().exec(new String[] { "logcat", "-v", "time" });
				reader = new BufferedReader(new InputStreamReader(logcatProc.getInputStream()), 1024);
				out = new FileOutputStream(new File(dir, "logcat-" + time + ".log"));
				String line;
				// mRunning is checked before each read, so no line is read once stop has cleared
				// it.
				while (mRunning && (line = reader.readLine()) != null) {
					out.write((line + "\n").getBytes("UTF-8"));
				}
			} catch (IOException e) {
				Log.e("LogcatHelper", "logcat 无法运行：" + e.getMessage());
			} finally {
				if (logcatProc != null) {
					logcatProc.destroy();
				}
				try {
					if (reader != null) {
						reader.close();
					}
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
