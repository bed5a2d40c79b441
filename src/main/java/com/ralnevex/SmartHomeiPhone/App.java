/*
 * Holds process-wide state shared by the activities and the communication code: connection
 * objects, the device, order, jd, scene and room lists, list adapters, references to open control
 * activities, and several flags. onCreate starts JPush with debug logging, registers the crash
 * handler, starts sending stored error logs and capturing logcat, and creates the single resend
 * timer object. Everything else is plain getters and setters, so values stay null or at their
 * initial defaults until some other class sets them. The getters hand out the stored objects
 * themselves. Apart from volatile isDownloading, nothing here coordinates access from several
 * threads.
 */
package com.ralnevex.SmartHomeiPhone;

import android.app.Application;
import android.app.ProgressDialog;

import cn.jpush.android.api.JPushInterface;

import com.ralnevex.SmartHomeiPhone.SYNC.Resendtimerimplsence;
import com.ralnevex.SmartHomeiPhone.debugs.CrashHandler;
import com.ralnevex.SmartHomeiPhone.debugs.LogcatHelper;
import com.ralnevex.SmartHomeiPhone.debugs.SendErrorHelper;
import com.galdaro.data.Sqlite.DatabaseOperate;
import com.galdaro.smarthome.Adapter.CurtainAdapter;
import com.galdaro.smarthome.Adapter.DeviceAdapter;
import com.galdaro.smarthome.Adapter.SceneAdapter;
import com.galdaro.smarthome.Bean.DevInfoBean;
import com.galdaro.smarthome.Bean.IROrderBean;
import com.galdaro.smarthome.Bean.JDInfoBean;
import com.galdaro.smarthome.Bean.RoomInfoBean;
import com.galdaro.smarthome.Bean.SceneInfoBean;
import com.galdaro.smarthome.Communication.Communication;
import com.galdaro.smarthome.Communication.Tutkp2pThread;
import com.galdaro.smarthome.Communication.Tutkp2pTunnel;
import com.galdaro.smarthome.Ctrl.SmartCtrl;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.mina.core.service.IoConnector;

public class App extends Application {

	/**
	 * getComm returns null until setComm has run.
	 */
	private Communication comm = null;
	/**
	 * Package-private, so classes in this package can reach it directly as well as through the
	 * accessors; it is null until set.
	 */
	DatabaseOperate dbOPerate = null;
	/**
	 * Alarm_message_Activity treats null here as no main screen open and starts Main_Activity
	 * instead of finishing.
	 */
	private Main_Activity mActivity;
	private volatile boolean isDownloading = false; // read by the reconnect thread while the main and download threads set it
	/**
	 * Read through both isDownLoadState and getDownLoadState, which return this same field.
	 */
	private boolean downLoadState = false;
	/**
	 * Starts true, unlike the other boolean flags here, which start false.
	 */
	private boolean downLoadTimeOut = true;
	/**
	 * Separate from Connect_flag further down; each has its own accessors, and setting one does
	 * not change the other.
	 */
	private boolean isConnect = false;

	/**
	 * These lists are null until their setters run; the getters return the stored list, so changes
	 * made by one caller are seen by every other.
	 */
	private ArrayList<DevInfoBean> deviceList = null;
	private ArrayList<IROrderBean> orderList = null;
	private ArrayList<JDInfoBean> jdList = null;
	private ArrayList<SceneInfoBean> sceneList = null;
	private ArrayList<RoomInfoBean> roomList = null;
	private ProgressDialog proDialog = null;

	private SmartCtrl ctrl = null;
	private DeviceAdapter lightAdapter = null;
	private CurtainAdapter curtainAdapter = null;
	private SceneAdapter sceneAdapter = null;
	/**
	 * Accessed through getSecurityState and setSecurityState despite the field name, and defaults
	 * to 0.
	 */
	private int securityMode;
	/**
	 * Starts as a fixed default string until setSafePwd replaces it.
	 */
	private String safePwd = "123";
	private String loginPassword = null;
	/**
	 * Each control-activity reference stays null until its setter runs, then keeps pointing at
	 * that instance until it is set again.
	 */
	private Security_Alarm_Activity securityActivity = null;
	private Ctrl_Kt_Activity ktActivity = null;
	private Ctrl_AirKt_Activity AirktActivity = null;
	private Ctrl_WaterHeat_Activity WaterHeatActivity = null;
	private Ctrl_ElectricHeat_Activity ElectricHeatActivity = null;
	private Ctrl_Ventilation_Activity VentilationActivity = null;
	/**
	 * Only stored here; nothing in this class schedules or cancels the timer or the task.
	 */
	private Timer alarmTimer = null;
	private TimerTask task = null;
	private String pushTag = null;
	private String softVersion = null;

