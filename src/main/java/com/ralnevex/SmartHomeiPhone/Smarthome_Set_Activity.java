/*
 * Shows and saves the gateway and DVR connection settings kept in row 1 of the "config" table. On
 * create it reads that row, fills any missing value with a default and puts every value in the
 * edit fields. Pressing OK checks any non-empty IP address and the channel count, then writes row
 * 1 by insert or update. It also adds a "history_set" row when the password, host or name changed,
 * and messages the activity returned by App.getmActivity() before closing. On resume, a history
 * position held by the App is loaded into the fields, copied into row 1 and cleared.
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

public class Smarthome_Set_Activity extends Activity implements View.OnClickListener {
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
	 * Loaded values, first from config row 1 or defaults and later from a history row; onClick
	 * compares the password, host and gateway name typed in against them.
	 */
	private String gatewayname = null;
	private String host = null;
	private String storedHost = null;
	private String port = null;
	private String password = null;
	private String dvr_host = null;
	private String dvr_port = null;
	private String dvr_channel = null;
	private String dvr_username = "admin";
	private String dvr_password = "admin";

	/**
	 * Values read from the edit fields when OK is pressed; these are what gets saved.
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
	/**
	 * Static, so both flags are shared by every instance of this activity and keep their value
	 * from one instance to the next.
	 */
	private static boolean isInsertData = false;
	private static boolean isInserthistoryData = false;
	
	DatabaseOperate dbOPerate = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_smarthome_set);
		// findview must run first, because setListener and checkConfigData use the views it binds.
		findview();
		setListener();
		checkConfigData();

	}

	private void findview() {
        btn_back=(ImageButton) findViewById(R.id.btn_back);
        btn_ok=(ImageButton) findViewById(R.id.btn_ok);
        btn_cancel=(ImageButton) findViewById(R.id.btn_cancel);
        btn_history_set=(ImageButton) findViewById(R.id.btn_history_set);
        
        textIP=(EditText) findViewById(R.id.gateway_ip);
        textPort=(EditText) findViewById(R.id.gateway_port);
        textPassword=(EditText) findViewById(R.id.login_password);
        textDvrIP=(EditText) findViewById(R.id.dvr_ip);
        textDvrPort=(EditText) findViewById(R.id.dvr_port);
        textDvrChannel=(EditText) findViewById(R.id.dvr_channel);
        textDvrUsername=(EditText) findViewById(R.id.dvr_username);
        textDvrPassword=(EditText) findViewById(R.id.dvr_password);
        textGatewayname=(EditText) findViewById(R.id.gateway_name);
	}
	
	private void setListener() {
		btn_back.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		btn_history_set.setOnClickListener(this);
	}

	/**
	 * Reads config, fills gaps with defaults and shows every value in the fields. If the App has
	 * no database helper, nothing is read and only the defaults are shown.
	 */
	private void checkConfigData() {
		App app = (App) getApplication();
	 	dbOPerate =app.getDbOPerate();
	 	if(dbOPerate!=null)
	 	{
	 		Cursor cursor=dbOPerate.queryData("config", null ,null ,null);
	 		// Only the first config row is read. With no row, every field keeps its initial value,
	 		// so only dvr_username and dvr_password start as "admin" instead of null.
	 		if(cursor.moveToNext())
	 		{
	 			cursor.moveToFirst();
	 		
	 			gatewayname = cursor.getString(cursor.getColumnIndex("gatewayname"));

	 			storedHost = cursor.getString(cursor.getColumnIndex("host"));
	 			port = cursor.getString(cursor.getColumnIndex("port"));

	 			dvr_host = cursor.getString(cursor.getColumnIndex("dvrhost"));
	 			dvr_port = cursor.getString(cursor.getColumnIndex("dvrport"));
	 			password = cursor.getString(cursor.getColumnIndex("password"));

	 			dvr_channel = cursor.getString(cursor.getColumnIndex("dvrchannel"));
	 			dvr_username = cursor.getString(cursor.getColumnIndex("dvrusername"));
	 			dvr_password = cursor.getString(cursor.getColumnIndex("dvrpassword"));	

	 		}
	 		cursor.close();
	 	}
	 	
		Log.v("SetConfig" , "host=" + storedHost + ",port=" + port
				+ ",dvr_host=" + dvr_host + ",dvr_port=" + dvr_port + ",dvr_channel=" + dvr_channel
				+ ",dvr_username=" + dvr_username);
		// Missing values are replaced by fixed defaults here, and the gateway name gets a fixed
		// default label.
		if (gatewayname == null) {
			gatewayname = "默认网关";
			isInsertData = true;
		}
		if (storedHost == null) {
			isInsertData = true;
			host = "192.168.1.17";
		} else {
			host = storedHost;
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
	        // A missing password gets a random one: nextInt(1000000) gives 0 to 999999, so a
	        // result looks like "Android_48213".
	        password =  "Android_"+ String.valueOf(new SecureRandom().nextInt(1000000));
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
		// Nothing here writes to the database; defaults only reach config when OK is pressed.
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

	/**
	 * Back and Cancel just close the screen, OK validates and saves, and the history button opens
	 * the saved-settings list.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_ok: {
			App app = (App) getApplication();
			String ipExp = null;
			setGatewayname = textGatewayname.getText().toString();
			setHost = textIP.getText().toString();
			setPort = textPort.getText().toString();
			setPassword = textPassword.getText().toString();
			setDvrHost = textDvrIP.getText().toString();
			setDvrPort = textDvrPort.getText().toString();
			setDvrChannel = textDvrChannel.getText().toString();
			setDvrUsername = textDvrUsername.getText().toString();
			setDvrPassword = textDvrPassword.getText().toString();
			ipExp="^(((\\d{1,2})|(1\\d{2})|(2[0-4]\\d)|(25[0-5]))\\.){3}((\\d{1,2})|(1\\d{2})|(2[0-4]\\d)|(25[0-5]))$";
			// An empty host skips validation and is saved empty. The break in the failing branch
			// leaves the whole switch, so nothing is saved and the screen stays open.
			if(!setHost.equals(""))
			{
				if(!StringUtils.matchAsIp(ipExp,setHost))//匹配是否为IP地址
				{
					 Toast.makeText(getApplicationContext(), "网关IP地址输入有误，", Toast.LENGTH_SHORT).show();
					break;
				}
			}
			if(!setDvrHost.equals(""))
			{
				if(!StringUtils.matchAsIp(ipExp,setDvrHost))//匹配是否为IP地址
				{
					 Toast.makeText(getApplicationContext(), "DVR IP地址输入有误，", Toast.LENGTH_SHORT).show();
					break;
				}
			}

			Log.i("SetData","host = "+setHost);
			Log.i("SetData","port = "+setPort);
			// An empty or non-numeric channel is reset to "4" and saving continues; a number of more
			// than two digits (leading zeros aside) is out of range.
			if((setDvrChannel.length()<1)||(!setDvrChannel.matches("^[0-9]*[1-9][0-9]*$")))
			{
				 setDvrChannel = "4";
				 Toast.makeText(getApplicationContext(), "DVR通道数格式有误，请输入4~32之间的数字！", Toast.LENGTH_SHORT).show();
			}else if(setDvrChannel.matches("^0*[1-9][0-9]?$")&&(Integer.valueOf(setDvrChannel) >=4)&&(Integer.valueOf(setDvrChannel) <=32)){
				setDvrChannel = Integer.valueOf(setDvrChannel).toString();				
			}else{
				 Toast.makeText(getApplicationContext(), "DVR通道数格式有误，请输入4~32之间的数字！", Toast.LENGTH_SHORT).show();
				break;
			}			
			
			// The baseline is the password, host and name last loaded into the fields. Any change
			// in these three adds a history row, and a password change also sets the App's login
			// state to "2"; port or DVR changes alone add none.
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
			// Row 1 is inserted when it does not exist yet (a cloud login may have made it without
			// a host), whatever the field checks left in the flag; otherwise it is updated.
			isInsertData = dbOPerate.readStringData("config", new String[]{"_id"}, "_id", "_id=?", new String[]{"1"})==null;
			// The same values go to config and history_set, so a history row holds every field,
			// including the channel after normalising.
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
			Log.v("SetConfig" , "isInsertData="+isInsertData);
			if (isInsertData) {
				Log.i("SetData","插入配置数据");
				dbOPerate.insertData("config", values);
				isInsertData = false;
			} else {
				Log.i("SetData","更新配置数据");
				dbOPerate.updataData("config", values, "_id=?",
						new String[] { "1" });
				currentSetData = setHost+setPort+setDvrHost+setDvrPort+setPassword;
			}
			if(isInserthistoryData){
				dbOPerate.insertData("history_set", values);
				isInserthistoryData = false;
			}
			
			// A message with what set to 12 is sent to connectHandler of the activity returned by
			// getmActivity before this screen finishes.
			Message msg=new Message();
	    	msg.what=12;
	    	app.getmActivity().connectHandler.sendMessage(msg);
			finish();

			break;
		}
		case R.id.btn_cancel:
			finish();
			break;
		// Opens History_Set_Activity and passes "history_set" as its "tablename" extra.
		case R.id.btn_history_set:
			Intent intent = new Intent(Smarthome_Set_Activity.this,
					History_Set_Activity.class);
			intent.putExtra("tablename", "history_set");
			startActivity(intent);
			break;
		}

	}

	/**
	 * Walks history_set from the first row and returns true at the first row whose
	 * host+port+dvrhost+dvrport+password equals set_data; an empty table returns false. While
	 * looping it overwrites host, port, dvr_host, dvr_port and password with each row read, which
	 * changes the baseline onClick compares against.
	 */
	private boolean compareToHistory(String set_data) {
		Cursor cursor = dbOPerate.queryData("history_set", null, null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			// 对比历史配置
			do {
				Log.i("SetData",cursor.toString());
				host = cursor.getString(cursor.getColumnIndex("host"));
				port = cursor.getString(cursor.getColumnIndex("port"));
				dvr_host = cursor.getString(cursor.getColumnIndex("dvrhost"));
				dvr_port = cursor.getString(cursor.getColumnIndex("dvrport"));
				password = cursor.getString(cursor.getColumnIndex("password"));
				historySetData = host+port+dvr_host+dvr_port+password;
				if (set_data.equals(historySetData)) {
					cursor.moveToLast();
					return true;
				}
			} while (cursor.moveToNext());
		}

		return false;
	}

	/**
	 * Applies the "history_set" row at the App's selected position. It shows the row in the fields
	 * and copies it into config row 1.
	 */
	private void loadSetData() {
		App app = (App) getApplication();
		Cursor cursor = dbOPerate.queryData("history_set", null, null, null);
		// The App's selected item is used as the cursor position, so the row order of history_set
		// decides which row is applied.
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
		Log.v("sqlite", "sqlite=======" + gatewayname + host);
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
		
		// Writing config here stores the chosen history settings in row 1 without pressing OK.
		dbOPerate.updataData("config", historyValues, "_id=?",
				new String[] { "1" });

		// Resetting to -1 stops onResume from applying the same row again on the next resume.
		app.setSelectItem(-1);
	}
	
	@Override
	protected void onResume() {
		App app = (App) getApplication();
		super.onResume();
		// -1 means no history row is pending. Any other value is taken as a cursor position and
		// applied by loadSetData over the values checkConfigData showed.
		if (app.getSelectItem() != -1) {
			loadSetData();
		}

	}

}
