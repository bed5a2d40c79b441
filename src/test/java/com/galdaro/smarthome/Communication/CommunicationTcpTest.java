/*
 * Robolectric tests of the app's gateway link, driven through the app's own start screens over a
 * local TCP port. The first test runs a bare server socket that answers the login with frames cut
 * at awkward points, then checks that the values reach the SQLite tables and the App's lists. The
 * second runs a Gateway, starts the data download twice from the settings dialog, and checks each
 * table's rows and counts and the App's objects. start, until, value and rows are the shared
 * helpers, and stop after each test ends the app's network threads before closing the servers.
 */
package com.galdaro.smarthome.Communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.Settings;

import com.galdaro.data.Sqlite.DatabaseHelper;
import com.galdaro.data.Sqlite.DatabaseOperate;
import com.galdaro.smarthome.Bean.DevInfoBean;
import com.galdaro.smarthome.Bean.DevTypeEnum;
import com.galdaro.smarthome.Bean.IROrderBean;
import com.galdaro.smarthome.Bean.JDInfoBean;
import com.ralnevex.SmartHomeiPhone.App;
import com.ralnevex.SmartHomeiPhone.Guide_Activity;
import com.ralnevex.SmartHomeiPhone.Main_Activity;
import com.ralnevex.SmartHomeiPhone.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import gateway.Gateway;

/** The protocol rules the gateway jobs rest on: frames cut at "}]", and the download's tables. */
@RunWith(RobolectricTestRunner.class)
public class CommunicationTcpTest {
	private Gateway gw;
	private ServerSocket fake;
	private App app;

