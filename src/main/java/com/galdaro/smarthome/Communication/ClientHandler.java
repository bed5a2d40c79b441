/*
 * Bridges a MINA client session to the app: each received message is passed, with "}]" appended,
 * to the Handler given at construction, and session events update the app's connection flags. A
 * heartbeat countdown in app.Heartbeatnum is reset to 20 on session creation and on every message,
 * and a one-second TimerTask started by sessionOpened counts it down. When the count falls below
 * zero, the task marks the app disconnected, posts what=8 to the activity's connectHandler and
 * cancels itself. sessionClosed and exceptionCaught cancel the task, and sessionClosed also resets
 * CommunicationTcp.Work_type from the stored connect mode.
 */
package com.galdaro.smarthome.Communication;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ralnevex.SmartHomeiPhone.App;
import com.galdaro.data.Sqlite.DatabaseOperate;
import com.galdaro.smarthome.util.Constants;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

public class ClientHandler extends IoHandlerAdapter {
	Handler recieveHandler = null;
	App app = null;
	DatabaseOperate dbOPerate;
	private TimerTask HeartbeatTimertask = null;//心跳定时器
	private SharedPreferences sharedPreferences;
	private String ConnectionMode;
	public ClientHandler(App application , Handler handler) {
		this.recieveHandler = handler;
		app = application;
		dbOPerate = new DatabaseOperate(app);
	}

	/**
	 * 当收到服务器消息时触发
	 * 
	 * @param session
	 * @param message
	 */
	@Override
	public void messageReceived(IoSession session, Object message) throws Exception {
		Log.i("chen","收到数据！！！"+message.toString());
		// Any inbound data restarts the countdown. With one tick per second, the timeout then
		// fires on the 21st tick, after about 21 seconds of silence.
		app.Heartbeatnum = 20;
		StringBuffer receiveMsg = new StringBuffer(message.toString());//收到的服务器返回字符串   
		// The receiver gets the raw text plus two closing characters, so text abc arrives as
		// abc}].
		receiveMsg.append("}]");
		Message recieveData = Message.obtain();
		recieveData.obj = receiveMsg;    	
		recieveHandler.sendMessage(recieveData);		     
	}

	/**
	 * 当消息已成功发送时触发
	 * 
	 * @param session
	 * @param message
	 */
	@Override
	public void messageSent(IoSession session, Object message) throws Exception {
		super.messageSent(session, message);
		Log.i("chen","数据已发送！！！");
	}

	/**
	 * 当一个TCPClient断开连接时触发
	 * 
	 * @param session
	 */
	@Override
	public void sessionClosed(IoSession session) throws Exception {
		super.sessionClosed(session);
		Log.e("liubin","连接已断开！！！" + session.getId());
		// Clearing connect_flag lets Thread_IP_Change resume its discovery broadcasts, which it
		// only sends while that flag is false.
		app.setConnect(false);
		app.setConnect_flag(false);
		if(HeartbeatTimertask != null)
		{
			HeartbeatTimertask.cancel();
			HeartbeatTimertask = null;
		}
		sharedPreferences = app.getApplicationContext().getSharedPreferences("netmode", Context.MODE_PRIVATE);
		ConnectionMode = sharedPreferences.getString("connectmode", "");
		// An unset preference reads as the empty string and so selects socket mode.
		if(ConnectionMode.equals("mqtt"))
		{
		CommunicationTcp.Work_type = CommunicationTcp.Work_type_MQTT;
		}
		else
		{
		CommunicationTcp.Work_type = CommunicationTcp.Work_type_Socket;
		}
	}

	/**
	 * 当一个TCPClient创建一个新连接时触发
	 * 
	 * @param session
	 */
	@Override
	public void sessionCreated(IoSession session) throws Exception {
		super.sessionCreated(session);
		Log.i("liubin","连接已创建！！！" + session.getId());
		app.Heartbeatnum = 20;
	}

	/**
	 * 当一个TCPClient 一段时间内不活动时，即进入空闲状态 参见IdleStatus值： 1）READER_IDLE（读通道空闲）;
	 * 2）WRITER_IDLE（写通道空闲）; 3）BOTH_IDLE（读写通道空闲）
	 * 
	 * @param session
	 * @param status
	 */
	@Override
	public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
		super.sessionIdle(session, status);
		Log.i("liubin","连接空闲！！！" + session.getId());
	}

	/**
	 * 当一个TCPClient 连接打开时触发
	 * 
	 * @param session
	 */
	@Override
	public void sessionOpened(IoSession session) throws Exception {
		super.sessionOpened(session);
		Log.i("liubin","连接已打开！！！" + session.getId());
		app.setConnect(true);
		Timerunner();
	}

	/**
	 * 当连接异常时触发
	 * 
	 * @param session
	 * @param cause
	 */
	@Override
	public void exceptionCaught(IoSession session, Throwable cause)
			throws Exception {
		super.exceptionCaught(session, cause);
		session.close();	
		// Unlike sessionClosed, this leaves connect_flag and Work_type as they are.
		app.setConnect(false);
		Log.e("liubin","连接异常！！！" + session.getId());
		if(HeartbeatTimertask != null)
		{
			HeartbeatTimertask.cancel();
			HeartbeatTimertask = null;
		}

	}		
	public void Timerunner()
	{
		// A task that is already scheduled is kept, so repeated opens do not add a second
		// countdown; each new task gets its own Timer thread.
		if(HeartbeatTimertask == null)
		{
			HeartbeatTimertask = new TimerTask() {
				@Override
				public void run() 
				{	
					Log.i("chen","Heartbeatnum的值"+app.Heartbeatnum);
					// Trace from 20: ticks 1 to 20 bring the count to 0, and tick 21 first reports
					// the 0 to the UI, then drops it to -1 and disconnects.
					if(app.Heartbeatnum == 0)
					{
						Send_connect_info_UI("Heartbeatnum的值"+app.Heartbeatnum);//返回给UI				
					}
					app.Heartbeatnum--;
					if(app.Heartbeatnum < 0)
					{
						app.setConnect(false);
						Log.i("chen","断开了与网关端的连接");//在UI中提示
						Message msg = new Message();
						msg.what=8;
						app.getmActivity().connectHandler.sendMessage(msg);
						// The field is not nulled here, so Timerunner schedules nothing new until
						// sessionClosed or exceptionCaught clears it.
						HeartbeatTimertask.cancel();	
					}
				}
			};
			Timer timer2=new Timer("心跳定时器线程HeartbeatTimertask");
			timer2.schedule(HeartbeatTimertask,1000, 1000);//1000毫秒心跳 
		}
	}
	/**
	 * what=DEVELOPMESSAGE_MQTT (303) on the toast handler carries the text in obj.
	 */
	private void Send_connect_info_UI(String info) {
		Message msgd_tv = new Message();
		msgd_tv.what = Constants.DEVELOPMESSAGE_MQTT;
		msgd_tv.obj = info;
		app.getmActivity().toasthandler.sendMessage(msgd_tv);
	}

	
}
