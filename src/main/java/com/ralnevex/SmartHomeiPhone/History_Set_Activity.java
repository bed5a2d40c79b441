/*
 * Lists the stored history settings for the table named in the launching intent, and deletes
 * either the tapped entry or all history data after the user confirms. The tapped position is kept
 * in the shared App object, where -1 means nothing is picked. onCreate, onResume, each list reload
 * and each delete reset it to -1. The delete button reads it to choose which of two dialogs to
 * build. After a single-row delete the list is reloaded from the database.
 */
package com.ralnevex.SmartHomeiPhone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.galdaro.data.Sqlite.DatabaseOperate;

import java.util.ArrayList;

public class History_Set_Activity extends Activity implements OnClickListener {
	ImageButton btn_back = null,btn_delete=null;
	ListView historySetList;
	private String tablename;
	App app;    
	DatabaseOperate dbOPerate;
	ArrayList<String> historySet;
	static final int DELETE_DIALOG = 1;
	ArrayAdapter<String> listAdapter;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_history_set);
		Intent intent = getIntent(); 
		// Every query and delete below uses this table name, so it comes from the intent; it is
		// null if the extra was not supplied.
		tablename = intent.getStringExtra("tablename");
		app = (App) this.getApplication();
		dbOPerate=app.getDbOPerate();
		app.setSelectItem(-1);
		findView();
		setListener();
		showHistorySet();		
	}

	private void findView() {
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_delete=(ImageButton)findViewById(R.id.btn_delete_historymessage);
		historySetList=(ListView)findViewById(R.id.list_history_set);
		
	}

	private void setListener() {
		btn_back.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_delete_historymessage:
			// A new dialog is built on each click, so it reflects the selection at that moment
			// rather than when the screen opened.
			showdialog().show();
		default:
			break;
		}
	}
	
	
	private void showHistorySet(){
		app.setSelectItem(-1);
		// Each reload builds a fresh adapter over a new list from the database.
		historySet=dbOPerate.getHistorySet(tablename);
		listAdapter=new ArrayAdapter<String>(this, android.R.layout.simple_list_item_checked,
				historySet);
		historySetList.setAdapter(listAdapter);
		// Single choice keeps the check mark of simple_list_item_checked on one row at a time.
		historySetList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		historySetList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				
				// The list index is stored as is; tapping the third row stores 2, which the delete
				// dialog later reads. A static flag on Smarthome_Setmqtt_Activity is also set.
				app.setSelectItem(position); 
				Smarthome_Setmqtt_Activity.reset=true;   
			}
		});   
	}
	private Dialog showdialog() {
		final int selectItem=app.getSelectItem();
		AlertDialog deleteDialog;
		// With -1 no row has been tapped since the last reset, so the other branch offers to
		// delete all history data.
		if (selectItem != -1) {
		    AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(this);
		    mAlertDialog.setTitle("警告");
		    mAlertDialog.setMessage("确定删除所选项历史设置数据？");
		    mAlertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		    mAlertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// the selected list position maps to the row at the same cursor position
					Cursor c=dbOPerate.queryData(tablename, null, null, null);
					// The position is the one the dialog was built for (onResume may have reset the
					// selection since).
					c.moveToPosition(selectItem);
					// The row's _id is used as the delete key so that only this one row is
					// removed.
					String linesid=c.getString(c.getColumnIndex("_id"));
					c.close();
					dbOPerate.deleteData(tablename, "_id=?", new String[]{linesid});
					// The adapter is cleared before showHistorySet replaces it with one built from
					// the updated table.
					listAdapter.clear();
					app.setSelectItem(-1);
					showHistorySet();
					dialog.dismiss();
										
				}
			});
		    deleteDialog=mAlertDialog.create();
		} else {
			AlertDialog.Builder mAlertDialog2 = new AlertDialog.Builder(this);
			mAlertDialog2.setTitle("警告");
			mAlertDialog2.setMessage("确定删除所有历史设置数据？");
			mAlertDialog2.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			mAlertDialog2.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dbOPerate.deleteHistorySetData(tablename);
					historySet=null;
					app.setSelectItem(-1);
					// Clearing the adapter empties the visible list without querying the database
					// again.
					listAdapter.clear();
					dialog.dismiss();
					
				}
			});
			deleteDialog=mAlertDialog2.create();
		}


		return deleteDialog;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the foreground asks the activity held by App to reconnect and drops any
		// earlier selection.
		app.getmActivity().ReConnect();
		app.setSelectItem(-1);
	}
	private void choiseandback(){
		
		onBackPressed();
	}
}