	@After
	public void stop() throws Exception {
		// The app is marked as destroyed first; then each thread whose name starts with
		// RunNetConnect or NETlisener is interrupted and joined for up to 2 s, so that no link
		// from this test runs into the next one.
		app.setIs_application_destory(true);
		List<Thread> ending = new ArrayList<>();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().startsWith("RunNetConnect") || t.getName().startsWith("NETlisener")) {
				t.interrupt();
				ending.add(t);
			}
		for (Thread t : ending) t.join(2000);
		if (app.getComm() != null) app.getComm().Stop();
		if (gw != null) gw.stop();
		if (fake != null) fake.close();
	}

	@Test
	public void framesAreCutAtTheirEndWhereverTheyArrive() throws Exception {
		DatabaseOperate db = new DatabaseOperate(RuntimeEnvironment.getApplication());
		// Device 1 is type 1 and device 2 is type 11; both are in room 1 and start at "0", so each
		// value the test later sees must come from the frames.
		for (int id = 1; id <= 2; id++) {
			ContentValues light = new ContentValues();
			light.put("type", id == 1 ? 1 : 11);
			light.put("ID", id);
			light.put("name", "light" + id);
			light.put("room_ID", 1);
			light.put("value", "0");
			db.insertData("device_Info", light);
		}
		ContentValues scene = new ContentValues();
		scene.put("type", 23);
		scene.put("ID", 1);
		scene.put("name", "scene");
		scene.put("value", "0");
		db.insertData("scene_Info", scene);
		// A gateway that answers each login with: the login reply and a state in one frame, a frame cut in
		// the middle of a value and again between its "}" and "]", then two frames in one write.
		fake = new ServerSocket(0);
		// Accepts connections until the socket is closed, serving each on its own thread; the
		// IOException from close ends the loop.
		Thread t = new Thread(() -> {
			while (!fake.isClosed()) {
				try {
					Socket s = fake.accept();
					new Thread(() -> answerLogin(s)).start();
				} catch (IOException e) {
					return;
				}
			}
		});
		// As a daemon, the thread cannot keep the JVM alive if stop is never reached.
		t.setDaemon(true);
		t.start();
		start(fake.getLocalPort());
		// Waits up to 10 s for the app to report the connection after the login exchange.
		assertTrue("logged in", until(app::isConnect_flag, 10000));
		// "60" can only be read if the pieces "6" and "0\"}" were joined across two writes and the
		// "]" from a third.
		assertTrue(until(() -> "1".equals(value(db, "device_Info", 1)) && "60".equals(value(db, "device_Info", 2))
				&& "1".equals(value(db, "scene_Info", 1)), 5000));
		// The login reply carries value "0", and the test expects the config row 1 loginstate to
		// be "0" as well.
		assertEquals("0", db.readStringData("config", new String[] {"loginstate"}, "loginstate", "_id=?", new String[] {"1"}));
		// Index 1 is the second inserted device, whose value of 60 should also turn its state on.
		DevInfoBean dimmed = app.getDeviceList().get(1);
		assertTrue(dimmed.getState());
		assertEquals("60", dimmed.getValue());
		assertTrue(app.getSceneList().get(0).getState());
	}

	@Test
	public void downloadFillsEachTableFromItsFieldsAndReplacesTheOldData() throws Exception {
		// Port 0 lets the system choose a free TCP port, which is then read back through
		// gw.port().
		System.setProperty("gateway.port", "0");
		System.setProperty("gateway.udpPort", "-1");
		gw = Gateway.start();
		Activity main = start(gw.port());
		assertTrue("connected", until(app::isConnect_flag, 10000));
		// A second download over the same data shows whether old rows are replaced or added to.
		for (int i = 0; i < 2; i++) {
			ShadowToast.reset();
			main.findViewById(R.id.btn_soft_set).performClick();
			Dialog settings = ShadowDialog.getLatestDialog();
			settings.findViewById(R.id.btn_data_download).performClick();
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
			settings.dismiss();
			// Each round waits up to 10 s for the completion toast; the toasts were reset first,
			// so the previous round's toast cannot satisfy the wait.
			assertTrue("downloaded", until(() -> "下载完成！".equals(ShadowToast.getTextOfLatestToast()), 10000));
		}
		SQLiteDatabase sql = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		// Rooms are stored as type 27 with their IDs and names.
		assertEquals(List.of("27|1|客厅", "27|2|主卧", "27|3|厨房"), rows(sql, "select type, ID, name from room_Info"));
		assertEquals("4|11|2|床头灯|40", rows(sql, "select _id, type, room_ID, name, value from device_Info where ID = 4").get(0));
		// Entries with a type over 100 have no name, and rows shows the null as an empty field, as
		// in "107||1.0.3".
		assertEquals(List.of("107||1.0.3", "108||home1"), rows(sql, "select type, name, value from device_Info where type > 100"));
		assertEquals(List.of("100|1|9|1|客厅空调", "22|6|9|2|投影仪"),
				rows(sql, "select type, ID, device_ID, room_ID, name from jd_Info where ID in (1, 6)"));
		assertEquals(List.of("24|501|6|开机"), rows(sql, "select type, ID, jd_ID, name from order_Info where ID = 501"));
		assertEquals(List.of("23|2|离家|0"), rows(sql, "select type, ID, name, value from scene_Info where ID = 2"));
		// The counts 3, 23, 6, 82 and 3 hold after two downloads, so the second download replaced
		// the first one's rows.
		assertEquals("downloaded twice, kept once", List.of("3|23|6|82|3"), rows(sql, "select (select count(*) from room_Info),"
				+ " (select count(*) from device_Info), (select count(*) from jd_Info), (select count(*) from order_Info),"
				+ " (select count(*) from scene_Info)"));

		// List index 3 should be the device with ID 4, loaded as a dimmable light in room 2.
		DevInfoBean bedLight = app.getDeviceList().get(3);
		assertEquals(DevTypeEnum.LightDimmable, bedLight.getDevType());
		assertEquals(2, bedLight.getRoomID());
		assertTrue(bedLight.getState());
		JDInfoBean projector = app.getJdList().get(5);
		assertEquals(22, projector.getType());
		IROrderBean order = app.getOrderList().get(app.getOrderList().size() - 1);
		assertEquals("信号源", order.getName());
		assertEquals(6, order.getJdID());
		assertEquals("1.0.3", app.getSoftVersion());
	}

	// ------------------------------------------------------------------------------------------------

	/** Reads the app's objects; on the login, answers with frames cut in awkward places. */
	private static void answerLogin(Socket s) {
		// Both the socket and its stream are closed on any exit, including the exception swallowed
		// below.
		try (Socket socket = s; InputStream in = socket.getInputStream()) {
			StringBuilder got = new StringBuilder();
			// Reads one character at a time and stops once a "type":111 object has been seen and
			// the text ends in "}", which is the end of the login object.
			for (int c; (c = in.read()) >= 0; ) {
				got.append((char) c);
				if (got.indexOf("\"type\":111") >= 0 && got.charAt(got.length() - 1) == '}') break;
			}
			OutputStream out = socket.getOutputStream();
			// The first part holds two objects, then " \r\n" and a frame cut inside its value; the
			// second ends between "}" and "]"; the third finishes that frame and holds two whole
			// frames separated by "\n".
			String[] parts = {"[{\"type\":111,\"ID\":0,\"value\":\"0\"},{\"type\":25,\"ID\":1,\"value\":\"1\"}] \r\n[{\"type\":25,\"ID\":2,\"value\":\"6",
					"0\"}", "][{\"type\":107,\"ID\":0,\"value\":\"1\"}]\n[{\"type\":30,\"ID\":1,\"value\":\"1\"}]"};
			for (String p : parts) {
				out.write(p.getBytes(StandardCharsets.UTF_8));
				out.flush();
				// Pauses 300 ms after each write.
				Thread.sleep(300);
			}
			// Reads until the app closes the socket.
			while (in.read() >= 0) {
				// keeps the session open until the app or the test ends it
			}
		} catch (Exception ignored) {
		}
	}

	/** The program's start on the LAN settings of config row 1 (this machine, the given port). */
	private Activity start(int port) {
		Context ctx = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		ctx.getSharedPreferences("netmode", Context.MODE_PRIVATE).edit().putString("connectmode", "lan").commit();
		ContentValues cv = new ContentValues();
		cv.put("host", "127.0.0.1");
		cv.put("port", String.valueOf(port));
		new DatabaseOperate(ctx).insertconfigData("config", cv);
		Activity guide = Robolectric.buildActivity(Guide_Activity.class).setup().get();
		// Waits up to 5 s for the guide screen to start its next activity, then builds
		// Main_Activity from that intent.
		until(() -> shadowOf(guide).peekNextStartedActivity() != null, 5000);
		Intent next = shadowOf(guide).getNextStartedActivity();
		Main_Activity main = Robolectric.buildActivity(Main_Activity.class, next).setup().get();
		app = (App) main.getApplication();
		return main;
	}

	private static boolean until(BooleanSupplier done, long millis) {
		// Runs in real time: each round advances the main looper's clock by 50 ms, running what is
		// due, then checks the condition and sleeps 20 ms.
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
		// Checks the condition one last time after the deadline; an interrupt gives false at once.
		return done.getAsBoolean();
	}

	private static String value(DatabaseOperate db, String table, int id) {
		return db.readStringData(table, new String[] {"value"}, "value", "ID=?", new String[] {String.valueOf(id)});
	}

	/**
	 * Joins each row's columns with "|", giving an empty field for a null, for example
	 * "4|11|2|床头灯|40".
	 */
	private static List<String> rows(SQLiteDatabase sql, String query) {
		List<String> out = new ArrayList<>();
		try (Cursor c = sql.rawQuery(query, null)) {
			while (c.moveToNext()) {
				StringBuilder row = new StringBuilder();
				for (int i = 0; i < c.getColumnCount(); i++) row.append(i > 0 ? "|" : "").append(c.isNull(i) ? "" : c.getString(i));
				out.add(row.toString());
			}
		}
		return out;
	}
}
