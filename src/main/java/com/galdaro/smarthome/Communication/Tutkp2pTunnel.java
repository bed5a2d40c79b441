/*
 * Synchronous P2P tunnel helper with no UI messages or busy flag. The constructor reads the device
 * UID and remote port from config row _id=2; Starttunnel initialises the agent, connects and maps
 * local port 8080 to that port; StopTunnel tears it down. Starttunnel returns true only when the
 * mapping index is non-negative. The init result is only logged, and the connect is attempted
 * either way.
 */
package com.galdaro.smarthome.Communication;

import android.util.Log;

import com.ralnevex.SmartHomeiPhone.Main_Activity;
import com.tutk.IOTC.P2PTunnelAPIs;
import com.galdaro.data.Sqlite.DatabaseOperate;

public class Tutkp2pTunnel {

	private P2PTunnelAPIs m_commApis = null;

	private int m_nInit = -1;
	private int nStart = -1;
	private int m_nMapIndex = -1;
private String strUID;// 设备UID
private int remotePort;
DatabaseOperate dbOPerate = null;
	public Tutkp2pTunnel(DatabaseOperate dbOPerate2,Main_Activity mainActivity){
		dbOPerate = dbOPerate2;
		m_commApis = new P2PTunnelAPIs(mainActivity);
		strUID = dbOPerate.readStringData("config", new String[]{"host"}, "host", "_id=?",new String[]{"2"});
		// With no stored host, a fixed string becomes the UID; otherwise the same row is read
		// again.
		if (strUID== null) {
			strUID = "meiyou";
		} else {
			strUID = dbOPerate.readStringData("config", new String[]{"host"}, "host", "_id=?",new String[]{"2"});
		}
		System.out.println(strUID);
		// A missing or non-numeric port makes parseInt throw NumberFormatException, so the
		// constructor fails.
		remotePort = Integer.parseInt(dbOPerate.readStringData("config", new String[]{"port"}, "port", "_id=?",new String[]{"2"}));
		
	}

		public Boolean Starttunnel() {
			
			m_nInit = m_commApis.P2PTunnelAgentInitialize(4);

			String username = "Tutk.com";// 用户名
			String password = "P2P Platform";// 密码
			int i = 0;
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
			nStart = m_commApis.P2PTunnelAgent_Connect(strUID, baAuthData,
					baAuthData.length, pnErrFromDeviceCB);
			Log.v("chen", "nStart=" + nStart);
			Boolean isok ;
			if (nStart >= 0) {
				int nLocalPort = 8080;// 本地端口
				int  size = 512000;//默认512k
				m_commApis.P2PTunnel_SetBufSize(nStart, size);				
				m_nMapIndex = m_commApis.P2PTunnelAgent_PortMapping(nStart,
						nLocalPort, remotePort);	
				Log.v("chen", "m_nMapIndex=" + m_nMapIndex);
				if (m_nMapIndex < 0) 
				{
					isok = false;
				}
				else
				{
					isok =  true;	
				}
			}else{
				isok = false;	
			}
			return isok;
		}


		
		public void StopTunnel()
		{			
			// The mapping is stopped only if one exists, but disconnect and deinitialise always
			// run, also after a failed connect.
			if (m_nMapIndex >= 0)			
			{				
				m_commApis.P2PTunnelAgent_StopPortMapping(m_nMapIndex);			}			
			m_nMapIndex = -1;				
			m_commApis.P2PTunnelAgent_Disconnect(nStart);			
			m_commApis.P2PTunnelAgentDeInitialize();		
			}
	
public int getMapIndex()
{
	return m_nMapIndex;
}
}
