/*
 * Keeps one shared helper that picks a directory for error log files and sends any found there by
 * mail once the network is up. The directory is on external storage when it is mounted, otherwise
 * in the app's internal files area, and it is created if absent. The constructor calls init, so
 * the path is set before start can use it. start reads the app version and a uid saved in the
 * "netset" preferences, then starts a background thread. That thread waits for connectivity and
 * starts a SendErroremailThread only when LogcatHelper.GetLogFileName returns a non-empty list.
 */
package com.ralnevex.SmartHomeiPhone.debugs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.galdaro.smarthome.util.Config;

import java.io.File;
import java.util.List;

public class SendErrorHelper {
	private Context context;
	private SharedPreferences myshare;
	private static SendErrorHelper INSTANCE = null; 
	private String PATH_LOGCAT = null;
	private String version = null;
	private String uid=null;
	private String sid=null;
	
	private SendErrorHelper(Context context) {		
		this.context = context;		
		init(context);

		myshare = context.getSharedPreferences("netset", Context.MODE_PRIVATE);
	}
	/** 
	 * 单例模式获取 
	 */

	public static SendErrorHelper getInstance(Context context) {
	// Only the first call's context is kept; later calls return the same instance and ignore their
	// argument.
	if (INSTANCE == null)
	{ INSTANCE = new SendErrorHelper(context); }
	return INSTANCE; }
	
	public void init(Context context) { 	
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { 
			PATH_LOGCAT = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator + "smarthomephone" + File.separator + "error4smarthome";

		} else {
			PATH_LOGCAT = context.getFilesDir().getAbsolutePath() +File.separator  + "error4smarthome";
		}

		File file = new File(PATH_LOGCAT);
		if (!file.exists()) {
			file.mkdirs();
		}
	}
	
	public void start() {
		version = Config.getVerName(context);
		uid=myshare.getString("natuid", "");
		sid="2015.05.11版";
		sendDumper sending=new sendDumper();
		sending.start();
	}
	
	
	private class sendDumper extends Thread {
		public void run() {
			// Checks connectivity every 10 seconds; an interrupt during the sleep ends the thread
			// without sending anything.
			while(!Config.isNetworkConnected(context))
			{
				Log.e("devlog","处理error文件网络不通");
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
			}
			Log.e("devlog","处理error文件");
			
			SendErroremailThread sendthread =new SendErroremailThread(sid,uid,version,PATH_LOGCAT);
			
			
			List<String> filelist = LogcatHelper.GetLogFileName(PATH_LOGCAT);
			if(filelist.size()>0)
			{
				sendthread.start();
			}
			else
			{
				Log.e("devlog", "没有文件");
			}
        }

    }
	
}
