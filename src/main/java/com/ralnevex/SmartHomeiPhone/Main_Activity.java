/*
 * Runs the app's home screen: a three-page pager (security, smart home, community), device-control
 * dialogs built from the device, room, scene and appliance lists held in App, and the link to the
 * home gateway chosen from the stored "connectmode" preference. setCtrlProtocol builds a
 * CommunicationTcp for lan, p2p, ddns or mqtt, stores it and a SmartCtrlNet in App, and queues
 * message 10, which connectHandler turns into a start of the link and of the NETlisener watchdog.
 * Background threads and timers report back by posting Messages to the Handlers defined here:
 * connectHandler for the connection icon, pushHandler for device, scene, alarm and version data,
 * dialogHandler for alarm sound cycles, toasthandler for toasts, title text and the log pane.
 * Flags in App (toast permission, destroyed state, connect state) are shared with those threads
 * and decide whether their messages still show anything. onCreate must finish setCtrlProtocol
 * before the queued message 10 runs, because that handler calls tcp.
 */
package com.ralnevex.SmartHomeiPhone;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import business.Business;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.ralnevex.SmartHomeiPhone.debugs.LogcatHelper;
import com.ralnevex.SmartHomeiPhone.debugs.SendLogmailThread;
import com.ralnevex.SmartHomeiPhone.ftp.CheckIsupdataServerce;
import com.velvara.hsviewclientsdkdemo.MainActivity;
import com.tutk.IOTC.P2PTunnelAPIs;
import com.tutk.IOTC.sP2PTunnelSessionInfo;
import com.galdaro.data.Sqlite.DatabaseOperate;
import com.galdaro.smarthome.Adapter.AirAdapter;
import com.galdaro.smarthome.Adapter.CurtainAdapter;
import com.galdaro.smarthome.Adapter.DeviceAdapter;
import com.galdaro.smarthome.Adapter.JdAdapter;
import com.galdaro.smarthome.Adapter.OthersJD_Adapter;
import com.galdaro.smarthome.Adapter.SceneAdapter;
import com.galdaro.smarthome.Adapter.ViewAdapter;
import com.galdaro.smarthome.Bean.DevInfoBean;
import com.galdaro.smarthome.Bean.IROrderBean;
import com.galdaro.smarthome.Bean.JDInfoBean;
import com.galdaro.smarthome.Bean.RoomInfoBean;
import com.galdaro.smarthome.Bean.SceneInfoBean;
import com.galdaro.smarthome.Communication.CommunicationTcp;
import com.galdaro.smarthome.Communication.Tutkp2pThread;
import com.galdaro.smarthome.Communication.UDPServer_IP_Change;
import com.galdaro.smarthome.Communication.ZTMQTT_Thread_Mobile;
import com.galdaro.smarthome.Ctrl.SmartCtrl;
import com.galdaro.smarthome.Ctrl.SmartCtrlNet;
import com.galdaro.smarthome.Jpush.ExampleUtil;
import com.galdaro.smarthome.util.Config;
import com.galdaro.smarthome.util.CustomToast;
import com.galdaro.smarthome.util.DialogUtil;
import com.galdaro.smarthome.util.NetworkTool;
import com.galdaro.smarthome.util.P2PErrorCode;
import com.galdaro.smarthome.util.ZipUtil;
import com.galdaro.smarthome.util.loadImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * OnClickListener serves the top-level buttons, TagAliasCallback receives the JPush tag result in
 * gotResult, and IP2PTunnelCallback receives tunnel status and session callbacks from the P2P
 * layer.
 */
public class Main_Activity extends InstrumentedActivity implements OnClickListener, TagAliasCallback, P2PTunnelAPIs.IP2PTunnelCallback
{
	/**
	 * Top-level buttons in the activity layout: three switch the pager page and btn_soft_set opens
	 * the settings dialog. pushHandler and downHandler also recolour btn_soft_set to flag a newer
	 * gateway version.
	 */
	ImageButton btn_security_ctrl = null;
	ImageButton btn_smarthome_ctrl = null;
	ImageButton btn_community_services = null;
	ImageButton btn_soft_set = null;
	
	/**
	 * Buttons inside the settings dialog, looked up again each time that dialog is inflated.
	 * btn_data_download stays null until the dialog has been opened once, so downHandler and
	 * pushHandler check it before recolouring.
	 */
	ImageButton btn_smarthome_set = null;
	ImageButton btn_function_set = null;
	ImageButton btn_data_download = null;
	
	/**
	 * Rebound by setSecurityListener and setSmarthomeListener to the background image of the page
	 * most recently wired, so touch_Listener recolours the page the pressed button belongs to.
	 */
	ImageView btn_function_background = null;
	ImageView image_voice_recognition = null;
	ImageView image_wireless_sensor = null;
	ImageView image_background = null;
	ImageView image_top = null;
	
	ImageView image_connect_state = null;
	ImageView image_p2p_connect_state = null;
	
	/**
	 * Decoded once in loadBitmap and wrapped into new BitmapDrawables wherever a background is
	 * set. onDestroy recycles them, so no view may draw them after that.
	 */
	Bitmap bitmap_image_bottom = null;
	Bitmap bitmap_image_background = null;
	Bitmap bitmap_image_top = null;
	Bitmap bitmap_bg_dialogBitmap = null;
	Bitmap bitmap_bg_dialogBitmap_2 = null;
	Bitmap bitmap_top_title_bar = null;
	Bitmap bitmap_bottom_title_bar = null;
	Bitmap bitmap_function_background = null;
	Bitmap bitmap_function_background_1 = null;
	
	/**
	 * view_Container holds display_Switch_View, whose image_top, image_background and image_bottom
	 * children get their backgrounds in onCreate.
	 */
	RelativeLayout view_Container = null;
	RelativeLayout btn_Container = null;
	RelativeLayout image_bottom = null;
	
	/**
	 * Row of room or appliance-type buttons in the device dialog that is open now. showRoom and
	 * showElectrical add buttons to it, so a click handler must set it from the new Dialog_View
	 * before calling them.
	 */
	LinearLayout roomLayout = null;
	
	View display_Switch_View = null;
	
	/**
	 * Root view of the dialog last opened by showCustomDialog. Lookups of the generated button ids
	 * 1000 and up search only this view, so buttons from an older dialog are not found.
	 */
	View Dialog_View = null;
	
	RelativeLayout layout_Top_Title_Bar = null;
	RelativeLayout layout_Bottom_Title_Bar = null;
	
	App app = null;
	
	/**
	 * Last list passed to showDevice; it is overwritten even when that list is empty.
	 */
	List<DevInfoBean> deviceList = null;
	
	/**
	 * alarmMessage and alarmType are filled by pushHandler from the "log" and "devType" fields of
	 * an alarm. onCreateDialog reads alarmMessage, and getDisAlarmType and the voice task read
	 * alarmType when they run.
	 */
	String alarmMessage = null;
	String disAlarmType = null;
	int alarmType;
	
	/**
	 * alarmTimer drives the alarm sound cycle and connectTimer the connecting-icon animation; each
	 * is cancelled and set to null before a new one is made.
	 */
	Timer alarmTimer = null;
	Timer connectTimer = null;
	
	TimerTask voiceTask = null;
	TimerTask sensorTask = null;
	TimerTask connectTask = null;
	
	/**
	 * Set to true when a drag starts and back to false when the pager starts settling;
	 * onPageSelected rebinds page listeners only while it is false.
	 */
	private boolean isScrolling = false;
	private ProgressDialog proDialog = null;
	
	private MediaPlayer mediaPlayer = null;
	/**
	 * Alarm type codes compared with the alarm's "devType" and used as the message code in
	 * dialogHandler. RESET_ALARM and GAS_LEAK_ALARM share the value 4, so any test for either name
	 * also matches the other.
	 */
	static final int LOW_POWER_ALARM = 0;
	static final int FIRE_ALARM = 1;
	static final int SOS_ALARM = 2;
	static final int STRANGERS_ALARM = 3;
	static final int RESET_ALARM = 4;
	static final int GAS_LEAK_ALARM = 4;
	static final int CH2OH_OVER_ALARM = 5;
	static final int SecurityDoorway_open=6;
	static final int SecurityDoorway_close=7;
	/**
	 * Set by pushHandler when the gateway's reported version differs from app.getSoftVersion();
	 * the settings dialog then uses the highlighted download button.
	 */
	boolean isNewVersion = false;
	/**
	 * Written by NetWorkChangeBroadcastReceiver from the system's network list; p2preconnect
	 * writes its value to the log.
	 */
	private boolean is_network_normal = true;
	private DialogUtil dialogutil = null;
	/**
	 * True while the alarm-password dialog (id 4) is being built or shown. While it is true,
	 * onCreateDialog(ALARM_DIALOG) returns null instead of a new alarm dialog.
	 */
	private boolean alarm_removing = false;
	/**
	 * Counts down once per connectivity broadcast and is reset to 3 by ReConnect; the receiver
	 * logs it.
	 */
	private int change_action_flag = 3;
	/**
	 * Decides whether _printLog scrolls the log pane to its last page. txtLogTouchListener clears
	 * it when the user drags down and sets it again once the view is scrolled to the bottom.
	 */
	private boolean m_bAutoMoveDown = true;
	
	/**
	 * Which device dialog is open. updataState uses it to pick the adapter to refresh, and the
	 * close button sets it back to DISPLAY_MAIN_VIEW.
	 */
	static final int DISPLAY_MAIN_VIEW = 0;
	static final int DISPLAY_LIGHT_CTRL = 1;
	static final int DISPLAY_CURTAIN_CTRL = 2;
	static final int DISPLAY_SWITCH_CTRL = 3;
	static final int DISPLAY_SCENE_CTRL = 4;
	static final int DISPLAY_SENSOR_CTRL = 5;
	
	/**
	 * Device type codes compared with DevInfoBean.getDevType_Int(). The light filters accept four
	 * codes (1, 11, 64, 65) and the curtain filters two (2, 66).
	 */
	static final int DEVICE_TYPE_LIGHT = 1;
	static final int DEVICE_TYPE_S_FIRE_LIGHT = 65;
	static final int DEVICE_TYPE_CURTAIN = 2;
	static final int DEVICE_TYPE_S_FIRE_CURTAIN = 66;
	static final int DEVICE_TYPE_SWITCH = 7;
	static final int DEVICE_TYPE_SCENEANDLINK = 10;
	static final int DEVICE_TYPE_DIMMLIGHT = 11;
	static final int DEVICE_TYPE_S_FIRE_DIMMLIGHT = 64;
	static final int DEVICE_TYPE_SENSOR=12;
	/**
	 * Appliance type codes compared with JDInfoBean.getType() and used to choose the control
	 * activity. 114, 116 and 117 also appear as pushHandler message codes that forward state to
	 * the matching control screens.
	 */
	static final int TYPE_TV = 17;
	static final int TYPE_MUSIC = 18;
	static final int TYPE_DVD = 20;
	static final int TYPE_MUBU = 21;
	static final int TYPE_OTHER = 22;
	static final int TYPE_TVBOX = 31;
	static final int TYPE_KT = 100;
	static final int TYPE_AIR = 114;
	static final int TYPE_WATERHEAT = 115;
	static final int TYPE_ELECTRICHEAT = 116;
	static final int TYPE_VENTILATION = 117;
	
	/**
	 * Message codes that pushHandler receives from the communication layer. Arming is 7 and
	 * disarming is 8.
	 */
	static final int RECIEVE_DIMM_LIGHT_STATE = 1;
	static final int RECIEVE_NODIMM_LIGHT_STATE = 2;
	static final int RECIEVE_SENSOR_STATE = 3;
	static final int RECIEVE_ALARM_MESSAGE = 4;
	static final int RECIEVE_SCENE_STATE = 5;
	static final int RECIEVE_KT_STATE = 6;
	static final int RECIEVE_SECURITY_CHEFANG = 8;
	static final int RECIEVE_SECURITY_SHEFANG = 7;
	static final int RECIEVE_SECURITY_STATE = 9;
	static final int RECIEVE_SECURITY_RESETALARM = 10;
	static final int RECIEVE_VERSION_VALUE = 11;
	
	/**
	 * Dialog ids for showDialog and onCreateDialog. The alarm-password dialog uses the literal id
	 * 4, which sits between EXIT_DIALOG and SEND_LOG_MSG.
	 */
	static final int ALARM_DIALOG = 1;
	static final int DOWNLOAD_DIALOG = 2;
	static final int EXIT_DIALOG = 3;
	static final int SEND_LOG_MSG = 5;
	private static final int DIALOG_SHOW_FROM_OTHER_THREAD = 201;
	/**
	 * Number of log lines that fit in the log pane; _printLog and txtLogTouchListener both use it
	 * for their scroll arithmetic.
	 */
	public static final int LINES_PER_PAGE = 18;
	int curDisplay = DISPLAY_MAIN_VIEW;
	
	Thread versionThread = null;
	
	private ViewPager viewPager;
	private List<View> viewList;
	private View viewSecurity;
	private View viewSmarthome;
	private View viewCommunity;
	
	/**
	 * The "netmode" preferences: "connectmode" picks the link type and "dvrmode" picks how video
	 * monitoring opens.
	 */
	public SharedPreferences sharedPreferences;
	private SharedPreferences sharedPreferences_dahua;
	private String account = "";
	private String password = "";
	public String ConnectionMode = "";//标记连接组件方式
	private String DvrMod = "new";
	
	private TextView developermessage_tv;
	private TextView main_showdevlog;
	private TextView title_msg_show;
	/**
	 * Message codes for toasthandler, used by threads that cannot touch views themselves.
	 */
	public final int TOAST_SHOW_FROM_OTHER_THREAD = 200;//线程中更新Toast
	public final int TOAST_SHOW_FROM_SCENCE_THREAD = 400;//线程中更新场景成功
	public final int TITLE_SHOW_FROM_P2PERRORCODE = 401;//更新标题栏提示信息
	
	public static boolean isForeground = false;
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	/**
	 * Created and registered in onStart; onStart unregisters the previous instance first.
	 */
	private NetWorkChangeBroadcastReceiver NetWorkReceiver;
	
	public static final String CONNECTIVITY_CHANGE_ACTION="android.net.conn.CONNECTIVITY_CHANGE";
	public static final String MESSAGE_RECEIVED_ACTION = "com.ralnevex.SmartHomeiPhone.MESSAGE_RECEIVED_ACTION";
	
	AlertDialog.Builder alarmDialog = null;
	/**
	 * NETlisener watchdog thread. Setlanconnect interrupts it and replaces it, and onDestroy
	 * interrupts it.
	 */
	public NETlisener reconectthread = null;
	private P2PErrorCode p2perrorcode;
	
	private Intent updataintent = null;
	CommunicationTcp tcp = null;
	DatabaseOperate dbOPerate = null;
	private UDPServer_IP_Change udpServer_IP_Change = null;
	
	/**
	 * One-shot timer that clears the title message 1.5 s after show_title_msg sets it. Each new
	 * message cancels and replaces the timer.
	 */
	private Timer show_title_msgtimer = null;
	private TimerTask show_title_msgtimertask = null;
	/**
	 * Repeating timer that starts the update-check service; see show_updata_dialog.
	 */
	Timer updataTimer = null;
	TimerTask updataTask = null;
	
	/**
	 * State of the RunNetConnect loop. tryCountNetConnect counts failed attempts in the current
	 * round; a fifth pass reports a timeout. delayNetConnect is the loop's budget: ReConnect sets
	 * it to 100, each attempt subtracts 1, a success or timeout resets it to 4, and onDestroy sets
	 * it to 0 so the loop ends.
	 */
	private int tryCountNetConnect = 0;
	private int delayNetConnect = 4;
	/**
	 * The reconnect thread started last. ReConnect replaces it, and a replaced thread finds this
	 * field changed when it is interrupted.
	 */
	private Thread threadNetConnect = null;
	
	/**
	 * Sets up in a fixed order: App fields first, then loadBitmap, because findview wraps the
	 * title-bar bitmaps; display_Switch_View is inflated before findview, which looks up its
	 * children; the preferences are read before setCtrlProtocol, which reads "connectmode" from
	 * them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_activity_main);
		
		// The ANDROID_ID stored here is the device id the mqtt branch of setCtrlProtocol passes to
		// CommunicationTcp.
		app = (App) getApplication();
		app.setMdevice(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
		app.setIs_application_destory(false);
		loadBitmap(this);
		display_Switch_View = getLayoutInflater().inflate(R.layout.layout_image_view, null);
		findview();
		sharedPreferences=getSharedPreferences("netmode",MODE_PRIVATE);
		// Threads and timers that hold only App reach this activity and its handlers through
		// app.getmActivity(), for example the connect recheck timer, NETlisener and p2preconnect.
		app.setmActivity(this);
		
		//设置ViewPager的页面
		viewList = new ArrayList<View>();
		// The list order gives the page indices the rest of the class relies on: 0 security, 1
		// smart home, 2 community, matching onClick and onPageSelected.
		viewList.add(viewSecurity);
		viewList.add(viewSmarthome);
		viewList.add(viewCommunity);
		
		//设置适配器
		PagerAdapter pagerAdapter = new ViewAdapter(viewList);
		viewPager.setAdapter(pagerAdapter);
		//页面切换监听
		viewPager.setOnPageChangeListener(pageListener);
		
		// The container is emptied first so only display_Switch_View is shown in it.
		view_Container.removeAllViews();
		view_Container.addView(display_Switch_View);
		image_bottom.setBackgroundDrawable(new BitmapDrawable(bitmap_image_bottom));
		image_background.setBackgroundDrawable(new BitmapDrawable(bitmap_image_background));
		image_top.setBackgroundDrawable(new BitmapDrawable(bitmap_image_top));
		
		// setListener also creates dialogutil, which the network receiver uses once onStart
		// registers it.
		setListener();
		setCtrlProtocol();
		pushInit();
		
		// Starts the version poller, which loops for the life of the process; see readVersion.
		versionThread = new Thread(new readVersion());
		versionThread.start();
		app.setIs_toast(true);
		// Schedules the repeating update-service start; the first run comes 10 s later.
		show_updata_dialog();
		p2perrorcode = new P2PErrorCode();
		udpServer_IP_Change=new UDPServer_IP_Change(app);
	}
	
	private void findview()
	{
		
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewSecurity = findViewById(R.layout.layout_security_ctrl);
		viewSmarthome = findViewById(R.layout.layout_smarthome_ctrl);
		viewCommunity = findViewById(R.layout.layout_community_services);
		developermessage_tv = (TextView) findViewById(R.id.developermessage_tv);
		main_showdevlog = (TextView) findViewById(R.id.main_showdevlog);//追踪日志image
		title_msg_show=(TextView)findViewById(R.id.title_msg_show);
		
		// These freshly inflated views, not the results of the findViewById calls above, are the
		// pages put in viewList; the security and smart-home listeners look up their buttons in
		// them.
		viewSecurity =  getLayoutInflater().inflate(R.layout.layout_security_ctrl, null);
		viewSmarthome = getLayoutInflater().inflate(R.layout.layout_smarthome_ctrl, null);
		viewCommunity = getLayoutInflater().inflate(R.layout.layout_community_services, null);
		
		btn_security_ctrl = (ImageButton) findViewById(R.id.btn_security_ctrl);
		btn_smarthome_ctrl = (ImageButton) findViewById(R.id.btn_smarthome_ctrl);
		btn_community_services = (ImageButton) findViewById(R.id.btn_community_services);
		
		image_connect_state = (ImageView) findViewById(R.id.image_connect_state);
		image_p2p_connect_state = (ImageView) findViewById(R.id.image_p2p_connect_state);
		
		view_Container = (RelativeLayout) findViewById(R.id.image_view);
		btn_Container = (RelativeLayout) findViewById(R.id.btn_background);
		
		btn_soft_set = (ImageButton) findViewById(R.id.btn_soft_set);
		//imageview
		image_background = (ImageView) display_Switch_View.findViewById(R.id.image_background);
		image_top = (ImageView) display_Switch_View.findViewById(R.id.image_top);
		image_bottom = (RelativeLayout) display_Switch_View.findViewById(R.id.image_bottom);
		
		layout_Bottom_Title_Bar = (RelativeLayout) findViewById(R.id.bottom_title_bar);
		layout_Top_Title_Bar = (RelativeLayout) findViewById(R.id.top_title_bar);
		
		// The title-bar backgrounds need the bitmaps loaded by loadBitmap, which onCreate calls
		// before this method.
		layout_Bottom_Title_Bar.setBackgroundDrawable(new BitmapDrawable(bitmap_bottom_title_bar));
		layout_Top_Title_Bar.setBackgroundDrawable(new BitmapDrawable(bitmap_top_title_bar));
		
		// ScrollingMovementMethod lets the user scroll the log pane by touch; txtLogTouchListener
		// watches the same touches to turn auto-scroll on and off.
		developermessage_tv.setMovementMethod(ScrollingMovementMethod.getInstance());
		developermessage_tv.setFocusable(true);
		updataintent=new Intent(getApplicationContext(), CheckIsupdataServerce.class);
	}
	
	/**
	 * Decodes each background image once through loadImage.readBitMap so views can share it;
	 * onDestroy recycles each of these nine bitmaps.
	 */
	private void loadBitmap(Context context)
	{
		
		bitmap_image_bottom = loadImage.readBitMap(context, R.drawable.image_bottom);
		bitmap_image_background = loadImage.readBitMap(context, R.drawable.image_background);
		bitmap_image_top = loadImage.readBitMap(context, R.drawable.image_top);
		
		bitmap_bg_dialogBitmap = loadImage.readBitMap(context, R.drawable.background_main_dialog);
		bitmap_bg_dialogBitmap_2 = loadImage.readBitMap(context, R.drawable.background_main_dialog_2);
		
		bitmap_top_title_bar = loadImage.readBitMap(context, R.drawable.top_title_bar);
		bitmap_bottom_title_bar = loadImage.readBitMap(context, R.drawable.bottom_title_bar_1);
		
		bitmap_function_background = loadImage.readBitMap(context, R.drawable.function_background);
		bitmap_function_background_1 = loadImage.readBitMap(context, R.drawable.function_background_1);
	}
	
