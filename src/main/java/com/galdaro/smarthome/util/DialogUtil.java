/*
 * Shows a single non-cancelable alert at a time, with a confirm button and a button that turns off
 * further alerts from this instance.
 */
package com.galdaro.smarthome.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtil {
	/**
	 * Static, so each new instance replaces the context that every other instance uses to build
	 * its dialogs.
	 */
	private static Context context = null;
	public AlertDialog netbuilder = null;
	public boolean dontshowdialog = false;
	public DialogUtil(Context con) {
		DialogUtil.context = con;
	}
	public void MinDialog(String str){
		// Calls made while a dialog is open or after the user opts out are ignored.
		if (netbuilder == null&&!dontshowdialog) {
			netbuilder = new AlertDialog.Builder(context)
					.setCancelable(false)
					.setTitle("手机连接")
					.setMessage(str)
					.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									netbuilder = null;
								}

							})
					.setNegativeButton("不再显示",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialogInterface,int i) {
									// The flag stays set for the life of this instance, so
									// MinDialog shows nothing more.
									dontshowdialog = true;
									netbuilder=null;
									dialogInterface.dismiss();
								}

							}).show();
		}
	}
	
	public void dialogdismiss(){
		if (netbuilder!=null&&netbuilder.isShowing()) {
			netbuilder.dismiss();
		}
		// Cleared even when nothing is showing, so the next MinDialog call can open a new dialog.
		netbuilder = null;
	}
}
