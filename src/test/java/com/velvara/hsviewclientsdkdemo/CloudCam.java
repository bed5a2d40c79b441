package com.velvara.hsviewclientsdkdemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevex.SmartHomeiPhone.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Enters the cloud camera module as a user does and reads its channel list. */
final class CloudCam {
	private CloudCam() {}

	/** Signs in on LoginActivity with the account of stubs/cloud/cloud.json; returns the channel list screen. */
	static ActivityController<MainActivity> login() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_password)).setText("cloud123456");
		login.findViewById(R.id.login_login).performClick();
		if (!until(() -> shadowOf(login).peekNextStartedActivity() != null, 5000))
			throw new AssertionError("login did not open the channel list");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
				shadowOf(login).getNextStartedActivity()).setup();
		until(() -> ShadowLog.getLogsForTag(MainActivity.TAG).size() > 0 && rowCount(main.get()) >= 0, 5000);
		return main;
	}

	/** The next activity a started, built from its intent (not yet created). */
	static <T extends Activity> ActivityController<T> next(Activity a, Class<T> cls) {
		Intent i = shadowOf(a).getNextStartedActivity();
		if (i == null || !cls.getName().equals(i.getComponent().getClassName()))
			throw new AssertionError("expected " + cls.getSimpleName() + ", started " + i);
		return Robolectric.buildActivity(cls, i);
	}

	static int rowCount(MainActivity main) {
		ListView list = main.findViewById(R.id.dahua_listView);
		return list.getAdapter().getCount() == list.getChildCount() ? list.getChildCount() : -1;
	}

	/** The row of the channel list that shows name, or null. */
	static View row(MainActivity main, String name) {
		ListView list = main.findViewById(R.id.dahua_listView);
		for (int i = 0; i < list.getChildCount(); i++)
			if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.textView1)).getText().toString()))
				return list.getChildAt(i);
		return null;
	}

	/** Brings the channel list back to the front (it reloads) and waits for its rows. */
	static void back(ActivityController<MainActivity> main) {
		int loads = ShadowLog.getLogsForTag(MainActivity.TAG).size();
		main.pause().resume();
		until(() -> ShadowLog.getLogsForTag(MainActivity.TAG).size() > loads && rowCount(main.get()) >= 0, 5000);
	}

	/** Idles the main looper until the condition holds or the time is up. */
	static boolean until(BooleanSupplier done, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (done.getAsBoolean())
				return true;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		return done.getAsBoolean();
	}
}
