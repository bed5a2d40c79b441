package com.ralnevex.SmartHomeiPhone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdaro.data.Sqlite.DatabaseOperate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import gateway.Gateway;

/** Runs the program as a user would: the gateway stand-in, the settings it reads, then the launcher. */
final class Run {
	private Run() {}

	/** Starts the gateway stand-in on a free port with the given System properties ("key=value"). */
	static Gateway gateway(String... props) throws Exception {
		for (String p : props) {
			String[] kv = p.split("=", 2);
			System.setProperty(kv[0], kv[1]);
		}
		System.setProperty("gateway.port", "0");
		System.setProperty("gateway.udpPort", "-1");
		return Gateway.start();
	}

	/** Writes what the LAN settings screen writes: config row 1 on this machine, link mode lan. */
	static void lanConfig(int port) {
		Context ctx = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		ctx.getSharedPreferences("netmode", Context.MODE_PRIVATE).edit().putString("connectmode", "lan").commit();
		ContentValues cv = new ContentValues();
		cv.put("host", "127.0.0.1");
		cv.put("port", String.valueOf(port));
		new DatabaseOperate(ctx).insertconfigData("config", cv);
	}

	/** Launches Guide_Activity, waits for it to open Main_Activity and returns that. */
	static Main_Activity start() {
		Activity guide = Robolectric.buildActivity(Guide_Activity.class).setup().get();
		until(() -> shadowOf(guide).peekNextStartedActivity() != null, 5000);
		Intent next = shadowOf(guide).getNextStartedActivity();
		return Robolectric.buildActivity(Main_Activity.class, next).setup().get();
	}

	/** Idles the main looper until the condition holds or the time is up. */
	static boolean until(BooleanSupplier done, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (done.getAsBoolean()) return true;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		return done.getAsBoolean();
	}

	/** The texts a user sees on the screen. */
	static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		if (!v.isShown()) return out;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}
}
