/*
 * Edits the DDNS connection settings stored in row 3 of the config table: gateway name, host, port
 * and login password, plus DVR host, port, channel, user name and password. On creation it reads
 * each column of that row, puts a default in place of any value that is missing and shows the
 * values in the form. OK checks the channel count, inserts or updates row 3, and records the
 * settings in history_setddns unless an entry with the same key already exists. It then messages
 * the main activity's connectHandler and closes. The history button opens a picker on that table,
 * and when the screen resumes with a selection index held in App, part of the form is refilled
 * from that entry.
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

/**
 * A single onClick handles all four buttons, telling them apart by view id.
 */
public class Smarthome_Setddns_Activity extends Activity implements View.OnClickListener {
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
	 * These hold the values loaded from row 3 or their defaults, but compareToHistory and
	 * loadSetData overwrite several of them later.
	 */
	private String gatewayname = null;
	private String host = null;
	private String port = null;
	private String password = null;
	private String dvr_host = null;
	private String dvr_port = null;
	private String dvr_channel = null;
	/**
	 * The "admin" initial values are always replaced by the database read in checkConfigData, so
	 * the defaults that show come from its null checks.
	 */
	private String dvr_username = "admin";
	private String dvr_password = "admin";

	/**
	 * These hold the form text captured when OK is pressed.
	 */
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