    private Resendtimerimplsence resendsence;//重发指令定时器接口
	/**
	 * mdevice is declared below and stays null until setMdevice.
	 */
	public String getMdevice() {
		return mdevice;
	}

	public void setMdevice(String mdevice) {
		this.mdevice = mdevice;
	}

	private String mdevice;
	private String loginState = "2";

	/**
	 * Starts at -1, a value no list position takes, until setSelectItem changes it.
	 */
	private int selectItem = -1;

	/**
	 * Defaults to 0 until setCurrentDimmID.
	 */
	private int currentDimmID;

	@Override
	public void onCreate() {
		super.onCreate();

		JPushInterface.setDebugMode(true); 	// 设置开启日志
		JPushInterface.init(this);     		// 初始化 JPush

		// 获得该app异常日志信息
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(this);
		// 发送未发出的异常日志信息
		SendErrorHelper.getInstance(this).start();
		// 写入当前app日志信息
		LogcatHelper.getInstance(this).start();

          // Created once per process here, so getResendsence returns null only if it is called
          // before onCreate.
          resendsence=new Resendtimerimplsence();

	}

	public Main_Activity getmActivity() {
		return mActivity;
	}

	public void setmActivity(Main_Activity mActivity) {
		this.mActivity = mActivity;
	}

	public Communication getComm() {
		return comm;
	}

	public void setComm(Communication comm) {
		this.comm = comm;
	}

	public DatabaseOperate getDbOPerate() {
		return dbOPerate;
	}

	public void setDbOPerate(DatabaseOperate dbOPerate) {
		this.dbOPerate = dbOPerate;
	}

	public boolean isDownloading() {
		return isDownloading;
	}

	public void setDownloading(boolean isDownloading) {
		this.isDownloading = isDownloading;
	}

	public ArrayList<DevInfoBean> getDeviceList() {
		return deviceList;
	}

	public void setDeviceList(ArrayList<DevInfoBean> deviceList) {
		this.deviceList = deviceList;
	}

	public ArrayList<IROrderBean> getOrderList() {
		return orderList;
	}

	public void setOrderList(ArrayList<IROrderBean> orderList) {
		this.orderList = orderList;
	}

	public ArrayList<JDInfoBean> getJdList() {
		return jdList;
	}

	public void setJdList(ArrayList<JDInfoBean> jdList) {
		this.jdList = jdList;
	}

	public ArrayList<SceneInfoBean> getSceneList() {
		return sceneList;
	}

	public void setSceneList(ArrayList<SceneInfoBean> sceneList) {
		this.sceneList = sceneList;
	}

	public ArrayList<RoomInfoBean> getRoomList() {
		return roomList;
	}

	public void setRoomList(ArrayList<RoomInfoBean> roomList) {
		this.roomList = roomList;
	}

	/**
	 * Returns the same field as getDownLoadState; the two names are interchangeable.
	 */
	public boolean isDownLoadState() {
		return downLoadState;
	}

	public boolean getDownLoadState() {
		return downLoadState;
	}

	public void setDownLoadState(boolean downLoadState) {
		this.downLoadState = downLoadState;
	}

	public ProgressDialog getProDialog() {
		return proDialog;
	}

	public void setProDialog(ProgressDialog proDialog) {
		this.proDialog = proDialog;
	}

	public SmartCtrl getCtrl() {
		return ctrl;
	}

	public void setCtrl(SmartCtrl ctrl) {
		this.ctrl = ctrl;
	}

	public boolean isDownLoadTimeOut() {
		return downLoadTimeOut;
	}

	public void setDownLoadTimeOut(boolean downLoadTimeOut) {
		this.downLoadTimeOut = downLoadTimeOut;
	}

	public DeviceAdapter getLightAdapter() {
		return lightAdapter;
	}

	public void setLightAdapter(DeviceAdapter lightAdapter) {
		this.lightAdapter = lightAdapter;
	}

	public CurtainAdapter getCurtainAdapter() {
		return curtainAdapter;
	}

	public void setCurtainAdapter(CurtainAdapter curtainAdapter) {
		this.curtainAdapter = curtainAdapter;
	}

	public SceneAdapter getSceneAdapter() {
		return sceneAdapter;
	}

	public void setSceneAdapter(SceneAdapter sceneAdapter) {
		this.sceneAdapter = sceneAdapter;
	}

	public int getSecurityState() {
		return securityMode;
	}

	public void setSecurityState(int securityState) {
		this.securityMode = securityState;
	}

	public String getSafePwd() {
		return safePwd;
	}

	public void setSafePwd(String safePwd) {
		this.safePwd = safePwd;
	}

	public String getLoginPassword() {
		return loginPassword;
	}

