/*
 * Shows a network-failure alert whose button closes the activity, and stops the TCP communication
 * held by App if one exists.
 */
package com.ralnevex.SmartHomeiPhone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.galdaro.smarthome.Communication.CommunicationTcp;

public class Networkbroke extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
		.setIcon(R.drawable.image_connect_error)
		.setTitle("网络连接失败")
		.setMessage("请确认设备是否已经连接网络!")
		.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
			}
		});
		// show() does not block, so the stop below runs at once, before the user answers.
		builder.show();
		
		App app = (App) this.getApplication();
		if (app.getComm()!=null) {
			// The cast assumes that App always holds a CommunicationTcp here.
			CommunicationTcp comm = (CommunicationTcp) app.getComm();
			Log.i("tcp", "网络不可用。。tcp-stop");
			comm.Stop();
		}
	
	}

}
