/*
 * Wraps a Paho MqttClient for an Android app: a constructor builds the tcp URL and client id,
 * MQTT_init creates the client and its callbacks, and startReconnect runs a single-thread monitor
 * that every 2 s rebuilds and reconnects the client when it is down and the network is up.
 * Connection results reach the caller's Handler as Messages whose what is connected_statu_change,
 * connected_lost or connected_is_ok, with text under the "Message" key, while incoming payloads go
 * straight to the registered listener. topicslist records subscriptions so they can be replayed
 * after reconnects, and resubscription_count, shared by the monitor, subscription and
 * connectionLost, limits that replay.
 */
package com.galdaro.smarthome.Communication;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.galdaro.smarthome.util.NetworkTool;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public  class ZTMQTT
{
	/**
	 * Receives the topic and the raw MqttMessage; decoding the payload is left to the implementer.
	 */
	public  interface OnMqtt_Message_Receive_Listener
	{
	    public void OnMqtt_Message_Receive(String aTopicString, MqttMessage aMessage);
	}
	
	
	/**
	 * Read from system properties when the field is initialised, so the first constructor uses
	 * them while the second overwrites both before building connStr.
	 */
	public 		String 				MQTT_server_ip=System.getProperty("smarthome.server", "203.0.113.10");
	public 		int 				MQTT_server_port=Integer.getInteger("smarthome.mqttPort", 1883);
	StackTraceElement 		ste=null;
	private  	boolean 			clear_session=true;
	private 	int  				Receive_msg=1;
	public 		static String 		MQTT_CLIENT_ID=null;
	private 	int 				connected_statu_change=2;
	private		int 				connected_lost=3;
	private  	int 				connected_is_ok=4;
	/**
	 * Keepalive interval in seconds passed to MqttConnectOptions.
	 */
	private static final 	short 	KEEP_ALIVE = 20;
	//连接超时时间
	private static final 	int 	RETRY_INT = 10;// 10s
	/**
	 * Suffix after '@' in the client id; connectionLost increments it so the next client from
	 * MQTT_init gets a new id, e.g. A42@0 then A42@1.
	 */
	public int 						cid_ins=0;
	private MqttConnectOptions 		options;
	private ScheduledExecutorService scheduler;
	/**
	 *0：至多分发一次。消息不会被再次发送，不保证送达。
	 *1：至少分发一次，如果客户端没有及时确认则会重复发送。
	 *2：仅分发一次，消息只送达一次。
	*/
	private static int 		MQTT_QUALITY_OF_max_once=0;
	private static int 		MQTT_QUALITY_OF_min_once=1;
	private static int 		MQTT_QUALITY_OF_only_once=2;
	public MqttClient client;
	/**
	 * Volatile because the connect thread writes it and the scheduler thread reads it.
	 */
	private volatile boolean connecting=false;//connect线程进行中,监控器不关闭也不替换客户端
	public String connStr =null;
	public String uUIDString = null;
	public  OnMqtt_Message_Receive_Listener aOnMqtt_Message_Receive_Listener;
	
	public void SetOnMqtt_Message_Receive_Listener(OnMqtt_Message_Receive_Listener aOnMqtt_Message_Receive_Listener)
	{
		this.aOnMqtt_Message_Receive_Listener=aOnMqtt_Message_Receive_Listener;	
	}
	private  Handler Receive_msg_handler=null;
	/**
	 * Copy-on-write so the replay thread can iterate while subscription adds or removes entries;
	 * finalize sets it to null, which is why users check for null.
	 */
	public List<ZTTopic> topicslist=new CopyOnWriteArrayList<ZTTopic>();
	/**
	 * Counts monitor ticks since the last reconnect or subscribe: values below 4 make the monitor
	 * replay topicslist, and the value 3 triggers connected_is_ok.
	 */
	public int resubscription_count=0;
	private Context context=null;
	/**
	 * isRight 的校验类型
	 */
	private static final int IMEI = 1;
	private static final int SN = 2;
	private static final int RANDOM = 3;
	private static final int MAC = 0;
	/**
	 *MQTT构造函数 ，各个参数意义
	 *
	 * context  当前activity的上下文 
	 *	handler  当前的handle 用于接收消息
	 * mDeviceID 设备ID，拼在前缀"A"之后作为客户端ID；为空时自动生成
	 * 
	 */
	public ZTMQTT(Context context,Handler handler,String mDeviceID)
	{
		connStr = "tcp://"+MQTT_server_ip+":"+String.valueOf(MQTT_server_port);
		uUIDString="A"+mDeviceID;
		this.context=context;
		// Checking mDeviceID first matters because "A"+null gives "Anull"; an empty id gives just
		// "A". In both cases the generated id replaces the whole string, so it has no "A" prefix.
		if(mDeviceID == null||uUIDString.equals("A"))
		{
			uUIDString=Get_MQTT_CLIENT_ID(context);
		}
		
		Receive_msg_handler=handler;
		if(topicslist!=null)
		{
			topicslist.clear();
		}
		// The monitor's first tick fires at once and does nothing while client is null, so
		// MQTT_init has to run before it starts.
		MQTT_init();	
		startReconnect();
		Log.i("ZTMQTT.java 137行构造函数", "我被构造了");
	}
	
	/**
	 *MQTT构造函数 ，各个参数意义
	 *
	 * context  当前activity的上下文 
	 * ip  MQTT服务ip地址
	 * port MQTT服务端口 
	 *	handler  当前的handle 用于接收消息
	 * mDeviceID 设备ID，拼在前缀"A"之后作为客户端ID；为空时自动生成
	 * 
	 */
	public ZTMQTT(Context context,String ipAddress,int port,Handler handler,String mDeviceID)
	{
		MQTT_server_ip=ipAddress;
		MQTT_server_port=port;
		connStr = "tcp://"+MQTT_server_ip+":"+String.valueOf(MQTT_server_port);
		uUIDString="A"+mDeviceID;
		this.context=context;
		if(mDeviceID == null||uUIDString.equals("A"))
		{
			uUIDString=Get_MQTT_CLIENT_ID(context);
		}
		
		Receive_msg_handler=handler;
		if(topicslist!=null)
		{
			topicslist.clear();
		}
		MQTT_init();	
		startReconnect();	
	}
	
    public String Get_MQTT_CLIENT_ID(Context context) {
    	
    	StringBuilder deviceId=new StringBuilder(); 
    	
    	try {
    		
    		// 获取wifi管理器 
    		WifiManager wifi = (WifiManager) context.getSystemService(
    		Context.WIFI_SERVICE); 
    		// 获取wifi连接信息 
    		WifiInfo info = wifi.getConnectionInfo(); 
    			// 获取wifi的MAC地址 
    		String wifiMac = info.getMacAddress().toUpperCase(Locale.US); 
    		if(isRight(wifiMac,MAC)) {//尝试wifi的mac获取
    			deviceId.append("M");
    			deviceId.append(wifiMac);
    			return deviceId.toString();
    		}
    		// 运营商获取 记得判断权限
    		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
    		String  imei = tm.getDeviceId().toUpperCase(Locale.US);
    		if(isRight(imei,IMEI)) {//尝试IMEI获取
    			deviceId.append("I");
    			deviceId.append(imei);
    			return deviceId.toString();
    		}
    		// 运营商序列号 
    		String sn = tm.getSimSerialNumber().toUpperCase(Locale.US);
    		if(isRight(sn,SN)) {//尝试SN获取
    			deviceId.append("S");
    			deviceId.append(sn);
    			return deviceId.toString();
    		}
    		// Uppercased because the RANDOM pattern in isRight admits only capital hex digits,
    		// while UUID.toString yields lowercase.
    		String uuid = getRandom(context).toUpperCase(Locale.US);
    		if(isRight(uuid,RANDOM)) //尝试 获取一个唯一值
    		{ 
    		deviceId.append("R");
    		deviceId.append(uuid);
    		return deviceId.toString();
    		}
    	
    	} catch (Exception e) {
    		e.printStackTrace();
    		Log.i("WiFi异常", e.toString());
    		// This path appends the stored UUID as is, in lowercase and without an isRight check.
    		deviceId.append("id").append(getRandom(context));
    		} // 最后的倔强, 若上面都拿不到则硬取 
    	return deviceId.toString(); 
    	}
    	
    	/**
    	 *检测返回的字符符合一般的规则
    	 * @param uuid
    	 * @param id
    	 * @return
    	 */
    	public static boolean isRight(String uuid,int id) { 
    	if(uuid==null||"".equals(uuid)) 
    		return false; 
    	switch (id){ 
    		case MAC:if(!uuid.matches("[A-Z0-9:]{17}")||uuid.equals("00:00:00:00:00:00"))
    				return false;
    			break;
    		case IMEI:if(!uuid.matches("[0-9]{15}")||uuid.equals("000000000000000"))
    				return false;
    			break;
    		case SN:if(!uuid.matches("[0-9]{13}")||uuid.equals("0000000000000"))
    				return false;
    			break;
    		case RANDOM:if(!uuid.matches("[0-9A-F-]{36}"))
    				return false;
    			break;
    		default:
    			return false;
    	}
    	return true; 
    	}
    	/**
    	 * Returns the UUID cached under "uuid" in the private "UIDCacheMap" preferences, creating
    	 * and committing one on first use so later calls, across restarts, give the same value.
    	 */
    	public static String getRandom(Context aContext)
    	{
    	String id=null;
    	SharedPreferences mShare = aContext.getSharedPreferences("UIDCacheMap", Context.MODE_PRIVATE); 

    	if(mShare != null)
    	{
    	         id = mShare.getString("uuid", ""); 
    	}

    	if("".equals(id))
    	{ 
    	         id = UUID.randomUUID().toString(); 
    	         SharedPreferences.Editor aEditor = mShare.edit(); 
    	         aEditor.putString("uuid", id); 
    	         aEditor.commit(); 
    	}
    	return id; 
    	}
	public void MQTT_init()
	{

		try 
		{
			// MemoryPersistence keeps in-flight QoS 1 and 2 state only in this client object, so
			// that state is lost whenever the monitor replaces the client.
			client = new MqttClient(connStr, uUIDString+"@"+Integer.toString(cid_ins), new MemoryPersistence());
			Log.i("ZTMQTT.java 257行MQTT_init函数", "连接字符串是"+connStr);
			System.out.println("客户端id是"+uUIDString+"@"+Integer.toString(cid_ins));
			// The wrap check runs after the client is built, so a suffix of 65536 is still used
			// once before cid_ins resets to 0.
			if(cid_ins>65535)
			{
				cid_ins=0;
			}
			options = new MqttConnectOptions();
			// With a clean session the broker drops subscriptions on each connect, which is why
			// topicslist is replayed after every reconnect.
			options.setCleanSession(clear_session);
			options.setConnectionTimeout(RETRY_INT); // 10
			options.setKeepAliveInterval(KEEP_ALIVE);// 20
			client.setCallback(new MqttCallback()//设置回调，连接丢失，消息接受，传送完成
		      {
		            //当连接断开时候调用
		            @Override
		            public void connectionLost(Throwable cause)
		            {
		            	SimpleDateFormat formatter = new SimpleDateFormat ("yyyy年MM月dd日 HH:mm:ss ");    
		        		long curTime = System.currentTimeMillis();
		        	    Date curDate = new Date(curTime);
		        		String str_of_time=formatter.format(curDate);
		        		// Resetting the count and bumping cid_ins prepare the next client: a fresh
		        		// id and a fresh round of topic replay.
		        		resubscription_count=0;
		        		Log.i("ZTMQTT.java 290行connectionLost函数", str_of_time+"检测到突然断网");
		            	cause.printStackTrace();
		            	cid_ins=cid_ins+1;
		            	Message mMessage=new Message(); 
		            	mMessage.what=connected_lost;
		            	Bundle bundle=new Bundle();
		            	bundle.putString("Message","连接突然中断");
		                mMessage.setData(bundle); 
		            	// The monitor, not this callback, performs the reconnect on its next tick.
		            	Receive_msg_handler.sendMessage(mMessage);
		            }
		            //每次消息成功的时候调用
		            @Override
		            public void deliveryComplete(IMqttDeliveryToken token)
		            {
		            	SimpleDateFormat formatter = new SimpleDateFormat ("yyyy年MM月dd日 HH:mm:ss ");    
		        		long curTime = System.currentTimeMillis();
		        	    Date curDate = new Date(curTime);
		        		formatter.format(curDate);
		        		Log.i("ZTMQTT.java","306行,deliveryComplete函数 --消息推送完成推送成功否"+token.isComplete());
		            }
		            /*
		             *有订阅信息，客户端接收消息后执行函数, 
		             */
		            @Override
		            public void messageArrived(String topicName, MqttMessage message) throws Exception
		            {
		            	// Runs on the client's callback thread, not through Receive_msg_handler;
		            	// the listener must be set before any subscribed message arrives.
		            	aOnMqtt_Message_Receive_Listener.OnMqtt_Message_Receive(topicName, message);
		            }
		        });
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}	
	/**
	 * Connects on a new thread so the caller does not wait out the 10 s timeout; success and
	 * failure both use connected_statu_change, so the Handler must read the "Message" text to tell
	 * them apart.
	 */
	public void connect()
	{  
		Log.i("ZTMQTT.java 348行", "调用了connect 函数");
		// Set before the thread starts, not inside it, so a monitor tick in between cannot replace
		// the client that is being connected.
		connecting=true;
        new Thread(new Runnable() 
        {
			@Override
			public void run() 
			{
				try 
				{
				
					client.connect(options);
					resubscription_all_topci();
					Message aClientConnectionStatuChangeMessage = new Message();
					Bundle bundle=new Bundle();
					bundle.putString("Message","连接成功");
					aClientConnectionStatuChangeMessage.setData(bundle); 
					aClientConnectionStatuChangeMessage.what = connected_statu_change;
					Receive_msg_handler.sendMessage(aClientConnectionStatuChangeMessage);	
					Log.i("ZTMQTT.java 362行", "connect函数连接成功");
				}
				catch (Exception e) 
				{
					e.printStackTrace();
					Log.e("ZTMQTT.java","捕捉到异常"+e.toString());
					Message aClientConnectionStatuChangeMessage = new Message(); 
					aClientConnectionStatuChangeMessage.what = connected_statu_change;
					Bundle bundle=new Bundle();
					bundle.putString("Message","连接失败,发成异常");
					aClientConnectionStatuChangeMessage.setData(bundle); 
					Receive_msg_handler.sendMessage(aClientConnectionStatuChangeMessage);
				}
				finally
				{
					// Cleared in finally so that a failed attempt still lets the monitor retry on
					// a later tick.
					connecting=false;
				}
			}
        
		}).start();

	}
	
	/**
	 * Stops the monitor before disconnecting so it cannot reconnect afterwards; only the
	 * constructors call startReconnect, so automatic reconnection does not resume on this
	 * instance. Returns true only when the client then reports itself disconnected.
	 */
	public boolean disconnect()
	{
		boolean result=false;
		Log.i("ZTMQTT.java 387行", "调用了disconnect 函数");	
		if(client!=null)
		{
			Message aClientConnectionStatuChangeMessage = new Message(); 
			aClientConnectionStatuChangeMessage.what = connected_statu_change;
			Bundle bundle=new Bundle();
			try 
			{
				scheduler.shutdown();
				client.disconnect();
				if(!client.isConnected())
				{
					bundle.putString("Message","服务器断开成功");
					aClientConnectionStatuChangeMessage.setData(bundle); 
					Receive_msg_handler.sendMessage(aClientConnectionStatuChangeMessage);
					result=true;
				}
				else
				{
					bundle.putString("Message","服务器断开失败");
					aClientConnectionStatuChangeMessage.setData(bundle); 
					Receive_msg_handler.sendMessage(aClientConnectionStatuChangeMessage);
				}
				
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				bundle.putString("Message","服务器断开异常");
				aClientConnectionStatuChangeMessage.setData(bundle); 
				Receive_msg_handler.sendMessage(aClientConnectionStatuChangeMessage);
			}
	
		}
		return result;

	}

    /**
     * On garbage collection, drops the topic list, stops the monitor, then disconnects and closes
     * the client; a MqttException still leaves client null.
     */
    @Override
    public void finalize()
    {
    	Log.i("ZTMQTT.java 434行", "GC调用了finalize函数,把ZTMQTT.java对象杀了");
    	try 
    	{
    		if(topicslist!=null)
    		{
    			topicslist.clear();
        		topicslist=null;
    		}
    		
    		scheduler.shutdown(); 
    		if (client != null) 
    		{
    		        if (client.isConnected())
    		                client.disconnect();
    		        client.close();	 
    		        client = null;
    		}
    		        
    		
		}
    	catch (MqttException e) 
		{
    		e.printStackTrace();
    		client=null;
		}
    	
    }
    /*
     * 1.网络未通断线续连操作   
     */
	private void startReconnect() 
	{
		scheduler =Executors.newSingleThreadScheduledExecutor();       //创建一个线程池
	    scheduler.scheduleAtFixedRate(new Runnable() //调用任务，每n毫秒执行 
	    {         
	            @Override        
					public void run()
					{
						resubscription_count++;
						if(client!=null&&!connecting)   
						{
							Log.i("ZTMQTT.java", " 465行,startReconnect被调用到,连接监控器执行");
							if (!client.isConnected()) //判断当前客户端的连接状态
							{
								resubscription_count=0;
								Message aClientConnectionStatuChangeMessage = new Message();
								Bundle bundle=new Bundle();
								aClientConnectionStatuChangeMessage.what = connected_statu_change;
								if (NetworkTool.isNetworkConnected(context)) 
								{
									try
									{
										// The old client is closed and replaced rather than
										// reconnected, so each attempt gets a new client from
										// MQTT_init with the current cid_ins.
										client.close();
									} 
									catch (MqttException e1)
									{
										Log.i("ZTMQTT.java", " 483行,startReconnect中client未关掉");
										e1.printStackTrace();
									}
									client=null;
									MQTT_init();
									connect();
									Log.i("ZTMQTT.java", " 479行,startReconnect函数重连接成功连接成功,马上订阅主题");
									// Posted as soon as connect has started, before its outcome;
									// connect posts the real result separately.
									bundle.putString("Message","连接状态:失败");
									aClientConnectionStatuChangeMessage.setData(bundle); 
									Receive_msg_handler.sendMessage(aClientConnectionStatuChangeMessage);    
								} 
								else 
								{
									Log.i("ZTMQTT.java", " 479行,startReconnect函数,网络未连接,没法进行重连操作");
								}
							}
							else
							{		//处理重连成功的状态
								// Example: a reconnect tick sets the count to 0. The next three
								// connected ticks raise it to 1, 2 and 3, replaying topics each
								// time, and at 3, about 6 s later, connected_is_ok is sent. From 4
								// on, neither happens.
								if(resubscription_count==3)
								{
									Message aClientConnectionStatuChangeMessage = new Message(); 
									Bundle bundle=new Bundle();
									bundle.putString("Message","连接状态:成功");
									aClientConnectionStatuChangeMessage.setData(bundle); 
									aClientConnectionStatuChangeMessage.what=connected_is_ok;
									Receive_msg_handler.sendMessage(aClientConnectionStatuChangeMessage);		
								}	
								
							}
							if(resubscription_count<4)//没有到4，一直重订阅主题
							{
								resubscription_all_topci();
							}
							if(resubscription_count>65535)
							{
								// Resetting to 4 instead of 0 keeps the count out of the range
								// that replays topics or resends connected_is_ok.
								resubscription_count=4;//计数过大时重置为4
							}
						}
					}
	        }, 0, RETRY_INT *200, TimeUnit.MILLISECONDS);
	}
	//订阅或者退订订阅主题
	public void subscription(String topic,int qos,boolean uor_sub,Context context)
	{
		Log.i("ZTMQTT.java","522行执行到订阅函数");
		boolean add_or_not=true;
		if(client!=null&&client.isConnected())
		{
			try 
			{
				if(uor_sub==true)
				{
					if(topic!=null&&!"".equals(topic)&&topicslist!=null)
					{
						for(int i=0;i<topicslist.size();i++)
						{
							// A topic already listed keeps its first stored QoS even if this call
							// passes another level, though the broker receives the new one.
							if(topicslist.get(i).topicString.equals(topic))
							{
								add_or_not=false;
								break;
							}
						}
						if(add_or_not&&topicslist!=null)
						{
							ZTTopic aTopic = new ZTTopic();
							aTopic.Quality_of_SerVer=qos;
							aTopic.topicString=topic;
							topicslist.add(aTopic);
						}
						// Setting the count to 1 makes the monitor replay all topics on its next
						// two ticks and send connected_is_ok again when the count reaches 3.
						resubscription_count=1;
						client.subscribe(topic, qos);
					}
				    Log.i("ZTMQTT", "订阅主题成功,"+topic);  
				   
				}
				else
				{
					ArrayList<ZTTopic> need_delArrayList=new ArrayList<ZTTopic>();
					if(topicslist!=null)
					{
						for(ZTTopic item:topicslist)
						{
							if(item.topicString.equals(topic))
							{
								need_delArrayList.add(item);
							}
						}
						// removeAll relies on ZTTopic.equals, which compares topic strings only.
						topicslist.removeAll(need_delArrayList);
					}
					client.unsubscribe(topic);
					Log.i("ZTMQTT", "退订主题成功,"+topic);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Log.i("ZTMQTT", "订阅或退订主题异常,"+topic);
			}

		}
		else
		{
			Log.e("ZTMQTT", "订阅或退订主题失败,"+topic+"客户端未连接");
		}
	}
	/**
	 *开启一个线程，传入参数后发送消息到服务器
	 *topic    主题名称 
	 *message 消息内容
	 *qos  推送消息的级别
	 */
	public void publish(String topic,String  message,int qos,boolean retained,Context context)
	{
		Log.i("ZTMQTT.java 591行","调用到发送函数,发送的主题是"+topic);
    	publish_Thread t1=new publish_Thread( topic,message,qos,retained,context);
    	t1.start();
	}
	/*
	 * 多线程发送消息线
	 */
	class publish_Thread extends Thread
	{
		String topic="";
		String message="";
		int qos=MQTT_QUALITY_OF_only_once;
		boolean retained=false;
		Context context=null;
		int retry_count=0;
		publish_Thread(String topic,String  message,int qos,boolean retained,Context context)
		{
			this.topic=topic;
			this.message=message;
			this.qos=qos;
			this.retained=retained;
			this.context=context;
		}
		@Override
		public void run() 
		{
			try 
			{
				Thread.currentThread().setName("publish_Thread推送消息线程"+Thread.currentThread().getId()); 
				MqttClient aClient=client;//监控器重连时会把client置空
				if(aClient!=null&&aClient.isConnected())
				{
					// The payload is encoded with the platform default charset.
					aClient.publish(topic, message.getBytes(), qos, retained);
					Log.i("ZTMQTT.java","686行,publish_Thread线程的run方法消息发送成功主题:"+topic+ "消息:"+message);
				}
				else
				{
					System.out.println("客户端未连接主题:"+topic+ "消息:"+message);
					Log.i("ZTMQTT.java","699行,发布消息失败,客户端未连接"+topic);
				}

			} 
			catch (MqttException ex)
			{
				Log.e("ZTMQTT.java","686行,publish_Thread线程的run方法消息发送失败 遇到异常主题:"+topic+ "消息:"+message);
				ex.printStackTrace();
			}
		}
	}


	/**
	 * Forgets stored topics without unsubscribing at the broker, so after the next clean-session
	 * reconnect they are not replayed.
	 */
	public void clear_all_topic()
	{
		if(topicslist!=null)
		{
			topicslist.clear();
		}
	}
	/**
	 * synchronized covers only starting the thread; the replay itself runs unsynchronized. The
	 * loop walks a snapshot of the copy-on-write list, and an exception on one topic ends the rest
	 * of that pass.
	 */
	synchronized  public void resubscription_all_topci()
	{
		new Thread(new Runnable() {
			@Override
			public void run() 
			{    
				     
					Thread.currentThread().setName("resubscription_all_topci线程"+Thread.currentThread().getId()); 
					Log.i("ZTMQTT.java", "629行,resubscription_all_topci的run函数被调用到");
					try 
					{
						Thread.sleep(5);
					} catch (InterruptedException e1)
					{
						e1.printStackTrace();
					}
					try 
					{
						MqttClient aClient=client;//监控器重连时会把client置空
						if(aClient!=null&&topicslist!=null&&aClient.isConnected())
						{
							for(ZTTopic item:topicslist)
							{
								aClient.subscribe(item.topicString, item.Quality_of_SerVer);
								Log.i("ZTMQTT.java", "643行,resubscription_all_topci函数主题"+item.topicString+"已经重订阅");
							}
						}

					} catch (MqttException e)
					{
						Log.e("ZTMQTT.java","629行,resubscription_all_topci的run函数遇到异常");
						e.printStackTrace();
					}
					
			}
		}).start();
		
	}
}
