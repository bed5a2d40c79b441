/*
 * Sets up a device on the phone's current Wi‑Fi network from a typed or QR-scanned serial number,
 * and offers an online check, deletion and direct Wi‑Fi configuration for that serial. The network
 * name is read once in onCreate and reused wherever an SSID is needed. Pairing goes through a
 * confirm dialog, then swaps the whole content view for a SoundWaveGuideFragment whose arguments
 * are SSID, Wi‑Fi password and upper-cased serial. The scan path reaches the same fragment after
 * onActivityResult. Business calls answer on Handlers made here; each handles what 0 and ignores
 * other codes.
 */
package com.velvara.hsviewclientsdkdemo;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import business.Business;
import business.LogHelper;

import com.ralnevex.SmartHomeiPhone.R;
import com.galdaro.qrcode.lib.CaptureActivity;

import java.util.ArrayList;

public class AddDevice1Activity extends FragmentActivity implements
		View.OnClickListener {
	public static final String TAG="AddDevice1Activity";
	/**
	 * Message codes for m_handler, which logs them. They must stay distinct to tell the results
	 * apart.
	 */
	private final int successOffline = 16;// 离线
	private final int successOnline = 17; // 在线
	private final int asynWaitOnlineTimeOut = 18;// 等待上线超时
	private final int successAddDevice = 19;
	private final int addDeviceTimeOut = 20;
	private final int failedAddDevice = 21;
	private final int successOnlineEx = 22;
	/**
	 * Made as a field, so it is bound to the thread that builds the activity. It only logs the
	 * codes forwarded from reply handlers.
	 */
	private Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LogHelper.d(TAG, "result " + msg.what);
		}
	};

	private EditText mSnText;
	private EditText mPwdText;
	private TextView mSsidText;
	
	/**
	 * Holds the last scanned text so the dialog listener made in onActivityResult can still read
	 * it when confirm is pressed later.
	 */
	private String sndata;


	/**
	 * Read once in onCreate. All later SSID reads use this snapshot even if the phone has since
	 * changed network.
	 */
	private WifiInfo mWifiInfo;

	private Button dahua_btn_back;
	private Button button1;// 长按计时
	private Button button2;// 查询在线
	private Button button3;// 删除设备
	private Button button4;// 配置WIFI
	private Button button5;// 二维码扫描跳转

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_device_activity);

		mSnText = (EditText) findViewById(R.id.editText1);
		mPwdText = (EditText) findViewById(R.id.editText2);
		
		 dahua_btn_back = (Button) findViewById(R.id.dahua_btn_back);
		 dahua_btn_back.setOnClickListener(this);
		
		button1 = (Button) findViewById(R.id.button1);
		button1.setOnClickListener(this);
		button2 = (Button) findViewById(R.id.button2);
		button2.setOnClickListener(this);
		button3 = (Button) findViewById(R.id.button3);
		button3.setOnClickListener(this);
		button4 = (Button) findViewById(R.id.button4);
		button4.setOnClickListener(this);
		button5 = (Button) findViewById(R.id.button5);
		button5.setOnClickListener(this);

		
		mSsidText = (TextView) findViewById(R.id.textView2);

		WifiManager mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		mWifiInfo = mWifiManager.getConnectionInfo();
		// getSSID returns a UTF-8 readable name wrapped in double quotes, so each use strips them:
		// "\"HomeNet\"" shows as HomeNet.
		if (mWifiInfo != null) {
			mSsidText.setText("WIFI名称:"
					+ mWifiInfo.getSSID().replaceAll("\"", ""));
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.button1:// 计时
			// The password is demanded only while its field is visible. A hidden field lets
			// pairing start with an empty password.
			if (mPwdText.getVisibility() == View.VISIBLE
					&& TextUtils.isEmpty(mPwdText.getText().toString())) {
				toast("WIFI密码不能为空！");
			} else {
				remind();
			}
			break;
		case R.id.button2:// 查询在线
			checkOnline();
			break;
		case R.id.dahua_btn_back:
			finish();
			break;
		case R.id.button5://二维码扫描跳转
			if (mPwdText.getVisibility() == View.VISIBLE
			&& TextUtils.isEmpty(mPwdText.getText().toString())) {
				toast("WIFI密码不能为空！");
			} else {
				Intent intent = new Intent();
				intent.setClass(this, CaptureActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The request code lets onActivityResult pick out the scanner's reply.
				startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
			}
			break;
		case R.id.button3:
			delDevice();
			break;
		case R.id.button4:

			// Two steps are chained. The SSID and serial go to getWifiStatus, and only on what 0
			// is the String in msg.obj (toasted as the BSSID) passed on to connectWifi with SSID,
			// password and serial. connectWifi's what 0 result is then toasted.
			Business.getInstance().getWifiStatus(
					mWifiInfo.getSSID().replaceAll("\"", ""),
					mSnText.getText().toString(), 
					new Handler(){
						@Override
						public void handleMessage(Message msg) {
							switch (msg.what) {
							case 0:
							   toast("获取成功BSSID:"+msg.obj);
							   Business.getInstance().connectWifi(
										(String) msg.obj, 
										mWifiInfo.getSSID()
												.replaceAll("\"", ""),// mSsid
										mPwdText.getText().toString(),// pwd
										mSnText.getText().toString(),// sn
										new Handler(){
											@Override
											public void handleMessage(Message msg) {
												switch (msg.what) {
												case 0:
													toast("WIFI配置结果:"+msg.obj);
													break;
												default:
													break;
												}
												
											}
											
										});
							break;
							default:
								break;
							}
						}
						
					});
			break;
		default:
			break;
		}
	}
	private static final int SCANNIN_GREQUEST_CODE = 1;
	/**
	 * Both dialog buttons share one listener. Only the positive button moves on to the pairing
	 * fragment; cancel just closes the dialog.
	 */
	public void remind() {
		
		DialogInterface.OnClickListener dialogOnclicListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					skipToTargetFragment();
					break;
				default:
					break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("请长按设备的配对按钮5秒以上");
		builder.setPositiveButton("确认", dialogOnclicListener);
		builder.setNegativeButton("取消", dialogOnclicListener);
		builder.create().show();
	}

	/**
	 * 查询在线
	 */
	private void checkOnline() {
		// The check takes a list; here it holds only the typed serial.
		ArrayList<String> audioDevices = new ArrayList<String>();
		audioDevices.add(mSnText.getText().toString());
		Business.getInstance().checkOnline(audioDevices, "unbind",
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case 0:
							// For what 0, msg.obj must be a Boolean. The result is toasted and
							// also forwarded to m_handler as successOnline or successOffline.
							boolean result = (Boolean) msg.obj;
							if (result) {
								toast("online");
								m_handler.obtainMessage(successOnline).sendToTarget();

							} else {
								toast("offline");
								m_handler.obtainMessage(successOffline).sendToTarget();
								
								
							}
							break;
						default:
							break;
						}
					}
				});
	}
	
	

	/**
	 * 删除设备
	 */
	private void delDevice() {
		// Deletes the typed serial; only reply what 0 gives feedback.
		Business.getInstance().delDevice(true,
				mSnText.getText().toString(), new Handler() {
					 @Override 
					 public void handleMessage(Message msg) { 
						 switch (msg.what) {
						case 0:
							toast("删除成功");
							break;
						default:
							break;
						}
					 }

				});
	}

	protected void toast(String content) {
		Toast.makeText(getApplicationContext(), content,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Adds the typed serial with an empty first argument. A true result under what 0 is forwarded
	 * to m_handler as successAddDevice, and a false one is dropped.
	 */
	private void bindDevice() {
		Business.getInstance().addDevice(
				"", mSnText.getText().toString(), new Handler() {
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case 0:
							boolean result = (Boolean) msg.obj;
							if (result) {
								m_handler.obtainMessage(successAddDevice).sendToTarget();

							}
							break;
						default:
							break;
						}
					}
				});
	}
	
	/**
	 * 跳转到声波配对界面
	 */
	private void skipToTargetFragment() {
		// The typed serial is upper-cased, so "ab12" is passed as "AB12".
		String seriesNumber = mSnText.getText().toString();
		Bundle mBundle = new Bundle();
		mBundle
		.putString("SSID",mWifiInfo.getSSID().replaceAll("\"", ""));
		mBundle.putString("SSID_PWD",mPwdText.getText().toString());
		mBundle.putString("sn", seriesNumber.toUpperCase());
		SoundWaveGuideFragment mSoundWaveGuideFragment = new SoundWaveGuideFragment();
		mSoundWaveGuideFragment.setArguments(mBundle);
		// 创建Fragment时初始化Activity的XML
		setContentView(R.layout.activity_device_add);
		// 获取内容＝＝＝＝＝＝提交跳转（可回退）
		FragmentManager fragmentManager = getFragmentManager();
		// The container id that replace targets is looked up in the content view set just above,
		// so that setContentView must stay before this transaction. addToBackStack records the
		// transaction so Back can undo it.
		fragmentManager.beginTransaction().addToBackStack(null)
				.replace(R.id.add_device_frame_area, mSoundWaveGuideFragment)
				.commit();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			if (resultCode == RESULT_OK) {
				// Reached only for the scanner's request with RESULT_OK. A cancelled scan breaks
				// out with nothing shown.
				Bundle bundle = data.getExtras();
				// 接收二维码扫描返回的 字符串
				sndata = bundle.getString("result");
				
				DialogInterface.OnClickListener dialogOnclicListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							// Scanned text must start with "{SN:". Characters 4 to 18 are taken as
							// the SN, so "{SN:1a2b3c4d5e6f7g8}" gives "1A2B3C4D5E6F7G8". Text
							// without the prefix, or shorter than 19 characters, makes confirm do
							// nothing.
							if (sndata.startsWith("{SN:") && sndata.length() >= 19) {
								Bundle mBundle = new Bundle();
								mBundle
										.putString("SSID", mWifiInfo.getSSID().replaceAll("\"", ""));
								mBundle.putString("SSID_PWD", mPwdText.getText().toString());
								mBundle.putString("sn", sndata.substring(4, 19).toUpperCase());
								SoundWaveGuideFragment mSoundWaveGuideFragment = new SoundWaveGuideFragment();
								mSoundWaveGuideFragment.setArguments(mBundle);
								// 创建Fragment时初始化Activity的XML
								setContentView(R.layout.activity_device_add);
								// 获取内容＝＝＝＝＝＝提交跳转（可回退）
								FragmentManager fragmentManager = getFragmentManager();
								fragmentManager.beginTransaction().addToBackStack(null)
										.replace(R.id.add_device_frame_area, mSoundWaveGuideFragment)
										.commit();

						}
							break;
						default:
							break;
						}
					}
				};

				// Shows the same reminder as remind(), but its confirm builds the fragment from
				// the scanned serial instead of the typed one.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提示");
				builder.setMessage("请长按设备的配对按钮5秒以上");
				builder.setPositiveButton("确认", dialogOnclicListener);
				builder.setNegativeButton("取消", dialogOnclicListener);
				builder.create().show();
			
			} else {
				break;
			}
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		LogHelper.d(TAG, "onBackPressed");
		// The result is set before super runs, so the caller reads RESULT_OK when Back ends this
		// activity.
		setResult(RESULT_OK);
		super.onBackPressed();
	}
	
}
