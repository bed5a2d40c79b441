/*
 * Connects the app to the home gateway over either a MINA TCP socket or an MQTT worker
 * (ZTMQTT_Thread_Mobile), chosen by the static Work_type that the constructors set. Start runs
 * this object on a connection thread. In socket mode run opens and registers a session; in MQTT
 * mode it hands its handlers to the worker and waits on Object_Thread_lock until
 * handler_Start_Communication wakes it. Either way After_Connect_Pad_ok then sends the login
 * password. Every received JSON array reaches recieveHandler: frames between a type 28 and a type
 * 29 marker are collected and written to SQLite by DownloadProcess, then loaded into App by
 * loadData, while other frames go to a RecieveData thread that updates tables and notifies the UI.
 * Stop interrupts the thread, cancels the join timer and disposes the connector.
 */
package com.galdaro.smarthome.Communication;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.ralnevex.SmartHomeiPhone.App;
import com.galdaro.data.Sqlite.DatabaseOperate;
import com.galdaro.smarthome.Bean.DevInfoBean;
import com.galdaro.smarthome.Bean.IROrderBean;
import com.galdaro.smarthome.Bean.JDInfoBean;
import com.galdaro.smarthome.Bean.RoomInfoBean;
import com.galdaro.smarthome.Bean.SceneInfoBean;
import com.galdaro.smarthome.util.Constants;
import com.galdaro.smarthome.util.StringUtils;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunicationTcp implements Communication, Runnable {
	/**
	 * what value 5, sent in MQTT mode from run to the worker's static handler to ask it to start
	 * connecting the pad.
	 */
	private static final int connected_Pad=5;    //给MQTT线程发送连接指令
	/**
	 * what value 1 that handler_Start_Communication reacts to; receiving it notifies
	 * Object_Thread_lock and so releases the wait in run.
	 */
	private static final int MQTT_Msg=1;    //平板接入成功的消息
    /**
     * Defaults only: SetInfo overwrites host and port, and run connects to whatever was stored
     * last.
     */
    private String host = "192.168.1.17"; // ip地址
    private int port = 10001; // 端口号
    
    public static Thread connectThread = null;

    DatabaseOperate dbOPerate = null;
    private App app;

    
    /**
     * Alarm gate used only by the PUSH_ALARM_INFO case, compared with STATE_RECIEVE_HEADDATA (0)
     * and STATE_RECIEVE_OVER (1); starting at 0 means the first alarm received is accepted.
     */
    private int recieveState = 0;   //0为未开始处理，1为正在处理
    static final int SECURITY_OUT_ARMING = 1; // 外出通知
    // 进入通知
    static final int SECURITY_IN_DISARMING = 2;
    static final int SECURITY_ZONE_ARMING = 3; // 布防
    static final int PUSH_ALL_ARMING_ON = 102; // 推送全部布防信息
    static final int PUSH_ALL_ARMING_OFF = 103; // 推送全局撤防信息
    static final int PUSH_ZONE_ARMING_ON = 104; // 推送区域布防信息
    static final int PUSH_RESET_ALARM = 105; // 推送解除声光报警信息

    /**
     * Values of downloadState: -1 idle, 0 while frames between the type 28 and type 29 markers are
     * collected, 1 once the end marker has arrived; DownloadProcess sets it back to -1.
     */
    static final int STATE_RECIEVE_INIT = -1;   //初始状态
    static final int STATE_RECIEVE_HEADDATA = 0;    //开始接收数据
    static final int STATE_RECIEVE_OVER = 1;    //接收数据完成
    /**
     * Codes compared with the "type" field of each received object; PUSH_READ_VERSION is also the
     * row type under which the version is saved in device_Info.
     */
    static final int PUSH_KT_STATE = 100;       //空调推送
    static final int PUSH_READ_VERSION = 107;   //下载版本号码
    static final int PUSH_DEVICE_STATE = 25;    //设备状态改变
    static final int PUSH_SCENE_STATE = 30;     //场景状态改变
    static final int PUSH_ALARM_INFO = 26;      //报警日志
    static final int PUSH_JOIN_STATE = 111;     //平板接入信息
    static final int PUSH_SCENE_RUNING = 112;   //场景正在执行
    
    static final int GAGEWAY_DIS_CONNECTION = 115;   //网关断开连接
    static final int PUSH_AIRKT_STATE = 114;   //中央空调推送
    static final int PUSH_ELECTRICHEAT_STATE = 116;   //电采暖
    static final int PUSH_VENTILATION_STATE = 117;   //新风系统
    static final int PUSH_WATERHEAT_STATE = 118; //地暖
    //下载过程状态监听  下载前需要对下载标识符清零
    int downloadState = -1;                        //0为开始下载，1为下载结束
    
    private String ConnectionMode="";    
    private SharedPreferences sharedPreferences;
    private ZTMQTT_Thread_Mobile aZtmqtt_Thread_Mobile=null;//实例MQTT模式
    /**
     * Work_type is static, so the most recently constructed instance decides the mode for run and
     * Start on every instance.
     */
    public static int Work_type_MQTT=1;  //选择MQTT工作模式
    public static int Work_type_Socket=0; //选择Socket工作模式
    /**
     * 线程工作模式
     */
    public static int Work_type=Work_type_Socket;

    private TimerTask Chang_picture_Timertask=null;    //用来修正图片状态定时器
    private Timer Chang_picture_timer=null;
    
    /**
     * Monitor shared by run, which waits on it in MQTT mode, and handler_Start_Communication,
     * which notifies it.
     */
    public static Object Object_Thread_lock=new Object();     //这个对象用来实现线程锁
    
    //用于验证IP地址的正则表达式
    private	String ip_reg="([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}"; 
    private String loginPassword = null;    //保存登陆密码
    // 接收处理
    private Handler recieveHandler = new Handler() {
        // Created without a Looper argument, so this Handler uses the looper of the thread that
        // constructs the object. Both transports pass each received text frame to it as msg.obj.
        // Its two fields persist between messages so that a download can be collected across many
        // frames.
        String messageString = null;
        StringBuffer recieveMessage = null;		//用来保存数据

        // Only the first object of each array is checked for its type. Type 28 opens a new buffer
        // and clears the download timeout flag. Type 29 flattens the buffer and starts
        // DownloadProcess on a new thread. Any other frame goes to a RecieveData thread, but only
        // while App reports no download. Because the append comes after these branches, the type
        // 28 frame itself is buffered and the type 29 frame is not, since the state is already 1
        // by then.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                messageString = msg.obj.toString();
                JSONArray Array = new JSONArray(messageString);


                JSONObject JsonObject = (JSONObject) Array.get(0);

                if (JsonObject.optInt("type") == 28) {//判断数据的类型
                    Log.i("zhangsan", "type28-->读取到开始数据");
                    downloadState = STATE_RECIEVE_HEADDATA;
                    recieveMessage = new StringBuffer();
                    app.setDownLoadTimeOut(false);
                } else if (JsonObject.optInt("type") == 29) {
                    Log.i("zhangsan", "type29-->读取到结束数据");
                    downloadState = STATE_RECIEVE_OVER;
                    // Frames arrive as separate arrays. Once blanks and line breaks are removed,
                    // "[{a}] [{b}]" becomes "[{a}][{b}]", and replacing "][" gives "[{a},{b}]", a
                    // single array that DownloadProcess can parse.
                    String returnedData = StringUtils.replaceBlank(recieveMessage.toString());   //去除空格回车换行
                    returnedData = returnedData.replace("][", ",");                             //替换字符串
                    Log.i("zhangsan_download", returnedData);

                    DownloadProcess mDownloadProcess = new DownloadProcess(returnedData);      //进行下载数据处理
                    Thread mDownload = new Thread(mDownloadProcess);
                    mDownload.start();


                } else if (!app.isDownloading()) {
                    RecieveData mRecieve = new RecieveData(messageString);
                    Thread mRecieveThread = new Thread(mRecieve);
                    mRecieveThread.start();
                }

                if (downloadState == STATE_RECIEVE_HEADDATA) {
                    recieveMessage.append(messageString);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Socket-mode constructor: it sets the static mode and renames the calling thread; no
     * connection is made until Start runs this object.
     */
    public CommunicationTcp(App app) {//socket构造函数
        super();
        this.app = app;

        Work_type=Work_type_Socket;
        Thread.currentThread().setName("CommunicationTcp线程,Socket模式" + Thread.currentThread().getId());

        Log.i("CommunicationTcp.java", "88行,new了个ZTMQTT_Thread_Mobile对象,模式Socket");
    }
    
    /**
     * MQTT constructor: if the worker singleton already exists, its static app and handler fields
     * are rewired to this instance and its thread is restarted; otherwise a new worker is created
     * with these handlers. mDeviceID is used only in the creating branch.
     */
    public CommunicationTcp(App app,int type,String mDeviceID) {//MQTT构造函数
        super();
        Log.i("CommunicationTcp.java", "84行,CommunicationTcp构造函数被调用");
        this.app = app;
        Work_type=type;
        Thread.currentThread().setName("CommunicationTcp线程,MQTT模式" + Thread.currentThread().getId());
        if(ZTMQTT_Thread_Mobile.instance==null)
        {
        	
        	//如果为空实例一个
            aZtmqtt_Thread_Mobile=new ZTMQTT_Thread_Mobile(mDeviceID, app, recieveHandler, handler_Start_Communication);
            Log.i("CommunicationTcp.java", "88行,new了个ZTMQTT_Thread_Mobile对象,模式MQTT");
            
        }
        else
        {
        	//如果原来就有对象，需要重新启动线程
            aZtmqtt_Thread_Mobile=ZTMQTT_Thread_Mobile.getInstance();
            
            //把参数重新映射到当前
            ZTMQTT_Thread_Mobile.app=app;
            ZTMQTT_Thread_Mobile.Mqtt_msg_handler=recieveHandler;
            ZTMQTT_Thread_Mobile.Start_Communication_handler=handler_Start_Communication;

            ZTMQTT_Thread_Mobile.ReStart_thread();        //启动线程
            Log.i("CommunicationTcp.java", "98行,重新映射ZTMQTT_Thread_Mobile对象调用了ReStart_thread函数,模式MQTT");
        }
        
    }
    

    /**
     * Body of connectThread. It branches on the static Work_type. Every path except the early
     * return after a failed socket connect ends by clearing Strat_joining_pad_window.
     */
    @Override
    public void run() {
        if(Work_type==Work_type_Socket)//socket模式
        {
            
        try {
            Log.i("CommunicationTcp", "执行到了run函数的Socket模式");
            // 创建客户端连接器
            IoConnector connector = new NioSocketConnector();
            // 20 s limit that bounds the blocking awaitUninterruptibly call below.
            connector.setConnectTimeoutMillis(20000);
            // MINA's argument order is charset, encoding delimiter, decoding delimiter. So
            // outgoing lines end with a space, and incoming text is cut into messages at each
            // "}]". Raising both length limits to Integer.MAX_VALUE keeps large download frames
            // from being refused by the default decoder limit.
            TextLineCodecFactory lineCodec = new TextLineCodecFactory(
                    Charset.forName("UTF-8"), " ", "}]");
            lineCodec.setDecoderMaxLineLength(Integer.MAX_VALUE);
            lineCodec.setEncoderMaxLineLength(Integer.MAX_VALUE);
            connector.getFilterChain().addLast("codec",
                    new ProtocolCodecFilter(lineCodec));
            connector.setHandler(new ClientHandler(app, recieveHandler));
            Log.i("CommunicationTcp", "host:" + host + "  port:" + port);
            ConnectFuture future = connector.connect(new InetSocketAddress(host, port));
            future.awaitUninterruptibly();

            // 连接失败
            if (!future.isConnected()) {
                Log.i("tcp", "客户端连接超时。。。");
                Log.i("tcp", "session断开连接");
                connector.dispose();

                return;
            }
            IoSession session = future.getSession();
            if (session != null) {
                Log.i("tcp", "会话成功");

                // 保存会话和连接器
                app.getCtrl().SetCommunication(session);
                app.setConnector(connector);
                After_Connect_Pad_ok();//socket模式连上了，就不用通知其他线程了，调用这个函数既可以了
            } else {
                Log.i("tcp", "会话不成功");
            }
        } catch (Exception e) {
            Log.i("zhangsan", "客户端连接异常。。。");
            app.setConnect(false);
            e.printStackTrace();
            Log.i("zhangsan", "客户端连接异常，执行 STOP ");
            Stop();
        }
        }
        else//MQTT模式
        {
        	
            try {
                // Existing worker: it is pointed at this instance's App and handlers, the join
                // window flag is raised, and message 5 is posted to its handler to start the pad
                // connection.
                if (ZTMQTT_Thread_Mobile.instance !=null) {

                    ZTMQTT_Thread_Mobile.app=app;
                    ZTMQTT_Thread_Mobile.Mqtt_msg_handler=recieveHandler;
                    ZTMQTT_Thread_Mobile.Start_Communication_handler=handler_Start_Communication;
                    ZTMQTT_Thread_Mobile.Strat_joining_pad_window=true;
                    
                    //创建消息对象
                    Message msg_tmp = new Message();
                    msg_tmp.what=connected_Pad;//给MQTT线程的handle发送连接命令
                    
                    ZTMQTT_Thread_Mobile.handler.sendMessage(msg_tmp);
                    Log.i("CommunicationTcp.java","217行线程在MQTT模式运行,ZTMQTT_Thread_Mobile.instance不等于null,进行了初始化");
                }
                else
                {
                	
                	// No worker yet: it is created through getInstance with App's device id, and
                	// no connect message is posted on this path.
                	Log.i("CommunicationTcp.java","221行线程在MQTT模式运行,ZTMQTT_Thread_Mobile.instance等于null");
                    ZTMQTT_Thread_Mobile.app=app;

                    ZTMQTT_Thread_Mobile.mDeviceID= app.getMdevice();
                    aZtmqtt_Thread_Mobile=ZTMQTT_Thread_Mobile.getInstance();
                    Log.i("CommunicationTcp.java","223行,new了个ZTMQTT_Thread_Mobile对象,模式MQTT");
                }

                Log.i("CommunicationTcp.java","180行线程在MQTT模式运行,现阻塞这着,等待平板接入指令,线程id"+Thread.currentThread().getId());
                // Blocks until handler_Start_Communication calls notify after MQTT_Msg, or until
                // Stop interrupts this thread; an interrupt lands in the catch below and continues
                // to the same success check.
                synchronized (Object_Thread_lock){
                    // 等待平板接入成功的通知
                    Object_Thread_lock.wait();
                }

            } catch (InterruptedException e) {
                Log.i("CommunicationTcp.java","收到外部线程的中断 run方法脱离阻塞状态,强制执行,当前MQTT模式,线程id"+Thread.currentThread().getId());
                e.printStackTrace();
            }
            Log.i("CommunicationTcp", "线程离开阻塞状态,开始运行");
            //判断平板是否接入成功
            if(aZtmqtt_Thread_Mobile!=null &&ZTMQTT_Thread_Mobile.flag_connected_is_ok)
            {
                Log.i("CommunicationTcp.java","收到通知,平板接入成功,线程id"+Thread.currentThread().getId());
                
                // 设置当前连接对象
                
                Log.i("tcp", "会话成功");
                // Hands the worker to the controller so that later commands go over MQTT, then
                // sends the login exactly as socket mode does.
                app.getCtrl().Set_ZTMQTT_Thread_Mobile(aZtmqtt_Thread_Mobile);
                After_Connect_Pad_ok();
            } else {
            	Log.i("CommunicationTcp.java","206行平板接入失败,线程id" + Thread.currentThread().getId());
                Log.i("CommunicationTcp.java","flag_connected_is_ok="+ZTMQTT_Thread_Mobile.flag_connected_is_ok);
            	
                ZTMQTT_Thread_Mobile.Mqtt_msg_handler=recieveHandler;
                ZTMQTT_Thread_Mobile.Start_Communication_handler=handler_Start_Communication;
                
                ZTMQTT_Thread_Mobile.flag_connected_is_ok=false;
            }

        }

        ZTMQTT_Thread_Mobile.Strat_joining_pad_window=false;
        Log.i("CommunicationTcp.java","227行run发法执行完,线程死亡,线程id"+Thread.currentThread().getId());
    }

    /**
     * The device id serves as the login password: it is stored in App, sent to the gateway by the
     * controller, and a registration toast is shown. Any exception is only logged. The gateway's
     * answer comes back later as a PUSH_JOIN_STATE push, which RecieveData handles.
     */
    public void After_Connect_Pad_ok()
    {
    	try {
            // 向服务端发送反馈
    		dbOPerate = app.getDbOPerate();

			//密码使用设备号
    		loginPassword = app.getMdevice();
            Log.i("CommunicationTcp.java247行", "当前密码已获取");

	 		app.setLoginPassword(loginPassword);
			
	 		//向网关注册密码
			app.getCtrl().SendLoginPassword(app);
	 		
	 		
			Message msgd_tv = new Message();
			msgd_tv.what=Constants.DEVELOPMESSAGE_REG;
			msgd_tv.obj="向网关端注册";
			app.getmActivity().toasthandler.sendMessage(msgd_tv);

			
        } catch (Exception e) {
            Log.i("CommunicationTcp.java247行", "密码发送异常:"+e.toString());
            e.printStackTrace();
        }
    
    }
    
    /**
     * Bound to the main looper, so the worker can post to it from any thread; on MQTT_Msg it
     * notifies the run thread blocked on Object_Thread_lock.
     */
    Handler handler_Start_Communication = new Handler(Looper.getMainLooper()){
    	//用来接受平板接入信息
            public void handleMessage(Message msg){
                
                // 处理消息
                msg.getData().getString("Message");
                switch(msg.what){
                case MQTT_Msg:
                {
                    Log.v("CommunicationTcp 1023行","平板接入成功,收到启动命令");
                    Log.v("CommunicationTcp 1024行","当前线程指针值"+connectThread);
                    synchronized(Object_Thread_lock){
                        Object_Thread_lock.notify();        //通知
                	}
                    break;
                }
                default:
                break;
            }
        }
    };

    /**
     * Validates and stores the gateway address. deviceId is not used here.
     */
    @Override
    public void SetInfo(String host, String port_s, String deviceId) {

    	// An empty or null host falls back to the loopback address 127.0.0.1.
    	if (host == null || host.equals("")) {
			Log.i("CommunicationTcp.java","316行 ip地址是空");
			this.host="127.0.0.1";
		} else {
			Pattern pat = Pattern.compile(ip_reg);
			Matcher mat=pat.matcher(host);
			Boolean ip_result=mat.matches(); 
			// A host name (DDNS) is kept as it is; the connect resolves it.
			if(ip_result==false&&!host.matches("[A-Za-z0-9.-]*[A-Za-z][A-Za-z0-9.-]*")){
				Log.i("CommunicationTcp.java","316行 ip地址无法解析源值"+host);
				this.host="127.0.0.1";
			}
			else
			{
				this.host=host;
			}
		}

    	try
    	{
    		// "10001" gives 10001; a non-numeric string, or null, raises NumberFormatException and
    		// the port becomes 13106.
    		this.port = Integer.valueOf(port_s);
    	}
    	catch(NumberFormatException e)
    	{
    		e.printStackTrace();
    		this.port=13106;
    		Log.i("CommunicationTcp.java","316行 port值无法解析为整数,已赋值13106源值"+port_s);
    	}
        
    }

    /**
     * Starts the connection thread. It returns true only when a new thread was created.
     */
    @Override
    public Boolean Start() {
		if(Work_type==Work_type_Socket)//socket模式
		{
			// In socket mode the connect mode comes from the "netmode" preferences, and MQTT mode
			// forces "mqtt"; ConnectionMode is only logged here.
			sharedPreferences=app.getApplicationContext().getSharedPreferences("netmode",Context.MODE_PRIVATE);
			ConnectionMode=sharedPreferences.getString("connectmode","");
		}
		else
		{
			ConnectionMode="mqtt";
		}
		
		Log.i("CommunicationTcp.java", "268行Start方法被调用当前启动模式"+ ConnectionMode);
		
		Boolean flag_result=false; 
    	
    	

        // connectThread is static, so this acts as a toggle across instances. A first call starts
        // a thread and returns true; a second call while that reference is set calls Stop, clears
        // it and returns false; a third call starts again.
        if (connectThread == null) {			//判断连接线程是否已经存在
            connectThread = new Thread(this);
            String tempnameString="CommunicationTcp线程id:"+ connectThread.getId();
            connectThread.setName(tempnameString);	//设置线程名称
            connectThread.start();
            flag_result=true;
            Log.i("zhangsan", "开启连接线程......"+tempnameString);
        } else {
            Log.i("zhangsan", "start 的时候 线程已经存在时执行STOP");
            Stop();
            flag_result=false;
        }
        return flag_result;
    }

    /**
     * Tears the connection down. Calling it twice is harmless because every step checks for null
     * first.
     */
    @Override
    public void Stop() {
    	synchronized(this)
    	{
    		
    		
    		
			try {
				Log.i("CommunicationTcp.java", "268行Stop方法被调用");
				if (connectThread != null) { // 判断连接线程是否已经存在
					Log.i("CommunicationTcp.java",
							"304行,已关闭连接线程CommunicationTcp线程id:"
									+ connectThread.getId());

					// The interrupt releases the MQTT-mode wait in run, and clearing the static
					// reference lets the next Start create a new thread.
					connectThread.interrupt();

					connectThread = null;
				}

				if (Chang_picture_Timertask != null) {
					Chang_picture_Timertask.cancel();
					Chang_picture_Timertask = null;
				}
				if (Chang_picture_timer != null) {
					Chang_picture_timer.cancel();
					Chang_picture_timer = null;
				}

				// The target name matches the name given to the Timer created when the gateway
				// accepts the join in RecieveData.
				Thread_killer
						.Kill_a_type_of_Thread("图片修正定时器");

			} catch (Exception e) {
				e.printStackTrace();
			}
		
		


		// Disposing the connector stored in App closes the socket session; this runs even if the
		// first block failed.
		try {
			if (app.getConnector() != null) {
				app.getConnector().dispose();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.i("zhangsan", "已关闭连接线程 STOP 执行完成");
    	}
    }
    
    //加载数据
    public void loadData(){
    	
        // Loads device, appliance, order, scene and room rows from SQLite into App, and starts the
        // scene resend timer with the scene count. It also reads the version and push tag and
        // initialises push. If a download is still flagged, it schedules downThread and records
        // whether any room arrived.
        String version;
    	// 直接加载本地数据
    	DatabaseOperate dbOPerate = app.getDbOPerate();
        ArrayList<DevInfoBean> deviceList;//设备数据
        ArrayList<SceneInfoBean> SceneList;//场景数据

        deviceList = dbOPerate.getDeviceList("device_Info");

        SceneList = dbOPerate.getSceneList("scene_Info");
        app.setDeviceList(deviceList);
        //添加设备数据后启动场景重发定时器
        app.getResendsence().creattimmer(app, SceneList.size());         
        Log.i("zhangsan", "已加载 " + deviceList.size() + " 个设备!");
        
        
        ArrayList<JDInfoBean> jdList;//家电数据

        jdList = dbOPerate.getJDList("jd_Info");
        app.setJdList(jdList);

        Log.i("zhangsan", "已加载 " + jdList.size() + " 个家电!");

        ArrayList<IROrderBean> orderList;//指令数据

        orderList = dbOPerate.getOrderList("order_Info");
        app.setOrderList(orderList);

        Log.i("zhangsan", "已加载 " + orderList.size() + " 个指令!");

        ArrayList<SceneInfoBean> sceneList;//场景数据

        sceneList = dbOPerate.getSceneList("scene_Info");
        app.setSceneList(sceneList);
        Log.i("zhangsan", "已加载 " + sceneList.size() + " 个场景!");
        
        ArrayList<RoomInfoBean> roomList;//房间数据

        roomList = dbOPerate.getRoomList("room_Info");

        app.setRoomList(roomList);

        Log.i("zhangsan", "已加载 " + roomList.size() + " 个房间!");

      
        // Rows of type 107 and 108 in device_Info are those written by the version case of
        // DownloadProcess, which stores only type and value.
        version = dbOPerate.readStringData("device_Info",
        		new String[]{"value"}, "value", "type=?",
        		new String[]{String.valueOf(PUSH_READ_VERSION)});//读取版本号
        app.setSoftVersion(version);
        String tag = dbOPerate.readStringData("device_Info",
                new String[]{"value"}, "value", "type=?",
                new String[]{"108"});
        app.setPushTag(tag);
        app.getmActivity().pushInit();
        
        
        if(app.isDownloading() == true){
            // 加载数据
            Thread loadThread = new Thread(new downThread());
            loadThread.start();
            // A download counts as successful only if at least one room was saved; downThread
            // reads this flag one second later to choose message 1 or 2.
            if(roomList.size() == 0){
                app.setDownLoadState(false);
            }else{
                app.setDownLoadState(true);
            }
        }
    }

    //下载数据处理
    private class DownloadProcess implements Runnable {
        /**
         * Replaces the local configuration with one download: the constructor empties the tables
         * and run inserts each parsed object.
         */
        JSONArray downLoadArray = null;

        String deleteDevice = "delete from device_Info";
        String deleteScene = "delete from scene_Info";
        String deleteJd = "delete from jd_Info";
        String deleteOrder = "delete from order_Info";
        String deleteRoom = "delete from room_Info";

        /**
         * Removing a table's sqlite_sequence row resets its AUTOINCREMENT counter, so rows
         * inserted after the wipe get ids starting from 1 again.
         */
        String resetDeviceKey = "DELETE FROM sqlite_sequence WHERE name = 'device_Info'";
        String resetSceneKey = "DELETE FROM sqlite_sequence WHERE name = 'scene_Info'";
        String resetJdKey = "DELETE FROM sqlite_sequence WHERE name = 'jd_Info'";
        String resetOrderKey = "DELETE FROM sqlite_sequence WHERE name = 'order_Info'";
        String resetRoomKey = "DELETE FROM sqlite_sequence WHERE name = 'room_Info'";


        String dataString = null;

        /**
         * Runs on recieveHandler's thread before the worker thread starts, so the five tables are
         * already empty when the type 29 handling returns. A failure is only logged, and the
         * inserts still go ahead.
         */
        public DownloadProcess(String mDataRecieve) {
            this.dataString = mDataRecieve;

            try {
                dbOPerate.sqlOperate(deleteDevice);
                dbOPerate.sqlOperate(deleteScene);
                dbOPerate.sqlOperate(deleteJd);
                dbOPerate.sqlOperate(deleteOrder);
                dbOPerate.sqlOperate(deleteRoom);
                dbOPerate.sqlOperate(resetDeviceKey);
                dbOPerate.sqlOperate(resetJdKey);
                dbOPerate.sqlOperate(resetOrderKey);
                dbOPerate.sqlOperate(resetSceneKey);
                dbOPerate.sqlOperate(resetRoomKey);

                Log.i("zhangsan", "已删除表格数据！！！");
            } catch (Exception ee) {
                ee.printStackTrace();
                Log.i("zhangsan", "删除表格数据失败！！！");
            }

        }

        /**
         * Loops while App reports a download. A normal pass ends with loadData followed by
         * setDownloading(false), so the loop usually runs once. If the flag is already false,
         * nothing is inserted.
         */
        @Override
        public void run() {

            Log.i("zhangsan", "正在保存数据......");

            while (app.isDownloading() == true) {
                /*将返回的字符串转换为对象*/
                try {
                    downLoadArray = new JSONArray(dataString);
                    for (int i = 0; i < downLoadArray.length(); i++) {
                        JSONObject jsObject = (JSONObject) downLoadArray.get(i);

                        // Routing by type: 1–16, 50–66 and 72–75 go to device_Info; 17–22, 31 and
                        // 100 go to jd_Info; 23 goes to scenes; 24 to orders; 27 to rooms; 107 and
                        // 108 go to device_Info as type and value only. Any other type, including
                        // the type 28 marker frame, is dropped.
                        switch (jsObject.optInt("type")) {

                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                            case 15:
                            case 16:
                            case 50:
                            case 51:
                            case 52:
                            case 53:
                            case 54:
                            case 55:
                            case 56:
                            case 57:
                            case 58:
                            case 59:
                            case 60:
                            case 61:
                            case 62:
                            case 63:
                            case 64:
                            case 65:
                            case 66:
                            case 72:
                            case 73:
                            case 74:
                            case 75:
                                //设备
                                ContentValues deviceInfo = new ContentValues();
                                deviceInfo.put("type", jsObject.optInt("type"));
                                deviceInfo.put("name", jsObject.optString("name"));
                                deviceInfo.put("ID", jsObject.optInt("ID"));
                                deviceInfo.put("room_ID", jsObject.optInt("room"));
                                deviceInfo.put("value", jsObject.optString("value"));
                                dbOPerate.insertData("device_Info", deviceInfo);
                                break;

                            case 17:
                            case 18:
                            case 19:
                            case 20:
                            case 21:
                            case 22:
                            case 31:
                                //家电
                                ContentValues jdInfo = new ContentValues();
                                jdInfo.put("type", jsObject.optInt("type"));
                                jdInfo.put("name", jsObject.optString("name"));
                                jdInfo.put("ID", jsObject.optInt("ID"));
                                jdInfo.put("device_ID", jsObject.optInt("deviceId"));
                                jdInfo.put("room_ID", jsObject.optInt("room"));
                                dbOPerate.insertData("jd_Info", jdInfo);
                                break;

                            case 23://场景
                                ContentValues sceneInfo = new ContentValues();
                                sceneInfo.put("type", jsObject.optInt("type"));
                                sceneInfo.put("name", jsObject.optString("name"));
                                sceneInfo.put("ID", jsObject.optInt("ID"));
                                sceneInfo.put("value", jsObject.optString("value"));
                                dbOPerate.insertData("scene_Info", sceneInfo);
                                break;

                            case 24://指令
                                ContentValues orderInfo = new ContentValues();
                                orderInfo.put("type", jsObject.optInt("type"));
                                orderInfo.put("name", jsObject.optString("name"));
                                orderInfo.put("ID", jsObject.optInt("ID"));
                                orderInfo.put("jd_ID", jsObject.optInt("jdId"));
                                dbOPerate.insertData("order_Info", orderInfo);
                                break;
                            case 27://房间
                                ContentValues roomInfo = new ContentValues();
                                roomInfo.put("type", jsObject.optInt("type"));
                                roomInfo.put("name", jsObject.optString("name"));
                                roomInfo.put("ID", jsObject.optInt("ID"));
                                dbOPerate.insertData("room_Info", roomInfo);
                                break;

                            case CommunicationTcp.PUSH_KT_STATE://空调
                                ContentValues ktInfo = new ContentValues();
                                ktInfo.put("type", jsObject.optInt("type"));
                                ktInfo.put("name", jsObject.optString("name"));
                                ktInfo.put("ID", jsObject.optInt("ID"));
                                ktInfo.put("device_ID", jsObject.optInt("deviceId"));
                                ktInfo.put("room_ID", jsObject.optInt("room"));
                                dbOPerate.insertData("jd_Info", ktInfo);
                                break;

                            case CommunicationTcp.PUSH_READ_VERSION://版本
                            case 108:
                                // Unlike optString, getString throws JSONException when "value" is
                                // missing, which sends the whole pass to the restart in the catch.
                                Log.i("zhangsan", "type: " + jsObject.optInt("type") + "  value: " + jsObject.getString("value"));
                                ContentValues versionInfo = new ContentValues();
                                versionInfo.put("type", jsObject.optInt("type"));
                                versionInfo.put("value", jsObject.optString("value"));
                                dbOPerate.insertData("device_Info", versionInfo);
                                break;

                            default:
                                break;
                        }

                    }
                } catch (JSONException e) {
                    Log.i("zhangsan", "下载数据失败，执行 STOP ");
                    Stop();
                    Start();

                    Thread loadThread = new Thread(new downThread());
                    loadThread.start();
                    e.printStackTrace();
                }

                // Returning to -1 means frames are no longer buffered until the next type 28
                // marker.
                downloadState = STATE_RECIEVE_INIT;
                //加载数据
                if (app.isDownloading() == true) {
                    loadData();
                    app.setDownloading(false);
                }


                Log.i("zhangsan", "下载数据保存完成！！！");
            }

        }
    }


    //接收处理数据
    private class RecieveData implements Runnable {
        /**
         * One instance runs on its own thread per received frame. Each object in the array fills
         * mApkPush, and the message goes to the UI's pushHandler only if its obj has been set.
         */
        String dataRecieve = new String();
        JSONArray downLoadArray = null;

        public RecieveData(String mDataRecieve) {
            this.dataRecieve = mDataRecieve;

        }

        @Override
        public void run() {
            Log.i("zhangsan", "进入接收线程！！！");
            try {
                downLoadArray = new JSONArray(dataRecieve);
                for (int i = 0; i < downLoadArray.length(); i++) {
                    JSONObject jsObject = (JSONObject) downLoadArray.get(i);
                    Message msg = new Message();
                    // mApkPush comes from the message pool; msg is used only by the join-state
                    // case.
                    Message mApkPush = Message.obtain();        //给UI发送指令
                    switch (jsObject.optInt("type")) {
                        case PUSH_ALL_ARMING_ON://全部布防成功
                            Log.i("zhangsan", "收到全部布防！");
                            Log.i("zhangsan", "type:" + jsObject.optInt("type") + "  ID:" + jsObject.optInt("ID")
                                    + "  value:" + jsObject.optString("value"));
                            //设置布防状态
                            app.setSecurityState(1);
                            mApkPush.what = 7;
                            mApkPush.obj = jsObject;
                            break;

                        case PUSH_ALL_ARMING_OFF://全部解防成功
                            Log.i("zhangsan", "收到全部撤防！");
                            Log.i("zhangsan", "type:" + jsObject.optInt("type") + "  ID:" + jsObject.optInt("ID")
                                    + "  value:" + jsObject.optString("value"));

                            //设置解防状态
                            app.setSecurityState(2);
                            mApkPush.what = 8;
                            mApkPush.obj = jsObject;
                            break;

                        case PUSH_ZONE_ARMING_ON: // 局部布防成功
                            Log.i("zhangsan", "收到局部布防！");
                            Log.i("zhangsan", "type:" + jsObject.optInt("type") + "  ID:" + jsObject.optInt("ID")
                                    + "  value:" + jsObject.optString("value"));

                            //设置局部布防状态
                            app.setSecurityState(3);

                            mApkPush.what = 9;
                            mApkPush.obj = jsObject;
                            break;

                        case PUSH_RESET_ALARM:
                            Log.i("zhangsan", "收到解除报警！");
                            Log.i("zhangsan", "type:" + jsObject.optInt("type") + "  ID:" + jsObject.optInt("ID")
                                    + "  value:" + jsObject.optString("value"));


                            mApkPush.what = 10;
                            mApkPush.obj = jsObject;

                            break;

                        case PUSH_KT_STATE:
                            Log.i("zhangsan", "收到空调状态返回！");
                            Log.i("zhangsan", "type:" + jsObject.optInt("type") + "  ID:" + jsObject.optInt("ID") + " name: " + jsObject.optString("name") +
                                    "  tempValue:" + jsObject.optInt("tempValue") + " windModeUp: " + jsObject.optInt("windModeUp") +
                                    " windModeLeft:" + jsObject.optInt("windModeLeft") + "  workMode: " + jsObject.optInt("workMode") +
                                    " windSpeed:" + jsObject.optInt("windSpeed") + " state:" + jsObject.optInt("state"));

                            ContentValues ktValue = new ContentValues();
                            ktValue.put("tempValue", jsObject.optInt("tempValue"));
                            ktValue.put("windModeUp", jsObject.optInt("windModeUp"));
                            ktValue.put("windModeLeft", jsObject.optInt("windModeLeft"));
                            ktValue.put("workMode", jsObject.optInt("workMode"));
                            ktValue.put("windSpeed", jsObject.optInt("windSpeed"));
                            ktValue.put("state", jsObject.optInt("state"));
                            dbOPerate.updataData("jd_Info", ktValue, "ID=?", new String[]{String
                                    .valueOf(jsObject.optInt("ID"))});

                            //给UI发送指令
                            mApkPush.what = 6;
                            mApkPush.obj = jsObject;
                            break;

                        case PUSH_READ_VERSION: //读取版本
                            mApkPush.what = 11;
                            mApkPush.obj = jsObject;
                            break;

                        case PUSH_DEVICE_STATE:
                            Log.i("zhangsan", "type:" + jsObject.optInt("type") + "  ID:" + jsObject.optInt("ID") +
                                    "  value:" + jsObject.optString("value"));
                            ContentValues deviceValue = new ContentValues();
                            deviceValue.put("value", jsObject.optString("value"));
                            //通知UI刷新数据
                            mApkPush.what = dbOPerate.queryDeviceList(jsObject);
                            mApkPush.obj = jsObject;
                            dbOPerate.updataData("device_Info", deviceValue, "ID=?", new String[]{String
                                    .valueOf(jsObject.optInt("ID"))});
                            break;

                        case PUSH_SCENE_STATE:
                            //取消重发
                            app.getResendsence().destroytimmer(jsObject.optInt("ID"));
                            Log.i("zhangsan", "type:" + jsObject.optInt("type") + "  ID:" + jsObject.optInt("ID") +
                                    "  value:" + jsObject.optString("value"));
                            ContentValues sceneValue = new ContentValues();
                            sceneValue.put("value", jsObject.optString("value"));

                            //通知UI刷新数据
                            mApkPush.what = 5;
                            mApkPush.obj = jsObject;

                            dbOPerate.updataData("scene_Info", sceneValue, "ID=?", new String[]{String
                                    .valueOf(jsObject.optInt("ID"))});
                            break;

                        case PUSH_SCENE_RUNING:
                            //取消重发
                            app.getResendsence().destroytimmer(jsObject.optInt("ID"));
                            //提示用户面板正在执行
                            Message msgsc = new Message();
                            msgsc.what = 400;
                            msgsc.obj = "此场景正在执行，请稍等！";
                            // Rewriting type to the string "30" makes the UI receive this like a
                            // PUSH_SCENE_STATE (30) update, sent with the same what value 5.
                            jsObject.put("value", jsObject.optString("value"));
                            jsObject.put("type", "30");
                            Log.d("thread1", jsObject.toString());
                            app.getmActivity().toasthandler.sendMessage(msgsc);
                            ContentValues sceneValue_wait = new ContentValues();
                            sceneValue_wait.put("value", jsObject.optString("value"));
                            //通知UI刷新数据
                            mApkPush.what = 5;
                            mApkPush.obj = jsObject;
                            dbOPerate.updataData("scene_Info", sceneValue_wait, "ID=?", new String[]{String
                                    .valueOf(jsObject.optInt("ID"))});
                            break;

                        case PUSH_ALARM_INFO:
                            Log.i("zhangsan", "收到报警信息！");
                            Log.i("zhangsan", "type:" + jsObject.optInt("type") + "  deviceType:" + jsObject.optInt("devType") +
                                    "  log:" + jsObject.optString("log"));

                            // Throttle trace: alarms at 0 s, 0.5 s and 2.5 s. The first finds 0,
                            // is handled and sets 1; the second finds 1 and is dropped; the helper
                            // thread sets 0 again at 2 s; the third is handled.
                            if (recieveState == STATE_RECIEVE_HEADDATA) {
                                recieveState = STATE_RECIEVE_OVER;
                                //udpate UI
                                mApkPush.what = 4;
                                mApkPush.obj = jsObject;

                                //插入历史记录
                                ContentValues alarmInfo = new ContentValues();
                                alarmInfo.put("log", jsObject.optString("log"));
                                dbOPerate.insertData("alarm_info", alarmInfo);

                                //2秒内只处理第一条报警
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(2000);
                                            recieveState = STATE_RECIEVE_HEADDATA;

                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            }
                            break;

                        case PUSH_JOIN_STATE:
                            Log.i("zhangsan", "type:" + jsObject.optInt("type") + "  ID:" + jsObject.optInt("ID") +
                                    "  value:" + jsObject.optString("value") + ">>>>>>>>>>>>>>>>>>>>>>>");

                            String joinStateresult = jsObject.optString("value");

                            msg = new Message();

                            // The raw value is stored. "0" means accepted, "1" means refused and
                            // triggers Stop, "3" means the gateway is still deciding, and any
                            // other value is reported as a gateway timeout.
                            app.setLoginState(jsObject.optString("value"));       //设置登陆状态


                            if (joinStateresult.equals("1")) {//接入被拒绝
                                Log.i("zhangsan", "客户端请求被拒绝，执行 STOP ");
                                Stop();

                                Message msgd_tv = new Message();
                                msgd_tv.what = Constants.DEVELOPMESSAGE_REG;
                                msgd_tv.obj = "网关端拒绝了你的连接";
                                app.getmActivity().toasthandler.sendMessage(msgd_tv);
                            } else if (joinStateresult.equals("0")) {
                                msg.what = 1;
                                app.setConnect(true);
                                Log.i("zhangsan", "请求被允许");

                                app.getmActivity().connectHandler.sendMessage(msg);
                                //1秒后再次通知连接成功
                                Chang_picture_timer = new Timer("图片修正定时器");
                                Chang_picture_Timertask = new TimerTask() {

                                    public void run() {
                                        Message msg = new Message();
                                        msg.what = 1;
                                        app.getmActivity().connectHandler.sendMessage(msg);
                                    }
                                };
                                Chang_picture_timer.schedule(Chang_picture_Timertask, 1000);
                            } else if (joinStateresult.equals("3")) {
                                Message msgd_tv = new Message();
                                msgd_tv.what = Constants.DEVELOPMESSAGE_REG;
                                msgd_tv.obj = "等待网关处理";
                                Log.i("lisi", "等待网关处理" + joinStateresult);
                                app.getmActivity().toasthandler.sendMessage(msgd_tv);

                            } else {
                                Message msgd_tv = new Message();
                                msgd_tv.what = Constants.DEVELOPMESSAGE_REG;
                                msgd_tv.obj = "网关处理超时";
                                Log.i("lisi", "网关处理超时" + joinStateresult);
                                app.getmActivity().toasthandler.sendMessage(msgd_tv);
                            }

                            ContentValues loginInfo = new ContentValues();
                            loginInfo.put("loginstate", jsObject.optString("value"));

                            //更新登录状态
                            dbOPerate.updataData("config", loginInfo, "_id=?", new String[]{String.valueOf(1)});

                            // With obj cleared, the join result is never forwarded to pushHandler.
                            mApkPush.obj = null;
                            break;

                        case CommunicationTcp.PUSH_WATERHEAT_STATE:
                            //直接给UI发送指令
                            mApkPush.what = CommunicationTcp.PUSH_WATERHEAT_STATE;
                            mApkPush.obj = jsObject;
                            break;

                        case CommunicationTcp.PUSH_VENTILATION_STATE:

                            mApkPush.what = CommunicationTcp.PUSH_VENTILATION_STATE;
                            mApkPush.obj = jsObject;
                            break;

                        case CommunicationTcp.PUSH_ELECTRICHEAT_STATE:

                            mApkPush.what = CommunicationTcp.PUSH_ELECTRICHEAT_STATE;
                            mApkPush.obj = jsObject;
                            break;

                        case CommunicationTcp.PUSH_AIRKT_STATE:
                            //通知中央空调状态
                            Log.i("Communication", "收到中央空调状态返回！");
                            Log.i("Communication", "type:" + jsObject.optInt("type") + "  ID:" + jsObject.optInt("ID") +
                                    "  tempValue:" + jsObject.optString("tempValue") + " workMode: " + jsObject.optString("workMode") +
                                    " windSpeed:" + jsObject.optString("windSpeed") + " status:" + jsObject.optString("status")+
                                    "roomTemp:"+jsObject.optString("roomTemp"));

                            mApkPush.what = CommunicationTcp.PUSH_AIRKT_STATE;
                            mApkPush.obj = jsObject;
                            break;

                        case CommunicationTcp.GAGEWAY_DIS_CONNECTION:

                            Message toastmsg = new Message();
                            toastmsg.what=Constants.DEVELOPMESSAGE_NET;
                            // Trace: value "a-Hall-Light,b,c,d,e,f-0" gives data[5] = "f-0", so
                            // netstata[1] is "0". data[0] then splits into three parts, and the
                            // toast text becomes "HallLight断线了". With fewer than six fields or no
                            // hyphen the index throws, and the outer catch drops the rest of the
                            // array.
                            String thin_data = jsObject.optString("value");
                            String[] data = thin_data.split(",");

                            String netstata[] = data[5].split("-");
                            if (netstata[1].equals("0")) {
                                String type_name[] = data[0].split("-");
                                if (type_name.length > 2) {
                                    toastmsg.obj=type_name[1] + type_name[2] + "断线了";
                                } else {
                                    toastmsg.obj=type_name[1] + "断线了";
                                }
                                app.getmActivity().toasthandler.sendMessage(toastmsg);
                            }

                            break;

                        default:
                            break;
                    }
                    // Cases that never set obj, such as default, a throttled alarm or the join
                    // state, send nothing to pushHandler.
                    if (mApkPush.obj != null) {

                        app.getmActivity().pushHandler.sendMessage(mApkPush);
                    }
                }

                Log.i("zhangsan", "退出接收线程！！！");

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    //加载数据时间延迟
    private class downThread implements Runnable {
        /**
         * Gives the download result one second to settle. It reports to downHandler only while the
         * progress dialog is still showing: 1 if rooms were saved, 2 otherwise.
         */
        Message msg = null;

        @Override
        public void run() {

            try {
                Thread.sleep(1000);
                if (app.getProDialog().isShowing()) {
                    if (app.getDownLoadState() == true) {
                        msg = new Message();
                        msg.what = 1;
                        app.getmActivity().downHandler.sendMessage(msg);
                    } else {
                        msg = new Message();
                        msg.what = 2;
                        app.getmActivity().downHandler.sendMessage(msg);
                    }

                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

    }
}