	/**
	 * Because the field is static, every instance of this screen shares it, and the OK handler
	 * recomputes it before using it.
	 */
	private static boolean isInsertData = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_smarthome_setddns);
		findview();
		setListener();
		// checkConfigData writes into the views that findview looks up, so it must run after
		// findview.
		checkConfigData();
	}

	private void findview() {
		btn_back = (ImageButton) findViewById(R.id.btn_ddns_back);
		btn_ok = (ImageButton) findViewById(R.id.btn_ddns_ok);
		btn_cancel = (ImageButton) findViewById(R.id.btn_ddns_cancel);
		btn_history_set = (ImageButton) findViewById(R.id.btn_history_set);

		textIP = (EditText) findViewById(R.id.gateway_ddns_ip);
		textPort = (EditText) findViewById(R.id.gateway_ddns_port);
		textPassword = (EditText) findViewById(R.id.login_ddns_password);
		textDvrIP = (EditText) findViewById(R.id.dvr_ddns_ip);
		textDvrPort = (EditText) findViewById(R.id.dvr_ddns_port);
		textDvrChannel = (EditText) findViewById(R.id.dvr_ddns_channel);
		textDvrUsername = (EditText) findViewById(R.id.dvr_ddns_username);
		textDvrPassword = (EditText) findViewById(R.id.dvr_ddns_password);
		textGatewayname = (EditText) findViewById(R.id.ddns_gateway_name);

	}

	private void setListener() {
		btn_back.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		btn_history_set.setOnClickListener(this);
	}

	private void checkConfigData() {
		App app = (App) getApplication();
		// onClick, compareToHistory and loadSetData all use dbOPerate, so they depend on onCreate
		// having run first.
		dbOPerate = app.getDbOPerate();// 传递数据库操作类

		// Each column is read on its own, with the selection _id=3; a null result is taken to mean
		// the value has never been stored.
		gatewayname = dbOPerate.readStringData("config", new String[] { "gatewayname" }, "gatewayname", "_id=?",
				new String[] { "3" });
		host = dbOPerate.readStringData("config", new String[] { "host" }, "host", "_id=?", new String[] { "3" });
		port = dbOPerate.readStringData("config", new String[] { "port" }, "port", "_id=?", new String[] { "3" });
		password = dbOPerate
				.readStringData("config", new String[] { "password" }, "password", "_id=?", new String[] { "3" });
		dvr_host = dbOPerate.readStringData("config", new String[] { "dvrhost" }, "dvrhost", "_id=?",
				new String[] { "3" });
		dvr_port = dbOPerate.readStringData("config", new String[] { "dvrport" }, "dvrport", "_id=?",
				new String[] { "3" });
		dvr_channel = dbOPerate.readStringData("config", new String[] { "dvrchannel" }, "dvrchannel", "_id=?",
				new String[] { "3" });
		dvr_username = dbOPerate.readStringData("config", new String[] { "dvrusername" }, "dvrusername", "_id=?",
				new String[] { "3" });
		dvr_password = dbOPerate.readStringData("config", new String[] { "dvrpassword" }, "dvrpassword", "_id=?",
				new String[] { "3" });

		Log.v("chen", "host=" + host + ",port=" + port + ",dvr_host=" + dvr_host
				+ ",dvr_port=" + dvr_port + ",dvr_channel=" + dvr_channel + ",dvr_username=" + dvr_username);
		// 如果从数据库读出来的数据为空，说明之前还未设置过DDNS.就使用默认值
		if (gatewayname == null) {
			gatewayname = "默认网关";
		}

		// Each of the following checks overwrites isInsertData, so after the sequence it reflects
		// only whether dvr_password was null; OK decides afresh by whether row 3 exists.
		if (host == null) {
			isInsertData = true;
			host = "192.168.1.17";
		} else {
			isInsertData = false;
		}

		if (port == null) {
			isInsertData = true;
			port = "13106";
		} else {
			isInsertData = false;
		}

		if (password == null) {
			isInsertData = true;
			// The default password is "Android_" followed by a number from 0 to 999999, for
			// example "Android_48213".
			password = "Android_" + String.valueOf(new SecureRandom().nextInt(1000000));
		} else {
			isInsertData = false;
		}

		if (dvr_host == null) {
			isInsertData = true;
			dvr_host = "192.168.1.108";
		} else {
			isInsertData = false;
		}
		if (dvr_port == null) {
			isInsertData = true;
			dvr_port = "37777";
		} else {
			isInsertData = false;
		}
		if (dvr_channel == null) {
			isInsertData = true;
			dvr_channel = "4";
		} else {
			isInsertData = false;
		}
		if (dvr_username == null) {
			isInsertData = true;
			dvr_username = "admin";
		} else {
			isInsertData = false;
		}
		if (dvr_password == null) {
			isInsertData = true;
			dvr_password = "admin";
		} else {
			isInsertData = false;
		}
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
		case R.id.btn_ddns_back:
			finish();
			break;
		case R.id.btn_history_set: {
			Intent intent = new Intent(Smarthome_Setddns_Activity.this, History_Set_Activity.class);
			intent.putExtra("tablename", "history_setddns");
			startActivity(intent);
		}
			break;
		case R.id.btn_ddns_ok: {
			App app = (App) getApplication();
			// The form is read only when OK is pressed, so unsaved edits are lost on back or
			// cancel.
			setGatewayname = textGatewayname.getText().toString();
			setHost = textIP.getText().toString();
			setPort = textPort.getText().toString();
			setPassword = textPassword.getText().toString();
			setDvrHost = textDvrIP.getText().toString();
			setDvrPort = textDvrPort.getText().toString();
			setDvrChannel = textDvrChannel.getText().toString();
			setDvrUsername = textDvrUsername.getText().toString();
			setDvrPassword = textDvrPassword.getText().toString();
			Log.i("liubin", "host = " + setHost);
			Log.i("liubin", "port = " + setPort);
			// 通道数为空或不是数字时恢复默认值4并继续保存
			if ((setDvrChannel.length() < 1) || (!setDvrChannel.matches("^[0-9]*[1-9][0-9]*$"))) {
				setDvrChannel = "4";
				Toast.makeText(getApplicationContext(), "DVR通道数格式有误，请输入4~32之间的数字！", Toast.LENGTH_SHORT).show();
			} else if (!setDvrChannel.matches("^0*[1-9][0-9]?$") || (Integer.valueOf(setDvrChannel) < 4) || (Integer.valueOf(setDvrChannel) > 32)) {
				Toast.makeText(getApplicationContext(), "DVR通道数格式有误，请输入4~32之间的数字！", Toast.LENGTH_SHORT).show();
				return;
			}

			/* 检查登录密码是否发生变化 */
			if (!password.equals(setPassword)) {
				app.setLoginState("2");
			}

			ContentValues values = new ContentValues();
			values.put("host", setHost);
			values.put("port", setPort);
			values.put("password", setPassword);
			values.put("dvrhost", setDvrHost);
			values.put("dvrport", setDvrPort);
			values.put("dvrchannel", setDvrChannel);
			values.put("dvrusername", setDvrUsername);
			values.put("dvrpassword", setDvrPassword);
			values.put("gatewayname", setGatewayname);

			// Row 3 is inserted when it does not exist yet, whatever the field checks left in the
			// flag; otherwise it is updated.
			isInsertData = dbOPerate.readStringData("config", new String[] { "_id" }, "_id", "_id=?", new String[] { "3" }) == null;
			Log.v("chen", "isInsertData=" + isInsertData);
			// The insert path writes to config and history_setddns. The update path writes to config
			// and, if no match is found, to history_setddns.
			if (isInsertData) { // 插入配置数据到数据库中
				Log.i("liubin", "插入配置数据");
				// As on the P2P screen, absent rows 1 (LAN) and 2 (P2P) go in first with their default
				// hosts, so that this row is row 3, where Main_Activity reads the DDNS settings.
				String[][] rows = { { "1", "192.168.1.32" }, { "2", "ASDFGHJKLPOIUYTREWQ2" } };
				for (String[] row : rows) {
					if (dbOPerate.readStringData("config", new String[] { "_id" }, "_id", "_id=?", new String[] { row[0] }) == null) {
						// Each filler copy carries this form's other values and replaces only the
						// host.
						ContentValues filler = new ContentValues(values);
						filler.put("host", row[1]);
						dbOPerate.insertData("config", filler);
					}
				}
				dbOPerate.insertData("config", values);
				dbOPerate.insertData("history_setddns", values);
				// Clearing the flag leaves the shared static value false for later screens.
				isInsertData = false;
			} else {// 更新数据
				Log.i("liubin", "更新配置数据");
				dbOPerate.updataData("config", values, "_id=?", new String[] { "3" });
				// The duplicate key joins only host, port, DVR host, DVR port and password, so
				// entries that differ only in gateway name, channel or DVR credentials count as
				// the same.
				currentSetData = setHost + setPort + setDvrHost + setDvrPort + setPassword;
				// 比较当前设置数据和历史数据是否相同，如果有相同的，则不插入历史记录
				if (!compareToHistory(currentSetData)) {
					dbOPerate.insertData("history_setddns", values);
				}

			}

			// 向主线程发消息重新连接网关
			Message msg = new Message();
			// Both the insert and the update path send this message to the handler of the activity
			// returned by app.getmActivity() before the screen closes.
			msg.what = 12;
			app.getmActivity().connectHandler.sendMessage(msg);

			finish();
		}
			break;
		case R.id.btn_ddns_cancel:
			finish();
			break;

		default:
			break;
		}

	}

	// 比较当前设置数据和历史数据是否相同，如果有相同的，则返回true
	private boolean compareToHistory(String set_data) {
		// Returns true as soon as one history row yields the same joined string as set_data, and
		// false when the table is empty or nothing matches.
		boolean result = false;
		// The query takes every history row, and when the cursor is empty the loop is skipped.
		Cursor cursor = dbOPerate.queryData("history_setddns", null, null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				Log.i("liubin", cursor.toString());
				// These reads overwrite the screen's own host, port, DVR and password fields with
				// each history row in turn.
				host = cursor.getString(cursor.getColumnIndex("host"));
				port = cursor.getString(cursor.getColumnIndex("port"));
				dvr_host = cursor.getString(cursor.getColumnIndex("dvrhost"));
				dvr_port = cursor.getString(cursor.getColumnIndex("dvrport"));
				password = cursor.getString(cursor.getColumnIndex("password"));

				historySetData = host + port + dvr_host + dvr_port + password;

				if (set_data.equals(historySetData)) {
					result = true;
					// The break alone would end the loop; moving to the last row does not change
					// the result.
					cursor.moveToLast();
					break;
				}
			} while (cursor.moveToNext());
		}

		return result;
	}

	// 从选择的条目中读取数据并显示到界面上
	private void loadSetData() {
		// The cursor row is the position App holds as the selected item, and only gateway name,
		// host, port, DVR host and DVR port are copied into the form.
		App app = (App) getApplication();
		Cursor cursor = dbOPerate.queryData("history_setddns", null, null, null);
		cursor.moveToPosition(app.getSelectItem());

		gatewayname = cursor.getString(cursor.getColumnIndex("gatewayname"));
		host = cursor.getString(cursor.getColumnIndex("host"));
		port = cursor.getString(cursor.getColumnIndex("port"));
		dvr_host = cursor.getString(cursor.getColumnIndex("dvrhost"));
		dvr_port = cursor.getString(cursor.getColumnIndex("dvrport"));

		textGatewayname.setText(gatewayname);
		textIP.setText(host);
		textPort.setText(port);
		textDvrIP.setText(dvr_host);
		textDvrPort.setText(dvr_port);
		// Setting the selection back to -1 keeps the next onResume from loading the same entry
		// again over the user's edits.
		app.setSelectItem(-1);
	}

	@Override
	protected void onResume() {
		App app = (App) getApplication();
		// Because onResume runs after onCreate, a selected history entry overrides the values
		// loaded from row 3.
		super.onResume();
		// -1 means no history entry is selected; any other value fills the form from that entry.
		if (app.getSelectItem() != -1) {
			loadSetData();
		}

	}
}
