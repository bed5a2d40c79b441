/*
 * Runs a gateway discovery loop on its own thread, which the constructor starts. About every 3 to
 * 3.5 seconds, while the app's connect_flag is false and Wi-Fi is connected, it broadcasts one UDP
 * datagram to port 14392. The payload is a JSON object holding the ID from config row _id=1, this
 * device's first non-loopback IPv4 address and a random byte, AES-encrypted and sent as UTF-8.
 * Send errors are printed and the loop goes on; an interrupt ends the thread.
 */
package com.galdaro.smarthome.Communication;

import android.util.Log;

import com.ralnevex.SmartHomeiPhone.App;
import com.galdaro.data.Sqlite.DatabaseOperate;
import com.galdaro.gateway.Http.EncryptUtil;
import com.galdaro.smarthome.util.NetworkTool;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONObject;

//UDP广播方式发现网关
public class Thread_IP_Change extends Thread {
	private App app;
	private DatagramSocket mSocket;
	private DatabaseOperate dbOPerate; 
	private int send_port = 14392;
	public Thread_IP_Change(App application, DatagramSocket socket, DatabaseOperate dbOPerate) {
		this.app = application;
		this.mSocket = socket;
		this.dbOPerate = dbOPerate;
		 // The thread starts here, so callers must not call start() again, which would throw
		 // IllegalThreadStateException.
		 start();
	}

	@Override
	public void run() {
		// This loops until the thread is interrupted during its sleep.
		while(true)
		{		
			if(app.isConnect_flag() == false&&NetworkTool.isWifiConnected(app))
			{
			sendDiscoveryRequest(mSocket,dbOPerate);	
			Log.e("Thread_IP_Change", "sendDiscoveryRequest 发送广播");
			}
				try {
					// Sleep is 3000 plus 0 to 499 ms. An interrupt raised while sending is still
					// caught here, since sleep throws at once if the interrupt flag is already
					// set.
					sleep((int)(Math.random()*500)+3000);//随机睡眠
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
		}
	}

	/*
	 * 发送广播查询网关IP地址
	 */
	private void sendDiscoveryRequest(DatagramSocket mSocket,DatabaseOperate dbOPerate) {
		try {
			String myAnypadID = dbOPerate.readStringData("config", new String[]{"anypadID"}, "anypadID", "_id=?", new String[]{"1"});   //获取anypad ID
			// Without a stored ID, nothing is sent for this round.
			if(myAnypadID!=null&&!myAnypadID.equals(""))
			{
					String myAnypadIP = getLocalIpAddressV4(); 
				JSONObject jsonObject_account = new JSONObject();
			    jsonObject_account.put("AID", myAnypadID);
			    jsonObject_account.put("PIP", myAnypadIP);
			    // Value from 0 to 126.
			    jsonObject_account.put("AR", (byte)(Math.random()*127));//随机数	
			    String encrypted = EncryptUtil.aesEncrypt(jsonObject_account.toString(), "YOUR_AES_KEY_16B");//AES加密	
				byte[] txData = encrypted.getBytes("UTF-8");
				if(txData.length != 0)
				{
				DatagramPacket broadcastPacket = new DatagramPacket(txData, txData.length, getBroadcastAddress(), send_port);		
	    		mSocket.send(broadcastPacket);
				}
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	private static InetAddress getBroadcastAddress() throws IOException { 
		// The target comes from the system property smarthome.broadcast, defaulting to the limited
		// broadcast address.
		return InetAddress.getByName(System.getProperty("smarthome.broadcast", "255.255.255.255")); 
	}
	/**
	 * Returns the first non-loopback IPv4 address in interface enumeration order, the empty string
	 * if there is none, or null if the interfaces cannot be listed.
	 */
	public static String getLocalIpAddressV4() {
		String ip = "";
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {  
                 NetworkInterface intf = en.nextElement();  
                 Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                 while (enumIpAddr.hasMoreElements()) {  
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
                        return inetAddress.getHostAddress(); 
                    }
                }
            }
        } catch (SocketException ex) {
        	ip =null;
        }
		return ip;
    }
  
 
}
