/*
 * Runs the phone side of an MQTT link to a tablet server as a self-starting thread. Each pass of
 * run tears down the previous pass, checks the network, reads stored credentials, logs in over
 * SOAP, builds a ZTMQTT client, subscribes to the account-online (AOL) topic and then waits on
 * Object_Thread_lock until ReStart_thread or destroy_myself wakes it for another pass. Incoming
 * MQTT messages go through messageArrived, which moves a three-state machine from online detection
 * to Normal. The join handshake passes through ready_to_join_pad_Thread and ends in
 * Connect_to_Pad_server. Normal-state data is split into items and queued for msgQueueThread,
 * which hands them to Mqtt_msg_handler, while a one-second heartbeat Timer counts app.Heartbeatnum
 * down. Most state is static and shared by the main-looper handler and the many short helper
 * threads.
 */
package com.galdaro.smarthome.Communication;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.ralnevex.SmartHomeiPhone.App;
import com.galdaro.data.Sqlite.DatabaseOperate;
import com.galdaro.gateway.Http.EncryptUtil;
import com.galdaro.smarthome.util.Constants;
import com.galdaro.smarthome.util.NetworkTool;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class ZTMQTT_Thread_Mobile extends Thread {
	/**
	 * Builds the SOAP endpoint from the system properties smarthome.server and smarthome.soapPort,
	 * falling back to built-in defaults; it is rebuilt on every login call, so a changed property
	 * applies from the next attempt.
	 */
	private static String HTTP_URL() {
		return "http://" + System.getProperty("smarthome.server", "203.0.113.10") + ":" + System.getProperty("smarthome.soapPort", "86") + "/ZTWY/Webserver/ALL_Webserver.asmx";
	}
	/**
	 * Set by the constructor; it suffixes the MS2C, MC2S and MCL_Reply topics and forms the join
	 * command body pixf_of_cmd + mDeviceID.
	 */
	public static String mDeviceID;// 待设置的设备id

	// 设置ACK参数级别
	public static int MQTT_QUALITY_OF_max_once = 0;// 最多只有一次，可能会失败
	/**
	 * Passed as the QoS argument to ZTMQTT subscription and publish; this class only ever passes
	 * MQTT_QUALITY_OF_only_once (2).
	 */
	public static int MQTT_QUALITY_OF_min_once = 1;// 最少有一次，可能会重复
	public static int MQTT_QUALITY_OF_only_once = 2;// 仅只有一次

	/*******************************************************/
	private static int MQTT_Msg = 1;
	/**
	 * Keeps run looping; it is checked only at the top of the loop, so clearing it takes effect
	 * after run next wakes from its wait.
	 */
	private static boolean isStart = true;

	/*******************************************************/
	private static int FSM_ZTMQTT_Thread_Mobile_Not_launch = 0;// 未启动状态，需要完成账户检测，在线检测，订阅等
	private static int FSM_ZTMQTT_Thread_Mobile_account_online_Detection = 1;// 账号平板在线检测中
	private static int FSM_ZTMQTT_Thread_Mobile_Normal = 2;// 正常运行状态

	/*******************************************************/
	public static Context context = null;
	public static ZTMQTT_Thread_Mobile instance = null;
	// 接受数据的MQTT的handler
	public static Handler Mqtt_msg_handler = null;
	public static Handler Start_Communication_handler = null;// 通知主线程MQTT开启成功刷新ui
	/**
	 * run waits on this lock at the end of each pass, and ReStart_thread and destroy_myself notify
	 * it; notify wakes only a thread already waiting, so a wakeup depends on run having reached
	 * its wait.
	 */
	public static Object Object_Thread_lock = new Object();
	/**
	 * Startup checklist, one bit per check: bit 0 network, bit 1 user name read, bit 2 password
	 * read, bit 3 login returned "true", bit 4 phone number non-empty. All five give 1, 3, 7, 15,
	 * 31 = 0x1F, the only value that builds the MQTT client, and any failed check resets it to 0.
	 */
	private static int bit_field_of_Thread_Start_Thread = 0;
	/**
	 * True while run is rebuilding the connection; the handler ignores connected_lost while it is
	 * set, and run clears it only after the AOL subscription and timeout are started.
	 */
	private static boolean flage_Jitter_of_connect = true;
	public static App app;

	/** 消息通知 **/
	private static final int connected_statu_change = 0x0002;// 连接Ipad状态发生改变

	/*******************************************************/
	public static boolean flag_connected_is_ok = false;
	public static Object object_lock_of_join_padObject = new Object();
	private static final int connected_lost = 0x0003;// 不能连接服务器
	private static final int connected_is_ok = 0x0004;// 连接到了服务器
	private static final int connected_Pad = 0x0005;// 请求接入平板
	public static boolean falg_keep_living_of_join_pad_Thread = false;
	public static boolean Strat_joining_pad_window = false;
	public static ready_to_join_pad_Thread aready_to_join_pad_Thread = null;

	/**
	 * Set by destroy_myself; on run's next pass it makes the thread tear everything down and exit
	 * instead of reconnecting.
	 */
	public static boolean goto_die = false;

	/**
	 * Main-looper handler passed to ZTMQTT at construction; it turns connection-lost and join-pad
	 * requests into state changes for the background threads.
	 */
	public static Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// With no rebuild in progress, it tells the activity (what 12), closes the join
				// window and restarts run; during a rebuild the message is only logged.
				case connected_lost:
				Log.i("ZTMQTT_Thread.java 477行", "收到断网消息");
				Send_connect_info_UI("M检测到断网");
				flag_connected_is_ok = false;
				if (flage_Jitter_of_connect==false) {

					Message msg2 = new Message();
					msg2.what = 12;
					app.getmActivity().connectHandler.sendMessage(msg2);
					Strat_joining_pad_window = false;
					// 整体线程逻辑跳转重启
					ReStart_thread();
				}else {
					Log.i("ZTMQTT_Thread.java 313行", "flage_Jitter_of_connect标志为真,正在重构线程过程中,不接收重连消息");
				}
				break;
				// Both flags are set before notify so that the join thread, once awake, sees the
				// window open and publishes the MCL request; without a join thread the request is
				// only logged.
				case connected_Pad:
				// 通知Thread继续操作
				if (aready_to_join_pad_Thread != null) {
					falg_keep_living_of_join_pad_Thread = true;
					Strat_joining_pad_window = true;
					synchronized (object_lock_of_join_padObject) {
						object_lock_of_join_padObject.notify();
					}
				}else {
					Log.i("ZTMQTT_Thread.java 602行", "收到CommunicationTcp线程连接pad请求,但是aready_to_join_pad_Thread是空");
				}
				break;
			}
		}
	};

	/*******************************************************/
	private String user_name = "";// 记录用户名用于断网逻辑识别
	private String PassWord = "";// 同上
	private String Phone_number = "";// 用户注册手机号
	/**
	 * Both the MCL join request and the expected MCL_Reply body are this prefix plus mDeviceID;
	 * for a device id "A1" that is "ZT518@A1".
	 */
	private String pixf_of_cmd = "ZT518@";// 命令前缀
	private int FSM_ZTMQTT_Thread_Mobile = FSM_ZTMQTT_Thread_Mobile_Not_launch;// 当前状态机的状态
	/**
	 * Capacity 20; producers use offer, so an item arriving while 20 are queued is dropped instead
	 * of blocking the MQTT callback.
	 */
	private ArrayBlockingQueue<String> msg_array_block_queue;// 服务器发送过来的数据放到这个fifo中等待被处理
	public ZTMQTT aZtmqtt = null;// 拥有ZTMQTT的api
	private ScheduledExecutorService check_account_online_scheduler = null;// 定时检测指定时间没收到平板上线消息
	public String CLIENT_ID_of_Ipad_Server = null;// 记录Ipadservice在线时的客户id
	/**
	 * Set false only on self-destruct, together with an empty-string offer, so the blocked take
	 * returns and the loop sees the flag.
	 */
	private boolean isMsgQueueStart = false;// ①消息队列的启动标志，避免执行无用操作
	private msgQueueThread myrunnable = null;// 消息队列线程，将消息队列中的元素发送给Mqtt_msg_handler
	/***********************定时任务************************/
	private TimerTask HeartbeatTimertask = null;// 定时器任务   心跳信息
	private Timer Heartbeattimer = null;

	/*********************************************************/

	DatabaseOperate dbOPerate = null;// 数据库操作

	/**
	 * Stores its arguments in static fields so static helpers and getInstance can reach them,
	 * starts the queue thread and then starts this thread itself, so callers must not call start()
	 * again (Java would throw IllegalThreadStateException).
	 */
	public ZTMQTT_Thread_Mobile(String strDeviceID, App app,
								Handler noticehandler, Handler startCommunicationHandler) {
		ZTMQTT_Thread_Mobile.app = app;
		mDeviceID = strDeviceID;
		ZTMQTT_Thread_Mobile.context = app.getApplicationContext();
		ZTMQTT_Thread_Mobile.Mqtt_msg_handler = noticehandler;
		ZTMQTT_Thread_Mobile.Start_Communication_handler = startCommunicationHandler;
		ZTMQTT_Thread_Mobile.instance = this;
		ZTMQTT_Thread_Mobile.goto_die = false;
		ZTMQTT_Thread_Mobile.isStart = true;
		// 变量参数初始化
		Strat_joining_pad_window = false;
		falg_keep_living_of_join_pad_Thread = false;
		flag_connected_is_ok = false;
		flage_Jitter_of_connect = true;
		bit_field_of_Thread_Start_Thread = 0;
		// 数据队列初始化
		msg_array_block_queue = new ArrayBlockingQueue<String>(20);
		msg_array_block_queue.clear();
		// 创建数据库操作类对象    从数据库读取用户名密码等信息
		dbOPerate = new DatabaseOperate(app.getBaseContext());
		// 启动FIFO发放数据任务线程
		myrunnable = new msgQueueThread();
		myrunnable.setName("myrunnable_fifo处理线程:" + myrunnable.getId());
		isMsgQueueStart = true; //开启消息队列 因为isMsgQueueStart为false的状态其他是没用
		myrunnable.start();
		// 表示初始化完成
		this.FSM_ZTMQTT_Thread_Mobile = FSM_ZTMQTT_Thread_Mobile_Not_launch;
		Log.i("ZTMQTT_Thread.java 线程构造函数", "线程勾账函数已经调用"
				+ strDeviceID);
		// Started last so every field is set before run reads it.
		this.start();
	}

	public static void setStart(boolean start) {
		isStart = start;
	}

	/**
	 * Each loop pass is one full connect attempt; passes are separated by the wait on
	 * Object_Thread_lock, or follow at once after an exception.
	 */
	public void run() {
		Thread.currentThread().setName(
				"ZTMQTT_Thread_Mobile线程" + Thread.currentThread().getId());
		Log.i("ZTMQTT_Thread.java 线程构造函数", "run函数已经调用");
		while (isStart) {
			try {
				Log.i("ZTMQTT_Thread.java 线程构造函数", "run函数的死循环进行一次");
				// 变量参数初始化
				FSM_ZTMQTT_Thread_Mobile = FSM_ZTMQTT_Thread_Mobile_Not_launch;
				Strat_joining_pad_window = false;
				falg_keep_living_of_join_pad_Thread = false;
				flag_connected_is_ok = false;
				bit_field_of_Thread_Start_Thread = 0;
				flage_Jitter_of_connect = true;
				user_name = "";
				PassWord = "";
				Phone_number = "";
				CLIENT_ID_of_Ipad_Server = null;
				// Cancels any pending AOL timeout from the previous pass so that it cannot fire a
				// restart against the new connection.
				if (check_account_online_scheduler != null)
					check_account_online_scheduler.shutdownNow();

				if (msg_array_block_queue != null)
					msg_array_block_queue.clear();

				if (HeartbeatTimertask != null) {
					HeartbeatTimertask.cancel();
					HeartbeatTimertask = null;
				}
				if (Heartbeattimer != null) {
					Heartbeattimer.cancel();
					Heartbeattimer = null;
				}

				// 通知站点菜单Activity断网(自杀时连接已属于其他模式,不再置为断开)
				if (goto_die == false) {
					// Code 8 reports the disconnect to the activity, the same code the heartbeat
					// sends when it runs out.
					app.setConnect(false);
					Message msg_temp = new Message();
					msg_temp.what = 8;
					app.getmActivity().connectHandler.sendMessage(msg_temp);
				}

				// Clearing the keep-living flag and then interrupting ends the join thread's wait
				// with InterruptedException, which exits its run.
				if (aready_to_join_pad_Thread != null) {
					falg_keep_living_of_join_pad_Thread = false;
					Strat_joining_pad_window = false;
					aready_to_join_pad_Thread.interrupt();
					aready_to_join_pad_Thread = null;
				}

				// Topics are cleared under their own lock before finalize so the old client is not
				// left holding subscriptions.
				if (aZtmqtt != null) {
					if (aZtmqtt.topicslist != null) {
						synchronized (aZtmqtt.topicslist) {
							aZtmqtt.topicslist.clear();
						}
					}
					aZtmqtt.finalize();
					aZtmqtt = null;
				}

				Thread_killer.Kill_a_type_of_Thread("resubscription_all_topci线程");
				Thread_killer.Kill_a_type_of_Thread("publish_Thread推送消息线程");
				Thread_killer.Kill_a_type_of_Thread("check_account_online_scheduler线程");
				Thread_killer.Kill_a_type_of_Thread("ready_to_join_pad_Thread");

				// Self-destruct: the empty offer wakes msgQueueThread so it can exit, a null
				// instance makes getInstance build a fresh object, and the transport switches back
				// to socket before the loop breaks.
				if (goto_die == true) {// 准备自杀
					isMsgQueueStart = false;
					msg_array_block_queue.offer("");
					instance = null;// 置空，唤醒后直接死掉
					CommunicationTcp.Work_type = CommunicationTcp.Work_type_Socket;
					isStart = false;//不再循环直接结束run函数
					Log.i("ZTMQTT_Thread.java ", "准备自杀" + Thread.currentThread().getId());
					break;
				} else {
					// Paces the passes by half a second so a failing setup does not spin.
					sleep(500);
					if (NetworkTool.isNetworkConnected(app
							.getApplicationContext())) {
						bit_field_of_Thread_Start_Thread = bit_field_of_Thread_Start_Thread | 1;
						user_name = get_username();
						PassWord = get_PassWord();
						if (user_name != null)
							bit_field_of_Thread_Start_Thread = bit_field_of_Thread_Start_Thread | 2;
						else
							bit_field_of_Thread_Start_Thread = 0;

						if (PassWord != null)
							bit_field_of_Thread_Start_Thread = bit_field_of_Thread_Start_Thread
									| (1 << 2);
						else
							bit_field_of_Thread_Start_Thread = 0;// 任何一项读取失败 清空之前所有

						// Called even when an earlier bit was reset; login returns "false" without
						// any network call for null or empty credentials, and "timeout" on an
						// IOException.
						String loginResult = login(user_name, PassWord);
						if (loginResult.equals("true")) {
							Log.i("ZTMQTT_Thread.java 123行", "登陆成功_账户密码正确");
							Send_connect_info_UI("1.账户密码校验正确");
							bit_field_of_Thread_Start_Thread = bit_field_of_Thread_Start_Thread | 1 << 3;
							// Get_Phone_number reads the same config column as get_username, so
							// Phone_number ends up equal to the stored user name.
							Phone_number = Get_Phone_number();
							if (Phone_number != null && Phone_number != "")
								bit_field_of_Thread_Start_Thread = bit_field_of_Thread_Start_Thread | 1 << 4;
							else
								bit_field_of_Thread_Start_Thread = 0;
						} else {
							if (loginResult.equals("false")) {
								bit_field_of_Thread_Start_Thread = 0;
								Log.i("ZTMQTT_Thread.java run函数148行",
										"登录失败,1s后系统尝试启动");
								// A non-empty name means the server rejected the credentials,
								// otherwise the user has not logged in yet.
								if (user_name != null && user_name != "")
									Send_connect_info_UI("账户密码错误..重试中");// 登录失败
								else
									Send_connect_info_UI("请登录...");// 用户名密码为空
							} else {
								if (loginResult.equals("timeout")) {
									Send_connect_info_UI("登陆超时");
								}
							}
						}
					} else {
						bit_field_of_Thread_Start_Thread = 0;
						Log.i("ZTMQTT_Thread.java run函数148行",
								"现在是断网状态 无法启动MQTT");
						Send_connect_info_UI("你的网络是断的");
					}
					Log.i("ZTMQTT_Thread.java run函数150行",
							"当前bit_field_of_Thread_Start_Thread的值是"
									+ bit_field_of_Thread_Start_Thread);

					// Example: network up, credentials read, login "true" and a phone number found
					// give 0x1F; a login of "timeout" leaves 7 and falls through to
					// ReStart_thread.
					if (bit_field_of_Thread_Start_Thread == 0x1F) {
						Log.i("ZTMQTT_Thread.java",
								" run函数208行,开始构建MQTT对象，当前线程id="
										+ Thread.currentThread().getId() + ":"
										+ Thread.currentThread().getName());
						aZtmqtt = new ZTMQTT(ZTMQTT_Thread_Mobile.context,
								ZTMQTT_Thread_Mobile.handler, mDeviceID);
						Log.i("ZTMQTT_Thread.java", " run函数210行,MQTT对象构建完成,当前线程id="
								+ Thread.currentThread().getId() + ":"
								+ Thread.currentThread().getName());
						// Polls the connection every 2 s, up to 6 times (about 12 s). A connection
						// first seen after the sixth sleep leaves wait_times at 6 and fails the
						// wait_times < 6 test, so it takes the restart branch.
						int wait_times = 0;
						while (aZtmqtt.client.isConnected() == false
								&& wait_times < 6) {
							Thread.sleep(2000);
							wait_times++;
							Log.e("ZTMQTT_Thread", "162行,连接尝试一次,尝试次数" + wait_times);
						}
						if (aZtmqtt.client.isConnected() == true
								&& wait_times < 6) {
							Log.e("ZTMQTT_Thread", "167行,尝试" + wait_times
									+ "次后连接成功!");
							// The listener is set before subscribing so the first AOL message is
							// routed; the 200 ms pause separates the two steps.
							aZtmqtt.SetOnMqtt_Message_Receive_Listener(messageArrived);
							Thread.sleep(200);
							Subscription_Mobile_AOL();// 订阅账号在线采集的消息
							// Entering detection before arming the timeout means that, if no AOL
							// message arrives within 6 s, the timeout sees a non-initial state and
							// restarts.
							FSM_ZTMQTT_Thread_Mobile = FSM_ZTMQTT_Thread_Mobile_account_online_Detection;// 状态机处于账户检测在线状态中
							Log.e("ZTMQTT_Thread", "265行,尝试张三调用了ReConnect函数");
							Timeout_of_check_account_online();// 启动延时定时器任务
							flage_Jitter_of_connect = false;//表示重构结束
							// If destroy_myself ran during the rebuild, this restarts at once so
							// the next pass takes the self-destruct branch.
							if (goto_die == true) {
								CommunicationTcp.Work_type = CommunicationTcp.Work_type_Socket;
								ZTMQTT_Thread_Mobile.ReStart_thread();
							}
						} else {
							Log.e("ZTMQTT_Thread", "247行,尝试" + wait_times
									+ "次后连接失败,准备重启线程重连连接");
							ZTMQTT_Thread_Mobile.ReStart_thread();
						}
					} else
						// 任何一项检查失败则重启
						ZTMQTT_Thread_Mobile.ReStart_thread();
				}

				synchronized (Object_Thread_lock) {
					Object_Thread_lock.wait();
				}
			} catch (Exception e) {
				Log.i("ZTMQTT_Thread.java", " 259行,run函数执行过程中遇到异常");
				e.printStackTrace();
			}
		}
		Log.i("ZTMQTT_Thread.java", " 336行,run函数执行完成,主线程:"+Thread.currentThread().getId()
				+ "死亡");
	}

	/**
	 * Rebuilds from the static arguments of the last construction; the constructor itself starts
	 * both threads.
	 */
	public static synchronized ZTMQTT_Thread_Mobile getInstance() {
		if (instance == null) {
			instance = new ZTMQTT_Thread_Mobile(mDeviceID, app, Mqtt_msg_handler,
					Start_Communication_handler);
		}
		return instance;
	}

	// -----------------============数据库读取数据=============---------------------------

	public String get_username() {
		// 读取登陆名
		return dbOPerate.readStringData("config",
				new String[]{"mqttusername"}, "mqttusername", "_id=?",
				new String[]{"1"});
	}

	/**
	 * Reads the stored password from config row _id 1 and AES-decrypts it with the local key;
	 * exceptions are printed and the last value assigned to Password is returned, null if the read
	 * fails.
	 */
	public String get_PassWord() {
		// 读取密码
		String Password = null;
		try {
			Password = dbOPerate.readStringData("config",
					new String[]{"mqttpassword"}, "mqttpassword", "_id=?",
					new String[]{"1"});
			Password = EncryptUtil.aesDecrypt(Password, "LOCAL_AES_KEY_16");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Password;
	}


	/**
	 * Returns one of three strings, "true", "false" or "timeout", which run compares to choose its
	 * next step.
	 */
	public String login(String Account, String Password) {
		String result;
		try {
			if (Account != null && !Account.equals("") && Password != null && !Password.equals("")) {
				// 创建请求对象
				SoapObject rpc = new SoapObject("http://fileupload.com/", "Login");
				// 登录名
				rpc.addProperty("identity_card", Account);
				// 密码 这里密码是用AES加密之后传输的
				try {
					String encryptedPassword = EncryptUtil.aesEncrypt(Password, "LOGIN_AES_KEY_16");
					rpc.addProperty("PassWord", encryptedPassword);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				// 实例化SoapSerializationEnvelope，传入WebService的SOAP协议的版本号
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				// 设置是否调用的是.Net开发的WebService
				envelope.bodyOut = rpc;
				// The request is sent as SOAP 1.1 with .NET-style encoding.
				envelope.dotNet = true;
				envelope.setOutputSoapObject(rpc);

				HttpTransportSE ht = new HttpTransportSE(
						HTTP_URL());
				ht.debug = false;
				try {
					// 调用Webserves的调用方法
					ht.call("http://fileupload.com/Login", envelope);
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}

				// An XmlPullParserException from call is caught above, so control still reaches
				// getResponse; a reply starting with the server's user-exists text maps to "true",
				// and any other reply to "false".
				Object response = envelope.getResponse();
				result = response.toString().startsWith("用户存在") ? "true" : "false";
			} else {
				result = "false";
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Only IOException maps to "timeout"; other exceptions propagate to run's catch.
			result = "timeout";
		}
		return result;
	}

	public String Get_Phone_number() {
		return dbOPerate.readStringData("config",
				new String[]{"mqttusername"}, "mqttusername", "_id=?",
				new String[]{"1"});
	}

	/*********************************************************************************/
	/** * 订阅实时数据主题 设定 **/
	private String Get_Unique_Detection_topic() {
		// 返回客户端平板主题
		String tempString;
		// Topic builders all have the form "/" + Phone_number + suffix; a phone "13800000000"
		// gives "/13800000000/AOL" here, and a null number gives an empty string.
		if (Phone_number != null)
			tempString = "/" + Phone_number + "/AOL";
		else
			tempString = "";
		return tempString;
	}

	private String Get_prefix_of_Mobile_client_MC2S() {
		// 返回客户端平板主题
		String tempString;
		if (Phone_number != null)
			tempString = "/" + Phone_number + "/MC2S";
		else
			tempString = "";
		return tempString;
	}

	/**
	 * Prefix of the server-to-phone data topic; the subscription appends "/" + mDeviceID.
	 */
	private String Get_prefix_of_Mobile_client_MS2C() {
		// 返回客户端平板主题
		String tempString;
		if (Phone_number != null)
			tempString = "/" + Phone_number + "/MS2C";
		else
			tempString = "";
		return tempString;
	}

	private String Get_Mobile_client_Listening_topic() {
		// 返回客户端广播MCL主题
		String tempString;
		if (Phone_number != null)
			tempString = "/" + Phone_number + "/MCL";
		else
			tempString = "";
		return tempString;
	}

	private String Get_Mobile_client_Listening_Reply_topic() {
		// 返回客户端广播MCL_Reply主题
		String tempString;
		// Includes the device id so each phone gets only the reply to its own join request.
		if (Phone_number != null)
			tempString = "/" + Phone_number + "/MCL_Reply/" + mDeviceID;
		else
			tempString = "";
		return tempString;
	}

	/**
	 * Static so any helper thread can post status text; the message goes to the activity's
	 * toasthandler with what DEVELOPMESSAGE_MQTT.
	 */
	public static void Send_connect_info_UI(String info) {
		Log.e("ZTMQTT_Thread.java", "535行网络连接信息:" + info);
		Message msgd_tv = new Message();
		msgd_tv.what = Constants.DEVELOPMESSAGE_MQTT;
		msgd_tv.obj = info;
		app.getmActivity().toasthandler.sendMessage(msgd_tv);
	}

	/**
	 * Arms a one-shot 6 s check on a new single-thread scheduler. messageArrived shuts it down and
	 * re-arms it on every message, so it acts as a watchdog: 6 s with no MQTT traffic in detection
	 * or Normal state sends code 12 and restarts run.
	 */
	private void Timeout_of_check_account_online() {
		Log.i("ZTMQTT_Thread.java 246行", "执行到了Timeout_of_check_account_online的调用点");
		check_account_online_scheduler = Executors
				.newSingleThreadScheduledExecutor();
		check_account_online_scheduler.schedule(new Runnable() {
			@Override
			public void run() {
				Thread.currentThread().setName(
						"check_account_online_scheduler线程,id="
								+ Thread.currentThread().getId());
				Log.i("ZTMQTT_Thread.java 254行",
						"执行到了Timeout_of_check_account_online的run方法");
				// 如果是从刚开始状态进入AOL检测，那么说明平板没有在线
				if (FSM_ZTMQTT_Thread_Mobile != FSM_ZTMQTT_Thread_Mobile_Not_launch) {
					Send_connect_info_UI("账户:" + Phone_number + "不在线,请启动平板");

					// 通知站点菜单Activity平板不在线
					Message msg = new Message();
					msg.what = 12;
					app.getmActivity().connectHandler.sendMessage(msg);

					// 整体线程逻辑跳转重启
					ReStart_thread();
				}
			}
		}, 6000, TimeUnit.MILLISECONDS);
	}


	/**
	 * Wakes run from a separate thread after one second, so the caller, which may be the handler,
	 * the watchdog or run itself, returns at once.
	 */
	public static void ReStart_thread() {
		Log.e("ZTMQTT_Thread.java 356行", "Restart_the_Thread,整个线程重新MQTT连接系统构建");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.currentThread().setName(
							"ReStart_thread线程,id="
									+ Thread.currentThread().getId());
					sleep(1000);
					Log.e("ZTMQTT_Thread.java 366行", "ReStart_thread的run方法执行到");
					Send_connect_info_UI("M线程被重启");
					synchronized (Object_Thread_lock) {
						Object_Thread_lock.notify();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/** 1********************************************************************************/
	ZTMQTT.OnMqtt_Message_Receive_Listener messageArrived = new ZTMQTT.OnMqtt_Message_Receive_Listener() {
		public void OnMqtt_Message_Receive(String topic,
										   final MqttMessage message) {
			try {
				Log.e("ZTMQTT_Thread.java", "381行主题:" + topic + "内容是:"
						+ message.toString() + "当前线程id="
						+ Thread.currentThread().getId());
				// Every incoming message counts as activity and pushes the online-detection
				// watchdog back another 6 s.
				if (check_account_online_scheduler != null) {
					// 关闭定时任务线程池
					check_account_online_scheduler.shutdownNow();
					Log.e("ZTMQTT_Thread.java", "264行关闭平板在线检测定时器");
				}
				Timeout_of_check_account_online();// 启动延时定时器任务
				if (topic.startsWith(Get_prefix_of_Mobile_client_MS2C())) {// 数据接受
					if (FSM_ZTMQTT_Thread_Mobile == FSM_ZTMQTT_Thread_Mobile_Normal) {// 稳定状态且是实时数据交互消息
						Mobile_client_Interaction(topic, message);
					}
				} else if (topic.startsWith(Get_Unique_Detection_topic())) {// 账号上下线
					if (FSM_ZTMQTT_Thread_Mobile == FSM_ZTMQTT_Thread_Mobile_account_online_Detection) {// AOL接收到上线广播
						Send_connect_info_UI("2.检测到平板在线,进入接入时序...");
						// The payload is the tablet's client id; in Normal state an AOL message
						// with a different id triggers a restart and a new join.
						CLIENT_ID_of_Ipad_Server = message.toString();
						if (aready_to_join_pad_Thread == null) {
							Log.e("ZTMQTT_Thread.java", "341行建立新的ready_to_join_pad_Thread线程");
							falg_keep_living_of_join_pad_Thread = true;
							Strat_joining_pad_window = false;//open new Thread,monitor
							aready_to_join_pad_Thread = new ready_to_join_pad_Thread();
							aready_to_join_pad_Thread.start();
						}else {
							// With a join thread already running, a repeated AOL only asks the
							// activity to reconnect when the app is not yet connected.
							if (app.isConnect() == false){
								app.getmActivity().ReConnect();
							}
						}
					} else if (FSM_ZTMQTT_Thread_Mobile == FSM_ZTMQTT_Thread_Mobile_Normal) {// 连接状态且是广播上线消息
						if (CLIENT_ID_of_Ipad_Server == null || !CLIENT_ID_of_Ipad_Server.equals(message.toString())) {// id改变了，需要重启并重新接入
							Send_connect_info_UI("差异AOL上次:"
									+ CLIENT_ID_of_Ipad_Server + ",这次:"
									+ message.toString());
							// 整体线程逻辑跳转重启
							ReStart_thread();
						}
					}


				} else if (topic.startsWith(Get_Mobile_client_Listening_Reply_topic())) {// 接入时序
					// The reply must equal the join request body exactly; anything else is logged
					// and ignored.
					if (message.toString().equals(
							pixf_of_cmd + mDeviceID)){// 平板应答了消息 接入平板
						Send_connect_info_UI("5.平板应答了MCL接入消息");
						Connect_to_Pad_server();// 确认接入server
					}
					else
						Log.e("ZTMQTT_Thread.java",
								"360行收到了错误的MCL_reply消息:"
										+ message.toString());
				}
			} catch (Exception e) {
				Log.e("ZTMQTT_Thread.java", "377行OnMqtt_Message_Receive函数遇到异常:"
						+ e.toString());
				e.printStackTrace();
			}

		}
	};

	// 手机接收MQTT平板服务端数据处理
	private void Mobile_client_Interaction(String topic, MqttMessage message) {
		// 收到用户交互广播消息
		if (Mqtt_msg_handler != null) {
			// For an 11-character Phone_number the prefix "/" + phone + "/MS2C/" is 1+11+6 = 18
			// characters, so the rest of the topic is the sending device id.
			String client_id = topic.substring(18, topic.length());
			Log.i("ZTMQTT_Thread.java", "470行收到手机交互消息");
			if (!client_id.equals(mDeviceID)) {// 手机id不对,信息扔掉
				Log.e("ZTMQTT_Thread.java", "455行,手机id不对,信息扔掉");
			} else {
				// Each accepted data message refills the heartbeat counter, which the timer lowers
				// by one per second.
				app.Heartbeatnum = 20;// 20次 约为20秒
				String tempString = message.toString();
				int pos;
				// Splits the payload into items each ending in "}]". Example: "[{a}][{b}]" yields
				// "[{a}]" and then "[{b}]", after which the rest is empty and the loop stops;
				// trailing text with no "}]" is discarded.
				pos = tempString.indexOf("}]");
				while (pos != -1) {
					String itemString = tempString.substring(0, pos) + "}]";
					if (msg_array_block_queue != null)
						msg_array_block_queue.offer(itemString);
					else
						Log.e("ZTMQTT_Thread.java",
								"491行,遇到错误,msg_array_block_queue=null,没法放入消息进fifo");
					tempString = tempString.substring(pos + 2);
					pos = tempString.indexOf("}]");
				}
			}
		}
	}

	// 连接到平板
	public void Connect_to_Pad_server() {
		// The state changes before the helper thread starts, so MS2C data arriving during setup
		// already passes the Normal check.
		FSM_ZTMQTT_Thread_Mobile = FSM_ZTMQTT_Thread_Mobile_Normal;// 连接Ipad执行命令 转变到常规状态接受交互
		flag_connected_is_ok = true;
		// On a helper thread: subscribe to the data topic, reconnect the activity if needed, mark
		// the app connected, start the heartbeat and post MQTT_Msg with a null "Message" bundle
		// entry to Start_Communication_handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (ZTMQTT_Thread_Mobile.Start_Communication_handler != null
							&& ZTMQTT_Thread_Mobile.Mqtt_msg_handler != null) {
						Log.i("ZTMQTT_Thread.java498行", "开始连接平板");
						// 订阅来自平板的客户消息
						Subscription_Mobile_receive();
						Send_connect_info_UI("6.账号接入平板中...");
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (!app.isConnect()) {
							app.getmActivity().ReConnect();
						}
						Thread.sleep(15);
						Message msg = new Message();
						msg.what = MQTT_Msg;
						Bundle bundle = new Bundle();
						bundle.putString("Message", null);
						msg.setData(bundle);
						app.setConnect(true);// 已连接
						app.Heartbeatnum = 20;
						// 心跳计时开始
						Timer_of_Heartbeat();
						Start_Communication_handler.sendMessage(msg);
					} else {
						Log.i("ZTMQTT_Thread.java", "620行,执行到了Connect_to_Pad_server,但是上层的接收指针为空");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}).start();
	}

	// 订阅接受数据专用
	private void Subscription_Mobile_receive() {
		Log.i("ZTMQTT_Thread.java 513行", "执行到了Subscription_Mobile_receive的调用点");
		// Subscribes on a helper thread after 50 ms and only while the client is connected,
		// otherwise it skips silently; aZtmqtt is read when the thread runs, so a teardown in
		// between ends in the catch.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				try {
					if (aZtmqtt.client.isConnected()) {
						aZtmqtt.subscription(Get_prefix_of_Mobile_client_MS2C()
								+ "/" + mDeviceID, MQTT_QUALITY_OF_only_once,
								true, context);// 仅能收到一次的订阅
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}).start();
	}

	// 订阅账号在线上线采集的消息
	private void Subscription_Mobile_AOL() {
		Log.i("ZTMQTT_Thread.java 513行", "执行到了Subscription_Mobile_AOL的调用点");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				try {
					if (aZtmqtt.client.isConnected()) {
						aZtmqtt.subscription(Get_Unique_Detection_topic(),
								MQTT_QUALITY_OF_only_once, true, context);// 仅能收到一次的订阅
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}).start();
	}

	// 订阅账号Listen接收消息，收到说明平板已经接受了客户端消息
	private void Subscription_MCL_Reply() {
		Log.i("ZTMQTT_Thread.java", " 679行执行到了Subscription_MCL_Reply的调用点");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				try {
					if (aZtmqtt.client.isConnected()) {
						aZtmqtt.subscription(Get_Mobile_client_Listening_Reply_topic(),
								MQTT_QUALITY_OF_only_once, true, context);// 仅能收到一次的订阅
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}).start();
	}

	/** 3*********************************************************************************/
	public void write(String inforToPub) {
		// Takes a single snapshot of the client so the null and connected checks and the publish
		// use the same object; data goes to MC2S/<mDeviceID> at QoS 2.
		MqttClient aClient = aZtmqtt != null ? aZtmqtt.client : null;// 重连时client会被置空
		if (aClient != null) {
			if (aClient.isConnected()) {
				aZtmqtt.publish(Get_prefix_of_Mobile_client_MC2S() + "/" + mDeviceID,
						inforToPub, MQTT_QUALITY_OF_only_once, false, context);
			} else {
				Log.e("ZTMQTT_Thread.java", "535行MQTT客户端未连接,发送失败");
			}
		} else {
			Log.e("ZTMQTT_Thread.java", "535行aZtmqtt当前为空,发送失败");
		}
	}

	/***************************************************************************************/
	/** 心跳计时开始 **/

	public void Timer_of_Heartbeat() {
		// A non-null task blocks a second timer; after the task cancels itself the field stays
		// set, so the heartbeat restarts only after run's next pass clears it.
		if (HeartbeatTimertask == null) {
			// 延时定时器
			HeartbeatTimertask = new TimerTask() {
				/** 至关重要的定时器任务 **/
				// 每隔1000ms执行一次,为0时表示没有客户端下命令
				@Override
				public void run() {
					Log.i("ZTMQTT_Thread_Mobile.java", "Heartbeatnum的值"
							+ app.Heartbeatnum);
					// Starting from 20, tick 20 lowers the count to 0, and tick 21 logs 0 and
					// lowers it to -1, marking the app disconnected (code 8) about 21 s after the
					// last data message.
					if (app.Heartbeatnum == 0) {
						Send_connect_info_UI("Heartbeatnum的值"
								+ app.Heartbeatnum);
					}
					app.Heartbeatnum--;
					if (app.Heartbeatnum < 0) {
						app.setConnect(false);
						Log.i("ZTMQTT_Thread_Mobile.java", "断开了与网关端的连接");

						// 通知站点菜单Activity断开网关端的连接
						Message msg = new Message();
						msg.what = 8;
						app.getmActivity().connectHandler.sendMessage(msg);

						HeartbeatTimertask.cancel();
					}
				}
			};
			Heartbeattimer = new Timer("心跳定时器线程HeartbeatTimertask");
			// First tick after one second, then once every second.
			Heartbeattimer.schedule(HeartbeatTimertask, 1000, 1000);
		}
	}


	/*****************************************************************************************/
	private class msgQueueThread extends Thread {
		// 与网络延时无关 是本地消息的处理
		@Override
		public void run() {
			// take blocks until an item arrives; empty strings are skipped because they only serve
			// as the wake-up token used on shutdown.
			while (isMsgQueueStart) {
				try {
					String msg = msg_array_block_queue.take();
					Log.i("ZTMQTT_Thread_Mobile.java", "610行 msgQueueThread函数的run被执行");
					if (msg != null) {
						if (!msg.equals("")) {
							Log.i("ZTMQTT_Thread_Mobile.java", "614行 fifo取出的消息是:"
									+ msg);
							if (Mqtt_msg_handler != null) {// 使用全局Handler
								// 传输数据
								Message recieveData = Message.obtain();
								recieveData.obj = msg;
								Mqtt_msg_handler
										.sendMessage(recieveData);
							}
						}
					}
				} catch (InterruptedException e) {
					// An interrupt clears pending items and leaves the loop.
					msg_array_block_queue.clear();
					e.printStackTrace();
					Log.i("ZTMQTT_Thread_Mobile.java", "msgQueueThread退出while循环");
					break;
				}
			}

			if (msg_array_block_queue != null)
				msg_array_block_queue.clear();
			Log.i("ZTMQTT_Thread_Mobile.java", "msgQueueThread线程被销毁,线程id:"
					+ Thread.currentThread().getId());
		}
	}

	/******************************销毁*******************************************/
	public static void destroy_myself() {
		// Sets goto_die and wakes run, whose next pass tears down the connection, stops the queue
		// thread and exits.
		Log.i("ZTMQTT_Thread_Mobile.java", "1033行,destroy_myself函数被调用,进行自我销毁");
		goto_die = true;
		CommunicationTcp.Work_type = CommunicationTcp.Work_type_Socket;
		synchronized (Object_Thread_lock) {
			Object_Thread_lock.notify();
		}
	}
	/******************************类声明********************************************/
	public class ready_to_join_pad_Thread extends Thread {
		public ready_to_join_pad_Thread() {
			Log.i("ZTMQTT_Thread_Mobile.java", "818行,ready_to_join_pad_Thread线程被勾账");
		}

		@Override
		public void run() {
			try {
				Thread.currentThread().setName("ready_to_join_pad_Thread线程id:"+Thread.currentThread().getId());
				// Each loop waits for the handler's connected_Pad notify and publishes the MCL
				// join request only when the window flag is set, then closes it so a wakeup
				// without a new request publishes nothing; run's interrupt ends the loop.
				while (falg_keep_living_of_join_pad_Thread) {
					Send_connect_info_UI("3.接入允许");
					synchronized (object_lock_of_join_padObject) {
						object_lock_of_join_padObject.wait();
					}
					Send_connect_info_UI("4.收到接入平板命令");
					if (Strat_joining_pad_window == true) {
						// 订阅接入时序Reply频道
						Subscription_MCL_Reply();
						Thread.sleep(50);
						// 发布消息
						aZtmqtt.publish(Get_Mobile_client_Listening_topic(), pixf_of_cmd
								+ mDeviceID,MQTT_QUALITY_OF_only_once, false, context);
						Strat_joining_pad_window = false;
					}
				}
			} catch (InterruptedException e) {
				Log.i("ZTMQTT_Thread_Mobile.java", "917行,ready_to_join_pad_Thread线程的run函数运行碰见异常");
				e.printStackTrace();
			}
		}
	}
}