	/**
	 * The activity itself handles the top-level buttons; the page buttons go to click_Listener.
	 */
	private void setListener()
	{
		btn_security_ctrl.setOnClickListener(this);
		btn_smarthome_ctrl.setOnClickListener(this);
		btn_community_services.setOnClickListener(this);
		btn_soft_set.setOnClickListener(this);
		image_connect_state.setOnClickListener(this);
		
		// Page 0 is shown first, so its buttons are wired here rather than waiting for
		// onPageSelected.
		setSecurityListener();
		
		dialogutil = new DialogUtil(this);  
		
		// The touch listener returns false, so the scrolling movement method still receives the
		// same events.
		developermessage_tv.setOnTouchListener(txtLogTouchListener);
		main_showdevlog.setOnClickListener(this);
	}
	
	/**
	 * Registers the push tag from App with JPush; the result comes back in gotResult. An empty or
	 * null tag skips registration.
	 */
	public void pushInit() {
		String tag = app.getPushTag();
		// The return value of isValidTagAndAlias is not checked, so the tag is sent whatever it
		// reports.
		if (!TextUtils.isEmpty(tag)) {
			Set<String> tagSet = new LinkedHashSet<String>();
			ExampleUtil.isValidTagAndAlias(tag);
			tagSet.add(tag);
			
			// 调用JPush的方法
			JPushInterface.setAliasAndTags(getApplicationContext(), null, tagSet, this);
		}
	}
	
