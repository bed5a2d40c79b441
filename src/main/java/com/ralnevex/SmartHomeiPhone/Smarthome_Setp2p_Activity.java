/*
 * Shows a form for the P2P gateway and DVR camera settings and keeps it in step with config row
 * _id 2 of the app's database. onCreate reads that row, fills gaps with defaults and fills the
 * form. OK checks the DVR address and channel, then inserts or updates the row, and adds a
 * history_setp2p record when host, password or gateway name changed. It then stops any running
 * tunnel and posts message 12 to the main activity's handler. A history entry picked in
 * History_Set_Activity is applied in onResume, which copies that row into the form and into
 * config.
 */
package com.ralnevex.SmartHomeiPhone;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import java.security.SecureRandom;

import com.galdaro.data.Sqlite.DatabaseOperate;
import com.galdaro.smarthome.util.StringUtils;

public class Smarthome_Setp2p_Activity extends Activity implements View.OnClickListener {

	/**
	 * Static, so its value is shared by every instance of this screen; checkConfigData sets it, OK
	 * recomputes it from the database, and onResume clears it after loading a history entry.
	 */
	private static boolean isInsertData = false;
	/**
	 * Set during OK when password, host or gateway name differ from the loaded values, and cleared
	 * right after the history row is written.
	 */
	private static boolean isInserthistoryData = false;
	ImageButton btn_back = null;
	ImageButton btn_ok = null;
	ImageButton btn_cancel = null;
	ImageButton btn_history_set = null;
	EditText textIP = null;
	EditText textPort = null;
	EditText textPassword = null;
	EditText textDvrIP = null;
	EditText textDvrPort = null;
	EditText textDvrChannel = null;
	EditText textDvrUsername = null;
	EditText textDvrPassword = null;
	EditText textGatewayname = null;