	public void setLoginPassword(String loginPassword) {
		this.loginPassword = loginPassword;
	}

	public Security_Alarm_Activity getSecurityActivity() {
		return securityActivity;
	}

	public void setSecurityActivity(Security_Alarm_Activity securityActivity) {
		this.securityActivity = securityActivity;
	}

	public Ctrl_Kt_Activity getKtActivity() {
		return ktActivity;
	}

	public void setKtActivity(Ctrl_Kt_Activity ktActivity) {
		this.ktActivity = ktActivity;
	}

	public void setAirKtActivity(Ctrl_AirKt_Activity ktActivity) {
		this.AirktActivity = ktActivity;
	}

	public Ctrl_AirKt_Activity getAirKtActivity() {
		return AirktActivity;
	}

	public void setWaterHeatActivity(Ctrl_WaterHeat_Activity WaterHeatActivity) {
		this.WaterHeatActivity = WaterHeatActivity;
	}

	public Ctrl_WaterHeat_Activity getWaterHeatActivity() {
		return WaterHeatActivity;
	}

	public void setElectricHeatActivity(
			Ctrl_ElectricHeat_Activity ElectricHeatActivity) {
		this.ElectricHeatActivity = ElectricHeatActivity;
	}

	public Ctrl_ElectricHeat_Activity getElectricHeatActivity() {
		return ElectricHeatActivity;
	}

	public void setVentilationActivity(
			Ctrl_Ventilation_Activity VentilationActivity) {
		this.VentilationActivity = VentilationActivity;
	}

	public Ctrl_Ventilation_Activity getVentilationActivity() {
		return VentilationActivity;
	}

	public Timer getAlarmTimer() {
		return alarmTimer;
	}

	public void setAlarmTimer(Timer alarmTimer) {
		this.alarmTimer = alarmTimer;
	}

	public TimerTask getTask() {
		return task;
	}

	public void setTask(TimerTask task) {
		this.task = task;
	}

	public int getCurrentDimmID() {
		return currentDimmID;
	}

	public void setCurrentDimmID(int currentDimmID) {
		this.currentDimmID = currentDimmID;
	}

	public String getPushTag() {
		return pushTag;
	}

	public void setPushTag(String pushTag) {
		this.pushTag = pushTag;
	}

	public boolean isConnect() {
		return isConnect;
	}

	public void setConnect(boolean isConnect) {
		this.isConnect = isConnect;
	}

	public String getSoftVersion() {
		return softVersion;
	}

	public void setSoftVersion(String softVersion) {
		this.softVersion = softVersion;
	}

	public int getSelectItem() {
		return selectItem;
	}

	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	public String getLoginState() {
		return loginState;
	}

	public void setLoginState(String loginState) {
		this.loginState = loginState;
	}

	/**
	 * The MINA connector is only stored for other classes; it is null until setConnector, and this
	 * class never opens or closes it.
	 */
	private IoConnector connector = null;

	public IoConnector getConnector() {
		return connector;
	}

	public void setConnector(IoConnector connector) {
		this.connector = connector;
	}

	/**
	 * Null until setTutktunnel.
	 */
	private Tutkp2pTunnel tutktunnel = null;

	public Tutkp2pTunnel getTutktunnel() {
		return tutktunnel;
	}

	public void setTutktunnel(Tutkp2pTunnel tutktunnel) {
		this.tutktunnel = tutktunnel;
	}

	/**
	 * Starts true, and only setIs_toast changes it.
	 */
	private boolean is_toast = true;

	public boolean isIs_toast() {
		return is_toast;
	}

	public void setIs_toast(boolean is_toast) {
		this.is_toast = is_toast;
	}
	/**
	 * Starts false and changes only through setIs_application_destory; its getter is named
	 * getisIs_application_destory.
	 */
	private boolean is_application_destory=false;
	public boolean getisIs_application_destory(){
		return  is_application_destory;
	}
	public void setIs_application_destory(boolean is_application_destory){
		this.is_application_destory=is_application_destory;
	}

	/**
	 * Returns the instance made in onCreate; there is no setter, so it cannot be replaced.
	 */
	public Resendtimerimplsence getResendsence(){return resendsence;}
	private boolean Connect_flag=false;
	public boolean isConnect_flag() {
		return Connect_flag;
	}

	public void setConnect_flag(boolean connect_flag) {
		Connect_flag = connect_flag;
	}
	/**
	 * These three are public fields with no accessors, so any class can read and write them
	 * directly; p2pthread starts null, Heartbeatnum starts at 20 and isp2pbussy starts false.
	 */
	public Tutkp2pThread p2pthread=null;
	public int Heartbeatnum=20;
	public boolean isp2pbussy=false;

}
