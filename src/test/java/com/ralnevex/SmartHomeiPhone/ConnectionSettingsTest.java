/*
 * Drives the connection settings screens under Robolectric. Each test seeds the config table and
 * shared preferences, starts the main screen with Run.startMain, opens the connection-mode screen
 * from the settings dialog, and moves on to each started screen with follow, which builds it from
 * the intent the last click started. Results are read back from the config and history tables
 * through DatabaseOperate and from the netmode, dahua and netset preferences. app.isConnect_flag
 * and the gateways' command logs show whether a link formed and held. Gateways made through
 * gateway() are kept in a list so stop can end them all, along with the properties the tests set
 * and the P2P tunnel agent. Screens left underneath are paused and resumed by hand, as modeScreen,
 * history and backTo do.
 */
package com.ralnevex.SmartHomeiPhone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.galdaro.data.Sqlite.DatabaseOperate;
import com.galdaro.qrcode.lib.CaptureActivity;
import com.galdaro.smarthome.Communication.CommunicationTcp;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tutk.IOTC.P2PTunnelAPIs;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import gateway.Gateway;

/**
 * Connection settings (jobs J3-J6, J8, J10, J11, J13): the connection-mode screen, the LAN, P2P and DDNS
 * settings screens and their history, reached from the main screen's settings dialog, and the links they set up.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionSettingsTest {
	/**
	 * Holds the QR pictures that scan writes; JUnit deletes the folder after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Every gateway a test starts, so stop can end them all even when the test fails early.
	 */
	private final List<Gateway> gateways = new ArrayList<>();

	@After
	public void stop() throws InterruptedException {
		// Links are ended before the gateways stop.
		Run.stopLinks();
		for (Gateway gw : gateways) gw.stop();
		// Properties set by a test are cleared so they do not carry over into the next one.
		System.clearProperty("gateway.host");
		System.clearProperty("tutk.uids");
		// frees local port 8080 of the P2P test's tunnel
		new P2PTunnelAPIs(null).P2PTunnelAgentDeInitialize();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the scanner reads the pixels of the picture
	public void modeScreenCommitsLinkVideoModeAccountAndScannedCode() throws Exception {
		// lan answers on config row 1; other is given to row 3, which the DDNS choice uses.
		Gateway lan = gateway(), other = gateway();
		lanRow(lan.port());
		// Row 3 gets a host and port only, inserted with _id 3.
		config(3, "127.0.0.1", other.port());
		ActivityController<Main_Activity> main = Run.startMain();
		App app = (App) main.get().getApplication();
		// The first link must exist before the screens change, so that link below holds the LAN
		// link.
		assertTrue(Run.until(app::isConnect_flag, 8000));
		ConnectModesetActivity set = modeScreen(main);

		// Parallel arrays: each detail button must start the screen at the same index.
		int[] details = { R.id.net_set_lan_detail, R.id.net_set_p2p_detail, R.id.net_set_mqtt_detail, R.id.net_set_ddns_detail };
		Class<?>[] screens = { Smarthome_Set_Activity.class, Smarthome_Setp2p_Activity.class, Smarthome_Setmqtt_Activity.class,
				Smarthome_Setddns_Activity.class };
		for (int i = 0; i < details.length; i++) {
			set.findViewById(details[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each check sees only its
			// own click.
			assertEquals(screens[i].getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
		}
		// LAN is checked at first because lanRow set the link mode to lan.
		assertTrue(((RadioButton) set.findViewById(R.id.net_set_lan_as_default)).isChecked());
		// The mode radio buttons act as one group: choosing DDNS clears LAN.
		set.findViewById(R.id.net_set_ddns_as_default).performClick();
		assertTrue(((RadioButton) set.findViewById(R.id.net_set_ddns_as_default)).isChecked());
		assertFalse(((RadioButton) set.findViewById(R.id.net_set_lan_as_default)).isChecked());
		// The info line changes to the set2ddns text when DDNS is chosen.
		assertEquals(set.getString(R.string.set2ddns), text(set, R.id.netset_info));

		// The account fields stay hidden until the camera mode spinner reaches entry 1.
		assertEquals(View.GONE, set.findViewById(R.id.layout_account).getVisibility());
		((Spinner) set.findViewById(R.id.sp_mode_dev)).setSelection(1); // cloud camera account (km)
		// Awaited rather than read at once, since the layout changes from the spinner's selection
		// callback.
		assertTrue(Run.until(() -> set.findViewById(R.id.layout_account).getVisibility() == View.VISIBLE, 2000));
		type(set, R.id.et_user_name, "owner@example.com");
		type(set, R.id.et_password, "cam-secret");

		scan(set, "GW000001NATUID123456");

		lan.stop(); // from now on only the DDNS gateway answers
		// The current link object, kept to tell later whether commit built a new one.
		Object link = app.getComm();
		// Commit saves everything chosen and closes the screen.
		set.findViewById(R.id.net_set_commit).performClick();
		assertTrue(set.isFinishing());
		backTo(main);
		assertEquals("ddns", prefs("netmode").getString("connectmode", null));
		assertEquals("km", prefs("netmode").getString("dvrmode", null));
		assertEquals("owner@example.com", prefs("dahua").getString("account", null));
		assertEquals("cam-secret", prefs("dahua").getString("password", null));
		assertEquals("GW000001NATUID123456", prefs("netset").getString("natuid", null));
		// The scanned code also goes into config row 1 as anypadID.
		assertEquals("GW000001NATUID123456", config(1, "anypadID"));
		// Only the DDNS gateway answers now, so a new, connected link object means it linked over
		// DDNS.
		assertTrue("linked over DDNS", Run.until(() -> app.getComm() != link && app.isConnect_flag(), 10000));
	}

	/**
	 * A fresh phone links over MQTT. A cloud login makes config row 1 without a host; the P2P settings then
	 * go to row 2 and the LAN settings update row 1, and LAN chosen on commit ends the MQTT link: the LAN link
	 * holds, with no drop or new login.
	 */
	@Test
	public void lanSettingsSaveGatewayAndDvrAndRelink() throws Exception {
		Gateway gw = gateway(); // before the broker: no MQTT side, so the MQTT link never joins
		// Closed in the finally block below, whatever the outcome.
		AutoCloseable cloud = Run.cloud();
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		ActivityController<Main_Activity> main = Run.startMain();
		App app = (App) main.get().getApplication();
		// With no config rows set up, the app starts with the MQTT work type.
		assertEquals(CommunicationTcp.Work_type_MQTT, CommunicationTcp.Work_type);
		ConnectModesetActivity set = modeScreen(main);
		assertTrue(((RadioButton) set.findViewById(R.id.net_set_mqtt_as_default)).isChecked());
		set.findViewById(R.id.net_set_mqtt_detail).performClick();
		Activity account = follow(set, Smarthome_Setmqtt_Activity.class).get();
		type(account, R.id.mqtt_name, "13800000000");
		type(account, R.id.mqtt_password, "home8888");
		account.findViewById(R.id.mqtt_login).performClick();
		// The login's toast text is awaited, up to 8 s.
		assertTrue(Run.until(() -> "登陆成功".equals(ShadowToast.getTextOfLatestToast()), 8000));
		assertNull(config(1, "host"));
		set.findViewById(R.id.net_set_p2p_detail).performClick();
		Activity p2p = follow(set, Smarthome_Setp2p_Activity.class).get();
		type(p2p, R.id.gateway_p2p_ip, "GW000001P2PTUNNEL001");
		p2p.findViewById(R.id.btn_p2p_ok).performClick();
		// Runs what the P2P save posted to the main thread before row 2 is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("GW000001P2PTUNNEL001", config(2, "host"));

		set.findViewById(R.id.net_set_lan_detail).performClick();
		Activity lan = follow(set, Smarthome_Set_Activity.class).get();
		type(lan, R.id.gateway_ip, "127.0.0.1");
		type(lan, R.id.gateway_name, "Home");
		type(lan, R.id.gateway_port, String.valueOf(gw.port()));
		type(lan, R.id.login_password, "gw-secret");
		type(lan, R.id.dvr_ip, "127.0.0.1");
		// Saved as "8" below; the channel is stored as a plain number.
		type(lan, R.id.dvr_channel, "08");
		type(lan, R.id.dvr_username, "viewer");
		type(lan, R.id.dvr_password, "dvr-secret");
		lan.findViewById(R.id.btn_ok).performClick();
		assertTrue(lan.isFinishing());
		shadowOf(Looper.getMainLooper()).idle(); // the main screen takes the settings at once, as on Android
		// Row 1 now has the LAN host and keeps the MQTT user name that the login wrote to it.
		assertEquals("127.0.0.1", config(1, "host"));
		assertEquals("13800000000", config(1, "mqttusername"));
		// Row 3 is still without a host: no DDNS settings were saved.
		assertNull(config(3, "host"));
		assertEquals(String.valueOf(gw.port()), config(1, "port"));
		assertEquals("Home", config(1, "gatewayname"));
		assertEquals("8", config(1, "dvrchannel"));
		assertEquals("viewer", config(1, "dvrusername"));
		// One history row per LAN save.
		assertEquals(1, rows("history_set"));
		set.findViewById(R.id.net_set_lan_as_default).performClick();
		set.findViewById(R.id.net_set_commit).performClick();
		backTo(main);
		try {
			assertTrue("linked over the LAN", Run.until(app::isConnect_flag, 10000));
			// Lets the new link settle so the login count is taken afterwards.
			Run.until(() -> false, 2000);
			long logins = gw.commands().stream().filter(c -> c.contains("login")).count();
			// Run.until returns false when the link never drops within 20 s, so the link held the
			// whole time.
			assertFalse("the LAN link drops", Run.until(() -> !app.isConnect_flag(), 20000));
			// The same login count means the link did not log in again while held.
			assertEquals(logins, gw.commands().stream().filter(c -> c.contains("login")).count());
		} finally {
			cloud.close();
		}
	}

	@Test
	public void lanSettingsCheckAddressesAndChannel() throws Exception {
		Gateway gw = gateway();
		lanRow(gw.port());
		// screen opens the connection-mode screen first, then the LAN detail screen from it.
		Activity lan = screen(Run.startMain(), R.id.net_set_lan_detail, Smarthome_Set_Activity.class).get();

		// 256 is above 255, so the gateway address fails first; the checks run gateway IP, then
		// DVR IP, then channel.
		type(lan, R.id.gateway_ip, "192.168.1.256");
		lan.findViewById(R.id.btn_ok).performClick();
		assertEquals("网关IP地址输入有误，", ShadowToast.getTextOfLatestToast());
		type(lan, R.id.gateway_ip, "127.0.0.1");
		// Three parts only, so the DVR address check fails next.
		type(lan, R.id.dvr_ip, "127.0.0");
		lan.findViewById(R.id.btn_ok).performClick();
		assertEquals("DVR IP地址输入有误，", ShadowToast.getTextOfLatestToast());
		type(lan, R.id.dvr_ip, "127.0.0.1");
		// 40 is above the channel range, so the third check fails.
		type(lan, R.id.dvr_channel, "40");
		lan.findViewById(R.id.btn_ok).performClick();
		assertEquals("DVR通道数格式有误，请输入4~32之间的数字！", ShadowToast.getTextOfLatestToast());
		// A failed check keeps the screen open and row 1's channel at the seeded 4.
		assertFalse(lan.isFinishing());
		assertEquals("4", config(1, "dvrchannel"));
		type(lan, R.id.dvr_channel, "12345678901"); // more digits than a number holds: out of range as well
		lan.findViewById(R.id.btn_ok).performClick();
		assertFalse(lan.isFinishing());

		type(lan, R.id.dvr_channel, "abc"); // not a number: the default 4, and the save goes on
		type(lan, R.id.dvr_username, "guard");
		lan.findViewById(R.id.btn_ok).performClick();
		assertTrue(lan.isFinishing());
		// "abc" is saved as the default 4, while the user name from the same save goes through.
		assertEquals("4", config(1, "dvrchannel"));
		assertEquals("guard", config(1, "dvrusername"));
	}

	/** P2P: an unknown UID shows its error text in the title; the right UID links through the tunnel. */
	@Test
	public void p2pSettingsLinkThroughTheTunnel() throws Exception {
		Gateway gw = gateway();
		System.setProperty("tutk.uids", "GW000001P2PTUNNEL001=127.0.0.1");
		lanRow(deadPort()); // the link can only come through the tunnel
		config(2, "GW000009OLDTUNNEL009", 13106); // P2P settings saved without the DVR columns
		// P2P mode makes startMain link through row 2's old UID.
		prefs("netmode").edit().putString("connectmode", "p2p").commit();
		ActivityController<Main_Activity> main = Run.startMain();
		App app = (App) main.get().getApplication();
		TextView title = main.get().findViewById(R.id.title_msg_show);
		// a UID which no device has
		assertTrue(Run.until(() -> "请检查网关网络连接".equals(title.getText().toString()), 5000));
		// The failed UID leaves the app unlinked.
		assertFalse(app.isConnect_flag());

		ConnectModesetActivity set = modeScreen(main);
		set.findViewById(R.id.net_set_p2p_detail).performClick();
		Activity p2p = follow(set, Smarthome_Setp2p_Activity.class).get();
		// Typed in lower case; row 2 stores it in upper case.
		type(p2p, R.id.gateway_p2p_ip, "gw000001p2ptunnel001");
		type(p2p, R.id.gateway_p2p_port, String.valueOf(gw.port()));
		type(p2p, R.id.p2p_gateway_name, "Holiday home");
		p2p.findViewById(R.id.btn_p2p_ok).performClick();
		assertTrue(p2p.isFinishing());
		assertEquals("GW000001P2PTUNNEL001", config(2, "host"));
		assertEquals(String.valueOf(gw.port()), config(2, "port"));
		assertEquals(1, rows("history_setp2p"));
		// This leaves the mode screen without committing; the p2p mode saved in the preferences
		// still applies.
		set.findViewById(R.id.net_set_cancleandleav).performClick();
		backTo(main);
		// The tunnel link is given up to 15 s.
		assertTrue("linked through the tunnel", Run.until(app::isConnect_flag, 15000));
	}

	/** DDNS: the first setup (password edited) is saved as row 3 and the link reaches the DDNS host by name. */
	@Test
	public void ddnsSettingsLinkToTheDdnsHost() throws Exception {
		Gateway gw = gateway("gateway.host=127.0.0.2"); // home.example-ddns.net in stubs/hosts
		lanRow(gw.port()); // 127.0.0.1: nothing there
		ActivityController<Main_Activity> main = Run.startMain();
		App app = (App) main.get().getApplication();
		ConnectModesetActivity set = modeScreen(main);
		set.findViewById(R.id.net_set_ddns_detail).performClick();
		Activity ddns = follow(set, Smarthome_Setddns_Activity.class).get();
		type(ddns, R.id.gateway_ddns_ip, "home.example-ddns.net");
		type(ddns, R.id.gateway_ddns_port, String.valueOf(gw.port()));
		type(ddns, R.id.login_ddns_password, "my-own-password");
		ddns.findViewById(R.id.btn_ddns_ok).performClick();
		assertTrue(ddns.isFinishing());
		// Row 3 is created with the typed host and password.
		assertEquals("home.example-ddns.net", config(3, "host"));
		assertEquals("my-own-password", config(3, "password"));
		assertEquals(1, rows("history_setddns"));
		// DDNS saves go only to their own history table.
		assertEquals(0, rows("history_set"));
		// Not linked yet: row 1 points where nothing listens, and DDNS is not chosen until the
		// commit below.
		assertFalse(app.isConnect_flag());

		set.findViewById(R.id.net_set_ddns_as_default).performClick();
		set.findViewById(R.id.net_set_commit).performClick();
		backTo(main);
		assertTrue("linked to the DDNS host", Run.until(app::isConnect_flag, 5000));
	}

	/** History of the LAN settings: a picked entry fills the screen and the config; delete one, delete all. */
	@Test
	public void historyPicksDeletesOneAndAll() throws Exception {
		Gateway gw = gateway();
		lanRow(gw.port());
		ActivityController<Main_Activity> main = Run.startMain();
		// Two saves through the LAN screen, each adding one history row.
		saveLan(main, "Home", "8", "viewer");
		saveLan(main, "Office", "16", "guard");
		assertEquals(2, rows("history_set"));

		ActivityController<Smarthome_Set_Activity> lanScreen = screen(main, R.id.net_set_lan_detail, Smarthome_Set_Activity.class);
		Activity lan = lanScreen.get();
		History_Set_Activity history = history(lanScreen, R.id.btn_history_set).get();
		ListView list = history.findViewById(R.id.list_history_set);
		assertEquals(2, list.getCount());
		// A history entry reads name::host::port::dvrhost::dvrport.
		assertEquals("Home::127.0.0.1::" + gw.port() + "::127.0.0.1::37777", list.getItemAtPosition(0));
		// getView builds the row view itself, since the list is never laid out.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// After going back, resume lets the LAN screen show the picked entry in its fields.
		history.findViewById(R.id.btn_back).performClick();
		lanScreen.resume();
		assertEquals("Home", text(lan, R.id.gateway_name));
		assertEquals("8", text(lan, R.id.dvr_channel));
		assertEquals("viewer", text(lan, R.id.dvr_username));
		assertEquals("Home", config(1, "gatewayname"));
		assertEquals("8", config(1, "dvrchannel"));
		assertEquals("viewer", config(1, "dvrusername"));
		// The DVR password is copied from the entry into row 1 as well.
		assertEquals("dvr-secret", config(1, "dvrpassword"));

		ActivityController<History_Set_Activity> shown = history(lanScreen, R.id.btn_history_set);
		history = shown.get();
		list = history.findViewById(R.id.list_history_set);
		// Picks the second entry, Office, which the next delete removes.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		history.findViewById(R.id.btn_delete_historymessage).performClick();
		shown.pause().resume(); // the screen turned off and on while the dialog is open
		// Confirming deletes only the picked entry.
		confirm("确定删除所选项历史设置数据？");
		assertEquals(1, list.getCount());
		assertEquals(1, rows("history_set"));
		// The one left is Home, so Office was the one deleted.
		assertTrue(((String) list.getItemAtPosition(0)).startsWith("Home::"));
		// The next press asks the delete-all question, and confirming empties the table.
		history.findViewById(R.id.btn_delete_historymessage).performClick();
		confirm("确定删除所有历史设置数据？");
		assertEquals(0, list.getCount());
		assertEquals(0, rows("history_set"));
	}

	/** The history button of every settings screen lists that screen's own entries, and a pick fills that screen. */
	@Test
	public void historyOfEachScreenFillsThatScreen() throws Exception {
		Gateway gw = gateway();
		lanRow(gw.port());
		ActivityController<Main_Activity> main = Run.startMain();
		// A DatabaseOperate opened on the main screen's context writes the history rows.
		DatabaseOperate db = new DatabaseOperate(main.get());
		config(2, "GW000009OLDTUNNEL009", 13106); // the P2P settings saved before
		// Each history table gets one entry made by entry.
		db.insertData("history_setp2p", entry("P2P home", "GW000001P2PTUNNEL001", "12"));
		db.insertData("history_setddns", entry("DDNS home", "home.example-ddns.net", "24"));
		// The MQTT history entry holds only the user name.
		ContentValues account = new ContentValues();
		account.put("mqttusername", "13800000000");
		db.insertData("history_setmqtt", account);

		ActivityController<Smarthome_Setp2p_Activity> p2p = screen(main, R.id.net_set_p2p_detail, Smarthome_Setp2p_Activity.class);
		// The entry shows port 13106, the port stored in both the entry and row 2.
		pickFirst(p2p, R.id.btn_history_setp2p, "P2P home::GW000001P2PTUNNEL001::13106::127.0.0.1::37777");
		assertEquals("GW000001P2PTUNNEL001", text(p2p.get(), R.id.gateway_p2p_ip));
		assertEquals("12", text(p2p.get(), R.id.dvr_p2p_channel));
		assertEquals("GW000001P2PTUNNEL001", config(2, "host"));
		assertEquals("12", config(2, "dvrchannel"));
		// The DVR user name also comes from the picked entry.
		assertEquals("viewer", config(2, "dvrusername"));
		lanUntouched(main); // the pick is applied once, to its own screen only

		ActivityController<Smarthome_Setddns_Activity> ddns = screen(main, R.id.net_set_ddns_detail, Smarthome_Setddns_Activity.class);
		pickFirst(ddns, R.id.btn_history_set, "DDNS home::home.example-ddns.net::13106::127.0.0.1::37777");
		assertEquals("home.example-ddns.net", text(ddns.get(), R.id.gateway_ddns_ip));
		assertNull(config(3, "host")); // saved by OK only
		lanUntouched(main);

		ActivityController<Smarthome_Setmqtt_Activity> mqtt = screen(main, R.id.net_set_mqtt_detail, Smarthome_Setmqtt_Activity.class);
		// An MQTT entry shows just the user name.
		pickFirst(mqtt, R.id.btn_history_set, "13800000000");
		assertEquals("13800000000", text(mqtt.get(), R.id.mqtt_name));
	}

	/** UDP discovery for the scanned gateway's id: the gateway answers from its new address, which becomes the LAN host. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void udpDiscoveryFindsTheGatewaysNewAddress() throws Exception {
		Gateway gw = gateway("gateway.udpPort=14392"); // Thread_IP_Change sends to this fixed port
		lanRow(gw.port());
		// Row 1's host is moved to an address where nothing answers.
		ContentValues old = new ContentValues();
		old.put("host", "127.0.0.5"); // where the gateway was: nothing there now
		new DatabaseOperate(RuntimeEnvironment.getApplication()).updataData("config", old, "_id=?", new String[] { "1" });
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network is reported as active before the app starts.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ActivityController<Main_Activity> main = Run.startMain();
		App app = (App) main.get().getApplication();
		ConnectModesetActivity set = modeScreen(main);
		// The scanned code supplies the gateway id that discovery asks for.
		scan(set, "GW000001");
		set.findViewById(R.id.net_set_commit).performClick();
		backTo(main);
		// The answer's address becomes row 1's host, replacing 127.0.0.5.
		assertTrue(Run.until(() -> "127.0.0.1".equals(config(1, "host")), 10000));
		assertTrue("linked at the new address", Run.until(app::isConnect_flag, 10000));
	}

	// ------------------------------------------------------------------ helpers

	private Gateway gateway(String... props) throws Exception {
		// Run.gateway takes the "key=value" props; each gateway is recorded for stop.
		Gateway gw = Run.gateway(props);
		gateways.add(gw);
		return gw;
	}

	/** Config row 1 as the LAN settings screen saves it (Run.lanConfig, then the DVR columns); link mode lan. */
	private static void lanRow(int port) {
		// Run.lanConfig makes row 1; the DVR columns, password and name are then written over it.
		Run.lanConfig(port);
		ContentValues cv = new ContentValues();
		cv.put("password", "gw-secret");
		cv.put("dvrhost", "127.0.0.1");
		cv.put("dvrport", "37777");
		cv.put("dvrchannel", "4");
		cv.put("dvrusername", "admin");
		cv.put("dvrpassword", "admin");
		// The default name that lanUntouched expects to find unchanged.
		cv.put("gatewayname", "默认网关");
		new DatabaseOperate(RuntimeEnvironment.getApplication()).updataData("config", cv, "_id=?", new String[] { "1" });
	}

	/**
	 * Inserts a whole row with the given _id; the port is stored as text.
	 */
	private static void config(int id, String host, int port) {
		ContentValues cv = new ContentValues();
		cv.put("_id", id);
		cv.put("host", host);
		cv.put("port", String.valueOf(port));
		new DatabaseOperate(RuntimeEnvironment.getApplication()).insertData("config", cv);
	}

	/**
	 * A history row with fixed port, password and DVR columns; only name, host and channel vary.
	 */
	private static ContentValues entry(String name, String host, String channel) {
		ContentValues cv = new ContentValues();
		cv.put("gatewayname", name);
		cv.put("host", host);
		cv.put("port", "13106");
		cv.put("password", "gw-secret");
		cv.put("dvrhost", "127.0.0.1");
		cv.put("dvrport", "37777");
		cv.put("dvrchannel", channel);
		cv.put("dvrusername", "viewer");
		cv.put("dvrpassword", "dvr-secret");
		return cv;
	}

	/**
	 * Reads one column of one config row; the tests assert null when the row or its value is
	 * absent.
	 */
	private static String config(int id, String column) {
		return new DatabaseOperate(RuntimeEnvironment.getApplication()).readStringData("config", new String[] { column }, column,
				"_id=?", new String[] { String.valueOf(id) });
	}

	private static int rows(String table) {
		// Counts every row of the table and closes the cursor.
		Cursor c = new DatabaseOperate(RuntimeEnvironment.getApplication()).queryData(table, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private static int deadPort() throws Exception {
		// Port 0 makes the system pick a free port; the socket is closed on return, so nothing
		// listens there after.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** The settings button of the main screen, then the connection-mode button of its dialog. */
	private static ConnectModesetActivity modeScreen(ActivityController<Main_Activity> main) {
		main.get().findViewById(R.id.btn_soft_set).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_smarthome_set).performClick();
		// The main screen is paused by hand, as the new screen covers it.
		main.pause();
		return follow(main.get(), ConnectModesetActivity.class).get();
	}

	/** Back on the main screen once the screens over it have closed (after what they sent it, as on Android). */
	private static void backTo(ActivityController<Main_Activity> main) {
		// Results posted to the main thread run first, then the main screen resumes.
		shadowOf(Looper.getMainLooper()).idle();
		main.resume();
	}

	/** A detail screen opened from the connection-mode screen. */
	private static <T extends Activity> ActivityController<T> screen(ActivityController<Main_Activity> main, int button, Class<T> cls) {
		ConnectModesetActivity set = modeScreen(main);
		set.findViewById(button).performClick();
		return follow(set, cls);
	}

	/** The activity that `from` started last, created and shown as Android would. */
	private static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		// Builds and shows the started screen from the very intent that was sent.
		return Robolectric.buildActivity(cls, next).setup();
	}

	/** The history screen of a settings screen (which is paused meanwhile). */
	private static ActivityController<History_Set_Activity> history(ActivityController<? extends Activity> screen, int button) {
		screen.get().findViewById(button).performClick();
		// The settings screen is paused while its history screen covers it.
		screen.pause();
		return follow(screen.get(), History_Set_Activity.class);
	}

	/** Picks the first history entry, which must read `shown`, and goes back to the screen. */
	private static void pickFirst(ActivityController<? extends Activity> screen, int button, String shown) {
		History_Set_Activity history = history(screen, button).get();
		ListView list = history.findViewById(R.id.list_history_set);
		assertEquals(shown, list.getItemAtPosition(0));
		// Picks the first entry through a row view that getView builds, since the list is not laid
		// out.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		history.findViewById(R.id.btn_back).performClick();
		// Resuming the settings screen makes it take up the picked entry.
		screen.resume();
	}

	/** Opening the LAN settings (whose history is empty) leaves them as they are. */
	private static void lanUntouched(ActivityController<Main_Activity> main) {
		Activity lan = screen(main, R.id.net_set_lan_detail, Smarthome_Set_Activity.class).get();
		// The seeded default name is still shown and still stored in row 1.
		assertEquals("默认网关", text(lan, R.id.gateway_name));
		assertEquals("默认网关", config(1, "gatewayname"));
	}

	private static void saveLan(ActivityController<Main_Activity> main, String name, String channel, String user) {
		Activity lan = screen(main, R.id.net_set_lan_detail, Smarthome_Set_Activity.class).get();
		type(lan, R.id.gateway_name, name);
		type(lan, R.id.dvr_channel, channel);
		type(lan, R.id.dvr_username, user);
		type(lan, R.id.dvr_password, "dvr-secret");
		// OK saves to row 1 and adds a history row; a finishing screen means the checks passed.
		lan.findViewById(R.id.btn_ok).performClick();
		assertTrue(lan.isFinishing());
	}

	private static void confirm(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The open dialog must show this exact question before it is confirmed.
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the confirm posted, so the list and table are updated before the checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sets the field's text as typing would, with no key events.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The scan button, a picture of the code picked in the scanner: the screen shows the code. */
	private void scan(ConnectModesetActivity set, String code) throws Exception {
		set.findViewById(R.id.net_set_scan).performClick();
		// The scan button starts the capture screen for a result.
		ShadowActivity.IntentForResult scan = shadowOf(set).getNextStartedActivityForResult();
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
		Intent pick = shadowOf(capture).getNextStartedActivity();
		// The capture screen asks for a picture by ACTION_GET_CONTENT; the file URI answers it.
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(qrPicture(code))));
		// The capture screen decoded the picture and finished with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		// Its result intent goes back to the mode screen, which shows the decoded text.
		shadowOf(set).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		assertEquals(code, text(set, R.id.result));
	}

	/** A picture of a QR code holding the text. */
	private File qrPicture(String text) throws Exception {
		// A 300 by 300 matrix; each set module becomes a black pixel and each clear one a white
		// pixel.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		Bitmap bitmap = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
		for (int y = 0; y < m.getHeight(); y++)
			for (int x = 0; x < m.getWidth(); x++)
				bitmap.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
		// newFile fails if the name already exists, so scan works once per test.
		File file = tmp.newFile("code.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the scanner reads back exactly the pixels that were set.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
