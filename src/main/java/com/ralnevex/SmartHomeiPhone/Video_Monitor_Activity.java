/*
 * Shows live video from a DVR whose settings are stored in the local database, and lets the user
 * switch channels and control the camera's direction, zoom and sharpness. onCreate binds the
 * views, decodes the button bitmaps and starts the network SDK, then logs in on a worker thread.
 * The login result comes back to the UI thread through handler, which on success starts the first
 * stream on channel 0. Each channel change sets curChannel and runs the shared videoMonitor
 * runnable on a new thread, and start_Listener stops the previous stream before opening the next.
 * Holding a control button makes a Timer send a start-then-stop PTZ command pair every 200 ms
 * until the finger lifts.
 */
package com.ralnevex.SmartHomeiPhone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Login;
import com.mm.android.avnetsdk.param.AV_IN_PTZ;
import com.mm.android.avnetsdk.param.AV_IN_RealPlay;
import com.mm.android.avnetsdk.param.AV_MediaInfo;
import com.mm.android.avnetsdk.param.AV_OUT_Login;
import com.mm.android.avnetsdk.param.AV_OUT_PTZ;
import com.mm.android.avnetsdk.param.AV_OUT_RealPlay;
import com.mm.android.avnetsdk.param.AV_PlayPosInfo;
import com.mm.android.avnetsdk.param.AV_Time;
import com.mm.android.avnetsdk.param.ConnectStatusListener;
import com.mm.android.avnetsdk.param.IAV_DataListener;
import com.mm.android.avnetsdk.param.IAV_NetWorkListener;
import com.mm.android.avnetsdk.param.IAV_PlayerEventListener;
import com.mm.android.avnetsdk.param.RecordFileInfo;
import com.mm.android.avplaysdk.IViewListener;
import com.mm.android.avplaysdk.PlayEvent;
import com.mm.android.avplaysdk.render.BasicGLSurfaceView;
import com.galdaro.data.Sqlite.DatabaseOperate;
import com.galdaro.smarthome.util.loadImage;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Video_Monitor_Activity extends Activity implements
		OnClickListener, OnTouchListener, IViewListener {
	/* 实现摄像头转动的指令 */
	static final int ORDER_ZOOM_IN = 1;
	static final int ORDER_ZOOM_OUT = 2;
	static final int ORDER_SHARPNESS_ON = 3;
	static final int ORDER_SHARPNESS_OFF = 4;
	static final int ORDER_VIDEO_UP = 5;
	static final int ORDER_VIDEO_DOWN = 6;
	static final int ORDER_VIDEO_LEFT = 7;
	static final int ORDER_VIDEO_RIGHT = 8;

	/* 视频通道设置 */
	static final int VIDEO_CHANNEL_1 = 0;
	static final int VIDEO_CHANNEL_2 = 1;
	static final int VIDEO_CHANNEL_3 = 2;
	static final int VIDEO_CHANNEL_4 = 3;
	static final int VIDEO_CHANNEL_OTHER = 4;

	ImageButton btn_back = null;
	ImageButton btn_edit = null;
	ImageButton btn_sharpness_increase = null;
	ImageButton btn_sharpness_decrease = null;
	ImageButton btn_zoom_in = null;
	ImageButton btn_zoom_out = null;

	ImageButton btn_video_right = null;
	ImageButton btn_video_left = null;
	ImageButton btn_video_up = null;
	ImageButton btn_video_down = null;

	ImageButton btn_channel_1 = null;
	ImageButton btn_channel_2 = null;
	ImageButton btn_channel_3 = null;
	ImageButton btn_channel_4 = null;
	ImageButton btn_open_channel_select = null;
	ImageButton btn_set_visable = null;

	ImageView background_direction = null;
	ImageView background_video = null;

	/**
	 * These bitmaps are decoded once in loadBitmap and reused for every press and release swap.
	 * The plain and _1 variants are the two states of each button, and onDestroy recycles all ten.
	 */
	Bitmap bitmap_background_video = null;

	Bitmap bitmap_sharpness_increase = null;
	Bitmap bitmap_sharpness_increase_1 = null;
	Bitmap bitmap_sharpness_decrease = null;
	Bitmap bitmap_sharpness_decrease_1 = null;
	Bitmap bitmap_zoom_in = null;
	Bitmap bitmap_zoom_in_1 = null;
	Bitmap bitmap_zoom_out = null;
	Bitmap bitmap_zoom_out_1 = null;
	Bitmap bitmap_background_direction = null;

	DatabaseOperate dbOPerate = null;

	/**
	 * A single Runnable shared by every channel switch. Each switch wraps it in a new Thread, so
	 * several start_Listener calls can overlap; that method is synchronized for this reason.
	 */
	private videoMonitor videoThread = null;
	/**
	 * Index of the channel being shown. start_Listener and every PTZ request read it, and the
	 * channel buttons and the dialog write it on the UI thread.
	 */
	private int curChannel = 0;

	private Activity mActivity;
	/**
	 * Set once by init from the result of AV_Startup. When it is false the login thread does
	 * nothing and posts no message, so the user sees no toast at all.
	 */
	private boolean netSDKIsInit = false; // 网络SDK是否初始化成功
	/**
	 * Stays null until the login thread stores the AV_Login result. While it is null,
	 * start_Listener refuses to play and sends arg1 3 instead.
	 */
	private AV_HANDLE log_handle = null; // 登录句柄
	/**
	 * Handle of the stream now playing, kept so that the next start_Listener call can stop it
	 * before opening another.
	 */
	private AV_HANDLE realPlay = null; // 实时监视句柄
	private AV_IN_Login refInParam = null; // 登录输入
	private AV_OUT_Login refOutParam = null; // 登录输出
	private AV_IN_RealPlay playINParam = null; // 实时监视输入
	private AV_OUT_RealPlay playOutParam = null; // 实时监视输出
	private AV_IN_PTZ cloudInParam = null; // 云台控制输入
	private AV_OUT_PTZ cloudOutParam = null; // 云台控制输出
	private BasicGLSurfaceView bsView = null; // 显示视频的自定义view

	private Thread mThread = null;
	/**
	 * Holds the SDK's last error code and is written only when login returns a null handle. The
	 * arg1 2 and 3 branches log whatever value was stored earlier.
	 */
	private int error = 0;

	private SharedPreferences sharedPreferences;

	/**
	 * Created on the UI thread, so the worker threads post here to show toasts and update views.
	 * arg1 1 means the login call returned, 2 means it threw, and 3 means playback was requested
	 * before a login handle existed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {

				// AV_Login can return without throwing and still give a null handle, so success is
				// judged by the handle rather than by the message code.
				if (log_handle != null) {
					Toast.makeText(Video_Monitor_Activity.this, "登陆成功！",
							Toast.LENGTH_LONG).show();
					// The first stream starts only after login, on a worker thread as with every
					// channel switch. curChannel is still 0 here, so channel 1 is both played and
					// highlighted.
					Thread monitorThread = new Thread(videoThread);
					monitorThread.start();
					switchChannelView(VIDEO_CHANNEL_1);

				} else {
					error = AVNetSDK.AV_GetLastError();
					Log.d("liubin", error + "");

					Toast.makeText(Video_Monitor_Activity.this, "登录失败！",
							Toast.LENGTH_LONG).show();
				}
			} else if (msg.arg1 == 2) {
				Log.d("liubin", error + "");
				Toast.makeText(Video_Monitor_Activity.this, "登陆异常！",
						Toast.LENGTH_LONG).show();
			} else if (msg.arg1 == 3) {
				Log.d("liubin", error + "");
				Toast.makeText(Video_Monitor_Activity.this, "请先登陆！",
						Toast.LENGTH_LONG).show();
			}

			super.handleMessage(msg);
		}

	};

	/**
	 * Channel count, read as text from the config table in onCreate. It is parsed with
	 * Integer.valueOf only when the channel dialog opens, so a non-numeric value throws at that
	 * point rather than at startup.
	 */
	private String mChannelCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_video_monitor);
		App app = (App) Video_Monitor_Activity.this.getApplication();
		dbOPerate = app.getDbOPerate();

		/* 获得视频通道数 */
		mChannelCount = dbOPerate.readStringData("config",
				new String[] { "dvrchannel" }, "dvrchannel", "_id=?",
				new String[] { "1" });
		// The order of these calls matters. findview must run first because setView and init use
		// the views it finds. init must come before doLogin because doLogin writes through
		// sharedPreferences and its thread tests netSDKIsInit.
		findview();
		loadBitmap(Video_Monitor_Activity.this);
		setView();
		init();
		setListener();
		doLogin();// 登录
	}

	private void init() {
		mActivity = this;
		// AV_Startup receives the package name, and its boolean result decides whether the login
		// thread does anything.
		netSDKIsInit = AVNetSDK.AV_Startup(mActivity.getPackageName());
		sharedPreferences = getSharedPreferences("user",
				Context.MODE_PRIVATE);
		// bsView has to come from findview before this call. The same view is later passed as
		// playView for every stream.
		bsView.init(this);
		videoThread = new videoMonitor();
	}

	private void findview() {
		btn_back = (ImageButton) this.findViewById(R.id.btn_back);
		btn_edit = (ImageButton) this.findViewById(R.id.btn_edit);
		btn_sharpness_increase = (ImageButton) this
				.findViewById(R.id.btn_sharpness_increase);
		btn_sharpness_decrease = (ImageButton) this
				.findViewById(R.id.btn_sharpness_decrease);
		btn_zoom_in = (ImageButton) this.findViewById(R.id.btn_zoom_in);
		btn_zoom_out = (ImageButton) this.findViewById(R.id.btn_zoom_out);

		btn_video_right = (ImageButton) this.findViewById(R.id.btn_video_right);
		btn_video_left = (ImageButton) this.findViewById(R.id.btn_video_left);
		btn_video_up = (ImageButton) this.findViewById(R.id.btn_video_up);
		btn_video_down = (ImageButton) this.findViewById(R.id.btn_video_down);

		btn_channel_1 = (ImageButton) this.findViewById(R.id.btn_channel_1);
		btn_channel_2 = (ImageButton) this.findViewById(R.id.btn_channel_2);
		btn_channel_3 = (ImageButton) this.findViewById(R.id.btn_channel_3);
		btn_channel_4 = (ImageButton) this.findViewById(R.id.btn_channel_4);

		btn_open_channel_select = (ImageButton) this
				.findViewById(R.id.btn_channel_select);
		bsView = (BasicGLSurfaceView) findViewById(R.id.video_screen);

		background_direction = (ImageView) findViewById(R.id.background_direction);
		background_video = (ImageView) findViewById(R.id.background_video);
	}

	/* 加载图片到内存 */
	private void loadBitmap(Context context) {
		// loadImage.readBitMap decodes each drawable resource into a Bitmap, which is held in the
		// fields above until onDestroy.
		bitmap_background_direction = loadImage.readBitMap(context,
				R.drawable.background_direction);
		bitmap_background_video = loadImage.readBitMap(context,
				R.drawable.background_video);
		bitmap_sharpness_decrease = loadImage.readBitMap(context,
				R.drawable.btn_sharpness_decrease);
		bitmap_sharpness_decrease_1 = loadImage.readBitMap(context,
				R.drawable.btn_sharpness_decrease_1);
		bitmap_sharpness_increase = loadImage.readBitMap(context,
				R.drawable.btn_sharpness_increase);
		bitmap_sharpness_increase_1 = loadImage.readBitMap(context,
				R.drawable.btn_sharpness_increase_1);
		bitmap_zoom_in = loadImage
				.readBitMap(context, R.drawable.btn_zoom_in);
		bitmap_zoom_in_1 = loadImage.readBitMap(context,
				R.drawable.btn_zoom_in_1);
		bitmap_zoom_out = loadImage.readBitMap(context,
				R.drawable.btn_zoom_out);
		bitmap_zoom_out_1 = loadImage.readBitMap(context,
				R.drawable.btn_zoom_out_1);
	}

	/* 初始化控件并为控件加载图片 */
	private void setView() {
		// The initial backgrounds are the released states. The sharpness buttons start on their _1
		// images while the zoom buttons start on their plain ones, matching what SwitchPressImage
		// sets on release.
		background_direction
				.setBackgroundDrawable(new BitmapDrawable(
						bitmap_background_direction));
		background_video
				.setBackgroundDrawable(new BitmapDrawable(
						bitmap_background_video));
		btn_sharpness_decrease
				.setBackgroundDrawable(new BitmapDrawable(
						bitmap_sharpness_decrease_1));
		btn_sharpness_increase
				.setBackgroundDrawable(new BitmapDrawable(
						bitmap_sharpness_increase_1));
		btn_zoom_in
				.setBackgroundDrawable(new BitmapDrawable(bitmap_zoom_in));
		btn_zoom_out
				.setBackgroundDrawable(new BitmapDrawable(bitmap_zoom_out));
	}

	/**
	 * 登录
	 */
	private void doLogin() {
		// All four connection settings come from row _id=1 of the config table.
		final String dvr_host = dbOPerate.readStringData("config",
				new String[] { "dvrhost" }, "dvrhost", "_id=?",
				new String[] { "1" });
		final String dvr_port = dbOPerate.readStringData("config",
				new String[] { "dvrport" }, "dvrport", "_id=?",
				new String[] { "1" });
		final String username = dbOPerate.readStringData("config",
				new String[] { "dvrusername" }, "dvrusername", "_id=?",
				new String[] { "1" });
		final String password = dbOPerate.readStringData("config",
				new String[] { "dvrpassword" }, "dvrpassword", "_id=?",
				new String[] { "1" });

		// Copies the settings into the private "user" preferences. commit writes them
		// synchronously, before the login starts.
		Editor editor = sharedPreferences.edit();
		editor.putString("ip", dvr_host);
		editor.putString("port", dvr_port);
		editor.putString("username", username);
		editor.putString("password", password);
		editor.commit();

		refInParam = new AV_IN_Login();
		refInParam.strDevIP = dvr_host;
		try {
			// A port string that is null or not an integer throws here. The exception is only
			// printed, so nDevPort keeps the value AV_IN_Login gives it and the login still runs.
			refInParam.nDevPort = Integer.valueOf(dvr_port);
		} catch (Exception e) {
			e.printStackTrace();
		}
		refInParam.strUsername = username;
		refInParam.strPassword = password;
		// Automatic reconnect is off, and the status listener below only returns 0, so a dropped
		// connection is not reported to the UI.
		refInParam.bReconnect = false;

		refInParam.connStatusListener = new ConnectStatusListener() {
			@Override
			public int onConnectStatus(AV_HANDLE handle, boolean connected,
					String devIP, int devPort, Object userParam) {
				return 0;
			}
		};

		refOutParam = new AV_OUT_Login();
		// The login runs off the UI thread, and its outcome is reported only through handler
		// messages. log_handle is written on this thread and read on the UI thread.
		mThread = new Thread(new Runnable() {

			@Override
			public void run() {
				if (netSDKIsInit) {

					Message msg = new Message();
					try {
						log_handle = AVNetSDK.AV_Login(refInParam, refOutParam);
						Log.d("liubin", refOutParam.strDeviceType + ":"
								+ refOutParam.nAnalogChnNum + ":"
								+ refOutParam.nChannelCount + ":"
								+ refOutParam.nDigitalChnNum + ":"
								+ refOutParam.nProtocolVersion);

						// arg1 1 is sent even when AV_Login returned null; handler tells success
						// from failure by checking log_handle.
						msg.arg1 = 1;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						msg.arg1 = 2;
						handler.sendMessage(msg);
					}
				}
			}
		});
		mThread.start();
	}

	/**
	 * 开始视频监听
	 */
	private synchronized void start_Listener() {
		// Builds a fresh request on every call from the current curChannel, so the channel must be
		// set before the thread running this method starts.
		playINParam = new AV_IN_RealPlay();
		playINParam.nChannelID = curChannel; // 通道
		playINParam.nSubType = 1;
		playINParam.playView = bsView;

		// None of the listeners below act on their events; each returns 0 where its interface
		// needs a value.
		playINParam.dataListener = new IAV_DataListener() {
			@Override
			public int onData(AV_HANDLE handle, byte[] data, int offset,
					int length, AV_MediaInfo mediaInfo, Object userParam) {
				return 0;
			}
		};

		playINParam.netWorkListener = new IAV_NetWorkListener() {

			@Override
			public int onConnectStatus(AV_HANDLE handle, boolean connected,
					AV_HANDLE playHandle, Object userParam) {
				return 0;
			}
		};

		playINParam.playerEventListener = new IAV_PlayerEventListener() {

			@Override
			public void onPlayEvent(AV_HANDLE handle, PlayEvent event) {
			}

			@Override
			public void onFrameRateChange(AV_HANDLE handle, int frameRate) {
			}

			@Override
			public void onFrameLost(AV_HANDLE handle) {
			}

			@Override
			public void onRecordInfo(Object userParam, AV_Time startTime,
					AV_Time endTime, List<RecordFileInfo> recordFiles) {
			}

			@Override
			public void onNotSupportedEncode(AV_HANDLE handle) {
			}

			@Override
			public int onPlayPos(AV_HANDLE handle, AV_PlayPosInfo posInfo,
					Object userParam) {
				return 0;
			}

			@Override
			public void onResolutionChange(AV_HANDLE handle, int width,
					int height) {
			}

			@Override
			public void playBackFinish(AV_HANDLE handle) {
			}
		};

		playOutParam = new AV_OUT_RealPlay();
		// Without a login handle nothing is played, and handler shows the login prompt. Example:
		// switching from channel 0 to channel 2 stops the channel 0 stream here, then AV_RealPlay
		// opens channel 2 and its handle replaces realPlay.
		if (log_handle != null) {
			if (realPlay != null) // the stream of the channel shown so far
				AVNetSDK.AV_StopRealPlay(realPlay);
			realPlay = AVNetSDK.AV_RealPlay(log_handle, playINParam,
					playOutParam);
		} else {
			Message msg = Message.obtain();
			msg.arg1 = 3;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 将控件与OnClickListener绑定
	 */
	private void setListener() {
		// Each control button gets both listeners. onTouch handles the press image and the
		// repeating PTZ orders, and onClick sends one more start/stop pair when the tap completes.
		// The back and channel buttons get only the click listener.
		btn_back.setOnClickListener(this);
		btn_sharpness_increase.setOnClickListener(this);
		btn_sharpness_decrease.setOnClickListener(this);
		btn_zoom_in.setOnClickListener(this);
		btn_zoom_out.setOnClickListener(this);
		btn_video_right.setOnClickListener(this);
		btn_video_left.setOnClickListener(this);
		btn_video_up.setOnClickListener(this);
		btn_video_down.setOnClickListener(this);
		btn_channel_1.setOnClickListener(this);
		btn_channel_2.setOnClickListener(this);
		btn_channel_3.setOnClickListener(this);
		btn_channel_4.setOnClickListener(this);

		btn_sharpness_increase.setOnTouchListener(this);
		btn_sharpness_decrease.setOnTouchListener(this);
		btn_zoom_in.setOnTouchListener(this);
		btn_zoom_out.setOnTouchListener(this);
		btn_video_right.setOnTouchListener(this);
		btn_video_left.setOnTouchListener(this);
		btn_video_up.setOnTouchListener(this);
		btn_video_down.setOnTouchListener(this);
		// The dialog must be shown first because loadChannel finds its buttons in Dialog_View,
		// which showCustomDialog inflates.
		btn_open_channel_select.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showCustomDialog(R.layout.layout_select_video_channel, true);
				loadChannel(Integer.valueOf(mChannelCount));
			}
		});
	}

	/**
	 * 将按钮的行为写入到相应的事件内部
	 */
	@Override
	public void onClick(View v) {
		// Every click builds a new PTZ request for the current channel. This includes the back and
		// channel buttons, which return before using it.
		cloudInParam = new AV_IN_PTZ();
		cloudInParam.nChannelID = curChannel;
		cloudInParam.bStop = false;
		cloudInParam.nParam2 = 5; // 速度

		cloudOutParam = new AV_OUT_PTZ();
		switch (v.getId()) {
		case R.id.btn_back:
			Video_Monitor_Activity.this.finish();
			return;
		// The channel buttons set curChannel before starting the thread, so start_Listener reads
		// the new index. The highlight changes at once on the UI thread while the stream opens in
		// the background.
		case R.id.btn_channel_1:
			curChannel = VIDEO_CHANNEL_1;
			switchChannelView(VIDEO_CHANNEL_1);
			Thread mThread = new Thread(videoThread);
			mThread.start();
			return;
		case R.id.btn_channel_2:
			curChannel = VIDEO_CHANNEL_2;
			switchChannelView(VIDEO_CHANNEL_2);
			Thread mThread2 = new Thread(videoThread);
			mThread2.start();
			return;
		case R.id.btn_channel_3:
			curChannel = VIDEO_CHANNEL_3;
			switchChannelView(VIDEO_CHANNEL_3);
			Thread mThread3 = new Thread(videoThread);
			mThread3.start();
			return;
		case R.id.btn_channel_4:
			curChannel = VIDEO_CHANNEL_4;
			switchChannelView(VIDEO_CHANNEL_4);
			Thread mThread4 = new Thread(videoThread);
			mThread4.start();
			return;
		case R.id.btn_sharpness_increase:
			// These nType values are the same ones switchOrder assigns for the matching ORDER_*
			// codes. For example, sharpness increase gets 7 in both places.
			cloudInParam.nType = 7;
			break;
		case R.id.btn_zoom_in:
			cloudInParam.nType = 4;// 此值为行为表中ZOOMIN值（）
			break;
		case R.id.btn_sharpness_decrease:
			cloudInParam.nType = 8;
			break;
		case R.id.btn_zoom_out:
			cloudInParam.nType = 5;
			break;
		case R.id.btn_video_right:
			cloudInParam.nType = 3;
			break;
		case R.id.btn_video_left:
			cloudInParam.nType = 2;
			break;
		case R.id.btn_video_up:
			cloudInParam.nType = 0;
			break;
		case R.id.btn_video_down:
			cloudInParam.nType = 1;
			break;

		default:
			break;
		}
		// Sends the start command, then sets bStop and posts the request again 400 ms later as the
		// stop command.
		AVNetSDK.AV_ControlPTZ(log_handle, cloudInParam, cloudOutParam);
		cloudInParam.bStop = true;
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				AVNetSDK.AV_ControlPTZ(log_handle, cloudInParam, cloudOutParam);
			}
		}, 400);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// ACTION_DOWN swaps in the pressed image and starts the repeating order. UP and CANCEL
		// undo both, so a cancelled gesture also stops the timer.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			SwitchPressImage(view, true);
			sendMonitorOrder(view);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			SwitchPressImage(view, false);
			stopMonitorOrder();
			break;
		}
		// Returning false leaves the event unconsumed, so the button's own handling still runs and
		// onClick fires after a normal tap.
		return false;
	}

	/**
	 * 切换按钮按下与抬起时的图片
	 * 
	 * @param v
	 * @param isPressDown
	 */
	private void SwitchPressImage(View v, boolean isPressDown) {
		// The pressed and released images are reversed between the two pairs. The sharpness
		// buttons show the plain bitmap while pressed and the _1 bitmap at rest; the zoom buttons
		// show _1 while pressed and plain at rest. The direction buttons fall to default and keep
		// their background.
		switch (v.getId()) {
		case R.id.btn_sharpness_increase:
			if (isPressDown) {
				btn_sharpness_increase
						.setBackgroundDrawable(new BitmapDrawable(
								bitmap_sharpness_increase));
			} else {
				btn_sharpness_increase
						.setBackgroundDrawable(new BitmapDrawable(
								bitmap_sharpness_increase_1));
			}
			break;
		case R.id.btn_zoom_in:
			if (isPressDown) {
				btn_zoom_in.setBackgroundDrawable(new BitmapDrawable(
						bitmap_zoom_in_1));
			} else {
				btn_zoom_in.setBackgroundDrawable(new BitmapDrawable(
						bitmap_zoom_in));
			}
			break;
		case R.id.btn_sharpness_decrease:
			if (isPressDown) {
				btn_sharpness_decrease
						.setBackgroundDrawable(new BitmapDrawable(
								bitmap_sharpness_decrease));
			} else {
				btn_sharpness_decrease
						.setBackgroundDrawable(new BitmapDrawable(
								bitmap_sharpness_decrease_1));
			}
			break;
		case R.id.btn_zoom_out:
			if (isPressDown) {
				btn_zoom_out.setBackgroundDrawable(new BitmapDrawable(
						bitmap_zoom_out_1));
			} else {
				btn_zoom_out.setBackgroundDrawable(new BitmapDrawable(
						bitmap_zoom_out));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 摄像头设置
	 * 
	 * @param whitchOeder
	 */
	private void switchOrder(int whitchOeder) {
		// Replaces both request fields with fresh objects on each call, and the timer task then
		// sends them. An unknown order leaves nType as AV_IN_PTZ initializes it.
		cloudInParam = new AV_IN_PTZ();
		cloudInParam.nChannelID = curChannel;
		cloudInParam.bStop = false;
		cloudInParam.nParam2 = 5; // 速度

		cloudOutParam = new AV_OUT_PTZ();

		// Example: ORDER_VIDEO_LEFT (7) maps to nType 2, the same value onClick sets for
		// btn_video_left.
		switch (whitchOeder) {
		case ORDER_ZOOM_IN:
			cloudInParam.nType = 4;
			break;
		case ORDER_ZOOM_OUT:
			cloudInParam.nType = 5;
			break;
		case ORDER_SHARPNESS_ON:
			cloudInParam.nType = 7;
			break;
		case ORDER_SHARPNESS_OFF:
			cloudInParam.nType = 8;
			break;
		case ORDER_VIDEO_UP:
			cloudInParam.nType = 0;
			break;
		case ORDER_VIDEO_DOWN:
			cloudInParam.nType = 1;
			break;
		case ORDER_VIDEO_LEFT:
			cloudInParam.nType = 2;
			break;
		case ORDER_VIDEO_RIGHT:
			cloudInParam.nType = 3;
			break;
		default:
			break;
		}
	}

	/**
	 * Written on the UI thread by sendMonitorOrder and read by the timer thread on each tick. Each
	 * case below sets it before the timer is scheduled.
	 */
	int orderType = 0;
	Timer orderTimer = null;
	TimerTask orderTask = null;

	/**
	 * Cancelling the timer stops further ticks, but stop requests already posted to handler still
	 * run 400 ms after their tick.
	 */
	private void stopMonitorOrder() {
		if (orderTimer != null) {
			orderTimer.cancel();
			orderTimer = null;
		}
		if (orderTask != null) {
			orderTask.cancel();
			orderTask = null;
		}
	}

	private void sendMonitorOrder(View v) {
		// Any timer left from an earlier press is cancelled first, so at most one repeating order
		// runs at a time.
		if (orderTimer != null) {
			orderTimer.cancel();
			orderTimer = null;
		}
		if (orderTask != null) {
			orderTask.cancel();
			orderTask = null;
		}

		/* 按住按钮时每200毫秒发送一次云台指令 */
		orderTask = new TimerTask() {

			@Override
			public void run() {
				// Runs on the Timer's own thread. It rebuilds the request from orderType, sends it
				// as a start, and posts the matching stop to the UI thread.
				switchOrder(orderType);
				// The delayed stop keeps this tick's object: the next tick replaces the field.
				final AV_IN_PTZ stopIn = cloudInParam;
				AVNetSDK.AV_ControlPTZ(log_handle, stopIn, cloudOutParam);
				stopIn.bStop = true;
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						AVNetSDK.AV_ControlPTZ(log_handle, stopIn,
								cloudOutParam);
					}
				}, 400);
			}
		};

		// schedule(task, 1, 200) runs the first tick after 1 ms and then every 200 ms, so holding
		// a button for one second sends about five start commands. A view with no case gets a task
		// that is never scheduled.
		switch (v.getId()) {
		case R.id.btn_sharpness_increase:
			orderType = ORDER_SHARPNESS_ON;
			orderTimer = new Timer();
			orderTimer.schedule(orderTask, 1, 200);
			break;
		case R.id.btn_zoom_in:
			orderType = ORDER_ZOOM_IN;
			orderTimer = new Timer();
			orderTimer.schedule(orderTask, 1, 200);
			break;
		case R.id.btn_sharpness_decrease:
			orderType = ORDER_SHARPNESS_OFF;
			orderTimer = new Timer();
			orderTimer.schedule(orderTask, 1, 200);
			break;
		case R.id.btn_zoom_out:
			orderType = ORDER_ZOOM_OUT;
			orderTimer = new Timer();
			orderTimer.schedule(orderTask, 1, 200);
			break;
		case R.id.btn_video_right:
			orderType = ORDER_VIDEO_RIGHT;
			orderTimer = new Timer();
			orderTimer.schedule(orderTask, 1, 200);
			break;
		case R.id.btn_video_left:
			orderType = ORDER_VIDEO_LEFT;
			orderTimer = new Timer();
			orderTimer.schedule(orderTask, 1, 200);
			break;
		case R.id.btn_video_up:
			orderType = ORDER_VIDEO_UP;
			orderTimer = new Timer();
			orderTimer.schedule(orderTask, 1, 200);
			break;
		case R.id.btn_video_down:
			orderType = ORDER_VIDEO_DOWN;
			orderTimer = new Timer();
			orderTimer.schedule(orderTask, 1, 200);
			break;
		default:
			break;
		}
	}

	/* 加载视频通道 */
	private void loadChannel(int channelNum) {

		// channelNum comes from the config table. Dialog buttons are located as R.id.btn_channel_1
		// + i, so their IDs must be consecutive in R in channel order.
		for (int i = 0; i < channelNum; i++) {
			// A final copy of the loop index for the click listener, so each button keeps its own
			// channel.
			final int tempChannel = i;
			// Searches Dialog_View rather than the activity, so these IDs refer to the dialog's
			// buttons even though btn_channel_1 also names a button in the main layout. With
			// channelNum 6, the loop reveals offsets 0 to 5; with 0 it reveals none.
			btn_set_visable = (ImageButton) Dialog_View.findViewById(R.id.btn_channel_1 + i);
			btn_set_visable.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(
							Video_Monitor_Activity.this.getApplicationContext(),
							"当前选择: 通道" + (tempChannel + 1), 1000)
							.show();
					// Choosing index 5 sets curChannel to 5 and the toast reads 通道6. Math.min(5,
					// 4) then gives VIDEO_CHANNEL_OTHER, so all four main buttons show as
					// unselected.
					curChannel = tempChannel;
					Thread mThread = new Thread(videoThread);
					mThread.start();
					dialog.cancel();
					// Channels from index 4 up highlight none of the four channel buttons.
					switchChannelView(Math.min(curChannel, VIDEO_CHANNEL_OTHER));
				}
			});
			// Buttons are revealed only for existing channels; the rest keep the visibility the
			// layout gives them.
			btn_set_visable.setVisibility(View.VISIBLE);
		}
	}

	/* 视频通道切换视图 */
	private void switchChannelView(int channel) {
		// The selected channel gets its _1 drawable and the others get their plain ones.
		// VIDEO_CHANNEL_OTHER resets all four, and any other value changes nothing.
		switch (channel) {
		case VIDEO_CHANNEL_1:
			btn_channel_1
					.setBackgroundResource(R.drawable.background_switch_video_1_1);
			btn_channel_2
					.setBackgroundResource(R.drawable.background_switch_video_2);
			btn_channel_3
					.setBackgroundResource(R.drawable.background_switch_video_3);
			btn_channel_4
					.setBackgroundResource(R.drawable.background_switch_video_4);
			break;
		case VIDEO_CHANNEL_2:
			btn_channel_1
					.setBackgroundResource(R.drawable.background_switch_video_1);
			btn_channel_2
					.setBackgroundResource(R.drawable.background_switch_video_2_1);
			btn_channel_3
					.setBackgroundResource(R.drawable.background_switch_video_3);
			btn_channel_4
					.setBackgroundResource(R.drawable.background_switch_video_4);
			break;
		case VIDEO_CHANNEL_3:
			btn_channel_1
					.setBackgroundResource(R.drawable.background_switch_video_1);
			btn_channel_2
					.setBackgroundResource(R.drawable.background_switch_video_2);
			btn_channel_3
					.setBackgroundResource(R.drawable.background_switch_video_3_1);
			btn_channel_4
					.setBackgroundResource(R.drawable.background_switch_video_4);
			break;
		case VIDEO_CHANNEL_4:
			btn_channel_1
					.setBackgroundResource(R.drawable.background_switch_video_1);
			btn_channel_2
					.setBackgroundResource(R.drawable.background_switch_video_2);
			btn_channel_3
					.setBackgroundResource(R.drawable.background_switch_video_3);
			btn_channel_4
					.setBackgroundResource(R.drawable.background_switch_video_4_1);
			break;
		case VIDEO_CHANNEL_OTHER:
			btn_channel_1
					.setBackgroundResource(R.drawable.background_switch_video_1);
			btn_channel_2
					.setBackgroundResource(R.drawable.background_switch_video_2);
			btn_channel_3
					.setBackgroundResource(R.drawable.background_switch_video_3);
			btn_channel_4
					.setBackgroundResource(R.drawable.background_switch_video_4);
			break;
		default:
			break;
		}
	}

	/**
	 * 视频监视
	 */
	private class videoMonitor implements Runnable {
		@Override
		public void run() {
			// Runs start_Listener on whichever new Thread wraps this runnable. The short sleep
			// only delays the thread's exit, and the InterruptedException can come only from that
			// sleep.
			try {
				start_Listener();
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Kept as a field so the channel listeners in loadChannel can cancel the dialog after a
	 * choice.
	 */
	Dialog dialog;

	View Dialog_View = null;

	/**
	 * 弹出通道选择对话框
	 * 
	 * @param resourse
	 * @param cancelOutside
	 */
	private void showCustomDialog(int resourse, boolean cancelOutside) {
		// Inflates a new view every time the dialog opens and replaces Dialog_View, so loadChannel
		// always binds the buttons of the dialog now on screen.
		Dialog_View = getLayoutInflater().inflate(resourse, null);

		dialog = new Dialog(Video_Monitor_Activity.this,
				R.style.setting_dialog);
		// Anchors the dialog at the bottom of the screen. cancelOutside decides whether a tap
		// outside the dialog closes it.
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.setContentView(Dialog_View);
		dialog.setCanceledOnTouchOutside(cancelOutside);

		dialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Drops both handles and shuts the SDK down with AV_Cleanup, then releases the GL view and
		// recycles each bitmap. The bitmaps must not be drawn after this point.
		if (realPlay != null)
			realPlay = null;
		if (log_handle != null)
			log_handle = null;
		AVNetSDK.AV_Cleanup();
		bsView.uninit();
		bitmap_background_direction.recycle();
		bitmap_background_video.recycle();
		bitmap_sharpness_decrease.recycle();
		bitmap_sharpness_decrease_1.recycle();
		bitmap_sharpness_increase.recycle();
		bitmap_sharpness_increase_1.recycle();
		bitmap_zoom_in.recycle();
		bitmap_zoom_in_1.recycle();
		bitmap_zoom_out.recycle();
		bitmap_zoom_out_1.recycle();
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onViewMessage(int msgType, SurfaceView view, int param) {
	}
}
