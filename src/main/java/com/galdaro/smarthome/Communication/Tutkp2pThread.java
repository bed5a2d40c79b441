/*
 * Opens a P2P tunnel to a device UID on a worker thread and maps local port 8080 to a remote port.
 * Progress goes to the app's main activity: what=8 to connectHandler on construction, what=10 on
 * success, the failing code to p2pConnectHandler, and status text to toasthandler. app.isp2pbussy
 * acts as a busy flag: Starttunnel and StopTunnel skip all agent calls while it is set and clear
 * it when done. After success, run keeps the thread alive in 5-second sleeps. Interrupting it
 * calls StopTunnel, which releases the mapping, session and agent, and forgets app.p2pthread if it
 * still points here.
 */
package com.galdaro.smarthome.Communication;

import android.os.Message;
import android.util.Log;

import com.ralnevex.SmartHomeiPhone.App;
import com.tutk.IOTC.P2PTunnelAPIs;
import com.galdaro.smarthome.util.Constants;

public class Tutkp2pThread extends Thread{

	private P2PTunnelAPIs m_commApis = null;

	private int m_nInit = -1;
	private int nStart = -1;
	private int m_nMapIndex = -1;
	private boolean is_start = false;
	private int iskeepMapping = -1;
	CommunicationTcp tcp;
	private String strUID;// 设备UID

	private int back2devloptv = 8;

	private int remotePort;
	private P2PTunnelAPIs.IP2PTunnelCallback activity;
	private App app;
	private static Tutkp2pThread INSTANCE = null;


	public Tutkp2pThread(String UID, String prot,
			  P2PTunnelAPIs.IP2PTunnelCallback activity, App app) {
		this.strUID = UID;


		// A null or empty port falls back to 13106; a non-numeric one makes parseInt throw from
		// the constructor.
		if(prot == null || prot.equals(""))
			this.remotePort = 13106;
		else
			this.remotePort = Integer.parseInt(prot);

		this.activity = activity;
		this.m_commApis = new P2PTunnelAPIs(activity);
		this.app = app;
		Message msg = new Message();
		msg.what=8;
		app.getmActivity().connectHandler.sendMessage(msg);
	}

