/*
 * Service that checks for a newer app version each time it is started. A background thread first
 * downloads ReleaseNote.json over FTP. If that text is non-empty, its apkUrl replaces the static
 * version URL. It then GETs that URL and posts the response text to versionHandler. The handler
 * parses the version fields and compares them with the installed version code. When the remote
 * code is higher, it sets Constants.therehasnewversion and may show a system-alert dialog that
 * opens Constants.UPDATE_URI. When the handler runs, it stops the service.
 */
package com.ralnevex.SmartHomeiPhone.ftp;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnevex.SmartHomeiPhone.R;
import com.galdaro.smarthome.util.Config;
import com.galdaro.smarthome.util.Constants;

import it.sauronsoftware.ftp4j.FTPAbortedException;
import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferException;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

public class CheckIsupdataServerce extends Service {
	/**
	 * Being static, a value replaced from the FTP file, including null, stays for later starts
	 * within the same process.
	 */
	static String httpUrl="http://fir.im/api/v2/app/version/YOUR_APP_ID?token=YOUR_API_TOKEN";
	private int newVerCode = 0;
	private String newVerName = "";
	private String value="";
	private String Apkname="";

	/**
	 * Created when the service is constructed, so its messages are handled on that thread's looper
	 * and the dialog is shown there.
	 */
	Handler versionHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			super.handleMessage(msg);
			if (msg != null) {
				String verjson = msg.obj.toString();
				System.out.println("shoudao msg " + verjson);
				// Fills newVerCode, newVerName, value and the Constants update fields; on a parse
				// failure it sets newVerCode to -1, so the comparison below finds no update.
				getClientVerCode(verjson);
			}
			int vercode = Config.getVerCode(getApplication()
					.getApplicationContext());
			if (newVerCode > vercode) {
				System.out.println("需要更新 newVerName=" + newVerName);
				// Strips "v" and dots from the version name: "V1.2.5" becomes 125, and since 125 %
				// 5 == 0 the dialog is shown. "v1.2.3" gives 123, so only the flag is set. Any
				// other non-digit character makes parseInt throw.
				int vername = Integer.parseInt(newVerName.toLowerCase()
						.replace("v", "").replace(".", ""));
				if (vername % 5 == 0) {
					Showupdialog(newVerName,value);
				}
				Constants.therehasnewversion = true;
			} else {
				System.out.println("不需要更新");
			}
			stopSelf();
		};
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				
				// ftp服务器上有版本信息时，使用其中的apkUrl作为获取版本的地址
				
				String get_ftpdatacont=getftpContent();
				Log.e("ftp","收到的ftp值="+get_ftpdatacont);
				
				
				// An empty string means the FTP download or read failed, or the file was empty;
				// the existing httpUrl is then used.
				if(!get_ftpdatacont.equals(""))
				{
					httpUrl=getFTPClientVerCode(get_ftpdatacont);
					Log.e("ftp","收到的httpUrl="+httpUrl);
				}
				
				// A null URL comes from an FTP file whose JSON could not be parsed or had no
				// apkUrl.
				if (httpUrl == null) {
					return;
				}

				{
					HttpURLConnection conn = null;
					InputStream inputStream = null;
					try {
						URL url = new URL(httpUrl);
						// 第一步,创建HttpURLConnection对象
						conn = (HttpURLConnection) url.openConnection();
						/* 设置连接超时时间 */
						conn.setConnectTimeout(10 * 1000);
						conn.setReadTimeout(8 * 1000);
						conn.setDoInput(true);
						/* 设置请求方式为GET请求 */
						conn.setRequestMethod("GET");
						/* 设置请求参数的类型 */
						conn.setRequestProperty("Content-Type", "text/html");
						/* 设置请求参数的编码 */
						conn.setRequestProperty("Accept-Charset", "utf-8");
						conn.setRequestProperty("contentType", "utf-8");
						/* 根据服务器返回的流数据得到输入流 */
						inputStream = conn.getInputStream();
						byte[] buffer = null;
						// Any other status leaves buffer null, so the String constructor below
						// throws. The catch then logs a network error and the handler gets no
						// message.
						if (conn.getResponseCode() == 200) {
							buffer = new byte[1024];
							ByteArrayOutputStream out = new ByteArrayOutputStream();
							// Reads in 1 KB chunks until read returns -1, gathering the whole
							// body.
							while (true) {
								int len = inputStream.read(buffer);
								if (len == -1) {
									break;
								}
								out.write(buffer, 0, len);
							}

							buffer = out.toByteArray();
						}
						String strResult = new String(buffer, "UTF-8");
						Log.v("devloghttp", strResult);
						Message msg = new Message();
						msg.obj = strResult;
						versionHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("sjr", "Network-error");
					} finally {
						// Closes the stream before disconnecting.
						try {
							if (inputStream != null)
								inputStream.close();
							if (conn != null)
								conn.disconnect();
						} catch (IOException e) {
							e.printStackTrace();
							Log.e("sjr", "InvokeWebServiceHelper类中释放资源出错");
						}
					}
				}
			}
		}).start();

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 更新提示信息
	 */
	private void Showupdialog(String newVerName,String value) {
		View view = View.inflate(CheckIsupdataServerce.this,
				R.layout.updata_dialog, null);
		android.app.AlertDialog.Builder b = new android.app.AlertDialog.Builder(
				CheckIsupdataServerce.this);
		b.setView(view);
		final android.app.AlertDialog d = b.create();
		// A system-alert window type lets a service, which has no activity window, show the
		// dialog; it needs the overlay permission.
		d.getWindow().setType(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		d.show();
		LinearLayout yesButton = (LinearLayout) view
				.findViewById(R.id.updata_updata);
		LinearLayout canclButton = (LinearLayout) view
				.findViewById(R.id.updata_cancle);
		TextView tv_sersion = (TextView) view
				.findViewById(R.id.updata_version);
		TextView tv_uplogs = (TextView) view
				.findViewById(R.id.updata_uplogs);
		tv_sersion.setText(newVerName);
		tv_uplogs.setText(value);
		yesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				
				// getClientVerCode has already set this to the response's update_url.
				Uri uri = Uri.parse(Constants.UPDATE_URI);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				// NEW_TASK is required when starting an activity from a service context.
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(it);
				
				
				
				
				d.dismiss();
			}
		});
		canclButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				
				d.dismiss();
			}
		});
	}
	
	/**
	 * Downloads ReleaseNote.json from /Android_Phone on the FTP host named by the
	 * "smarthome.server" property to the external storage root. It then reads the whole local copy
	 * as UTF-8. Any of the caught exceptions leaves the result as the empty string.
	 */
	public static String getftpContent()
	{
		String res = "";
		FTPClient ftp=new FTPClient();
		
		try {
			ftp.connect(System.getProperty("smarthome.server", "203.0.113.10"), Integer.getInteger("smarthome.ftpPort", 21));
			ftp.login("YOUR_FTP_USER", "YOUR_FTP_PASSWORD");
			ftp.changeDirectory("/Android_Phone");
			File file= new File(Environment.getExternalStorageDirectory(),"ReleaseNote.json");
			ftp.download("ReleaseNote.json",file);
			// The session is closed before the local copy is read, so the read does not depend on
			// the connection.
			ftp.disconnect(true);//关闭
			FileInputStream fis = new FileInputStream(file);
			int length = fis.available();
			byte [] buffer =new byte[length];
			fis.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");  
			fis.close();
			
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (FTPIllegalReplyException e) {
			e.printStackTrace();
		} catch (FTPException e) {
			e.printStackTrace();
		} catch (FTPDataTransferException e) {
			e.printStackTrace();
		} catch (FTPAbortedException e) {
			e.printStackTrace();
		} 
		return res;
	}
	
	
	/**
	 * Returns the apkUrl field. verCode is only logged, but a missing verCode still throws, and
	 * any parse error or missing key returns null.
	 */
	private static String getFTPClientVerCode(String verjson) {
		String Apkuri=null;
		try {
			JSONObject obj = new JSONObject(verjson);
			Log.v("ftp", "shoudao msg ==" + obj.getString("verCode"));
			
			Apkuri=obj.getString("apkUrl");
			
		} catch (Exception e) {
		}
		return Apkuri;
	}

	/**
	 * Parses version, versionShort, changelog, name and update_url. Constants are updated only
	 * when all five are present. For example, name "SmartHome" with versionShort "v1.2.5" gives
	 * the file name "SmartHomev1.2.5.apk".
	 */
	private boolean getClientVerCode(String verjson) {
		String upuri;
		try {
			JSONObject obj = new JSONObject(verjson);
			// The version field is read as a string, then parsed as an int; a non-numeric value
			// goes to the catch.
			newVerCode = Integer.parseInt(obj.getString("version"));
			newVerName = obj.getString("versionShort");
			value=obj.getString("changelog");
			Apkname=obj.getString("name");
			upuri=obj.getString("update_url");
		} catch (Exception e) {
			newVerCode = -1;
			newVerName = "";
			upuri=Constants.UPDATE_URI;
			return false;
		}
		Constants.UPDATE_APKNAME=Apkname+newVerName+".apk";
		Constants.UPDATE_SAVENAME=Apkname+newVerName+".apk";
		Constants.UPDATE_URI=upuri;
		return true;
	}
}