	/**
	 * The loaded values below are what OK compares against; loadSetData and compareToHistory
	 * overwrite them with history rows.
	 */
	private String gatewayname = "";
	private String host = null;
	private String port = null;
	private String password = null;
	private String dvr_host = null;
	private String dvr_port = null;
	private String dvr_channel = null;
	/**
	 * The "admin" starting values last only when dbOPerate is null; otherwise the database read
	 * replaces them, and a null read falls back to "admin" again.
	 */
	private String dvr_username = "admin";
	private String dvr_password = "admin";
	private String setGatewayname = null;
	private String setHost = null;
	private String setPort = null;
	private String setPassword = null;
	private String setDvrHost = null;
	private String setDvrPort = null;
	private String setDvrChannel = null;
	private String setDvrUsername = null;
	private String setDvrPassword = null;
	private String currentSetData = null;
	private String historySetData = null;
	DatabaseOperate dbOPerate = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature request is rejected.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_smarthome_setp2p);
		// Views are found first because setListener and checkConfigData both use them.
		findview();
		setListener();
		checkConfigData();
	}

	private void findview() {
		btn_back = (ImageButton) findViewById(R.id.btn_p2p_back);
		btn_ok = (ImageButton) findViewById(R.id.btn_p2p_ok);
		btn_cancel = (ImageButton) findViewById(R.id.btn_p2p_cancel);
		btn_history_set = (ImageButton) findViewById(R.id.btn_history_setp2p);
		textIP = (EditText) findViewById(R.id.gateway_p2p_ip);
		textPort = (EditText) findViewById(R.id.gateway_p2p_port);
		textPassword = (EditText) findViewById(R.id.login_p2p_password);
		textDvrIP = (EditText) findViewById(R.id.dvr_p2p_ip);
		textDvrPort = (EditText) findViewById(R.id.dvr_p2p_port);
		textDvrChannel = (EditText) findViewById(R.id.dvr_p2p_channel);
		textDvrUsername = (EditText) findViewById(R.id.dvr_p2p_username);
		textDvrPassword = (EditText) findViewById(R.id.dvr_p2p_password);
		textGatewayname = (EditText) findViewById(R.id.p2p_gateway_name);
		
	}

	private void setListener() {
		btn_back.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		btn_history_set.setOnClickListener(this);
	}

	private void checkConfigData() {

		App app =(App)getApplication();
		// When the App has no DatabaseOperate, every read is skipped: host, port, password and the
		// DVR host, port and channel take their defaults, and gatewayname stays "".
		dbOPerate = app.getDbOPerate();
		if (dbOPerate != null) {
			// Each call reads one column of config row _id 2; a null result is treated as absent
			// and filled with a default below.
			gatewayname = dbOPerate.readStringData("config",
					new String[] { "gatewayname" },
					"gatewayname", "_id=?",
					new String[] { "2" });
			host = dbOPerate.readStringData("config",
					new String[] { "host" }, "host",
					"_id=?", new String[] { "2" });
			port = dbOPerate.readStringData("config",
					new String[] { "port" }, "port",
					"_id=?", new String[] { "2" });
			password = dbOPerate.readStringData("config",
					new String[] { "password" },
					"password", "_id=?",
					new String[] { "2" });
			dvr_host = dbOPerate.readStringData("config",
					new String[] { "dvrhost" },
					"dvrhost", "_id=?",
					new String[] { "2" });
			dvr_port = dbOPerate.readStringData("config",
					new String[] { "dvrport" },
					"dvrport", "_id=?",
					new String[] { "2" });
			dvr_channel = dbOPerate.readStringData("config",
					new String[] { "dvrchannel" },
					"dvrchannel", "_id=?",
					new String[] { "2" });
			dvr_username = dbOPerate.readStringData("config",
					new String[] { "dvrusername" },
					"dvrusername", "_id=?",
					new String[] { "2" });
			dvr_password = dbOPerate.readStringData("config",
					new String[] { "dvrpassword" },
					"dvrpassword", "_id=?",
					new String[] { "2" });

		} 
		
		Log.v("chen", "host=" + host + ",port=" + port
				+ ",dvr_host=" + dvr_host + ",dvr_port=" + dvr_port
				+ ",dvr_channel=" + dvr_channel + ",dvr_username="
				+ dvr_username);
		if (gatewayname == null) {
			gatewayname = "默认网关";
		}
		// The first check assigns isInsertData outright and clears any earlier value; every later
		// check can only set it to true. OK decides afresh by whether row _id 2 exists.
		if (host == null) {
			isInsertData = true;
			host = "ABCDEFGHIJKLMNOPQRST";
		} else {
			isInsertData = false;
		}

		if (port == null) {
			isInsertData = true;
			port = "13106";
		}

		if (password == null) {
			isInsertData = true;
			// A fresh random suffix in 0 to 999999, not zero-padded, e.g. "Android_48213"; without
			// a stored row, each opening of the screen shows a different password.
			password = "Android_" + String.valueOf(new SecureRandom().nextInt(1000000));
		}

		if (dvr_host == null) {
			isInsertData = true;
			dvr_host = "192.168.1.108";
		}

		if (dvr_port == null) {
			isInsertData = true;
			dvr_port = "37777";
		}

		if (dvr_channel == null) {
			isInsertData = true;
			dvr_channel = "4";
		}

		if (dvr_username == null) {
			isInsertData = true;
			dvr_username = "admin";
		}

		if (dvr_password == null) {
			isInsertData = true;
			dvr_password = "admin";
		}
		// Filled after defaulting, so the user sees the defaults in place of blank fields.
		textIP.setText(host);
		textPort.setText(port);
		textPassword.setText(password);
		textDvrIP.setText(dvr_host);
		textDvrPort.setText(dvr_port);
		textDvrChannel.setText(dvr_channel);
		textDvrUsername.setText(dvr_username);
		textDvrPassword.setText(dvr_password);
		textGatewayname.setText(gatewayname);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_p2p_back:
			finish();
			break;
		case R.id.btn_history_setp2p:
			// The table name goes in the "tablename" extra for History_Set_Activity to read.
			Intent intent = new Intent(this, History_Set_Activity.class);
			intent.putExtra("tablename", "history_setp2p");
			startActivity(intent);
			break;
		case R.id.btn_p2p_ok:
			App app =(App)getApplication();
			setGatewayname = textGatewayname.getText().toString();
			// Uppercased before comparison and save, so typing "abc" when "ABC" was loaded counts
			// as no change.
			setHost = textIP.getText().toString().toUpperCase();
			setPort = textPort.getText().toString();
			setPassword = textPassword.getText().toString();
			setDvrHost = textDvrIP.getText().toString();
			setDvrPort = textDvrPort.getText().toString();
			setDvrChannel = textDvrChannel.getText().toString();
			setDvrUsername = textDvrUsername.getText().toString();
			setDvrPassword = textDvrPassword.getText().toString();
			if (!setDvrHost.equals("")) {
				String	ipAddrRegex = "^(((\\d{1,2})|(1\\d{2})|(2[0-4]\\d)|(25[0-5]))\\.){3}((\\d{1,2})|(1\\d{2})|(2[0-4]\\d)|(25[0-5]))$";
				if (!StringUtils.matchAsIp(ipAddrRegex, setDvrHost)) {
					Toast.makeText(getApplicationContext(), "DVR IP地址输入有误，",
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
			
			Log.i("liubin", "host = " + setHost);
			Log.i("liubin", "port = " + setPort);  
			  
			// An empty or non-positive-integer channel falls back to "4" and the save goes on. A
			// positive value outside 4 to 32 (more than two digits, leading zeros aside) stops the save.
			if (setDvrChannel.length() < 1
					|| !setDvrChannel.matches("^[0-9]*[1-9][0-9]*$")) { // 正则表达式判断是不是正数
				// The same warning is shown as for a rejected value, but here the save continues
				// with "4".
				setDvrChannel = "4";
				Toast.makeText(getApplicationContext(),
						"DVR通道数格式有误，请输入4~32之间的数字！", Toast.LENGTH_SHORT)
						.show();
			} else {
				if (!setDvrChannel.matches("^0*[1-9][0-9]?$") || Integer.valueOf(setDvrChannel) < 4
						|| Integer.valueOf(setDvrChannel) > 32) {
					Toast.makeText(getApplicationContext(),
							"DVR通道数格式有误，请输入4~32之间的数字！", Toast.LENGTH_SHORT).show();
					break;
				} else {
					// Strips leading zeros so the stored channel is canonical: "007" becomes "7",
					// "0032" becomes "32".
					setDvrChannel = Integer.valueOf(setDvrChannel).toString();
				}
			}

			// Only password, host and gateway name changes add a history record; port or DVR edits
			// alone do not. A changed password also sets login state "2".
			if (!password.equals(setPassword)) {
				app.setLoginState("2");
				isInserthistoryData = true;
			}
			if (!host.equals(setHost)) {
				isInserthistoryData = true;
			}
			if (!gatewayname.equals(setGatewayname)) {
				isInserthistoryData = true;
			}
			// Host is left out here because each branch below sets its own; the LAN row needs a
			// different host from the P2P row.
			ContentValues values = new ContentValues();
			values.put("port", setPort);
			values.put("password", setPassword);
			values.put("dvrhost", setDvrHost);
			values.put("dvrport", setDvrPort);
			values.put("dvrchannel", setDvrChannel);
			values.put("dvrusername", setDvrUsername);
			values.put("dvrpassword", setDvrPassword);
			values.put("gatewayname", setGatewayname);
			// Row _id 2 is inserted when it does not exist yet, whatever the field checks left in
			// the flag; otherwise it is updated.
			isInsertData = dbOPerate.readStringData("config", new String[] { "_id" }, "_id", "_id=?", new String[] { "2" }) == null;
			Log.v("chen", "isInsertData=" + isInsertData);
			// This runs on first setup. If there is no row _id 1 (a cloud login may have made it
			// without a host), a row with the fixed LAN host goes in first, then the P2P row with
			// the same values and setHost.
			if (isInsertData) {
				Log.i("liubin", "插入配置数据");
				String lanRowId = dbOPerate.readStringData("config", new String[] { "_id" },
						"_id", "_id=?", new String[] { "1" });
				if (lanRowId == null) { 
					values.put("host", "192.168.1.32");
					dbOPerate.insertData("config", values);
				}
				// Overwrites the LAN host put in just above, so the second insert carries setHost.
				values.put("host", setHost);
				dbOPerate.insertData("config", values);
				isInsertData = false;

			} else {
				Log.i("liubin", "更新配置数据");
					//更新P2P数据到数据库
					values.put("host", setHost);
					// Only row _id 2 is touched; row _id 1 keeps its values.
					dbOPerate.updataData("config", values, "_id=?", new String[] { "2" });
					
					currentSetData = setHost + setPort + setDvrHost
							+ setDvrPort + setPassword;
			}
			// 是否要插入历史记录配置库
			if (isInserthistoryData) {
				// The history row gets the same values as config, host included, since both
				// branches put setHost before this point.
				dbOPerate.insertData("history_setp2p", values);
				isInserthistoryData = false;
			}

			// 断开当前Tunnel
			if (app.p2pthread != null) {
				// The current tunnel is stopped before the main activity is asked to reconnect
				// with the new settings.
				app.p2pthread.StopTunnel();
			} 
			
			// The main activity's connectHandler receives what = 12, then this screen closes.
			Message msg = new Message();
			msg.what = 12;
			app.getmActivity().connectHandler.sendMessage(msg);
			finish();
			break;
		case R.id.btn_p2p_cancel:
			finish();
			break;
		}
	}

	/**
	 * Scans history_setp2p in query order and joins host, port, DVR host, DVR port and password of
	 * each row with no separator, returning true on the first exact match with set_data. On return
	 * the host, port, dvr_host, dvr_port and password fields hold the last row read, not the
	 * form's values.
	 */
	private boolean compareToHistory(String set_data) {
		
		Cursor cursor = dbOPerate.queryData("history_setp2p", null, null,null);
		// An empty table returns false without moving the cursor.
		if (cursor.getCount() > 0) {
		cursor.moveToFirst();
		do{ 
			Log.i("liubin", cursor.toString());
			host = cursor.getString(cursor.getColumnIndex("host"));
			port = cursor.getString(cursor.getColumnIndex("port"));
			dvr_host = cursor.getString(cursor.getColumnIndex("dvrhost"));
			dvr_port = cursor.getString(cursor.getColumnIndex("dvrport"));
			password = cursor.getString(cursor.getColumnIndex("password"));
			historySetData = host + port + dvr_host + dvr_port + password;
			Log.i("liubin",  historySetData);
			Log.i("liubin", set_data);
			if (set_data.equals(historySetData)) {
				cursor.moveToLast();
				return true;
			}
		}while (cursor.moveToNext());
		}
		return false;
	}

	/**
	 * Copies the history row at app.getSelectItem() into the form and into config row _id 2.
	 */
	private void loadSetData() {
		App app =(App)getApplication();

		Cursor cursor =  dbOPerate.queryData("history_setp2p", null, null,null);
		// The selected index is used as a row position in the order queryData returns, so it must
		// match the list order History_Set_Activity showed.
		cursor.moveToPosition(app.getSelectItem());
		gatewayname = cursor.getString(cursor.getColumnIndex("gatewayname"));
		host = cursor.getString(cursor.getColumnIndex("host"));
		port = cursor.getString(cursor.getColumnIndex("port"));
		dvr_host = cursor.getString(cursor.getColumnIndex("dvrhost"));
		dvr_port = cursor.getString(cursor.getColumnIndex("dvrport"));
		password = cursor.getString(cursor.getColumnIndex("password"));
		dvr_channel = cursor.getString(cursor.getColumnIndex("dvrchannel"));
		dvr_username = cursor.getString(cursor.getColumnIndex("dvrusername"));
		dvr_password = cursor.getString(cursor.getColumnIndex("dvrpassword"));
		cursor.close();
		textGatewayname.setText(gatewayname);
		textIP.setText(host);
		textPort.setText(port);
		textDvrIP.setText(dvr_host);
		textDvrPort.setText(dvr_port);
		textPassword.setText(password);
		textDvrChannel.setText(dvr_channel);
		textDvrUsername.setText(dvr_username);
		textDvrPassword.setText(dvr_password);
		ContentValues historyValues = new ContentValues();
		historyValues.put("host", host);
		historyValues.put("port", port);
		historyValues.put("password", password);
		historyValues.put("dvrhost", dvr_host);
		historyValues.put("dvrport", dvr_port);
		historyValues.put("dvrchannel", dvr_channel);
		historyValues.put("dvrusername", dvr_username);
		historyValues.put("dvrpassword", dvr_password);
		historyValues.put("gatewayname", gatewayname);
		dbOPerate.updataData("config", historyValues, "_id=?", new String[] { "2" });
		// Reset to -1 so the next onResume does not apply the same entry again.
		app.setSelectItem(-1);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		App app =(App)getApplication();
		// Also runs right after onCreate; loading happens only when a history entry is waiting to
		// be applied.
		if(app.getSelectItem() != -1){
			loadSetData();
			// Row _id 2 was just updated by loadSetData, so the values read at start are no longer
			// what the form shows.
			isInsertData = false;
		}
		
	}
}
