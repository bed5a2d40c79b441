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
import com.galdaro.smarthome.Communication.ZTMQTT_Thread_Mobile;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import cloudlogin.CloudLogin;
import gateway.Gateway;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

/** Runs the program as a user would: the gateway stand-in, the settings it reads, then the launcher. */
final class Run {
	private Run() {}

	/**
	 * Starts the gateway stand-in on a free port with the given System properties ("key=value"); UDP
	 * discovery is off unless they set gateway.udpPort.
	 */
	static Gateway gateway(String... props) throws Exception {
		System.setProperty("gateway.port", "0");
		System.setProperty("gateway.udpPort", "-1");
		for (String p : props) {
			String[] kv = p.split("=", 2);
			System.setProperty(kv[0], kv[1]);
		}
		return Gateway.start();
	}

	/**
	 * Starts the MQTT broker (moquette, in memory, anonymous clients) and the cloud login stand-in on free
	 * ports, points the app (smarthome.server, smarthome.mqttPort, smarthome.soapPort) and the gateway
	 * stand-in (gateway.mqtt) at them; close() stops both. Call it before gateway().
	 */
	static AutoCloseable cloud() throws Exception {
		Properties p = new Properties();
		p.setProperty("host", "127.0.0.1");
		p.setProperty("port", "0");
		p.setProperty("allow_anonymous", "true");
		p.setProperty("persistence_enabled", "false");
		p.setProperty("telemetry_enabled", "false");
		System.setProperty("org.slf4j.simpleLogger.log.io.moquette", "warn");
		Server broker = new Server();
		broker.startServer(new MemoryConfig(p));
		CloudLogin login = CloudLogin.start(0);
		System.setProperty("smarthome.server", "127.0.0.1");
		System.setProperty("smarthome.mqttPort", String.valueOf(broker.getPort()));
		System.setProperty("smarthome.soapPort", String.valueOf(login.port()));
		System.setProperty("gateway.mqtt", "tcp://127.0.0.1:" + broker.getPort());
		return () -> {
			System.clearProperty("gateway.mqtt");
			login.stop();
			broker.stopServer();
		};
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
		return startMain().get();
	}

	/** As start(), but gives the main screen's controller, to pause and resume it as other screens cover it. */
	static ActivityController<Main_Activity> startMain() {
		try {
			stopLinks(); // an earlier test's main screen may have left its link threads running
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		Activity guide = Robolectric.buildActivity(Guide_Activity.class).setup().get();
		until(() -> shadowOf(guide).peekNextStartedActivity() != null, 5000);
		Intent next = shadowOf(guide).getNextStartedActivity();
		return Robolectric.buildActivity(Main_Activity.class, next).setup();
	}

	/**
	 * Ends the link threads the main screen leaves running (it is never destroyed: its onDestroy exits the JVM),
	 * as its onDestroy does, so they do not act on the next test: reconnect, network watch, P2P, TCP and MQTT link.
	 */
	static void stopLinks() throws InterruptedException {
		App app = (App) RuntimeEnvironment.getApplication();
		app.setIs_application_destory(true);
		List<Thread> ending = new ArrayList<>();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().startsWith("RunNetConnect") || t.getName().startsWith("NETlisener") || t == app.p2pthread) {
				t.interrupt();
				ending.add(t);
			}
		for (Thread t : ending) t.join(2000);
		if (app.getComm() != null) app.getComm().Stop();
		if (ZTMQTT_Thread_Mobile.instance != null) ZTMQTT_Thread_Mobile.destroy_myself();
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

	/**
	 * Lets the media player play the app's R.raw sounds (Robolectric plays only the media it is told of)
	 * and returns the players the app makes from now on, in order (getSourceResId: the sound).
	 */
	static List<ShadowMediaPlayer> sounds() throws IllegalAccessException {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		for (java.lang.reflect.Field f : R.raw.class.getFields())
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + pkg + "/" + f.getInt(null)),
					new ShadowMediaPlayer.MediaInfo(1500, 0));
		List<ShadowMediaPlayer> made = new CopyOnWriteArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> made.add(shadow));
		return made;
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
