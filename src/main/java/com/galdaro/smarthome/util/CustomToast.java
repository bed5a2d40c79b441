package com.galdaro.smarthome.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnevex.SmartHomeiPhone.R;

/**
 * A toast in the middle of the screen drawn from the my_toast layout. It is shown for the given
 * number of milliseconds, then cancelled.
 */
public class CustomToast {

	public static void showToast(Context context, String msg, int duration) {
		View view = LayoutInflater.from(context).inflate(R.layout.my_toast, null);
		TextView text = (TextView) view.findViewById(R.id.TextViewInfo);
		text.setText(msg);
		final Toast toast = new Toast(context.getApplicationContext());
		toast.setView(view);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast.show();
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				toast.cancel();
			}
		}, duration);
	}
}
