package com.galdaro.smarthome.Communication;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.ralnevex.SmartHomeiPhone.App;
import com.ralnevex.SmartHomeiPhone.Main_Activity;
import com.galdaro.data.Sqlite.DatabaseOperate;
import com.galdaro.gateway.Http.EncryptUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

import org.json.JSONObject;

//UDP方式发现网关：接收网关应答
/**
 * Owns the socket of the UDP gateway discovery. Thread_IP_Change broadcasts the discovery
 * request from this socket; this thread takes the gateways' answers on the same socket.
 * An answer is the gateway's JSON, AES-encrypted with the request's key, carrying the same
 * "AID" as the request. The address it comes from is the gateway's LAN address: it is stored as
 * the host of config row 1 (the LAN settings) when it differs, and in lan mode (or an empty mode,
 * which links by row 1 too; no mode chosen is mqtt) Main_Activity rebuilds its link (connectHandler 12).
 */
public class UDPServer_IP_Change extends Thread {
	private static final String AES_KEY = "YOUR_AES_KEY_16B";
	private App app;
	private DatagramSocket mSocket;
	private DatabaseOperate dbOPerate;
	private Thread_IP_Change ipChangeThread;

	public UDPServer_IP_Change(App application) {
		this.app = application;
		this.dbOPerate = app.getDbOPerate() != null ? app.getDbOPerate() : new DatabaseOperate(app);
		try {
			mSocket = new DatagramSocket();
			mSocket.setBroadcast(true);
		} catch (SocketException e) {
			e.printStackTrace();
			return;
		}
		setName("UDPServer_IP_Change");
		setDaemon(true);
		start();
		ipChangeThread = new Thread_IP_Change(app, mSocket, dbOPerate);
	}

	@Override
	public void run() {
		byte[] buffer = new byte[1024];
		while (!mSocket.isClosed()) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				mSocket.receive(packet);
				handleAnswer(packet);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void handleAnswer(DatagramPacket packet) {
		try {
			String text = new String(packet.getData(), packet.getOffset(), packet.getLength(), "UTF-8").trim();
			JSONObject answer = new JSONObject(EncryptUtil.aesDecrypt(text, AES_KEY));
			String myAnypadID = dbOPerate.readStringData("config", new String[] { "anypadID" }, "anypadID", "_id=?", new String[] { "1" });
			if (myAnypadID == null || !myAnypadID.equals(answer.optString("AID"))) {
				return;
			}
			String gatewayIP = packet.getAddress().getHostAddress();
			String host = dbOPerate.readStringData("config", new String[] { "host" }, "host", "_id=?", new String[] { "1" });
			Log.i("UDPServer_IP_Change", "网关应答 " + gatewayIP + "，当前网关地址 " + host);
			if (gatewayIP.equals(host)) {
				return;
			}
			ContentValues values = new ContentValues();
			values.put("host", gatewayIP);
			dbOPerate.updataData("config", values, "_id=?", new String[] { "1" });
			String connectMode = app.getSharedPreferences("netmode", Context.MODE_PRIVATE).getString("connectmode", "mqtt");
			Main_Activity activity = app.getmActivity();
			if ((connectMode.equals("lan") || connectMode.equals("")) && activity != null) {
				activity.connectHandler.sendEmptyMessage(12);
			}
		} catch (Exception e) {
			// Not an answer to the discovery request.
			e.printStackTrace();
		}
	}
}
