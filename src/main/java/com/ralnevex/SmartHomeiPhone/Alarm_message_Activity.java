/*
 * Shows the stored alarm messages as a list and lets the user delete all of them after confirming.
 * onCreate creates a DatabaseOperate, finds the views, registers this activity as the click
 * listener of both buttons, then loads the list, which needs messageList to be found first. Back
 * either finishes or opens Main_Activity, depending on whether App holds a main activity. Delete
 * shows a confirmation dialog whose positive button clears both the database and the shown list.
 */
package com.ralnevex.SmartHomeiPhone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.galdaro.data.Sqlite.DatabaseOperate;

import java.util.ArrayList;

public class Alarm_message_Activity extends Activity implements
		View.OnClickListener {
	ImageButton btn_back = null;
	ImageButton btn_delete = null;
	ListView messageList;

	DatabaseOperate dbOPerate;
	ArrayList<String> alarmMessage;
	ArrayAdapter<String> listAdapter;
	App app;
	/**
	 * Id passed to showDialog and matched again in onCreateDialog.
	 */
	static final int DELETE_DIALOG = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.layout_alarmmessage_view);
		app = (App) getApplication();
		dbOPerate = new DatabaseOperate(getApplicationContext());
		findView();
		setListener();
		showAlarmMessage();

	}

	private void findView() {

		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_delete = (ImageButton) findViewById(R.id.btn_delete_alarmmessage);
		messageList = (ListView) findViewById(R.id.list_message);
	}

	private void setListener() {

		btn_back.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
	}

	/**
	 * An ArrayAdapter built with only a layout id needs that layout's root to be a TextView; each
	 * string becomes one row.
	 */
	private void showAlarmMessage() {

		alarmMessage = dbOPerate.getAlarmMessage();
		listAdapter = new ArrayAdapter<String>(this,
				R.layout.jpush_message_list_item, alarmMessage);
		messageList.setAdapter(listAdapter);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			// A null main activity in App means none is registered, so instead of finishing, this
			// screen opens Main_Activity and stays on the stack itself.
			if (app.getmActivity() != null) {

				finish();
				break;

			} else {

				Intent intent = new Intent(Alarm_message_Activity.this,
						Main_Activity.class);
				startActivity(intent);
				break;
			}
		case R.id.btn_delete_alarmmessage:
			// There is no break here, so control falls into default, which only breaks.
			showDialog(DELETE_DIALOG);
		default:
			break;
		}

	}

	@Override
	protected Dialog onCreateDialog(int dialogID) {
		Dialog dialog = null;
		switch (dialogID) {
		// The framework calls this once per id and reuses the built dialog on later showDialog
		// calls.
		case DELETE_DIALOG:
			AlertDialog.Builder alarmDialog = new AlertDialog.Builder(this);
			alarmDialog.setTitle("警告");
			alarmDialog.setMessage("确定删除所有报警数据？");
			alarmDialog.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			alarmDialog.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							dbOPerate.deleteAlarmMessage();
							alarmMessage = null;
							// clear empties the adapter's backing list, the same list fetched in
							// showAlarmMessage, and refreshes the ListView; nulling the field just
							// before does not affect the adapter.
							listAdapter.clear();

						}
					});
			dialog = alarmDialog.create();
			break;
		default:
			// Unknown ids go to Activity's default, which returns null.
			dialog = super.onCreateDialog(dialogID);
			break;
		}

		return dialog;
	}

	@Override
	protected void onResume() {
		super.onResume();

	}
}