	@Override
	public void run() {
		Message msg = new Message();
		Log.v("chen", "p2p映射开始");
		// A UID that is not exactly 20 letters or digits is reported as -30011 without touching
		// the agent.
		if(strUID.matches("^[A-Za-z0-9]+$")&&strUID.length()==20)//UID 必须是英文和数字，长度为20位
		{if (Starttunnel()) {

			msg.what=10;
			app.getmActivity().connectHandler.sendMessage(msg);
			is_start = true;

			// Only a mapping index of exactly 0 keeps the thread waiting; a positive index reports
			// success and run ends at once, leaving the mapping open.
			while (m_nMapIndex ==0) {
				
				Log.v("chen", "p2p映射保持" + m_nMapIndex);
				
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					Log.v("chen", "p2p终端发生==========================>");
					Log.v("chen", "p2p映射停止");
					e.printStackTrace();
					StopTunnel();
					return;
				}
			}

		} else {
			Log.v("chen", "p2p映射失败");
			is_start = false;
			// The code is the mapping error, the connect error copied in Starttunnel, or -1 for a
			// new thread when the agent was busy or failed to initialise.
			msg.what=m_nMapIndex;
			app.getmActivity().p2pConnectHandler.sendMessage(msg);
			// Only this thread is forgotten: a newer one may have taken its place meanwhile.
			if (app.p2pthread == this)
				app.p2pthread = null;
		}
		
		}else{
			
			msg.what=-30011;
			app.getmActivity().p2pConnectHandler.sendMessage(msg);
			
		}
	}

	private Boolean Starttunnel() {
		Boolean ischecked;
		Message msgd_tv = new Message();
		if(!app.isp2pbussy)
		{
		app.isp2pbussy = true;
		m_nInit = m_commApis.P2PTunnelAgentInitialize(4);

		String username = "Tutk.com";// 用户名
		String password = "P2P Platform";// 密码


		int i = 0;
		// Both credentials are padded with NUL characters to 64 characters each, so baAuthData is
		// 128 bytes.
		if (username.length() < 64) {
			for (i = 0; username.length() < 64; i++)
				username = username + "\0";
		}
		if (password.length() < 64) {
			for (i = 0; password.length() < 64; i++)
				password = password + "\0";
		}

		Log.v("chen", "m_nInit=" + m_nInit);

		byte[] baAuthData = (username + password).getBytes();
		int[] pnErrFromDeviceCB = new int[1];
		Log.v("chen", "strUID=" + strUID);

		if (m_nInit == 0) {

			nStart = m_commApis.P2PTunnelAgent_Connect(strUID, baAuthData,
					baAuthData.length, pnErrFromDeviceCB);
			Log.v("chen", "nStart=" + nStart);
			if (nStart >= 0) {
				int nLocalPort = 8080;// 本地端口
				int  size = 512000;
				m_commApis.P2PTunnel_SetBufSize(nStart, size);

				m_nMapIndex = m_commApis.P2PTunnelAgent_PortMapping(nStart,
						nLocalPort, remotePort);

				Log.v("chen", "m_nMapIndex=" + m_nMapIndex);

				if (m_nMapIndex < 0) {
					msgd_tv.arg1 = 0;
					msgd_tv.what = Constants.DEVELOPMESSAGE_P2P;

					if(m_nMapIndex == -30002)
					{
						msgd_tv.obj = "P2P网络连接成功，网络映射失败：映射码："+m_nMapIndex+"请将软件完全退出或重启手机";
					}
					else
					{
					msgd_tv.obj = "P2P网络连接成功，网络映射失败：映射码："+m_nMapIndex;
					}
					app.getmActivity().toasthandler.sendMessage(msgd_tv);//UI提示连接状态
					ischecked = false;					
					// Connect succeeded but mapping failed, so the session is disconnected and the
					// agent deinitialised, as after a failed connect.
					m_commApis.P2PTunnelAgent_Disconnect(nStart);
					m_commApis.P2PTunnelAgentDeInitialize();
					app.isp2pbussy = false;				 
				} else {
					msgd_tv.arg1 = 0;
					msgd_tv.what = Constants.DEVELOPMESSAGE_P2P;
					msgd_tv.obj = "网络连接正常。网络映射成功";
					app.getmActivity().toasthandler.sendMessage(msgd_tv);//UI提示连接状态
					ischecked = true;
					app.isp2pbussy = false;
				}

			} else {
				m_nMapIndex = nStart;
				ischecked = false;
				// Counts consecutive -30012 connect results in the shared static counter. Any
				// other failure resets it, and from the 11th in a row, arg1=1 is sent with the
				// toast.
				if(nStart == -30012)
				{
					Constants.needrestart_nstart_num ++;
				}else{
				Constants.needrestart_nstart_num = 0;
				}
				if(Constants.needrestart_nstart_num > 10)
					msgd_tv.arg1 = 1;
				else
					msgd_tv.arg1 = 0;
			// 退出前，执行
				m_commApis.P2PTunnelAgentDeInitialize();
				msgd_tv.what = Constants.DEVELOPMESSAGE_P2P;
				msgd_tv.obj = "网络连接失败状态码："+nStart;
				app.getmActivity().toasthandler.sendMessage(msgd_tv);//UI提示连接状态
				app.isp2pbussy = false;	
			}

		} else {
			ischecked = false;
			app.isp2pbussy = false;	
		}
		}else{
			ischecked = false;
		}
		return ischecked;
	}

	public void StopTunnel() {

		if(!app.isp2pbussy)
		{
			app.isp2pbussy = true;
		is_start = false;

		// Without a live mapping, disconnect and deinitialise are skipped and only the message
		// below is sent.
		if (m_nMapIndex >= 0)

		{
			m_commApis.P2PTunnelAgent_StopPortMapping(m_nMapIndex);
			m_nMapIndex = -1;

			// 断开UID连接

			try {
				m_commApis.P2PTunnelAgent_Disconnect(nStart);

				m_commApis.P2PTunnelAgentDeInitialize();

				if (app.p2pthread == this)
					app.p2pthread = null;

			} catch (Exception e) {
				System.out.println("反初始化失败");
				e.printStackTrace();
			}

		}

		// When the application is being destroyed, no message is sent and isp2pbussy stays set.
		if(!app.getisIs_application_destory())
		{
		Message msg = new Message();
		// After a stopped mapping, this is -1.
		msg.what=m_nMapIndex;
		app.getmActivity().p2pConnectHandler.sendMessage(msg);
		app.isp2pbussy = false;
		}
		
	}
	}

	public boolean getisstart()
	{
		return is_start;
	}
	public void Restart() {
	}

	public int Getm_nMapIndex()
	{
    return 	 m_nMapIndex;
	}

}