	/**
	 * Chooses the gateway link from "connectmode" and publishes it in App for the whole app.
	 * Config rows hold the saved endpoints: _id 1 for lan and the fallback, 2 for p2p (its host
	 * column holds the P2P UID), 3 for ddns. Message 12 on connectHandler runs this method again,
	 * replacing tcp and the control object.
	 */
	private void setCtrlProtocol()
	{
		// The indexes keep their value of 0, so the mqtt branch uses the fixed default host and
		// port.
		int hostIndex = 0, portIndex = 0;
		String host = null, port = null;
		// The database helper is made once; later calls through message 12 reuse it.
		if(dbOPerate==null)
		{
			dbOPerate=new DatabaseOperate(getBaseContext());
		}
		// With no saved mode the app uses mqtt.
		ConnectionMode = sharedPreferences.getString("connectmode", "mqtt");
		// An MQTT session left from an earlier mqtt run is ended when another mode is chosen.
		if (!ConnectionMode.equals("mqtt") && ZTMQTT_Thread_Mobile.instance != null)
		{
			ZTMQTT_Thread_Mobile.destroy_myself(); // 其他模式：结束MQTT连接
		}
		// Message 10 is handled later on the main thread, after tcp below is assigned. The lan,
		// ddns, mqtt and fallback branches each queue a 10 of their own, so this one is for p2p:
		// a second 10 would stop the link the first one just started.
		Message p2pStartMsg = new Message();
		p2pStartMsg.what = 10;
		if (ConnectionMode.equals("p2p")) connectHandler.sendMessage(p2pStartMsg);
		if (ConnectionMode.equals("lan")) // 利用局域网
		{
			image_p2p_connect_state.setVisibility(View.GONE);
			// lan and ddns replace only a missing (null) host or port with the built-in default;
			// p2p also replaces an empty string.
			host = dbOPerate.readStringData("config", new String[] { "host" }, "host", "_id=?", new String[] { "1" });
			port = dbOPerate.readStringData("config", new String[] { "port" }, "port", "_id=?", new String[] { "1" });
			if (host == null)
			{
				host = "192.168.1.32";
			}
			if (port == null)
			{
				port = "13106";
			}
			tcp = new CommunicationTcp(app);
			tcp.SetInfo(host, port, null);
			Message msg = new Message();
			msg.what = 10;
			connectHandler.sendMessage(msg);
		}
		else if (ConnectionMode.equals("p2p")) // 利用广域网
		{
			String UID = dbOPerate.readStringData("config", new String[] { "host" }, "host", "_id=?", new String[] { "2" });
			String PROT = dbOPerate.readStringData("config", new String[] { "port" }, "port", "_id=?", new String[] { "2" });
			if (UID == null || UID.equals(""))
			{
				UID = "ASDFGHJKLPOIUYTREWQ2";
			}
			if (PROT == null || PROT.equals(""))
			{
				PROT = "13106";
			}
			// A p2p thread left from an earlier call is interrupted and replaced, so only the
			// newest thread is kept in App.
			if (app.p2pthread == null)
			{
				app.p2pthread = new Tutkp2pThread(UID, PROT, this, app);
				app.p2pthread.start();
			}
			else
			{
				app.p2pthread.interrupt();
				app.p2pthread = new Tutkp2pThread(UID, PROT, this, app);
				app.p2pthread.start();
			}
			// In p2p mode tcp is pointed at a fixed local loopback host and port instead of the
			// gateway. No message 10 is queued in this branch; the one queued before the if chain
			// starts the link.
			host = "127.0.0.1";
			port = "8080";
			tcp = new CommunicationTcp(app);
			tcp.SetInfo(host, port, null);
		}
		else if (ConnectionMode.equals("ddns")) // 利用广域网
		{
			image_p2p_connect_state.setVisibility(View.GONE);
			host = dbOPerate.readStringData("config", new String[] { "host" }, "host", "_id=?", new String[] { "3" });
			port = dbOPerate.readStringData("config", new String[] { "port" }, "port", "_id=?", new String[] { "3" });
			if (host == null)
			{
				host = "192.168.1.32";
			}
			if (port == null)
			{
				port = "13106";
			}
			tcp = new CommunicationTcp(app);
			tcp.SetInfo(host, port, null);
			Message msg = new Message();
			msg.what = 10;
			connectHandler.sendMessage(msg);
		}
		else if (ConnectionMode.equals("mqtt"))
		{
			image_p2p_connect_state.setVisibility(View.GONE);
			// Both indexes are still 0 here, so host and port always get the defaults; the mqtt
			// connection is keyed by the device id passed below.
			if (hostIndex == 0)
			{
				host = "192.168.1.32";
			}
			if (portIndex == 0)
			{
				port = "13106";
			}
			// The three-argument constructor, with mode 1 and the device id, is the one that runs
			// in mqtt mode.
			tcp = new CommunicationTcp(app,1,app.getMdevice());
			tcp.SetInfo(host, port, null);
			Message msg = new Message();
			msg.what = 10;
			connectHandler.sendMessage(msg);
		}
		else // 默认为利用局域网
		{
			image_p2p_connect_state.setVisibility(View.GONE);
			Log.i("liubin", "主界面数据库对象："+dbOPerate.toString());
			host = dbOPerate.readStringData("config", new String[] { "host" }, "host", "_id=?", new String[] { "1" });
			port = dbOPerate.readStringData("config", new String[] { "port" }, "port", "_id=?", new String[] { "1" });
			if (host == null)
			{
				host = "192.168.1.32";
			}
			if (port == null)
			{
				port = "13106";
			}
			tcp = new CommunicationTcp(app);
			tcp.SetInfo(host, port, null);
			Message msg = new Message();
			msg.what = 10;
			connectHandler.sendMessage(msg);
		}
		// A new control object is made on each call. Control, communication and database are
		// stored in App so other activities use the same instances.
		SmartCtrlNet smartCtrl = new SmartCtrlNet();
		app.setCtrl(smartCtrl);
		app.setComm(tcp);
		app.setDbOPerate(dbOPerate);
		// Runs after tcp is stored in App, but before the queued message 10 starts the link.
		tcp.loadData();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.layout_activity_main, menu);
		return true;
	}
	
	/**
	 * The options menu gives another path to the settings dialog, the download confirmation and
	 * the exit confirmation.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.menuSetting:
			showCustomDialog(R.layout.layout_soft_set, true);
			// The buttons are looked up in the settings dialog just inflated, so their listeners
			// and download icon belong to this dialog instance.
			btn_smarthome_set = (ImageButton) Dialog_View.findViewById(R.id.btn_smarthome_set);
			btn_function_set = (ImageButton) Dialog_View.findViewById(R.id.btn_function_set);
			btn_data_download = (ImageButton) Dialog_View.findViewById(R.id.btn_data_download);
			
			ImageButton btn_about_us = (ImageButton) Dialog_View.findViewById(R.id.btn_about_us);
			
			btn_smarthome_set.setOnClickListener(click_Listener);
			btn_function_set.setOnClickListener(click_Listener);
			btn_data_download.setOnClickListener(click_Listener);
			btn_about_us.setOnClickListener(click_Listener);
			if (isNewVersion == true)
			{
				btn_data_download.setBackgroundResource(R.drawable.btn_data_download_1);
			}
			else
			{
				btn_data_download.setBackgroundResource(R.drawable.btn_data_download);
			}
			break;
		case R.id.menuDownload:
			// Downloading needs a live link; the confirmation dialog only appears when App reports
			// one.
			if (app.isConnect() == true)
			{
				// 下载提醒对话框
				showDialog(DOWNLOAD_DIALOG);
			}
			else
			{
				displayToast("连接失败，请检查网络设置！");
			}
			break;
		case R.id.menuExit:
			showDialog(EXIT_DIALOG);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_soft_set:
			showCustomDialog(R.layout.layout_soft_set, true);
			btn_smarthome_set = (ImageButton) Dialog_View.findViewById(R.id.btn_smarthome_set);
			btn_function_set = (ImageButton) Dialog_View.findViewById(R.id.btn_function_set);
			btn_data_download = (ImageButton) Dialog_View.findViewById(R.id.btn_data_download);
			
			ImageButton btn_about_us = (ImageButton) Dialog_View.findViewById(R.id.btn_about_us);
			
			btn_smarthome_set.setOnClickListener(click_Listener);
			btn_function_set.setOnClickListener(click_Listener);
			btn_data_download.setOnClickListener(click_Listener);
			btn_about_us.setOnClickListener(click_Listener);
			if (isNewVersion == true)
			{
				btn_data_download.setBackgroundResource(R.drawable.btn_data_download_1);
			}
			else
			{
				btn_data_download.setBackgroundResource(R.drawable.btn_data_download);
			}
			break;
		case R.id.image_connect_state:
			// Local copy of the mode, defaulting to "" rather than "mqtt", so a device with no
			// saved mode does nothing here.
			String ConnectionMode = sharedPreferences.getString("connectmode", "");
			if (!app.isConnect())
			{
				// A tap on the connection icon restarts only a p2p link, and only when the link is
				// down and a p2p thread already exists; in every other case the tap does nothing.
				if (ConnectionMode.equals("p2p"))// 利用广域网
				{
					if (app.p2pthread != null)
					{
					app.p2pthread.interrupt();
					DatabaseOperate dbOPerate=app.getDbOPerate();
					String UID=dbOPerate.readStringData("config", new String[] { "host" }, "host", "_id=?", new String[] { "2" });
					String PROT=dbOPerate.readStringData("config", new String[] { "port" }, "port", "_id=?", new String[] { "2" });
					if (UID == null || UID.equals(""))
					{
						UID = "ASDFGHJKLPOIUYTREWQ2";
					}
					if (PROT == null || PROT.equals(""))
					{
						PROT = "13106";
					}
					app.p2pthread = new Tutkp2pThread(UID,PROT, app.getmActivity(),app);
					app.p2pthread.start();
					}
				}
			}
			break;
		case R.id.main_showdevlog: //追踪日志button
			// The company-logo button toggles the log pane; the hint line is appended each time
			// the pane becomes visible.
			if (developermessage_tv.getVisibility() == View.GONE)
			{
				developermessage_tv.setVisibility(View.VISIBLE);
				developermessage_tv.setFocusable(true);
				developermessage_tv.append("连接状态信息：点击公司logo图标显示或者隐藏状态信息\n");
			}
			else
			{
				developermessage_tv.setVisibility(View.GONE);
			}
			break;
			
		case R.id.btn_smarthome_ctrl:
			// The indices match the order of viewList in onCreate.
			viewPager.setCurrentItem(1);
			break;
		
		case R.id.btn_security_ctrl:
			viewPager.setCurrentItem(0);
			break;
		
		case R.id.btn_community_services:
			viewPager.setCurrentItem(2);
			break;
		
		default:
			break;
		}
	}
	
	/**
	 * Wires the security page's buttons and points btn_function_background at that page's image.
	 * onPageSelected calls it again for page 0, which only replaces the same listeners.
	 */
	private void setSecurityListener()
	{
		btn_function_background = (ImageView) viewSecurity.findViewById(R.id.function_background);
		
		ImageButton btn_security_alarm = (ImageButton) viewSecurity.findViewById(R.id.btn_security_alarm);
		ImageButton btn_video_monitor = (ImageButton) viewSecurity.findViewById(R.id.btn_video_monitor);
		ImageButton btn_voice_recognition = (ImageButton) viewSecurity.findViewById(R.id.btn_voice_recognition);
		ImageButton btn_wireless_sensor = (ImageButton) viewSecurity.findViewById(R.id.btn_wireless_sensor);
		ImageButton btn_visual_intercom = (ImageButton) viewSecurity.findViewById(R.id.btn_visual_intercom);
		
		btn_video_monitor.setOnClickListener(click_Listener);
		btn_voice_recognition.setOnClickListener(click_Listener);
		btn_wireless_sensor.setOnClickListener(click_Listener);
		btn_visual_intercom.setOnClickListener(click_Listener);
		btn_security_alarm.setOnClickListener(click_Listener);
		
		// Only the alarm button gets the press and release highlight.
		btn_security_alarm.setOnTouchListener(touch_Listener);
	}
	
	/**
	 * Smart-home counterpart of setSecurityListener, run when page 1 is selected; only the scene
	 * button gets the press highlight.
	 */
	private void setSmarthomeListener()
	{
		btn_function_background = (ImageView) viewSmarthome.findViewById(R.id.function_background);
		
		ImageButton btn_scene_mode = (ImageButton) viewSmarthome.findViewById(R.id.btn_scene_mode);
		ImageButton btn_curtain_ctrl = (ImageButton) viewSmarthome.findViewById(R.id.btn_curtain_ctrl);
		ImageButton btn_electronics_ctr = (ImageButton) viewSmarthome.findViewById(R.id.btn_electronics_ctr);
		ImageButton btn_switch_ctrl = (ImageButton) viewSmarthome.findViewById(R.id.btn_switch_ctrl);
		ImageButton btn_light_ctrl = (ImageButton) viewSmarthome.findViewById(R.id.btn_light_ctrl);
		
		btn_curtain_ctrl.setOnClickListener(click_Listener);
		btn_electronics_ctr.setOnClickListener(click_Listener);
		btn_switch_ctrl.setOnClickListener(click_Listener);
		btn_light_ctrl.setOnClickListener(click_Listener);
		btn_scene_mode.setOnClickListener(click_Listener);
		
		btn_scene_mode.setOnTouchListener(touch_Listener);
	}
	
	/**
	 * Must run after showCustomDialog, because it looks up the close button in the new
	 * Dialog_View.
	 */
	private void setCloseListener()
	{
		ImageButton btn_close = (ImageButton) Dialog_View.findViewById(R.id.btn_close);
		btn_close.setOnClickListener(click_Listener);
	}
	
	/**
	 * Rebinds page listeners when a page is selected and tracks whether a drag is in progress.
	 */
	private OnPageChangeListener pageListener = new OnPageChangeListener()
	{
		@Override
		public void onPageSelected(int position) // 页面选择响应函数
		{
			// Page 2 has no listeners to rebind.
			if (!isScrolling)
			{
				switch (position)
				{
				case 0:
					setSecurityListener();
					break;
				case 1:
					setSmarthomeListener();
					break;
				default:
					break;
				}
			}
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) // 页面滑动响应函数
		{
			
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) // 滑动状态改变响应函数
		{
			// 0空闲，1是滑动，2是滑动结束
			Log.i("liubin", "onPageScrollStateChanged arg0 == " + arg0);
			
			// State 0 (idle) leaves the flag as it was.
			if (arg0 == 1)
			{
				isScrolling = true;
			}
			else if (arg0 == 2)
			{
				isScrolling = false;
			}
		}
		
	};
	
	/**
	 * Swaps the highlighted function background while the alarm or scene button is held down and
	 * restores it on release.
	 */
	private OnTouchListener touch_Listener = new OnTouchListener()
	{
		Drawable drawable = null;
		
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				switch (v.getId())
				{
				case R.id.btn_security_alarm:
					Log.i("liubin", "安防报警按键按下");
					btn_function_background.setBackgroundDrawable(new BitmapDrawable(bitmap_function_background));
					break;
				case R.id.btn_scene_mode:
					Log.i("liubin", "场景模式按键按下");
					btn_function_background.setBackgroundDrawable(new BitmapDrawable(bitmap_function_background));
					break;
				
				default:
					break;
				}
				break;
			case MotionEvent.ACTION_UP:
				switch (v.getId())
				{
				case R.id.btn_security_alarm:
					Log.i("liubin", "安防报警按键弹起");
					btn_function_background.setBackgroundDrawable(new BitmapDrawable(bitmap_function_background_1));
					break;
				case R.id.btn_scene_mode:
					Log.i("liubin", "场景模式按键弹起");
					btn_function_background.setBackgroundDrawable(new BitmapDrawable(bitmap_function_background_1));
					break;
				
				default:
					break;
				}
				break;
			default:
				break;
			}
			// Returning false leaves the event unconsumed, so the same press still reaches
			// click_Listener.
			return false;
		}
	};
	
	/**
	 * Handles the buttons on the pager pages and inside the dialogs. Its fields belong to this
	 * single listener object, so intent and getSensorTimer keep their values from one click to the
	 * next.
	 */
	private OnClickListener click_Listener = new OnClickListener()
	{
		
		Intent intent = null;
		Timer getSensorTimer = null;
		
		@Override
		public void onClick(View v)
		{
			
			switch (v.getId())
			{
			// Closing a dialog also stops sensor polling and cancels the current voiceTask, which
			// dialogHandler uses for the alarm sound cycle.
			case R.id.btn_close:
				dialog.cancel();
				if (getSensorTimer != null)
				{
					getSensorTimer.cancel();
				}
				if (voiceTask != null)
				{
					voiceTask.cancel();
				}
				curDisplay = DISPLAY_MAIN_VIEW;
				break;
			case R.id.btn_light_ctrl:
				// Every device-control button first checks the link and shows a toast instead of a
				// dialog while it is down.
				if (!app.isConnect())
				{
					showToast("网络连接中");
					break;
				}
				Log.i("liubin", "灯光控制按键按下");
				// The order matters: the dialog is inflated, curDisplay tells pushHandler which
				// adapter to refresh, the close button is wired, and roomLayout is taken from the
				// new view before showRoom adds buttons to it.
				showCustomDialog(R.layout.layout_device_ctrl, false);
				curDisplay = DISPLAY_LIGHT_CTRL;
				setCloseListener();
				ImageView image_light_ctr = (ImageView) Dialog_View.findViewById(R.id.image_light_ctrl);
				roomLayout = (LinearLayout) Dialog_View.findViewById(R.id.layout_room_list);
				ListView list = (ListView) Dialog_View.findViewById(R.id.devicelist); // 设备列表
				
				image_light_ctr.setBackgroundDrawable(new BitmapDrawable(bitmap_bg_dialogBitmap_2));
				
				// showRoom creates one button per room that has lights and shows the first room's
				// lights at once.
				showRoom(DEVICE_TYPE_LIGHT, list);
				break;
			case R.id.btn_curtain_ctrl:
				if (!app.isConnect())
				{
					showToast("网络连接中");
					break;
				}
				Log.i("liubin", "窗帘控制按键按下");
				
				showCustomDialog(R.layout.layout_device_ctrl, false);
				curDisplay = DISPLAY_CURTAIN_CTRL;
				setCloseListener();
				
				
				ImageView image_light_ctr_2 = (ImageView) Dialog_View.findViewById(R.id.image_light_ctrl);
				roomLayout = (LinearLayout) Dialog_View.findViewById(R.id.layout_room_list);
				ListView list_2 = (ListView) Dialog_View.findViewById(R.id.devicelist);
				
				image_light_ctr_2.setBackgroundDrawable(new BitmapDrawable(bitmap_bg_dialogBitmap_2));
				showRoom(DEVICE_TYPE_CURTAIN, list_2);
				break;
			case R.id.btn_electronics_ctr:
				if (!app.isConnect())
				{
					showToast("网络连接中");
					break;
				}
				Log.i("liubin", "家电控制按键按下");
				showCustomDialog(R.layout.layout_device_ctrl, false);
				setCloseListener();
				
				
				ImageView image_light_ctr_3 = (ImageView) Dialog_View.findViewById(R.id.image_light_ctrl);
				roomLayout = (LinearLayout) Dialog_View.findViewById(R.id.layout_room_list);
				ListView list_3 = (ListView) Dialog_View.findViewById(R.id.devicelist);
				
				image_light_ctr_3.setBackgroundDrawable(new BitmapDrawable(bitmap_bg_dialogBitmap_2));
				// The appliance dialog uses the room row for type buttons instead of rooms, and
				// curDisplay keeps its previous value here.
				showElectrical(list_3);
				break;
			case R.id.btn_switch_ctrl:
				if (!app.isConnect())
				{
					showToast("网络连接中");
					break;
				}
				Log.i("liubin", "开关控制按键按下");
				
				showCustomDialog(R.layout.layout_device_ctrl, false);
				curDisplay = DISPLAY_SWITCH_CTRL;
				setCloseListener();
				
				
				ImageView image_light_ctr_4 = (ImageView) Dialog_View.findViewById(R.id.image_light_ctrl);
				roomLayout = (LinearLayout) Dialog_View.findViewById(R.id.layout_room_list);
				ListView list_4 = (ListView) Dialog_View.findViewById(R.id.devicelist);
				
				image_light_ctr_4.setBackgroundDrawable(new BitmapDrawable(bitmap_bg_dialogBitmap_2));
				
				showRoom(DEVICE_TYPE_SWITCH, list_4);
				
				break;
			case R.id.btn_scene_mode:
				if (!app.isConnect())
				{
					showToast("网络连接中");
					break;
				}
				// The previous dialog is cancelled first, since showCustomDialog replaces the
				// dialog field without closing the old one.
				if (dialog != null)
				{
					dialog.cancel();
				}
				
				showCustomDialog(R.layout.layout_device_ctrl, false);
				curDisplay = DISPLAY_SCENE_CTRL;
				setCloseListener();
				
				ImageView image_light_ctr_5 = (ImageView) Dialog_View.findViewById(R.id.image_light_ctrl);
				HorizontalScrollView roomScrollView= (HorizontalScrollView)Dialog_View.findViewById(R.id.scrollview);
				ListView list_5 = (ListView) Dialog_View.findViewById(R.id.devicelist);
				// Scenes are not listed by room, so the room scroller is hidden.
				roomScrollView.setVisibility(View.GONE);
				image_light_ctr_5.setBackgroundDrawable(new BitmapDrawable(bitmap_bg_dialogBitmap_2));
				
				showScene(list_5);
				break;
			case R.id.btn_visual_intercom:
				if (!app.isConnect())
				{
					showToast("网络连接中");
					break;
				}
				Log.i("liubin", "可视对讲按键按下");
				intent = new Intent(Main_Activity.this, Visual_Intercom_Activity.class);
				Main_Activity.this.startActivity(intent);
				break;
			case R.id.btn_wireless_sensor:
				if (!app.isConnect())
				{
					showToast("网络连接中");
					break;
				}
				Log.i("liubin", "无线传感按键按下");
				
				showCustomDialog(R.layout.layout_wireless_sensor, false);
				curDisplay = DISPLAY_SENSOR_CTRL;
				setCloseListener();
				
				// Asks the gateway for sensor values every 3 s, starting after 1 ms; replies
				// arrive in pushHandler as RECIEVE_SENSOR_STATE and refresh the list, since
				// curDisplay is DISPLAY_SENSOR_CTRL. The timer runs until the close button cancels
				// it.
				getSensorTimer = new Timer();
				sensorTask = new TimerTask()
				{
					@Override
					public void run()
					{
						app.getCtrl().getSensorValue();
					}
					
				};
				getSensorTimer.schedule(sensorTask, 1, 3 * 1000);
				
				ImageView image_wireless_sensor = (ImageView) Dialog_View.findViewById(R.id.image_wireless_sensor);
				ListView list_6 = (ListView) Dialog_View.findViewById(R.id.sensorlist);
				Log.i("liubin", list_6.toString());
				
				image_wireless_sensor.setBackgroundDrawable(new BitmapDrawable(bitmap_bg_dialogBitmap));
				
				showSensorInfo(list_6);
				break;
			case R.id.btn_security_alarm:
				if (!app.isConnect())
				{
					showToast("网络连接中");
					break;
				}
				intent = new Intent(Main_Activity.this, Security_Alarm_Activity.class);
				Main_Activity.this.startActivity(intent);
				break;
			case R.id.btn_voice_recognition:
				if (!app.isConnect())
				{
					showToast("网络连接中");
					break;
				}
				Log.i("liubin", "语音识别按键按下");
				showCustomDialog(R.layout.layout_voice_recognition, false);
				ImageButton btn_microphone = (ImageButton) Dialog_View.findViewById(R.id.btn_microphone);
				// The microphone button only closes this dialog (see the btn_microphone case).
				btn_microphone.setOnClickListener(click_Listener);
				
				
				ImageView image_voice_recognition = (ImageView) Dialog_View.findViewById(R.id.image_voice_recognition);
				image_voice_recognition.setBackgroundDrawable(new BitmapDrawable(bitmap_bg_dialogBitmap));
				break;
			case R.id.btn_video_monitor:
				// "dvrmode" picks the video path: "p2p" opens an external app, "km" logs in with
				// the saved account and opens the SDK demo activity, and any other value opens
				// Video_Monitor_Activity.
				DvrMod = sharedPreferences.getString("dvrmode", "");
				Log.v("chen", "DvrMod=" + DvrMod);
				if (DvrMod.equals("p2p"))
				{
					launchApp("com.mm.android.direct.gdmssphoneLite");
				}
				else if (DvrMod.equals("km"))
				{
					// The account and password come from the "dahua" preferences, saved elsewhere
					// in the app.
					sharedPreferences_dahua = getSharedPreferences("dahua", MODE_PRIVATE);
					account = sharedPreferences_dahua.getString("account", "");
					password = sharedPreferences_dahua.getString("password", "");
					// The Handler is made on the main thread, so the login result is handled
					// there; what 0 counts as success.
					Business.getInstance().login("www.lechange.cn", account, password, new Handler()
					{
						@Override
						public void handleMessage(Message msg)
						{
							super.handleMessage(msg);
							if (msg.what == 0)
							{
								Intent mIntent = new Intent(Main_Activity.this, MainActivity.class);
								Bundle b = getIntent().getExtras();
								if (b != null)
								{
									mIntent.putExtras(getIntent().getExtras());
								}
								// This activity's own extras are forwarded. Request code -1 means
								// Android returns no result to this activity.
								Main_Activity.this.startActivityForResult(mIntent, -1);
							}
							else
							{
								// A duration of 0 is Toast.LENGTH_SHORT.
								Toast.makeText(app, "验证失败，请修改账号", 0).show();
							}
						}
					});
				}
				else
				{
					intent = new Intent(Main_Activity.this, Video_Monitor_Activity.class);
					Main_Activity.this.startActivity(intent);
				}
				break;
			case R.id.btn_data_download:
				if (app.isConnect())
				{
					Log.i("liubin", "开始下载！！！");
					// 下载提醒对话框
					showDialog(DOWNLOAD_DIALOG);
				}
				else
				{
					displayToast("连接失败，请检查网络连接！");
				}
				break;
			case R.id.btn_smarthome_set:
				intent = new Intent(Main_Activity.this, ConnectModesetActivity.class);
				
				Main_Activity.this.startActivity(intent);
				break;
			
			case R.id.btn_microphone:
				dialog.cancel();
				break;
			
			case R.id.btn_function_set:
				Log.i("liubin", "功能设置");
				showDialog(SEND_LOG_MSG);
				break;
			
			case R.id.btn_about_us:
				intent = new Intent(Main_Activity.this, About_Us_Activity.class);
				
				Main_Activity.this.startActivity(intent);
				break;
			
			default:
				break;
			}
		}
	};
	
	/**
	 * Shows a toast with a custom layout at the top of the screen. It shows nothing while
	 * app.isIs_toast() is false, which onPause and onDestroy set, so messages from threads while
	 * the screen is hidden are dropped.
	 */
	private void showToast(String msg)
	{
		if(app.isIs_toast()==true){
			
		View toastRoot = getLayoutInflater().inflate(R.layout.my_toast, null);
		Toast mytoast = new Toast(Main_Activity.this);
		mytoast.setView(toastRoot);
		TextView tv = (TextView) toastRoot.findViewById(R.id.TextViewInfo);
		tv.setText(msg);
		mytoast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
		mytoast.show();
		}
	}
	
	/**
	 * Shows msg in the title bar and clears it 1.5 s later. Each call restarts the 1.5 s, so a
	 * message shown at 0 s followed by one at 1 s is cleared at 2.5 s. While toasts are disabled
	 * nothing is shown and the old text is left as it is.
	 */
	private void show_title_msg(String msg){
		if(app.isIs_toast()==true){
		
			title_msg_show.setText(msg);
			
		// The pending clear from an earlier message is cancelled so it cannot blank the new text
		// early.
		if(show_title_msgtimertask!=null){
			
			show_title_msgtimertask.cancel();
			show_title_msgtimertask=null;
		}
		if(show_title_msgtimer!=null){
			show_title_msgtimer.cancel();
			show_title_msgtimer=null;
		}
		// The timer thread cannot touch views, so the clear goes through toasthandler as
		// TITLE_SHOW_FROM_P2PERRORCODE with an empty string.
		show_title_msgtimertask=new TimerTask(){
					@Override
					public void run() {
						Message MSG=new Message();
						MSG.what=TITLE_SHOW_FROM_P2PERRORCODE;
						MSG.obj="";
						toasthandler.sendMessage(MSG);
					}
					
				};
			show_title_msgtimer=new  Timer();
			show_title_msgtimer.schedule(show_title_msgtimertask, 1500);	
		}
	}
	
	/**
	 * Centre toast for scene results, shown for 1000 ms by CustomToast; it ignores the toast flag.
	 */
	private void showToastmiddle(String msg){
		
		CustomToast.showToast(Main_Activity.this, msg, 1000);
	}
	
	public void displayToast(String display_String)
	{
		if(app.isIs_toast()==true){
		// Any duration other than Toast.LENGTH_LONG (1) gives the short display time, so 500 shows
		// as a short toast.
		Toast.makeText(Main_Activity.this, display_String, 500).show();
		}
	}
	
	/**
	 * Collects the package name of every installed package and checks whether packageName is among
	 * them; a null list counts as not installed.
	 */
	private boolean isAvilible(Context context, String packageName)
	{
		// 获取packagemanager
		final PackageManager packageManager = context.getPackageManager();
		// 获取所有已安装程序的包信息
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		List<String> pName = new ArrayList<String>();
		// 用于存储所有已安装程序的包名
		// 从pinfo中将包名字逐一取出，压入pName list中
		if (pinfo != null)
		{
			for (int i = 0; i < pinfo.size(); i++)
			{
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}
		return pName.contains(packageName);// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
	}
	
	/**
	 * Returns the lights in one room, meaning devices of any of the four light codes whose room id
	 * matches; the list is empty when none match.
	 */
	private List<DevInfoBean> getLight(int roomID)
	{
		List<DevInfoBean> list = app.getDeviceList();
		List<DevInfoBean> lightList = new ArrayList<DevInfoBean>();
		
		DevInfoBean dev = null;
		for (Iterator<DevInfoBean> iterator = list.iterator(); iterator.hasNext();)
		{
			dev = iterator.next();
			if (dev.getDevType_Int() == DEVICE_TYPE_LIGHT || dev.getDevType_Int() == DEVICE_TYPE_DIMMLIGHT || dev.getDevType_Int() == DEVICE_TYPE_S_FIRE_DIMMLIGHT || dev.getDevType_Int() == DEVICE_TYPE_S_FIRE_LIGHT)
			{
				if (dev.getRoomID() == roomID)
				{
					lightList.add(dev);
				}
			}
		}
		return lightList;
	}
	/**
	 * Returns every device of a family across all rooms; showRoom uses it to find which rooms need
	 * a button.
	 */
	private List<DevInfoBean> getCurDevice(int devType)
	{
		List<DevInfoBean> list = app.getDeviceList();
		List<DevInfoBean> devList = new ArrayList<DevInfoBean>();
		
		DevInfoBean dev = null;
		for (Iterator<DevInfoBean> iterator = list.iterator(); iterator.hasNext();)
		{
			dev = iterator.next();
			// Only light, curtain and switch have cases, so any other devType, such as
			// DEVICE_TYPE_SCENEANDLINK, gives an empty list.
			switch (devType)
			{
			case DEVICE_TYPE_LIGHT:
				if (dev.getDevType_Int() == DEVICE_TYPE_LIGHT || dev.getDevType_Int() == DEVICE_TYPE_DIMMLIGHT || dev.getDevType_Int() == DEVICE_TYPE_S_FIRE_DIMMLIGHT || dev.getDevType_Int() == DEVICE_TYPE_S_FIRE_LIGHT)
				{
					devList.add(dev);
				}
				break;
			case DEVICE_TYPE_CURTAIN:
				if (dev.getDevType_Int() == DEVICE_TYPE_CURTAIN || dev.getDevType_Int() == DEVICE_TYPE_S_FIRE_CURTAIN)
				{
					devList.add(dev);
				}
				break;
			case DEVICE_TYPE_SWITCH:
				if (dev.getDevType_Int() == DEVICE_TYPE_SWITCH )
				{
					devList.add(dev);
				}
				break;
			
			}
			
		}
		return devList;
	}
	
	/**
	 * Sensors are devices with a type code from 12 to 16 inclusive, or 63; room is not checked, so
	 * every sensor is listed.
	 */
	private List<DevInfoBean> getSensor()
	{
		List<DevInfoBean> list = app.getDeviceList();
		List<DevInfoBean> sensorList = new ArrayList<DevInfoBean>();
		
		DevInfoBean dev = null;
		for (Iterator<DevInfoBean> iterator = list.iterator(); iterator.hasNext();)
		{
			dev = iterator.next();
			if ((dev.getDevType_Int() >= 12 && dev.getDevType_Int() <=16) || dev.getDevType_Int() == 63)
			{
				sensorList.add(dev);
			}
		}
		return sensorList;
	}
	
	/**
	 * Curtain devices, plain or code 66, in the given room.
	 */
	private List<DevInfoBean> getCurtain(int roomID)
	{
		List<DevInfoBean> list = app.getDeviceList();
		List<DevInfoBean> curtainList = new ArrayList<DevInfoBean>();
		
		DevInfoBean dev = null;
		for (Iterator<DevInfoBean> iterator = list.iterator(); iterator.hasNext();)
		{
			dev = iterator.next();
			if (dev.getDevType_Int() == DEVICE_TYPE_CURTAIN || dev.getDevType_Int() == DEVICE_TYPE_S_FIRE_CURTAIN)
			{
				if (dev.getRoomID() == roomID)
				{
					curtainList.add(dev);
				}
			}
		}
		return curtainList;
	}
	
	/**
	 * Appliances from App's appliance list whose type equals jdType exactly.
	 */
	private List<JDInfoBean> getElectrical(int jdType)
	{
		List<JDInfoBean> list = app.getJdList();
		List<JDInfoBean> jdList = new ArrayList<JDInfoBean>();
		
		JDInfoBean jd = null;
		for (Iterator<JDInfoBean> iterator = list.iterator(); iterator.hasNext();)
		{
			jd = iterator.next();
			if (jd.getType() == jdType)
			{
				jdList.add(jd);
			}
		}
		return jdList;
	}
	
	/**
	 * Filters App's IR order list for orders whose appliance type is TYPE_OTHER or TYPE_MUBU;
	 * showElectrical computes it once when the appliance dialog opens.
	 */
	private List<IROrderBean> getOtherOrder()
	{
		List<IROrderBean> list = app.getOrderList();
		List<IROrderBean> orderList = new ArrayList<IROrderBean>();
		
		for (int i = 0; i < list.size(); i++)
		{
			IROrderBean orderBean = list.get(i);
			// Orders whose appliance type is TYPE_OTHER or TYPE_MUBU qualify. The type is read
			// from the database with one query per order.
			int jdType = app.getDbOPerate().readIntData("jd_Info", new String[] { "type" }, "type", "ID=?", new String[] { String.valueOf(orderBean.getJdID()) });
			if (jdType == TYPE_OTHER || jdType == TYPE_MUBU)
			{
				orderList.add(orderBean);
				Log.i("liubin", "jdType" + jdType);
			}
		}
		return orderList;
	}
	
	/**
	 * Switch devices (code 7) in the given room.
	 */
	private List<DevInfoBean> getSwitch(int roomID)
	{
		List<DevInfoBean> list = app.getDeviceList();
		List<DevInfoBean> switchList = new ArrayList<DevInfoBean>();
		
		DevInfoBean dev = null;
		for (Iterator<DevInfoBean> iterator = list.iterator(); iterator.hasNext();)
		{
			dev = iterator.next();
			if (dev.getDevType_Int() == DEVICE_TYPE_SWITCH)
			{
				if (dev.getRoomID() == roomID)
				{
					switchList.add(dev);
				}
			}
		}
		return switchList;
	}
	
	/**
	 * Devices with type code 23 in the given room.
	 */
	private List<DevInfoBean> getSceneAndLink(int roomID)
	{
		List<DevInfoBean> list = app.getDeviceList();
		List<DevInfoBean> sceneAndLinkList = new ArrayList<DevInfoBean>();
		
		DevInfoBean dev = null;
		for (Iterator<DevInfoBean> iterator = list.iterator(); iterator.hasNext();)
		{
			dev = iterator.next();
			if (dev.getDevType_Int() == 23)
			{
				if (dev.getRoomID() == roomID)
				{
					sceneAndLinkList.add(dev);
				}
			}
		}
		return sceneAndLinkList;
	}
	
	/**
	 * Binds a device list to the dialog's ListView and asks the gateway to refresh the states of
	 * the first item's room. Curtains get a CurtainAdapter stored as App's curtain adapter; every
	 * other family gets a DeviceAdapter stored as App's light adapter, which is why updataState
	 * refreshes sensors and switches through getLightAdapter().
	 */
	private void showDevice(int devType, List<DevInfoBean> loadList, ListView listView)
	{
		
		// The field is updated before the empty check, so it holds the empty list even when
		// nothing is shown.
		deviceList = loadList;
		
		// With no devices the ListView keeps whatever adapter it had and no state request is sent.
		if (deviceList == null || deviceList.size() == 0)
		{
			return;
		}
		
		
		// Only the first item's room is refreshed; for the sensor list, which spans rooms, other
		// rooms' sensors rely on the 3 s sensor poll.
		app.getCtrl().UpdataDeviceState(loadList.get(0).getRoomID());
		if (devType == DEVICE_TYPE_CURTAIN)
		{
			CurtainAdapter curtainAdapter = new CurtainAdapter(Main_Activity.this, loadList, app);
			listView.setAdapter(curtainAdapter);
			// The stored adapter is what pushHandler notifies when a state reply arrives.
			app.setCurtainAdapter(curtainAdapter);
		}
		else
		{
			DeviceAdapter deviceAdapter = new DeviceAdapter(Main_Activity.this, loadList, app);
			listView.setAdapter(deviceAdapter);
			app.setLightAdapter(deviceAdapter);
		}
	}
	
	/**
	 * Binds scenes to the list and stores the adapter in App for DISPLAY_SCENE_CTRL refreshes; a
	 * null list leaves the view unchanged.
	 */
	private void loadScene(List<SceneInfoBean> loadList, ListView listView)
	{
		if (loadList != null)
		{
			SceneAdapter sceneAdapter = new SceneAdapter(Main_Activity.this, loadList, app);
			listView.setAdapter(sceneAdapter);
			app.setSceneAdapter(sceneAdapter);
		}
	}
	
	/**
	 * Requests fresh scene states before binding; replies arrive as RECIEVE_SCENE_STATE and
	 * refresh the same adapter.
	 */
	private void showScene(ListView listView)
	{
		app.getCtrl().UpdataSceneState();
		ArrayList<SceneInfoBean> sceneList = app.getSceneList();
		loadScene(sceneList, listView);
	}
	
	/**
	 * Lists devices of one of the four climate families. A tap opens that family's control
	 * activity with the device id under "jdID".
	 */
	private void loadAirElectrical(final List<DevInfoBean> loadList, final int ctrlType, ListView listView)
	{
		if (loadList != null)
		{
			AirAdapter adapter = new AirAdapter(Main_Activity.this, loadList, app);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new OnItemClickListener()
			{
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					Bundle bundle = new Bundle();
					Intent intent = null;
					// position indexes loadList directly, so the list given to the adapter and to
					// this listener must be the same object.
					bundle.putInt("jdID", loadList.get(position).getId());
					if (ctrlType == TYPE_AIR)
					{
						intent = new Intent(Main_Activity.this, Ctrl_AirKt_Activity.class);
					}
					else if (ctrlType == TYPE_WATERHEAT)
					{
						intent = new Intent(Main_Activity.this, Ctrl_WaterHeat_Activity.class);
					}
					else if (ctrlType == TYPE_ELECTRICHEAT)
					{
						intent = new Intent(Main_Activity.this, Ctrl_ElectricHeat_Activity.class);
					}
					else if (ctrlType == TYPE_VENTILATION)
					{
						intent = new Intent(Main_Activity.this, Ctrl_Ventilation_Activity.class);
					}
					
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
		}
	}
	
	/**
	 * Lists appliances of one IR type. A tap opens the control activity for ctrlType with the
	 * appliance id under "jdID"; each type button's own listener passes its type.
	 */
	private void loadElectrical(final List<JDInfoBean> loadList, final int ctrlType, ListView listView)
	{
		if (loadList != null)
		{
			JdAdapter adapter = new JdAdapter(Main_Activity.this, loadList, app);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new OnItemClickListener()
			{
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					Bundle bundle = new Bundle();
					Intent intent = null;
					bundle.putInt("jdID", loadList.get(position).getId());
					Log.i("liubin","ctrlType = " + ctrlType);
					if (ctrlType == TYPE_KT)
					{
						intent = new Intent(Main_Activity.this, Ctrl_Kt_Activity.class);
					}
					else if (ctrlType == TYPE_MUSIC)
					{
						intent = new Intent(Main_Activity.this, Ctrl_Music_Activity.class);
					}
					else if (ctrlType == TYPE_TVBOX)
					{
						intent = new Intent(Main_Activity.this, Ctrl_Tvbox_Activity.class);
					}
					else if (ctrlType == TYPE_TV)
					{
						intent = new Intent(Main_Activity.this, Ctrl_TV2_Activity.class);
					}
					else if (ctrlType == TYPE_DVD)
					{
						intent = new Intent(Main_Activity.this, Ctrl_DVD_Activity.class);
					}
					
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
		}
	}
	
	/**
	 * Lists the IR orders of "other" appliances; a tap sends that order straight away instead of
	 * opening a screen.
	 */
	private void loadOtherElectrical(final List<IROrderBean> loadList, final int ctrlType, ListView listView)
	{
		
		if (loadList != null)
		{
			OthersJD_Adapter adapter = new OthersJD_Adapter(Main_Activity.this, app);
			adapter.Setdata(loadList);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new OnItemClickListener()
			{
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					int jdID = loadList.get(position).getJdID();
					// The order id is looked up in the database from the appliance id and the
					// order's name each time a row is tapped.
					int orderID = app.getDbOPerate().queryOrderID(jdID, loadList.get(position).getName());
					// Sends IR control with type TYPE_OTHER. The order id is looked up by
					// appliance id and order name.
					app.getCtrl().IRControl(TYPE_OTHER, orderID, jdID);
				}
			});
		}
	}
	
	/**
	 * Shows every sensor, without room buttons, through showDevice.
	 */
	private void showSensorInfo(ListView listView)
	{
		List<DevInfoBean> loadList = getSensor();
		Log.e("showSensorInfo", "size=" + loadList.size());
		if (loadList == null)
		{
			return;
		}
		else
		{
			showDevice(DEVICE_TYPE_SENSOR, loadList, listView);
		}
	}
	
	/**
	 * Fills the room row with ten appliance-type buttons and shows air conditioners first. Buttons
	 * get ids 1000 + i in the order the types are added below, so 1000 is air conditioning, 1005
	 * is "other" and 1009 is ventilation; the click switch relies on that order.
	 */
	private void showElectrical(final ListView listView)
	{
		// The "other" order list is computed once here and captured by every button's click
		// listener.
		final List<IROrderBean> orderList = getOtherOrder();
		JSONObject jdInfoKt = new JSONObject();
		JSONObject jdInfoTv = new JSONObject();
		JSONObject jdInfoDvd = new JSONObject();
		JSONObject jdInfoOther = new JSONObject();
		JSONObject jdInfoTvbox = new JSONObject();
		JSONObject jdInfoMusic = new JSONObject();
		JSONObject jdInfoAir = new JSONObject();
		JSONObject jdInfoWaterHeat = new JSONObject();
		JSONObject jdInfoElectricHeat = new JSONObject();
		JSONObject jdInfoVentilation = new JSONObject();

		
		// The JSON array only fixes the order and labels of the buttons; "jdName" is not shown,
		// since each button gets an image background instead.
		JSONArray jdType = new JSONArray();
		
		// One params object, 135 px wide, is shared by all type buttons; only its gravity is set
		// inside the loop.
		LayoutParams params = new LayoutParams(135, LayoutParams.WRAP_CONTENT);
		
		try
		{
			jdInfoKt.put("jdName", "空调");
			jdInfoKt.put("jdType", TYPE_KT);
			jdType.put(jdInfoKt);
			
			jdInfoMusic.put("jdName", "音乐");
			jdInfoMusic.put("jdType", TYPE_MUSIC);
			jdType.put(jdInfoMusic);
			
			jdInfoTvbox.put("jdName", "机顶盒");
			jdInfoTvbox.put("jdType", TYPE_TVBOX);
		    jdType.put(jdInfoTvbox);
			
			jdInfoTv.put("jdName", "电视");
			jdInfoTv.put("jdType", TYPE_TV);
			jdType.put(jdInfoTv);
			
			jdInfoDvd.put("jdName", "DVD");
			jdInfoDvd.put("jdType", TYPE_DVD);
			jdType.put(jdInfoDvd);
			
			jdInfoOther.put("jdName", "其他");
			jdInfoOther.put("jdType", TYPE_OTHER);
			jdType.put(jdInfoOther);
			
			jdInfoAir.put("jdName", "中央空调");
			jdInfoAir.put("jdType", TYPE_AIR);
			jdType.put(jdInfoAir);
			
			jdInfoWaterHeat.put("jdName", "水暖");
			jdInfoWaterHeat.put("jdType", TYPE_WATERHEAT);
			jdType.put(jdInfoWaterHeat);
			
			jdInfoElectricHeat.put("jdName", "电暖");
			jdInfoElectricHeat.put("jdType", TYPE_ELECTRICHEAT);
			jdType.put(jdInfoElectricHeat);
			
			jdInfoVentilation.put("jdName", "新风");
			jdInfoVentilation.put("jdType", TYPE_VENTILATION);
			jdType.put(jdInfoVentilation);

			// Each pass adds one button and its own click listener.
			for (int i = 0; i < jdType.length(); i++)
			{
				JSONObject jdObject = (JSONObject) jdType.get(i);
				
				final Button jdTypeBtn = new Button(Main_Activity.this);
				// These ids also exist in room dialogs, but lookups only search the current
				// Dialog_View, so the two never meet.
				jdTypeBtn.setId(i + 1000);
				
				params.gravity = Gravity.TOP;
				jdTypeBtn.setLayoutParams(params);
				roomLayout.addView(jdTypeBtn);
				
				// curType, tempList and devList are final so this button's listener can use the
				// values from this pass.
				final int curType = jdObject.getInt("jdType");
				List<JDInfoBean> loadList = getElectrical(curType);
				final List<JDInfoBean> tempList = loadList;
				final List<DevInfoBean> devList = app.getDeviceList();

				
				// Only the air-conditioning button starts highlighted, and only its list is loaded
				// when the dialog opens.
				switch (curType)
				{
				case TYPE_KT:
					jdTypeBtn.setBackgroundResource(R.drawable.btn_select_kt_1);
					loadElectrical(loadList, TYPE_KT, listView);
					break;
				case TYPE_TV:
					jdTypeBtn.setBackgroundResource(R.drawable.btn_select_tv);
					break;
				case TYPE_DVD:
					jdTypeBtn.setBackgroundResource(R.drawable.btn_select_dvd);
					break;
				case TYPE_OTHER:
					jdTypeBtn.setBackgroundResource(R.drawable.btn_select_other);
					break;
				case TYPE_MUSIC:
					jdTypeBtn.setBackgroundResource(R.drawable.btn_select_music);
					break;
				case TYPE_TVBOX:
					jdTypeBtn.setBackgroundResource(R.drawable.btn_select_tvbox);
					break;
				case TYPE_AIR:
					jdTypeBtn.setBackgroundResource(R.drawable.btn_select_airkt);
					break;
				case TYPE_WATERHEAT:
					jdTypeBtn.setBackgroundResource(R.drawable.btn_select_shuinuan);
					break;
				case TYPE_ELECTRICHEAT:
					jdTypeBtn.setBackgroundResource(R.drawable.btn_select_dinuan);
					break;
				case TYPE_VENTILATION:
					jdTypeBtn.setBackgroundResource(R.drawable.btn_select_xinfeng);
					break;
				default:
					break;
				}
				
				// The listener's switch on v.getId() only takes the case of the button it was
				// created for, so tempList is always that button's type list.
				jdTypeBtn.setOnClickListener(new OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						switch (v.getId())
						{
						// Each case resets all ten buttons to their plain images, gives the
						// clicked one its "_1" image, then loads its list.
						case 1000:
							Button typeBtn = (Button) Dialog_View.findViewById(1000);
							typeBtn.setBackgroundResource(R.drawable.btn_select_kt_1);
							
							Button typeBtn1 = (Button) Dialog_View.findViewById(1001);
							typeBtn1.setBackgroundResource(R.drawable.btn_select_music);
							
							Button typeBtn2 = (Button) Dialog_View.findViewById(1002);
							typeBtn2.setBackgroundResource(R.drawable.btn_select_tvbox);
							
							Button typeBtn3 = (Button) Dialog_View.findViewById(1003);
							typeBtn3.setBackgroundResource(R.drawable.btn_select_tv);
							
							Button typeBtn4 = (Button) Dialog_View.findViewById(1004);
							typeBtn4.setBackgroundResource(R.drawable.btn_select_dvd);
							
							Button typeBtn5 = (Button) Dialog_View.findViewById(1005);
							typeBtn5.setBackgroundResource(R.drawable.btn_select_other);
							
							Button typeBtn6 = (Button) Dialog_View.findViewById(1006);
							typeBtn6.setBackgroundResource(R.drawable.btn_select_airkt);
							
							Button typeBtn7 = (Button) Dialog_View.findViewById(1007);
							typeBtn7.setBackgroundResource(R.drawable.btn_select_shuinuan);
							
							Button typeBtn8 = (Button) Dialog_View.findViewById(1008);
							typeBtn8.setBackgroundResource(R.drawable.btn_select_dinuan);
							
							Button typeBtn9 = (Button) Dialog_View.findViewById(1009);
							typeBtn9.setBackgroundResource(R.drawable.btn_select_xinfeng);
							
							// tempList here is the air-conditioning list from the pass that made
							// button 1000.
							loadElectrical(tempList, TYPE_KT, listView);
							break;
						
						case 1001:
							typeBtn = (Button) Dialog_View.findViewById(1000);
							typeBtn.setBackgroundResource(R.drawable.btn_select_kt);
							
							typeBtn1 = (Button) Dialog_View.findViewById(1001);
							typeBtn1.setBackgroundResource(R.drawable.btn_select_music_1);
							
							typeBtn2 = (Button) Dialog_View.findViewById(1002);
							typeBtn2.setBackgroundResource(R.drawable.btn_select_tvbox);
							
							typeBtn3 = (Button) Dialog_View.findViewById(1003);
							typeBtn3.setBackgroundResource(R.drawable.btn_select_tv);
							
							typeBtn4 = (Button) Dialog_View.findViewById(1004);
							typeBtn4.setBackgroundResource(R.drawable.btn_select_dvd);
							
							typeBtn5 = (Button) Dialog_View.findViewById(1005);
							typeBtn5.setBackgroundResource(R.drawable.btn_select_other);
							
							typeBtn6 = (Button) Dialog_View.findViewById(1006);
							typeBtn6.setBackgroundResource(R.drawable.btn_select_airkt);
							
							typeBtn7 = (Button) Dialog_View.findViewById(1007);
							typeBtn7.setBackgroundResource(R.drawable.btn_select_shuinuan);
							
							typeBtn8 = (Button) Dialog_View.findViewById(1008);
							typeBtn8.setBackgroundResource(R.drawable.btn_select_dinuan);
							
							typeBtn9 = (Button) Dialog_View.findViewById(1009);
							typeBtn9.setBackgroundResource(R.drawable.btn_select_xinfeng);
							
							loadElectrical(tempList, TYPE_MUSIC, listView);
							break;
						
						case 1002:
							typeBtn = (Button) Dialog_View.findViewById(1000);
							typeBtn.setBackgroundResource(R.drawable.btn_select_kt);
							
							typeBtn1 = (Button) Dialog_View.findViewById(1001);
							typeBtn1.setBackgroundResource(R.drawable.btn_select_music);
							
							typeBtn2 = (Button) Dialog_View.findViewById(1002);
							typeBtn2.setBackgroundResource(R.drawable.btn_select_tvbox_1);
							
							typeBtn3 = (Button) Dialog_View.findViewById(1003);
							typeBtn3.setBackgroundResource(R.drawable.btn_select_tv);
							
							typeBtn4 = (Button) Dialog_View.findViewById(1004);
							typeBtn4.setBackgroundResource(R.drawable.btn_select_dvd);
							
							typeBtn5 = (Button) Dialog_View.findViewById(1005);
							typeBtn5.setBackgroundResource(R.drawable.btn_select_other);
							
							typeBtn6 = (Button) Dialog_View.findViewById(1006);
							typeBtn6.setBackgroundResource(R.drawable.btn_select_airkt);
							
							typeBtn7 = (Button) Dialog_View.findViewById(1007);
							typeBtn7.setBackgroundResource(R.drawable.btn_select_shuinuan);
							
							typeBtn8 = (Button) Dialog_View.findViewById(1008);
							typeBtn8.setBackgroundResource(R.drawable.btn_select_dinuan);
							
							typeBtn9 = (Button) Dialog_View.findViewById(1009);
							typeBtn9.setBackgroundResource(R.drawable.btn_select_xinfeng);
							
							loadElectrical(tempList, TYPE_TVBOX, listView);
							break;
						
						case 1003:
							typeBtn = (Button) Dialog_View.findViewById(1000);
							typeBtn.setBackgroundResource(R.drawable.btn_select_kt);
							
							typeBtn1 = (Button) Dialog_View.findViewById(1001);
							typeBtn1.setBackgroundResource(R.drawable.btn_select_music);
							
							typeBtn2 = (Button) Dialog_View.findViewById(1002);
							typeBtn2.setBackgroundResource(R.drawable.btn_select_tvbox);
							
							typeBtn3 = (Button) Dialog_View.findViewById(1003);
							typeBtn3.setBackgroundResource(R.drawable.btn_select_tv_1);
							
							typeBtn4 = (Button) Dialog_View.findViewById(1004);
							typeBtn4.setBackgroundResource(R.drawable.btn_select_dvd);
							
							typeBtn5 = (Button) Dialog_View.findViewById(1005);
							typeBtn5.setBackgroundResource(R.drawable.btn_select_other);
							
							typeBtn6 = (Button) Dialog_View.findViewById(1006);
							typeBtn6.setBackgroundResource(R.drawable.btn_select_airkt);
							
							typeBtn7 = (Button) Dialog_View.findViewById(1007);
							typeBtn7.setBackgroundResource(R.drawable.btn_select_shuinuan);
							
							typeBtn8 = (Button) Dialog_View.findViewById(1008);
							typeBtn8.setBackgroundResource(R.drawable.btn_select_dinuan);
							
							typeBtn9 = (Button) Dialog_View.findViewById(1009);
							typeBtn9.setBackgroundResource(R.drawable.btn_select_xinfeng);
							
							loadElectrical(tempList, TYPE_TV, listView);
							break;
						
						case 1004:
							typeBtn = (Button) Dialog_View.findViewById(1000);
							typeBtn.setBackgroundResource(R.drawable.btn_select_kt);
							
							typeBtn1 = (Button) Dialog_View.findViewById(1001);
							typeBtn1.setBackgroundResource(R.drawable.btn_select_music);
							
							typeBtn2 = (Button) Dialog_View.findViewById(1002);
							typeBtn2.setBackgroundResource(R.drawable.btn_select_tvbox);
							
							typeBtn3 = (Button) Dialog_View.findViewById(1003);
							typeBtn3.setBackgroundResource(R.drawable.btn_select_tv);
							
							typeBtn4 = (Button) Dialog_View.findViewById(1004);
							typeBtn4.setBackgroundResource(R.drawable.btn_select_dvd_1);
							
							typeBtn5 = (Button) Dialog_View.findViewById(1005);
							typeBtn5.setBackgroundResource(R.drawable.btn_select_other);
							
							typeBtn6 = (Button) Dialog_View.findViewById(1006);
							typeBtn6.setBackgroundResource(R.drawable.btn_select_airkt);
							
							typeBtn7 = (Button) Dialog_View.findViewById(1007);
							typeBtn7.setBackgroundResource(R.drawable.btn_select_shuinuan);
							
							typeBtn8 = (Button) Dialog_View.findViewById(1008);
							typeBtn8.setBackgroundResource(R.drawable.btn_select_dinuan);
							
							typeBtn9 = (Button) Dialog_View.findViewById(1009);
							typeBtn9.setBackgroundResource(R.drawable.btn_select_xinfeng);
							
							loadElectrical(tempList, TYPE_DVD, listView);
							break;
						
						
						case 1005:
							typeBtn = (Button) Dialog_View.findViewById(1000);
							typeBtn.setBackgroundResource(R.drawable.btn_select_kt);
							
							typeBtn1 = (Button) Dialog_View.findViewById(1001);
							typeBtn1.setBackgroundResource(R.drawable.btn_select_music);
							
							typeBtn2 = (Button) Dialog_View.findViewById(1002);
							typeBtn2.setBackgroundResource(R.drawable.btn_select_tvbox);
							
							typeBtn3 = (Button) Dialog_View.findViewById(1003);
							typeBtn3.setBackgroundResource(R.drawable.btn_select_tv);
							
							typeBtn4 = (Button) Dialog_View.findViewById(1004);
							typeBtn4.setBackgroundResource(R.drawable.btn_select_dvd);
							
							typeBtn5 = (Button) Dialog_View.findViewById(1005);
							typeBtn5.setBackgroundResource(R.drawable.btn_select_other_1);
							
							typeBtn6 = (Button) Dialog_View.findViewById(1006);
							typeBtn6.setBackgroundResource(R.drawable.btn_select_airkt);
							
							typeBtn7 = (Button) Dialog_View.findViewById(1007);
							typeBtn7.setBackgroundResource(R.drawable.btn_select_shuinuan);
							
							typeBtn8 = (Button) Dialog_View.findViewById(1008);
							typeBtn8.setBackgroundResource(R.drawable.btn_select_dinuan);
							
							typeBtn9 = (Button) Dialog_View.findViewById(1009);
							typeBtn9.setBackgroundResource(R.drawable.btn_select_xinfeng);
							
							// The "other" button lists IR orders rather than appliances.
							loadOtherElectrical(orderList, TYPE_OTHER, listView);
							break;
						case 1006:
							typeBtn = (Button) Dialog_View.findViewById(1000);
							typeBtn.setBackgroundResource(R.drawable.btn_select_kt);
							
							typeBtn1 = (Button) Dialog_View.findViewById(1001);
							typeBtn1.setBackgroundResource(R.drawable.btn_select_music);
							
							typeBtn2 = (Button) Dialog_View.findViewById(1002);
							typeBtn2.setBackgroundResource(R.drawable.btn_select_tvbox);
							
							typeBtn3 = (Button) Dialog_View.findViewById(1003);
							typeBtn3.setBackgroundResource(R.drawable.btn_select_tv);
							
							typeBtn4 = (Button) Dialog_View.findViewById(1004);
							typeBtn4.setBackgroundResource(R.drawable.btn_select_dvd);
							
							typeBtn5 = (Button) Dialog_View.findViewById(1005);
						    typeBtn5.setBackgroundResource(R.drawable.btn_select_other);
							
							typeBtn6 = (Button) Dialog_View.findViewById(1006);
							typeBtn6.setBackgroundResource(R.drawable.btn_select_airkt_1);
							
							typeBtn7 = (Button) Dialog_View.findViewById(1007);
							typeBtn7.setBackgroundResource(R.drawable.btn_select_shuinuan);
							
							typeBtn8 = (Button) Dialog_View.findViewById(1008);
							typeBtn8.setBackgroundResource(R.drawable.btn_select_dinuan);
							
							typeBtn9 = (Button) Dialog_View.findViewById(1009);
							typeBtn9.setBackgroundResource(R.drawable.btn_select_xinfeng);
							
							//获取中央空调设备
							List<DevInfoBean> centralAirDevs = new ArrayList<DevInfoBean>();
							// Central air units are taken from App's device list by device type
							// 72, not from the appliance list; water heating uses 73, electric
							// heating 74 and ventilation 75.
							for (DevInfoBean dev : devList)
							{
								if(dev.getDevType_Int()==72)
								{
									centralAirDevs.add(dev);
								}
							}
							loadAirElectrical(centralAirDevs, TYPE_AIR, listView);
							break;
							
						case 1007:
							typeBtn = (Button) Dialog_View.findViewById(1000);
							typeBtn.setBackgroundResource(R.drawable.btn_select_kt);
							
							typeBtn1 = (Button) Dialog_View.findViewById(1001);
							typeBtn1.setBackgroundResource(R.drawable.btn_select_music);
							
							typeBtn2 = (Button) Dialog_View.findViewById(1002);
							typeBtn2.setBackgroundResource(R.drawable.btn_select_tvbox);
							
							typeBtn3 = (Button) Dialog_View.findViewById(1003);
							typeBtn3.setBackgroundResource(R.drawable.btn_select_tv);
							
							typeBtn4 = (Button) Dialog_View.findViewById(1004);
							typeBtn4.setBackgroundResource(R.drawable.btn_select_dvd);
							
							typeBtn5 = (Button) Dialog_View.findViewById(1005);
							typeBtn5.setBackgroundResource(R.drawable.btn_select_other);
							
							typeBtn6 = (Button) Dialog_View.findViewById(1006);
							typeBtn6.setBackgroundResource(R.drawable.btn_select_airkt);
							
							typeBtn7 = (Button) Dialog_View.findViewById(1007);
							typeBtn7.setBackgroundResource(R.drawable.btn_select_shuinuan_1);
							
							typeBtn8 = (Button) Dialog_View.findViewById(1008);
							typeBtn8.setBackgroundResource(R.drawable.btn_select_dinuan);
							
							typeBtn9 = (Button) Dialog_View.findViewById(1009);
							typeBtn9.setBackgroundResource(R.drawable.btn_select_xinfeng);
							
							//获取水暖设备
							List<DevInfoBean> waterHeatDevs = new ArrayList<DevInfoBean>();
							for (DevInfoBean dev : devList)
							{
								if(dev.getDevType_Int()==73)
								{
									waterHeatDevs.add(dev);
								}
							}
							loadAirElectrical(waterHeatDevs, TYPE_WATERHEAT, listView);
							
							break;
						case 1008:
							typeBtn = (Button) Dialog_View.findViewById(1000);
							typeBtn.setBackgroundResource(R.drawable.btn_select_kt);
							
							typeBtn1 = (Button) Dialog_View.findViewById(1001);
							typeBtn1.setBackgroundResource(R.drawable.btn_select_music);
							
							typeBtn2 = (Button) Dialog_View.findViewById(1002);
							typeBtn2.setBackgroundResource(R.drawable.btn_select_tvbox);
							
							typeBtn3 = (Button) Dialog_View.findViewById(1003);
							typeBtn3.setBackgroundResource(R.drawable.btn_select_tv);
							
							typeBtn4 = (Button) Dialog_View.findViewById(1004);
							typeBtn4.setBackgroundResource(R.drawable.btn_select_dvd);
							
							typeBtn5 = (Button) Dialog_View.findViewById(1005);
							typeBtn5.setBackgroundResource(R.drawable.btn_select_other);
							
							typeBtn6 = (Button) Dialog_View.findViewById(1006);
							typeBtn6.setBackgroundResource(R.drawable.btn_select_airkt);
							
							typeBtn7 = (Button) Dialog_View.findViewById(1007);
							typeBtn7.setBackgroundResource(R.drawable.btn_select_shuinuan);
							
							typeBtn8 = (Button) Dialog_View.findViewById(1008);
							typeBtn8.setBackgroundResource(R.drawable.btn_select_dinuan_1);
							
							typeBtn9 = (Button) Dialog_View.findViewById(1009);
							typeBtn9.setBackgroundResource(R.drawable.btn_select_xinfeng);
		
							List<DevInfoBean> electricHeatDevs = new ArrayList<DevInfoBean>();
							for (DevInfoBean dev : devList)
							{
								if(dev.getDevType_Int()==74)
								{
									electricHeatDevs.add(dev);
								}
							}
							loadAirElectrical(electricHeatDevs, TYPE_ELECTRICHEAT, listView);
							
							break;
						case 1009:
							typeBtn = (Button) Dialog_View.findViewById(1000);
							typeBtn.setBackgroundResource(R.drawable.btn_select_kt);
							
							typeBtn1 = (Button) Dialog_View.findViewById(1001);
							typeBtn1.setBackgroundResource(R.drawable.btn_select_music);
							
							typeBtn2 = (Button) Dialog_View.findViewById(1002);
							typeBtn2.setBackgroundResource(R.drawable.btn_select_tvbox);
							
							typeBtn3 = (Button) Dialog_View.findViewById(1003);
							typeBtn3.setBackgroundResource(R.drawable.btn_select_tv);
							
							typeBtn4 = (Button) Dialog_View.findViewById(1004);
							typeBtn4.setBackgroundResource(R.drawable.btn_select_dvd);
							
							typeBtn5 = (Button) Dialog_View.findViewById(1005);
							typeBtn5.setBackgroundResource(R.drawable.btn_select_other);
							
							typeBtn6 = (Button) Dialog_View.findViewById(1006);
							typeBtn6.setBackgroundResource(R.drawable.btn_select_airkt);
							
							typeBtn7 = (Button) Dialog_View.findViewById(1007);
							typeBtn7.setBackgroundResource(R.drawable.btn_select_shuinuan);
							
							typeBtn8 = (Button) Dialog_View.findViewById(1008);
							typeBtn8.setBackgroundResource(R.drawable.btn_select_dinuan);
							
							typeBtn9 = (Button) Dialog_View.findViewById(1009);
							typeBtn9.setBackgroundResource(R.drawable.btn_select_xinfeng_1);
		
							List<DevInfoBean> ventilationDevs = new ArrayList<DevInfoBean>();
							for (DevInfoBean dev : devList)
							{
								if(dev.getDevType_Int()==75)
								{
									ventilationDevs.add(dev);
								}
							}
							loadAirElectrical(ventilationDevs, TYPE_VENTILATION, listView);
							
							break;
						default:
							break;
						}
					}
				});
			}
		}
		catch (Exception e)
		{
			// JSON put and get calls are the checked calls here; any exception skips the type
			// buttons not yet added.
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes duplicate rooms by going through a HashSet, so what counts as a duplicate depends on
	 * RoomInfoBean's equals and hashCode. The list comes back in the set's iteration order, not
	 * the original order.
	 */
	private void removeDuplicate(ArrayList<RoomInfoBean> list)
	{
		HashSet<RoomInfoBean> h = new HashSet<RoomInfoBean>(list);
		list.clear();
		list.addAll(h);
	}
	
	/**
	 * Builds one button per room that holds at least one device of devType, highlights the first
	 * and shows its devices, and wires each button to show its own room. Nothing is added when App
	 * has no room list.
	 */
	private void showRoom(final int devType, final ListView listView)
	{
		ArrayList<RoomInfoBean> roomList = app.getRoomList();
		final ArrayList<RoomInfoBean> tempRoomList = new ArrayList<RoomInfoBean>();
		List<DevInfoBean> loadList = null;
		int curreoomId = 0;
		List<DevInfoBean> curDeviceList = getCurDevice(devType);
		Boolean isRoomEnable = false;
		int tempRoomId = 0;
		
		if (roomList != null)
		{
			// Adds a room once for each matching device, so a room with three lights is added
			// three times before removeDuplicate.
			for (int i = 0; i < curDeviceList.size(); i++)
			{
				tempRoomId = curDeviceList.get(i).getRoomID();
				
				for (int j = 0; j < roomList.size(); j++)
				{
					if (tempRoomId == roomList.get(j).getRoomID())
					{
						tempRoomList.add(roomList.get(j));
					}
				}
			}
			removeDuplicate(tempRoomList);
			
			for (int i = 0; i < tempRoomList.size(); i++)
			{
				final Button roomBtn = new Button(Main_Activity.this);
				
				roomBtn.setText(tempRoomList.get(i).getRoomName());
				// Ids 1000 + i let the click handler find every room button in Dialog_View by
				// index.
				roomBtn.setId(i + 1000);
				
				setBtnParams(roomBtn);
				roomLayout.addView(roomBtn);
				
				curreoomId = tempRoomList.get(i).getRoomID();
				// A devType other than the four listed keeps the loadList of the previous room.
				if (devType == DEVICE_TYPE_LIGHT)
				{
					loadList = getLight(curreoomId);
				}
				else if (devType == DEVICE_TYPE_CURTAIN)
				{
					loadList = getCurtain(curreoomId);
				}
				else if (devType == DEVICE_TYPE_SWITCH)
				{
					loadList = getSwitch(curreoomId);
				}
				else if (devType == DEVICE_TYPE_SCENEANDLINK)
				{
					loadList = getSceneAndLink(curreoomId);
				}
				// Each button's listener captures its own room's device list through this final
				// copy.
				final List<DevInfoBean> tempList = loadList;
				
				// The room id is compared with the first room's id, so this is true on the first
				// pass and shows that room.
				if (curreoomId == tempRoomList.get(0).getRoomID())
				{
					Button otherButton = (Button) Dialog_View.findViewById(i + 1000);
					otherButton.setBackgroundResource(R.drawable.btn_roomname_1);
					
					showDevice(devType, loadList, listView);
				}
				
				roomBtn.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Button otherButton;
						Button btn;
						
						int curID = v.getId();
						
						// Every pass calls showDevice with the same tempList, so with three rooms
						// the clicked room's list is bound three times and that list is what
						// remains shown.
						for (int i = 0; i < tempRoomList.size(); i++)
						{
							otherButton = (Button) Dialog_View.findViewById(i + 1000);
							if (curID != otherButton.getId())
							{
								otherButton.setBackgroundResource(R.drawable.btn_roomname);
								showDevice(devType, tempList, listView);
							}
							else
							{
								btn = (Button) Dialog_View.findViewById(curID);
								btn.setBackgroundResource(R.drawable.btn_roomname_1);
								showDevice(devType, tempList, listView);
								
							}
						}
					}
				});
			}
		}
	}
	
	/**
	 * Room buttons are 200 px wide, aligned to the top, with the plain room image.
	 */
	private void setBtnParams(Button button)
	{
		LayoutParams params = new LayoutParams(200, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.TOP;
		button.setLayoutParams(params);
		
		button.setBackgroundResource(R.drawable.btn_roomname);
	}
	
	Dialog dialog;
	
	/**
	 * Inflates resourse into Dialog_View and shows it in a new dialog stored in the dialog field.
	 * Callers look up their controls in Dialog_View straight after this call.
	 */
	private void showCustomDialog(int resourse, boolean cancelOutside)
	{
		Dialog_View = getLayoutInflater().inflate(resourse, null);
		
		dialog = new Dialog(Main_Activity.this, R.style.setting_dialog);
		
		// 设置显示的View对象
		dialog.setContentView(Dialog_View);
		dialog.setCanceledOnTouchOutside(cancelOutside);
		dialog.show();
	}
	
	/**
	 * Marks the network as up as soon as any interface reports CONNECTED and dismisses
	 * dialogutil's dialog; otherwise marks it lost.
	 */
	public class NetWorkChangeBroadcastReceiver extends BroadcastReceiver
	{
			@Override
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();
				// Only the connectivity action decrements the counter; the network list is checked
				// for any broadcast received.
				if(TextUtils.equals(action, CONNECTIVITY_CHANGE_ACTION)){
					Log.i("chen", "网络变化了"+"change_action_flag="+change_action_flag);
					    change_action_flag--;
				}
				
				final ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
				if(connMgr != null){
					final NetworkInfo[] networkInfos = connMgr.getAllNetworkInfo();
					// The first CONNECTED entry ends the method, so later entries are not
					// examined.
					for(int i=0;i<networkInfos.length;i++){
						State state = networkInfos[i].getState();
						if(NetworkInfo.State.CONNECTED == state){
							dialogutil.dontshowdialog=false;
							System.out.println("------------> Network is ok");
							is_network_normal = true;
							dialogutil.dialogdismiss();
							return ;
						}
					}
				}
				// Reached when no entry is CONNECTED or the system returned no
				// ConnectivityManager.
				is_network_normal = false;
				System.out.println("------------> Network is lost");
			}

	}
	
	//application生命周期的方法
		@Override
		protected void onResume() {
			// Each return to the foreground starts a new reconnect round, interrupting the
			// previous reconnect thread.
			super.onResume();
			// Toasts are allowed again once the activity is back in view.
			ReConnect();
			app.setIs_toast(true);
		}
		
		@Override
		protected void onPause() {
			// Toasts and title messages are disabled while the activity is hidden.
			super.onPause();
			app.setIs_toast(false);
		}

		@Override
		public void onStop() {
			super.onStop();
			Log.i("liubin", "-->onStop");
		}

		@Override
		public void onStart() {
			// The receiver of the last start gives way, so onDestroy unregisters the only one.
			if (NetWorkReceiver != null) unregisterReceiver(NetWorkReceiver);
			NetWorkReceiver=new NetWorkChangeBroadcastReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(CONNECTIVITY_CHANGE_ACTION);
			registerReceiver(NetWorkReceiver, filter);
			// The receiver is registered before super.onStart runs.
			super.onStart();
		}
	
	/**
	 * Starts CheckIsupdataServerce 10 s after creation and then every 8 hours (8 × 60 × 60 × 1000
	 * = 28,800,000 ms) from a Timer thread.
	 */
	private void show_updata_dialog(){
		updataTimer=new Timer();
		updataTask=new TimerTask(){
					@Override
		public void run() {
						//启动更新服务
						startService(new Intent(getApplicationContext(),CheckIsupdataServerce.class));
		}
					};
		updataTimer.schedule(updataTask, 10000,8 * 60 * 60 * 1000);
	}
	
	/**
	 * Tears down in order: receiver, App flags, link, logging, threads, bitmaps, sound, connector,
	 * then the process itself.
	 */
	@Override
	protected void onDestroy()
	{
		unregisterReceiver(NetWorkReceiver);
		Log.i("liubin", "-->onDestroy");
		// p2pConnectHandler and mqttConnectHandler check this flag and ignore messages once it is
		// set.
		app.setIs_application_destory(true);
		app.setIs_toast(false);
		
		// The link is read from App, which holds the tcp stored by the last setCtrlProtocol.
		CommunicationTcp tcp = (CommunicationTcp) app.getComm();
		if (tcp != null)
		{
			Log.i("tcp", "初始化。。tcp-stop");
			Log.i("liubin", "客户端退出时，执行 STOP ");
			tcp.Stop();
		}
		LogcatHelper.getInstance(this).stop();
		if (reconectthread != null){
			reconectthread.interrupt();
			reconectthread = null;
		}
		if(app.p2pthread!=null){
			app.p2pthread.interrupt();
		}
		// The first four bitmaps are recycled without a check; the rest are recycled only if not
		// already recycled.
		bitmap_image_bottom.recycle();
		bitmap_image_background.recycle();
		bitmap_image_top.recycle();
		bitmap_bg_dialogBitmap.recycle();
		if(bitmap_bg_dialogBitmap_2.isRecycled()==false){
		bitmap_bg_dialogBitmap_2.recycle();
		}
		if(bitmap_top_title_bar.isRecycled()==false){
		bitmap_top_title_bar.recycle();
		}
		if(bitmap_bottom_title_bar.isRecycled()==false){
			bitmap_bottom_title_bar.recycle();
		}
		if(bitmap_function_background.isRecycled()==false){
			bitmap_function_background.recycle();
		}
		if(bitmap_function_background_1.isRecycled()==false){
			bitmap_function_background_1.recycle();
		}
		
		try 
		{
			// A zero budget ends the RunNetConnect loop at its next check, and the interrupt wakes
			// it from its sleep. If no reconnect thread was ever started, the resulting exception
			// is caught below.
			delayNetConnect = 0;
			threadNetConnect.interrupt();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		try 
		{
			StopSound();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try 
		{
			if(app.getConnector()!=null)
			{
				app.getConnector().dispose();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		Log.i("liubin", "主界面--》清理内存");
		
		System.gc();
		// System.exit ends the process, so the super.onDestroy call after it does not run.
		System.exit(0);
		super.onDestroy();
		
	}
	
	@Deprecated
	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args)
	{
		super.onPrepareDialog(id, dialog, args);
		
	}
	
	/**
	 * Android caches each dialog by id after the first showDialog, so this runs again only after
	 * removeDialog. That is why alarm paths call removeDialog(ALARM_DIALOG) before a new alarm is
	 * shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{
		// The alarm dialog shows alarmMessage; its positive button, labelled by alarm type, opens
		// the password dialog (id 4).
		case ALARM_DIALOG:
			alarmDialog = new AlertDialog.Builder(this);
			alarmDialog.setTitle("报警");
			alarmDialog.setMessage(alarmMessage);
			alarmDialog.setNegativeButton("确定", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					removeDialog(ALARM_DIALOG);
				}
			});
			alarmDialog.setPositiveButton(getDisAlarmType(), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					 showDialog(4);
				}
			});
			// While the password dialog is up the builder is discarded and a null dialog is
			// returned.
			if (alarm_removing==false)
			{
				dialog = alarmDialog.create();
			}
			break;
		
		case DOWNLOAD_DIALOG:
			AlertDialog.Builder confirmDialog = new AlertDialog.Builder(this);
			confirmDialog.setTitle("警告");
			confirmDialog.setMessage("下载会清除现有数据！");
			
			confirmDialog.setNeutralButton("确定", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					// Confirming starts dataDownload, which clears and reloads the gateway data.
					dataDownload();
				}
			});
			confirmDialog.setNegativeButton("取消", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
			dialog = confirmDialog.create();
			break;
		
		case EXIT_DIALOG:
			AlertDialog.Builder exitDialog = new AlertDialog.Builder(this);
			exitDialog.setTitle("确认");
			exitDialog.setMessage("您确认要退出吗！");
			
			exitDialog.setNeutralButton("确定", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					// finish leads to onDestroy, which ends the process.
					finish();
				}
			});
			exitDialog.setNegativeButton("取消", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
			dialog = exitDialog.create();
			break;
		// Password dialog to clear an alarm. Clicking a neutral button normally dismisses the
		// dialog; the handlers below change the private "mShowing" field of the dialog's parent
		// class to decide whether it actually closes.
		case 4:
			alarm_removing = true;
			RelativeLayout pwdLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.layout_alarm_dialog, null);

			final EditText pwdText = (EditText) pwdLayout.findViewById(R.id.pwdtext);
			// The password is read once when the dialog is built; removeDialog(4) after a success
			// or cancel makes the next alarm read it again.
			final String safePwd=app.getSafePwd();
			
			AlertDialog.Builder armingDialog = new AlertDialog.Builder(this);
			armingDialog.setTitle("解除报警");
			pwdText.setText("");
			armingDialog.setView(pwdLayout);
			armingDialog.setNeutralButton("确定", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					try
					{
						// 密码错误时阻止对话框关闭
						Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						field.set(dialog, false);
						
						// A wrong password leaves mShowing false, so the dialog stays open for
						// another try.
						if (pwdText.getText().toString().equals(safePwd))
						{
							StopAlarm();
							SmartCtrl ctrl = app.getCtrl();
							ctrl.ResetAlarm();
							
							// Setting mShowing back to true lets dismiss close the dialog;
							// removeDialog(4) then discards it so it is rebuilt with an empty
							// field next time.
							field.setAccessible(true);
							field.set(dialog, true);
							dialog.dismiss();
							removeDialog(4);
							
							alarm_removing = false; 
						}
						else
						{
							// alarm_removing is cleared even though the dialog stays open, so a
							// new alarm can build its alarm dialog meanwhile.
							displayToast("密码错误！");
							alarm_removing = false; 
						}
					}
					catch (Exception e)
					{
						alarm_removing = false; 
					}
				}
			});
			armingDialog.setNegativeButton("取消", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					try
					{
						// The field may still be false after a wrong password, so it is set to
						// true before dismiss, otherwise the dialog would not close.
						Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						field.set(dialog, true);
						dialog.dismiss();
						removeDialog(4);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					alarm_removing = false; 
				}
			});
			
			// Cancelling by back or outside tap also discards the dialog and clears the flag.
			armingDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					removeDialog(4);
					alarm_removing = false;
				}
			});
			dialog = armingDialog.create();
			break;
		
		case SEND_LOG_MSG:
			AlertDialog.Builder SendLogDialog = new AlertDialog.Builder(this);
			SendLogDialog.setTitle("发送反馈日志");
			SendLogDialog.setMessage("确认发送反馈日志！");
			
			SendLogDialog.setNeutralButton("确定", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					// Zipping and mailing the logs run on a separate thread; see sendDumper.
					new sendDumper().start();
				}
			});
			SendLogDialog.setNegativeButton("取消", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
			dialog = SendLogDialog.create();
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	/**
	 * Label for the alarm dialog's positive button. Type 4 takes the gas-leak case; 5, 6, 7 and
	 * unknown types get the generic label.
	 */
	private String getDisAlarmType()
	{
		String disAlarmMessage;
		switch (alarmType)
		{
		case LOW_POWER_ALARM:
			disAlarmMessage = "低压确认";
			break;
		case FIRE_ALARM:
			disAlarmMessage = "火灾解除";
			break;
		case SOS_ALARM:
			disAlarmMessage = "求救收到";
			break;
		case STRANGERS_ALARM:
			disAlarmMessage = "陌生人解除";
			break;
		case GAS_LEAK_ALARM:
			disAlarmMessage = "燃气解除";
			break;
		default:
			disAlarmMessage = "解除报警";
			break;
		}
		return disAlarmMessage;
	}
	
	/**
	 * Starts a data download and guards it with a 40 s timeout. It does nothing when App holds no
	 * link.
	 */
	private void dataDownload()
	{
		final App app = (App) getApplication();
		final CommunicationTcp tcp = (CommunicationTcp) app.getComm();
		if (tcp != null)
		{
			// The progress dialog is stored both here and in App; downHandler cancels it through
			// the field here.
			proDialog = ProgressDialog.show(Main_Activity.this, "", "正在下载，请稍候...", true);
			
			app.getCtrl().DownLoad();
			Log.i("liubin", "已发送下载数据！！！");
			
			// The timeout flag set to true below is what the timeout thread tests after 40 s.
			app.setDownloading(true);
			
			app.setDownLoadState(false);// 下载状态标志量初始化
			app.setProDialog(proDialog);
			app.setDownLoadTimeOut(true);// 下载状态超时判断标志量初始化
			
			// Sleeps 40 s; if the timeout flag is still true and the progress dialog is still
			// showing, it reports failure (2) to downHandler, clears the download flags and
			// restarts the link.
			Thread timeoutThread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						Thread.sleep(40000);// 下载数据-超时判断
						if (app.isDownLoadTimeOut() == true && proDialog.isShowing() == true)
						{
							Message msg = new Message();
							msg.what = 2;
							app.setDownloading(false);
							app.setDownLoadTimeOut(false);
							downHandler.sendMessage(msg);
							
							Log.i("tcp", "下载数据异常。。tcp-stop");
							Log.i("liubin", "下载数据超时，执行 STOP ");
							// Stop followed by Start restarts the link from this worker thread.
							tcp.Stop();
							tcp.Start();
						}
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			});
			timeoutThread.start();
		}
	}
	
	/**
	 * Result of a download: 1 for done, 2 for failed. Both cancel the progress dialog that
	 * dataDownload stored.
	 */
	public Handler downHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 1) // 下载完成
			{
				proDialog.cancel();
				
				Toast toast = Toast.makeText(Main_Activity.this, "下载完成！", 1000);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				
				// After a successful download the settings button and download button go back to
				// their plain images.
				btn_soft_set.setBackgroundResource(R.drawable.btn_set_1);
				
				if (btn_data_download != null)
				{
					btn_data_download.setBackgroundResource(R.drawable.btn_data_download);
				}
			}
			else if (msg.what == 2) // 下载失败
			{
				proDialog.cancel();
				Toast toast = Toast.makeText(Main_Activity.this, "下载失败，请重试！", 500);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Handles data pushed from the gateway. It updates the beans in App's device and scene lists,
	 * refreshes the open dialog, starts alarms, plays arm and disarm sounds, and forwards state to
	 * other open control screens. Any exception, such as a missing JSON field, a non-numeric value
	 * or a control screen that is not open, is caught and that message is dropped.
	 */
	public Handler pushHandler = new Handler()
	{
		// id and value are handler fields that every message except alarms and KT state
		// overwrites; optInt and optString give 0 and "" when a field is absent.
		int id;
		String value = null;

		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg)
		{
			List<DevInfoBean> deviceList = app.getDeviceList();
			ArrayList<SceneInfoBean> sceneList = app.getSceneList();

			Message alarmMessage;
			try
			{
				// The fields are qualified with Main_Activity.this because the local Message named
				// alarmMessage hides the String field.
				if (msg.what == RECIEVE_ALARM_MESSAGE)
				{
					Main_Activity.this.alarmMessage = ((JSONObject) msg.obj).getString("log");
					Main_Activity.this.alarmType = ((JSONObject) msg.obj).getInt("devType");
				}
				else
				{
					if (msg.what != RECIEVE_KT_STATE)
					{
						// For example {"ID":12,"value":"0"} gives id 12 and value "0", which
						// switchDevState below turns into device 12 off.
						value = ((JSONObject) msg.obj).optString("value");
						id = ((JSONObject) msg.obj).optInt("ID");
					}
				}
				
				if (msg.what == RECIEVE_DIMM_LIGHT_STATE)
				{// 可调光灯状态返回
					Log.i("liubin", "收到---可调光设备状态返回");
					// A reply for the dimmer whose id equals App's current dimmer id is not
					// refreshed here. notifyDataSetChanged only schedules a redraw after this
					// handler returns, so the bean change below still appears.
					if (app.getCurrentDimmID() != id)
					{
						updataState(curDisplay);
					}
					// A non-numeric value makes Integer.valueOf throw, and the catch drops the
					// message.
					switchDevState(deviceList, id, Integer.valueOf(value));
				}
				else if (msg.what == RECIEVE_NODIMM_LIGHT_STATE)
				{// 非调光灯状态返回
					Log.i("liubin", "收到---非调光设备状态返回");
					updataState(curDisplay);
					switchDevState(deviceList, id, Integer.valueOf(value));
				}
				else if (msg.what == RECIEVE_SENSOR_STATE)
				{// 传感器
					Log.i("liubin", "收到---传感器设备状态返回");
					
					updataState(curDisplay);
					// Sensor values are stored as raw strings.
					updataSensorInfo(deviceList, id, value);
				}
				else if (msg.what == RECIEVE_ALARM_MESSAGE)
				{// 报警信息
					Log.i("liubin", "收到---报警信息");
					// A freshly obtained Message is used since msg is still owned by this
					// dispatch.
					alarmMessage = Message.obtain();
					// With the security screen open the alarm goes to its log handler; otherwise
					// this activity shows the dialog and plays the sound through dialogHandler.
					if (app.getSecurityActivity() != null)
					{
						alarmMessage.what = 1;
						alarmMessage.obj = msg.obj;
						alarmMessage.arg1 = alarmType;
						app.getSecurityActivity().logHandler.sendMessage(alarmMessage);
					}
					else
					{
						
						alarmMessage.what = alarmType;
						alarmMessage.arg1 = selectVoice(alarmType);
						dialogHandler.sendMessage(alarmMessage);
						// removeDialog runs now, before dialogHandler handles the queued message.
						// showDialog(ALARM_DIALOG) there therefore builds a fresh dialog carrying the new
						// alarm text.
						removeDialog(ALARM_DIALOG);
					}
				}
				else if (msg.what == RECIEVE_SCENE_STATE)
				{// 场景状态返回
					Log.i("liubin", "收到---场景状态返回");
					updataState(curDisplay);
					// Scene replies only switch on/off state, not value.
					switchSceneState(sceneList, id, Integer.valueOf(value));
				}
				else if (msg.what == RECIEVE_KT_STATE)
				{// 空调更新界面
					Message msg0 = Message.obtain();
					msg0.what = 1;
					msg0.obj = msg.obj;
					// Forwarded to the air-conditioner control screen; if none is open the call
					// throws and the catch drops the message.
					app.getKtActivity().ktStateHandler.sendMessage(msg0);
				}
				else if(msg.what == RECIEVE_SECURITY_SHEFANG){
					Message msg0 = Message.obtain();
					msg0.what = 1;
					// The arming sound plays whether or not the security screen is open.
					PlaySound(R.raw.shefang);
					if(app.getSecurityActivity()!=null){
					app.getSecurityActivity().securityHandler.sendMessage(msg0);
					}
				}
				else if(msg.what == RECIEVE_SECURITY_CHEFANG){
					Message msg0 = Message.obtain();
					msg0.what = 2;
					if(app.getSecurityActivity()!=null){
					app.getSecurityActivity().securityHandler.sendMessage(msg0);
					}
					// The alarm ends first, so the disarm sound is not stopped with it.
					StopAlarm();
					PlaySound(R.raw.chefang);
				}
				else if(msg.what == RECIEVE_SECURITY_STATE){
					Message msg0 = Message.obtain();
					// Code 3 tells the security screen to refresh its state.
					msg0.what = 3;
					if(app.getSecurityActivity()!=null){
					app.getSecurityActivity().securityHandler.sendMessage(msg0);
				}
				}
				else if(msg.what == RECIEVE_SECURITY_RESETALARM)
				{
					// A gateway reset stops the sound cycle and discards the cached alarm dialog
					// so the next alarm rebuilds it.
					StopAlarm();
					Message msg0 = Message.obtain();
					msg0.what = 2;
					removeDialog(ALARM_DIALOG);
					if(app.getSecurityActivity()!=null){
					app.getSecurityActivity().logHandler.sendMessage(msg0);
				}
				}
				else if(msg.what == RECIEVE_VERSION_VALUE){
					// Any difference from App's stored version counts as a newer version.
					if(value.equals(app.getSoftVersion())){//主机版本更新
						isNewVersion = false;
						btn_soft_set.setBackgroundResource(R.drawable.btn_set_1);
					}
					else
					{
						isNewVersion = true;
					
						btn_soft_set.setBackgroundResource(R.drawable.btn_set_2);
						if (btn_data_download != null)
						{
							btn_data_download.setBackgroundResource(R.drawable.btn_data_download_1);
						}
					}
				}
				else if(msg.what ==257  )
				{
					// Codes 257 and 258 roll a device or scene back to the state stored in the
					// database, then refresh the open list.
					Log.e("Resendtimer","为同步而添加的设备选项动作了");
					
					switchDevbackState(deviceList, id);
					updataState(curDisplay);
					
				}
				else if( msg.what==258  )
				{
					Log.e("Resendtimer","为同步而添加的场景选项动作了");
					switchScenebackState(sceneList, id);
					updataState(curDisplay);
				}
				else if( msg.what==114  )
				{
					// Codes 114, 118, 116 and 117 each forward the payload as what 1 to a control
					// screen's handler; the call throws, and is caught, when that screen is not
					// open.
					Log.e("Resendtimer","更新中央空调界面");
					Message msg0 = Message.obtain();
					msg0.what = 1;
					msg0.obj = msg.obj;
					app.getAirKtActivity().AirktStateHandler.sendMessage(msg0);
				}
				else if(msg.what==118)
				{
					Message msg0 = Message.obtain();
					msg0.what = 1;
					msg0.obj = msg.obj;
					app.getWaterHeatActivity().WaterHeatStateHandler.sendMessage(msg0);
				}
				else if(msg.what==116)
				{
					Message msg0 = Message.obtain();
					msg0.what = 1;
					msg0.obj = msg.obj;
					app.getElectricHeatActivity().ElectricHeatStateHandler.sendMessage(msg0);
				}
				else if(msg.what==117)
				{
					Message msg0 = Message.obtain();
					msg0.what = 1;
					msg0.obj = msg.obj;
					app.getVentilationActivity().VentilationStateHandler.sendMessage(msg0);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Maps an alarm type to its sound resource; low power and unknown types return 0. Type 4
	 * returns the gas-leak sound.
	 */
	public int selectVoice(int voiceType)
	{
		int voiceId;
		switch (voiceType)
		{
		case FIRE_ALARM:
			voiceId = R.raw.yangan;
			break;
		case SOS_ALARM:
			voiceId = R.raw.qiujiua;
			break;
		case STRANGERS_ALARM:
			voiceId = R.raw.hongwai;
			break;
		case GAS_LEAK_ALARM:
			voiceId = R.raw.ranqi;
			break;
		case CH2OH_OVER_ALARM:
			voiceId = R.raw.jqchaobiao;
			break;
		case SecurityDoorway_open:
			voiceId=R.raw.door_alarm;
			break;
		case SecurityDoorway_close:
			voiceId=R.raw.door_close;
			break;
		default:
			voiceId = 0;
			break;
		}
		return voiceId;
	}
	
	/**
	 * Starts a repeating sound for an alarm: message what is the alarm type. A new alarm always
	 * cancels the previous cycle first.
	 */
	public Handler dialogHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Cancelling before replacing keeps a single alarm timer running at a time.
			if (alarmTimer != null)
			{
				alarmTimer.cancel();
				alarmTimer = null;
			}
			if (voiceTask != null)
			{
				voiceTask.cancel();
				voiceTask = null;
			}
			alarmTimer = new Timer();
			// Runs alternately play, stop: with a 2000 ms period the sound starts at about 0 s,
			// stops at 2 s, starts again at 4 s, and so on. alarmType is read when the task runs.
			voiceTask = new TimerTask()
			{
				boolean voiceFlag = true;
				
				@Override
				public void run()
				{
					if (voiceFlag)
					{
						voiceFlag = false;
						PlaySound(selectVoice(alarmType));
					}
					else
					{
						voiceFlag = true;
						StopSound();
					}
				}
			};
			
			// Types with no branch, such as low power (0), show no dialog and leave the new timer
			// unscheduled.
			if (msg.what == FIRE_ALARM)
			{
				showDialog(ALARM_DIALOG);
				alarmTimer.schedule(voiceTask, 1, 2000);
			}
			else if (msg.what == SOS_ALARM)
			{
				showDialog(ALARM_DIALOG);
				alarmTimer.schedule(voiceTask, 1, 2000);
			}
			else if (msg.what == STRANGERS_ALARM)
			{
				showDialog(ALARM_DIALOG);
				alarmTimer.schedule(voiceTask, 1, 2000);
			}
			else if (msg.what == RESET_ALARM)
			{
				showDialog(ALARM_DIALOG);
				alarmTimer.schedule(voiceTask, 1, 2000);
			}
			else if (msg.what == CH2OH_OVER_ALARM)
			{
				showDialog(ALARM_DIALOG);
				// The formaldehyde alarm uses a 5000 ms period, so its cycle is 10 s instead of 4
				// s.
				alarmTimer.schedule(voiceTask, 1, 5000);
			}
			else if(msg.what == SecurityDoorway_open)
			{
				showDialog(ALARM_DIALOG);
				alarmTimer.schedule(voiceTask, 1, 2000);
			}
			else if(msg.what == SecurityDoorway_close)
			{
				showDialog(ALARM_DIALOG);
				alarmTimer.schedule(voiceTask, 1, 2000);
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Refreshes the adapter of the open dialog. Sensor and switch dialogs use the light adapter,
	 * because showDevice stores every non-curtain adapter there. A missing adapter throws and is
	 * caught, so nothing is refreshed.
	 */
	private void updataState(int displayType)
	{
		try
		{
			switch (displayType)
			{
			case DISPLAY_LIGHT_CTRL:
				app.getLightAdapter().notifyDataSetChanged();
				break;
			
			case DISPLAY_CURTAIN_CTRL:
				app.getCurtainAdapter().notifyDataSetChanged();
				break;
			
			case DISPLAY_SENSOR_CTRL:
				// The sensor list's DeviceAdapter was stored as the light adapter by showDevice.
				app.getLightAdapter().notifyDataSetChanged();
				break;
			
			case DISPLAY_SWITCH_CTRL:
				app.getLightAdapter().notifyDataSetChanged();
				break;
			
			case DISPLAY_SCENE_CTRL:
				app.getSceneAdapter().notifyDataSetChanged();
				break;
			
			case DISPLAY_MAIN_VIEW:
				break;
			
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Main-thread end of the connection state machine. 1 connected, 2 link error, 3 timeout, 8
	 * start the connecting animation, 4 to 7 animation frames, 10 start the link, 12 rerun
	 * setCtrlProtocol.
	 */
	public Handler connectHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			System.out.println("msg=" + msg.what);
			// Connected: the animation is stopped and the icon lit.
			if (msg.what == 1)
			{ // 连接成功
				image_connect_state.setBackgroundResource(R.drawable.image_connect_ok);
					if (connectTask != null)
					{
						connectTask.cancel();
						connectTask = null;
					}
					if (connectTimer != null)
					{
						connectTimer.cancel();
						connectTimer = null;
						// 解决先断网重连，又恢复重连，而无法使图标变亮的问题
						Timer connect_ok_timer = new Timer();
						// The recheck sends 1 again only if App still reports a connection. The
						// repeated 1 finds connectTimer null, so no further recheck is scheduled.
						connect_ok_timer.schedule(new TimerTask(){
									@Override
									public void run() {
										if (app.isConnect() == true)
										{
											app.getmActivity().connectHandler.sendEmptyMessage(1);
										}
										this.cancel();
										}
									}, 1000);
					}
					app.setConnect_flag(true);
					image_connect_state.setBackgroundResource(R.drawable.image_connect_ok);
			}
			else if (msg.what == 10)
			{// 启动连接
				// A running connection thread is stopped before the restart, so two never run at
				// once.
				if (CommunicationTcp.connectThread != null)
				{
					Log.i("liubin", "客户端connectHandler收到10，执行 STOP ");
					tcp.Stop();
				}
				// The watchdog is restarted with every start of the link.
				Setlanconnect();
				tcp.Start();
			}
			else if(msg.what == 12)
			{
				// Sent when the connection mode changes; setCtrlProtocol builds a new tcp and
				// queues its own start message.
				setCtrlProtocol();
			}
			else if (msg.what == 2)
			{// 网络通讯异常
				app.setConnect_flag(false);
				image_connect_state.setBackgroundResource(R.drawable.image_connect_exception);
			}
			else if (msg.what == 3)
			{// 连接超时
				// A timeout also restarts the watchdog; the toast is skipped when the login state
				// is "1".
				Setlanconnect();
				if(!app.getLoginState().equals("1"))
				{
					displayToast("连接网络超时，请稍等！");
				}
				app.setConnect_flag(false);
				image_connect_state.setBackgroundResource(R.drawable.image_connect_error);
			}
			else if (msg.what == 4)
			{
				image_connect_state.setBackgroundResource(R.drawable.image_connect_1);
			}
			else if (msg.what == 5)
			{
				image_connect_state.setBackgroundResource(R.drawable.image_connect_2);
			}
			else if (msg.what == 6)
			{
				image_connect_state.setBackgroundResource(R.drawable.image_connect_3);
			}
			else if (msg.what == 7)
			{
				image_connect_state.setBackgroundResource(R.drawable.image_connect_4);
			}
			else if (msg.what == 8)
			{// 连接中，循环切换连接图标
				// Any older animation is stopped, so the frames come from one timer.
				if (connectTimer != null)
				{
					connectTimer.cancel();
					connectTimer = null;
				}
				if (connectTask != null)
				{
					connectTask.cancel();
					connectTask = null;
				}
				connectTimer = new Timer();
				// Cycles frames 4, 5, 6, 7 at 500 ms each, one full turn every 2 s, until message
				// 1 or a timeout cancels it.
				connectTask = new TimerTask()
				{
					int connectState = 0;
					
					@Override
					public void run()
					{
						Message msg = Message.obtain();
						if (connectState == 0)
						{
							connectState = 1;
							msg.what = 4;
							connectHandler.sendMessage(msg);
						}
						else if (connectState == 1)
						{
							connectState = 2;
							msg.what = 5;
							connectHandler.sendMessage(msg);
						}
						else if (connectState == 2)
						{
							connectState = 3;
							msg.what = 6;
							connectHandler.sendMessage(msg);
						}
						else if (connectState == 3)
						{
							connectState = 0;
							msg.what = 7;
							connectHandler.sendMessage(msg);
						}
					}
				};
				if (connectTask != null)
				{
					// The connection flag is cleared as soon as the animation starts.
					connectTimer.schedule(connectTask, 500, 500);
					app.setConnect_flag(false);
				}
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Receives P2P result codes: every code except 0 triggers p2preconnect, and every code except
	 * -1 shows P2PErrorCode's text in the title. NETlisener sends -1, which reconnects without
	 * text; 0 shows text without reconnecting.
	 */
	public Handler p2pConnectHandler = new Handler()
	{
		String msgmean = "";
		String msgtoast = "";
		int msghistory = 0;
		int samemsgtimes = 3;
		
		@Override
		public void handleMessage(Message msg)
		{
			Log.v("chen", "收到消息" + msg.what);
			if (!app.getisIs_application_destory())
			{
				if (msg.what != 0)
				{
					p2preconnect();
				}
				if (msg.what != -1)
				{
					show_title_msg(P2PErrorCode.QrrueError(msg.what));
				}
			}
		}
	};
	
	/**
	 * Shows an MQTT status string in the title bar unless the app is being destroyed.
	 */
	public Handler mqttConnectHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (!app.getisIs_application_destory())
			{
				show_title_msg((String) msg.obj);
			}
		}
	};
	
	/**
	 * Runs views work for other threads. 200 toast, 201 toast plus log line, 300 log line and,
	 * with arg1 == 1, a restart, 301 to 303 prefixed log lines, 400 scene result, 401 title text.
	 */
	public Handler toasthandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case TOAST_SHOW_FROM_OTHER_THREAD:
				showToast(msg.obj.toString());
				break;
			case DIALOG_SHOW_FROM_OTHER_THREAD:
				showToast(msg.obj.toString());
				_printLog((String) msg.obj);
				break;
			// With arg1 == 1 the app's own launch intent is started with CLEAR_TOP and the current
			// process exits.
			case 300:
				_printLog((String) msg.obj);
				if (msg.arg1 == 1)
				{
					// 重新启动应用
					System.out.println("msg.arg1 == 1------------->System.exit(0)");
					Intent restartintent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
					restartintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(restartintent);
					System.exit(0);
				}
				break;
			case 301:
				_printLog("瘦网关信息:" + (String) msg.obj);
				break;
			case 302:
				_printLog("客户端登录:" + (String) msg.obj);
				break;
			case 303:
				// Only these four MQTT status strings are also shown in the title bar; every 303
				// goes to the log pane.
				_printLog("M信息:" + (String) msg.obj);
				String info = (String) msg.obj;
				if (info.equals("账户密码错误..重试中"))
				{
					Message mqttmsg = new Message();
					mqttmsg.obj = msg.obj;
					mqttConnectHandler.sendMessage(mqttmsg);
				}
				else if (info.equals("你的网络是断的"))
				{
					Message mqttmsg = new Message();
					mqttmsg.obj = msg.obj;
					mqttConnectHandler.sendMessage(mqttmsg);
				}
				else if (info.equals("登陆超时"))
				{
					Message mqttmsg = new Message();
					mqttmsg.obj = msg.obj;
					mqttConnectHandler.sendMessage(mqttmsg);
				}
				else if (info.equals("请登录..."))
				{
					Message mqttmsg = new Message();
					mqttmsg.obj = msg.obj;
					mqttConnectHandler.sendMessage(mqttmsg);
				}
				break;
			// A scene result refreshes the open list before the centre toast.
			case TOAST_SHOW_FROM_SCENCE_THREAD:
				updataState(curDisplay);
				showToastmiddle(msg.obj.toString());
				break;
			// show_title_msg uses this code with "" to clear the title.
			case TITLE_SHOW_FROM_P2PERRORCODE:
				title_msg_show.setText(msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Turns the log pane's auto-scroll off when the user drags down and on again when the pane is
	 * scrolled to the bottom.
	 */
	private OnTouchListener txtLogTouchListener = new OnTouchListener()
	{
		float yLast = 0;
		
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if (v == developermessage_tv)
			{
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					yLast = event.getY();
					break;
				case MotionEvent.ACTION_UP:
				{
					// 向下拖动时停止自动滚动，滚到底部时恢复
					if (event.getY() - yLast > 0)
					{
						m_bAutoMoveDown = false;
						break;
					}
					// Lines scrolled out of view = scrollY / line height. With 30 px lines and
					// scrollY 90, 3 lines are hidden; with 22 lines, 3 + 18 >= 21, so the view
					// counts as at the bottom.
					int lineHided = developermessage_tv.getScrollY() / developermessage_tv.getLineHeight();
					if (lineHided + LINES_PER_PAGE >= developermessage_tv.getLineCount() - 1)
					{
						m_bAutoMoveDown = true;
					}
					else
					{
						m_bAutoMoveDown = false;
					}
					break;
				}
				default:
					break;
				}
			}
			// Returning false lets ScrollingMovementMethod still scroll the pane.
			return false;
		}
	};
	
	/**
	 * Restores a device bean from its database row: on unless the stored value is "0", and the
	 * stored value is copied. A missing row throws, and pushHandler's catch drops the message.
	 */
	private void switchDevbackState(List<DevInfoBean> devList, int deviceID)
	{
		DatabaseOperate dbOPerate=app.getDbOPerate();
		DevInfoBean deviceBean_db = dbOPerate.getpointDevice("device_Info", deviceID+"");
		for (DevInfoBean deviceBean : devList)
		{
			if (deviceBean.getId() == deviceID)
			{
				Log.e("Resendtimer", "回退状态deviceBean.getState()="+deviceBean.getState()+"deviceBean.getValue()="+deviceBean.getValue());
				
					deviceBean.setState(!deviceBean_db.getValue().equals("0"));
					deviceBean.setValue(deviceBean_db.getValue());
				
				break;
			}
		}
	}
	
	/**
	 * Restores a scene bean's state and value from its database row; the first bean with the id is
	 * changed.
	 */
	private void switchScenebackState(List<SceneInfoBean> senceList, int deviceID)
	{
		DatabaseOperate dbOPerate=app.getDbOPerate();
		SceneInfoBean SceneBean_db = dbOPerate.getpointScence("scene_Info", deviceID+"");
		for (SceneInfoBean deviceBean : senceList)
		{
			if (deviceBean.getId() == deviceID)
			{
				Log.e("Resendtimer", "回退状态deviceBean.getState()="+deviceBean.getState()+"deviceBean.getValue()="+deviceBean.getValue());
				
					deviceBean.setState(SceneBean_db.getState());
					deviceBean.setValue(SceneBean_db.getValue());
				
				break;
			}
		}
	}
	
	/**
	 * Applies a state reply to the first device with the id. Value 0 means off and anything else
	 * on, but the value is stored only when it is above 1. A reply of 60 sets on and "60"; a reply
	 * of 1 sets on and keeps the last dim level.
	 */
	private void switchDevState(List<DevInfoBean> devList, int deviceID, int value)
	{
		boolean state;
		if (value == 0)
		{
			state = false;
		}
		else
		{
			state = true;
		}
		
		for (DevInfoBean deviceBean : devList)
		{
			if (deviceBean.getId() == deviceID)
			{
				deviceBean.setState(state);
				if (value > 1)
				{
					deviceBean.setValue(String.valueOf(value));
				}
				break;
			}
		}
	}
	
	/**
	 * Stores the raw reply in the first sensor with the id; unknown ids are ignored.
	 */
	private void updataSensorInfo(List<DevInfoBean> devList, int deviceID, String value)
	{
		for (DevInfoBean deviceBean : devList)
		{
			if (deviceBean.getId() == deviceID)
			{
				deviceBean.setValue(value);
				break;
			}
		}
	}
	
	/**
	 * Sets only the on/off state of the first scene with the id; any non-zero value means on.
	 */
	private void switchSceneState(List<SceneInfoBean> sceneList, int sceneID, int value)
	{
		boolean state;
		if (value == 0)
		{
			state = false;
		}
		else
		{
			state = true;
		}
		for (SceneInfoBean sceneBean : sceneList)
		{
			if (sceneBean.getId() == sceneID)
			{
				sceneBean.setState(state);
				break;
			}
		}
	}
	
	/**
	 * Plays one raw sound, replacing any sound already playing. It is synchronized because the
	 * alarm timer thread calls it and StopSound, as do handlers on the main thread.
	 */
	public synchronized void PlaySound(int soundID)
	{
		if (mediaPlayer != null)
		{
			StopSound();
		}
		// A new player is made for each sound and started at once.
		mediaPlayer = MediaPlayer.create(this, soundID);
		
		switch (soundID)
		{
		default:
			mediaPlayer.setOnCompletionListener(new OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					// A non-looping player releases itself on completion and clears the field, so
					// a later StopSound finds null. The alarm timer plays and stops on its own
					// thread, so the field is read under the same lock; a player already replaced
					// was released by StopSound.
					synchronized (Main_Activity.this)
					{
					if (!mp.isLooping() && mp == mediaPlayer)
					{
						mediaPlayer.reset();
						mediaPlayer.release();
						mediaPlayer = null;
					}
					}
				}
			});
			break;
		}
		mediaPlayer.start();
	}
	
	/**
	 * Stops and releases the current player and clears the field; with no player it does nothing.
	 */
	public synchronized void StopSound()
	{
		if (mediaPlayer != null)
		{
			if (mediaPlayer.isPlaying())
			{
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	/**
	 * Ends an alarm cycle: sound, timer and task. It acts only when an alarm timer exists, and
	 * dialogHandler always creates the timer together with voiceTask.
	 */
	public void StopAlarm()
	{
		if (alarmTimer != null)
		{
			StopSound();
			alarmTimer.cancel();
			alarmTimer = null;
			voiceTask.cancel();
			voiceTask = null;
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// Back asks for confirmation instead of finishing.
		showDialog(EXIT_DIALOG);
	}
	
	/**
	 * JPush result of pushInit: code 0 is success, any other code is logged as a failure.
	 */
	@Override
	public void gotResult(int code, String alias, Set<String> tags) {
		switch (code) {
		case 0:
			String logs = "Set tag and alias success, alias = " + alias + "; tags = " + tags;
			Log.i("liubin", logs);
			break;
		default:
			logs = "Failed with errorCode = " + code + " alias = " + alias + "; tags = " + tags;
			Log.e("liubin", logs);
		}
	}
	
	/**
	 * Watchdog started by Setlanconnect. It runs until interrupted, checking the link every 3 s.
	 */
	public class NETlisener extends Thread{
		@Override
		public void run() {
			Thread.currentThread().setName("NETlisener线程" + Thread.currentThread().getId());
			Log.i("Main_Activity.java 线程构造函数", "NETlisener函数的run方法已经调用");
			// The mode is read once, so a change of mode applies only to the watchdog started
			// after it.
			String ConnectionMode = sharedPreferences.getString("connectmode","");
			while(true){
			// An interrupt sent while the thread is not sleeping stays pending, and the next sleep
			// throws at once, so the loop still ends.
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
				break ;
			}
			Log.v("chen","NETlisener+"+app.isConnect()+ConnectionMode);
			// Checks every 3 s. In lan mode a lost link starts RunNetConnect unless a round is still
			// running, so its attempts count up to the timeout state. In p2p mode it interrupts
			// RunNetConnect and asks p2pConnectHandler (-1) to rebuild the tunnel.
			// Other modes do nothing here.
			if(app.isConnect()==false&&ConnectionMode.equals("lan")&&(threadNetConnect==null||!threadNetConnect.isAlive()))
			{
				ReConnect();
			}
			else if(app.isConnect()==false&&ConnectionMode.equals("p2p"))
			{
				if(threadNetConnect!=null){
					threadNetConnect.interrupt();
					Log.v("chen","重连接断开");
				}
				// Asks the main thread to rebuild the tunnel; -1 reconnects without showing a
				// title message.
				Message msg=new Message();
		    	msg.what=-1;
		    	app.getmActivity().p2pConnectHandler.sendMessage(msg);
			}
		}
	}
	}
	
	/**
	 * Starts a new reconnect thread with a budget of 100 passes. It is synchronized so the
	 * watchdog and onResume cannot start two threads at once; the old thread is interrupted and
	 * exits through its catch.
	 */
	public synchronized void ReConnect(){
		
		delayNetConnect=100;
		change_action_flag=3;
		if(threadNetConnect!=null){
			threadNetConnect.interrupt();
			Log.v("chen","重连接断开");
		}
		// The new thread is stored before it starts, so the old thread's identity check already
		// sees it.
		threadNetConnect=new Thread(new RunNetConnect());
		threadNetConnect.start();
	}
	
	/**
	 * Reconnect loop: one pass per second while the budget is above 0. It tries to start the link
	 * up to four times, then reports a timeout and begins a new round, and it resets the counters
	 * whenever App reports a connection.
	 */
	private class RunNetConnect implements Runnable{
	    @Override
			public void run() {
			Thread.currentThread().setName("RunNetConnect线程" + Thread.currentThread().getId());
			Log.i("Main_Activity.java 线程构造函数", "RunNetConnect函数的run方法已经调用");
	    	Log.i("liubin", "网络重连线程-启动！");
			// Each new thread starts its attempt count at 0.
			tryCountNetConnect = 0;
			CommunicationTcp tcp = (CommunicationTcp) app.getComm();
			Message connectMessage;
			while(delayNetConnect > 0){
				// While a download is running the pass is skipped; continue also skips the sleep,
				// so it checks again without pausing.
				if(app.isDownloading())
				{
					continue;
				}
				try{
					if(app.isConnect()==false)
					{
						Log.e("chen","tryCountNetConnect="+tryCountNetConnect+"app.islog="+app.getLoginState());
					// Login state "1" goes straight to the timeout path without another attempt.
					if(tryCountNetConnect<4&&!app.getLoginState().equals("1"))
					{
										connectMessage = Message.obtain();
										connectMessage.what = 8;
										connectHandler.sendMessage(connectMessage);
										Log.d("liubin", "网络重新连接--" + String.valueOf(tryCountNetConnect + 1));
										// Each attempt uses up one pass of the budget: from a
										// reset to 4, four failed attempts bring it to 0 and end
										// the loop, and in lan mode the watchdog then starts a new
										// round.
										tcp.Start();
										delayNetConnect -= 1;
										tryCountNetConnect += 1;
									}
									else
									{
										// The connecting animation stops before the timeout icon
										// is shown.
										if (connectTimer != null)
										{
											connectTimer.cancel();
											connectTimer = null;
										}
										if (connectTask != null)
										{
											connectTask.cancel();
											connectTask = null;
										}
										
										// Message 3 shows the timeout icon and restarts the
										// watchdog on the main thread.
										connectMessage = Message.obtain();
										connectMessage.what = 3;
										connectHandler.sendMessage(connectMessage);
										Log.e("liubin", "连接网关失败，请检查！");
										
										if(app.getLoginState().equals("1"))
										{
										Message toastmsg=new Message();
										toastmsg.what=TOAST_SHOW_FROM_OTHER_THREAD;
										toastmsg.obj="您被拒绝接入";
										toasthandler.sendMessage(toastmsg);
										}
										
										// The round starts again with a budget of 4.
										tryCountNetConnect = 0;
										delayNetConnect = 4; // 计数清零
										
										Log.i("tcp", "重新连接网关。。tcp-stop");
										Log.i("liubin", "客户端重新连接网关，执行 STOP ");
										
										tcp.Stop();
										
										// The link is restarted at once except in login states "1"
										// and "3".
										if( (!app.getLoginState().equals("1")) && (!app.getLoginState().equals("3")))
										{
											tcp.Start();
										}
										
									}
								}else{
									Message toastmsg=new Message();
									toastmsg.what=TOAST_SHOW_FROM_OTHER_THREAD;
									if(app.getLoginState().equals("0")){
									if(connectTimer!=null){
										connectTimer.cancel();
										connectTimer=null;
									}
									if(connectTask!=null){
										connectTask.cancel();
										connectTask=null;
									}
									}
									if(toastmsg.obj!=null)
									toasthandler.sendMessage(toastmsg);
									// Connected: the flag is confirmed and the counters reset, so
									// a connected link keeps the loop polling once a second.
									app.setConnect(true);
									tryCountNetConnect = 0;
									delayNetConnect = 4;
									}
									// This sleep is where interrupts from ReConnect, the watchdog
									// or onDestroy are delivered.
									Thread.sleep(1000);
								
								}catch (InterruptedException e) {
									// A thread that ReConnect has already replaced just ends: the
									// link and the reference belong to its successor.
									synchronized (Main_Activity.this) { if (threadNetConnect != Thread.currentThread()) break; }
									// Only the current thread clears the counters, marks the link
									// down and stops tcp before ending.
									tryCountNetConnect = 0;
									delayNetConnect = 4; // 计数清零
									app.setConnect(false);
									Log.i("liubin", "网络连接线程强制退出！");
									Log.i("liubin", "网络连接线程强制退出！，执行 STOP ");
									tcp.Stop();
									threadNetConnect=null;
									e.printStackTrace();
									break;
								}
							}
			Log.i("liubin", "网络重连线程-退出！");
			}
		}
	
	/**
	 * Asks the gateway for its version every 5 s while connected; the reply arrives in pushHandler
	 * as RECIEVE_VERSION_VALUE. An interrupt is only printed, so the loop runs for the life of the
	 * process.
	 */
	private class readVersion implements Runnable
	{
		@Override
		public void run()
		{
			Log.i("liubin", "读取version");
			while (true)
			{
				try
				{
						if (app.isConnect())
						{
							Log.i("chen","发送读取版本！");
                            app.getCtrl().ReadVersion();
						}
					Thread.sleep(5000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Rebuilds the P2P link in p2p mode, and in any other mode interrupts a p2p thread left over.
	 */
	public void p2preconnect(){
		try{
			String ConnectionMode = sharedPreferences.getString("connectmode","");
			Log.v("chen","启动p2preconnect();ConnectionMode = "+ConnectionMode+"is_network_normal="+is_network_normal);
			if(ConnectionMode.equals("p2p")){
				if(app.p2pthread!=null){
					// With a map index of 0 the thread is interrupted; otherwise only its tunnel
					// is stopped and the thread is kept.
					if(app.p2pthread!=null&&app.p2pthread.Getm_nMapIndex()==0){
						Log.v("chen","app.p2pthread != null");
					  app.p2pthread.interrupt();
					}else if(app.p2pthread!=null&&app.p2pthread.Getm_nMapIndex()!=0){
						app.p2pthread.StopTunnel();
					}
				}else{
					// With no thread, one is built from config row 2, using the same defaults as
					// setCtrlProtocol.
					Log.v("chen","app.p2pthread == null");
					DatabaseOperate dbOPerate=app.getDbOPerate();
					String UID=dbOPerate.readStringData("config", new String[] { "host" }, "host", "_id=?", new String[] { "2" });
					String PROT=dbOPerate.readStringData("config", new String[] { "port" }, "port", "_id=?", new String[] { "2" });
					if (UID == null || UID.equals(""))
					{
						UID = "ASDFGHJKLPOIUYTREWQ2";
					}
					if (PROT == null || PROT.equals(""))
					{
						PROT = "13106";
					}
				    app.p2pthread=new Tutkp2pThread(UID,PROT,app.getmActivity(),app);
				    app.p2pthread.start();
				}
			}
			else
			{
				if(app.p2pthread!=null)
				{
					app.p2pthread.interrupt();
				}
			}
		}catch (IllegalThreadStateException e1) {
			// Starting a thread twice and missing objects are caught here and only printed.
			e1.printStackTrace();
		}catch (NullPointerException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Replaces the watchdog: the old one ends at its next sleep, and the new one reads the current
	 * connection mode.
	 */
	public void Setlanconnect(){
		if(reconectthread!=null){
			reconectthread.interrupt();
		}
		reconectthread=new NETlisener();
		reconectthread.start();
	}
	
	void _printLog(String str)
	{
		// 超过20行时清空重写
		if (developermessage_tv.getLineCount() > 20)
		{
			developermessage_tv.setText("\n 连接状态信息：");
		}
		// The pane is reset once it holds more than 20 lines, before and after appending.
		developermessage_tv.append(str + "\n");
		if (m_bAutoMoveDown)
		{
			int nTotal = developermessage_tv.getLineCount();
			if (nTotal > 20)
			{
				developermessage_tv.setText("\n 连接状态信息：");
				developermessage_tv.setFocusable(true);
			}
			else if (nTotal > LINES_PER_PAGE)
			{
				int y = developermessage_tv.getLayout().getLineBottom(nTotal - LINES_PER_PAGE);
				developermessage_tv.scrollTo(0, y);
			}
		}
	}
	
	/**
	 * Zips the saved log folder and, when the network is up and the zip folder holds files, starts
	 * a thread that mails it.
	 */
	private class sendDumper extends Thread
	
	{
		@Override
		public void run()
		{
			Log.e("app",Thread.currentThread().getId() + "logmsg4smarthome.run");
			String PATH_LOGCAT="";
			String PATH_ZIPLOGCAT="";
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))// 判断sd卡是否存在
			{
				// Logs go under external storage when it is mounted, otherwise under the app's
				// private files folder.
				PATH_LOGCAT = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "smarthome" + File.separator + "logmsg4smarthome";
				PATH_ZIPLOGCAT = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "smarthome" + File.separator + "zipdirs";
			}else{
				PATH_LOGCAT = app.getmActivity().getFilesDir().getAbsolutePath() + File.separator + "logmsg4smarthome";
				PATH_ZIPLOGCAT = app.getmActivity().getFilesDir().getAbsolutePath() + File.separator + "zipdirs";
			}
			// The zip folder is created if it does not exist, so the zip step has somewhere to
			// write.
			File file = new File(PATH_ZIPLOGCAT);
			if (!file.exists())
			{
				file.mkdirs();
			}
			//压缩文件
			try
			{
				Log.e("chen","压缩文件");
				// A failed zip is only logged; sending still goes ahead if the folder holds older
				// files.
				ZipUtil.zipFolder(PATH_LOGCAT, PATH_ZIPLOGCAT+File.separator+"LOG.zip");
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
				Log.e("chen","压缩文件失败");
			}
			String version = Config.getVerName(app.getApplicationContext());
			String uid = "手机日志反馈";
			String sid = "反馈log信息 2015.05.11版";
			// Nothing is sent without a network connection.
			if(NetworkTool.isNetworkConnected(app.getApplicationContext())){//有网才传输Error数据
				Log.e("chen","处理error文件");
				SendLogmailThread sendthread=new SendLogmailThread(sid,uid, version,PATH_ZIPLOGCAT);
				if(LogcatHelper.GetZipFileName(PATH_ZIPLOGCAT).size()>0){
					sendthread.start();
				}else
				{
					Log.e("chen","没有文件");
				}
				
			}else{
				Log.e("chen","处理error文件网络不通");
			}
	}
	}
	/**
	 * P2P tunnel status callback. Error code -30006 interrupts the p2p thread and shows a
	 * disconnect message through toasthandler; every other code is only logged.
	 */
	@Override
	public void onTunnelStatusChanged(int nErrCode, int nSID)
	{
		Log.v("chen","nErrCode="+nErrCode+";nSID="+nSID);
		Log.i("chen", "TunnelStatusCB: SID[ " + nSID + "] ErrorCode[" + nErrCode + "]");
		if (-30006 == nErrCode) {
			if(app.p2pthread!=null){
				Log.v("chen","app.p2pthread != null");
			  app.p2pthread.interrupt();
			}
			Message toastmsg=new Message();
			toastmsg.what=DIALOG_SHOW_FROM_OTHER_THREAD;
			toastmsg.obj="与网关的连接已经断开了";
			toasthandler.sendMessage(toastmsg);
		}
	}
	
	/**
	 * Session callback; only logs the session id, remote IP and NAT type.
	 */
	@Override
	public void onTunnelSessionInfoChanged(sP2PTunnelSessionInfo object)
	{
		Log.i("chen", "TunnelSessionInfoCB: SID[" + object.getSID() + "] IP[" + object.getRemoteIP() + "] NAT[" + object.getNatType() + "]");
		Log.i("chen", "P2PTunnel_SetBufSize SID[" + object.getSID() + "], result=>");
	}
	
	/**
	 * Opens the external video app when it has a launch intent; otherwise asks the user whether to
	 * open a download page for it.
	 */
	private void launchApp(String packageName)
	{
		// 跳转
		
		if (isInstallByread(packageName))
		{
			// 得到包管理器
			PackageManager pm = getPackageManager();
			
			// 跳转应用的时候，该应用可能有多个Activity
			Intent intent = pm.getLaunchIntentForPackage(packageName);
			
			startActivity(intent);
		}
		else
		{
			View layoutupdataapk = LayoutInflater.from(this).inflate(R.layout.dialog_message, null);
			AlertDialog.Builder netbuilder = new AlertDialog.Builder(this);
			netbuilder.setView(layoutupdataapk);
			TextView setdemandme = (TextView) layoutupdataapk.findViewById(R.id.dialog_show_message);
			setdemandme.setText("此功能需要安装视屏监控软件，是否安装？");
			netbuilder.setPositiveButton("立刻去安装", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					Uri uri = Uri.parse("http://www.wandoujia.com/apps/com.mm.android.direct.gdmssphoneLite");
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// NEW_TASK is added so the browser opens in its own task.
					startActivity(it);
				}
				
			});
			netbuilder.setNegativeButton("以后再说", null);
			netbuilder.show();
		}
	}
	
	private boolean isInstallByread(String packageName)
	{
		// The app counts as installed when the package manager has a launch intent for it.
		return getPackageManager().getLaunchIntentForPackage(packageName) != null;
	}
	
	/**
	 * Copies an asset to path, returning true when the file exists already or the copy finishes.
	 * An IOException returns false.
	 */
	public boolean copyApkFromAssets(Context context, String fileName, String path)
	{
		boolean copyIsFinish = false;
		File file = new File(path);
		if (file.exists())
		{
			copyIsFinish = true;
			return copyIsFinish;
		}
		try
		{
			InputStream is = context.getAssets().open(fileName);
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] temp = new byte[1024];
			int i = 0;
			// Copies in 1 KB chunks until read returns no more bytes.
			while ((i = is.read(temp)) > 0)
			{
				fos.write(temp, 0, i);
			}
			fos.close();
			is.close();
			copyIsFinish = true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return copyIsFinish;
	}

	
	/**
	 * Calls VMRuntime.getRuntime().setMinimumHeapSize(size) through reflection; each reflective
	 * failure is printed and otherwise ignored.
	 */
	public static void setMinHeapSize(long size){
		try{
			@SuppressWarnings("rawtypes") 
	    Class cls = Class.forName("dalvik.system.VMRuntime");      
	    Method getRt = cls.getMethod("getRuntime", new Class[0]);   
	    Object obj = getRt.invoke(null, new Object[]{});   
	    
	    if (null == obj){      
	        System.err.println("obj is null");       
	    }else{     
          System.out.println(obj.getClass().getName());  
	        @SuppressWarnings("rawtypes")
			Class classvmruntime = obj.getClass();       
	        Method setSize = classvmruntime.getMethod("setMinimumHeapSize", new Class[]{long.class});      
	        setSize.invoke(obj, new Object[]{size});    
	    }
		}catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
}
