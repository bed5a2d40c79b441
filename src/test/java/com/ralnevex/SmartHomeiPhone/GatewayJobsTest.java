package com.ralnevex.SmartHomeiPhone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import gateway.Gateway;

/** J9, J14-J20: the link, the download, the version poll and the smart-home panels, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GatewayJobsTest {
	/**
	 * Every gateway a test starts, including one restarted mid-test, so that stop() can shut them
	 * all down.
	 */
	private final List<Gateway> gateways = new ArrayList<>();

	@After
	public void stop() throws InterruptedException {
		Run.stopLinks();
		for (Gateway gw : gateways) gw.stop();
		System.clearProperty("gateway.noRooms");
		System.clearProperty("gateway.noSceneConfirm");
	}

	@Test
	public void lanLinkLogsInKeepsAliveAndReconnects() throws Exception {
		Gateway gw = gateway();
		Run.lanConfig(gw.port());
		Main_Activity main = Run.start();
		App app = (App) main.getApplication();
		View icon = main.findViewById(R.id.image_connect_state);
		// The icon's background resource tells the link state; res gives 0 while the view has no
		// background.
		assertTrue("connected icon", Run.until(() -> res(icon) == R.drawable.image_connect_ok, 10000));
		// Reads the loginstate column of config row _id 1; a successful login leaves "0" there.
		assertEquals("login state stored", "0", app.getDbOPerate().readStringData("config",
				new String[] {"loginstate"}, "loginstate", "_id=?", new String[] {"1"}));
		// The heartbeat drops a link that hears nothing for a few seconds; the 107 poll answers keep it up.
		assertFalse("link dropped", Run.until(() -> !app.isConnect(), 9000));
		// The trailing space makes "version " match any reported version, such as "version 1.0.3".
		assertTrue("version polled", count(gw, "version ") >= 1);

		int port = gw.port();
		gw.stop();
		assertTrue("link lost", Run.until(() -> res(icon) != R.drawable.image_connect_ok, 10000));
		System.setProperty("gateway.port", String.valueOf(port)); // the gateway comes back where it was
		// Tracked so that @After stops the restarted gateway as well.
		Gateway back = track(Gateway.start());
		assertTrue("reconnected", Run.until(() -> res(icon) == R.drawable.image_connect_ok, 15000));
		// Counted on the restarted gateway's log, which proves a fresh login after the reconnect.
		assertTrue(count(back, "login, reply 0") >= 1);
	}

	@Test
	public void returningToTheMainScreenKeepsTheLinkAndOneReconnectThread() throws Exception {
		Gateway gw = gateway();
		Run.lanConfig(gw.port());
		ActivityController<Main_Activity> mc = Run.startMain();
		assertTrue("connected", Run.until(((App) mc.get().getApplication())::isConnect_flag, 10000));
		// A fixed wait so that the baseline login and thread counts are taken after start-up has
		// settled.
		Run.until(() -> false, 1500);
		int logins = count(gw, "login, reply 0"), threads = reconnectThreads().size();
		for (int i = 0; i < 3; i++) { // another screen covers the main screen and is closed
			// One full hide-and-show cycle of the main screen; each of the three cycles is
			// followed by a 1.5 s settle.
			mc.pause().stop().restart().resume();
			Run.until(() -> false, 1500);
		}
		assertEquals("link kept", logins, count(gw, "login, reply 0"));
		// The count matches the baseline, so each cycle's replaced reconnect thread has ended and
		// none have piled up.
		assertEquals("the replaced reconnect threads ended", threads, reconnectThreads().size());
	}

	@Test
	public void downloadFillsDatabaseAndListsAndSaysSo() throws Exception {
		Main_Activity main = connected(gateway());
		App app = (App) main.getApplication();
		download(main);
		assertTrue(Run.until(() -> "下载完成！".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals(3, app.getRoomList().size());
		assertEquals(3, app.getSceneList().size());
		assertEquals(6, app.getJdList().size());
		assertEquals("1.0.3", app.getSoftVersion());
		assertEquals(3, app.getDbOPerate().getRoomList("room_Info").size());
		// After a short settle, each RunNetConnect thread should be back in its timed sleep rather
		// than blocked or busy.
		Run.until(() -> false, 1000);
		for (Thread t : reconnectThreads()) assertEquals("the reconnect thread sleeps between its checks again",
				Thread.State.TIMED_WAITING, t.getState());
	}

	@Test
	public void downloadWithoutRoomsSaysItFailed() throws Exception {
		Main_Activity main = connected(gateway("gateway.noRooms=true"));
		// This path opens the download confirmation from the options menu, not from the settings
		// dialog.
		shadowOf(main).clickMenuItem(R.id.menuDownload); // the options menu's Download
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertTrue(Run.until(() -> "下载失败，请重试！".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertTrue(((App) main.getApplication()).getRoomList().isEmpty());
	}

	@Test
	public void newerGatewayVersionMarksTheSettingsButton() throws Exception {
		Gateway gw = gateway();
		Main_Activity main = downloaded(gw);
		View settings = main.findViewById(R.id.btn_soft_set);
		// The first poll after the download reports the same version the download stored.
		assertTrue(Run.until(() -> count(gw, "version 1.0.3") >= 1, 7000));
		Run.until(() -> false, 300);
		assertEquals("same version", R.drawable.btn_set_1, res(settings));
		// From here the gateway reports 1.0.4, which is newer than the stored 1.0.3, so the next
		// poll should mark the settings button.
		gw.console("version 1.0.4");
		assertTrue("newer version", Run.until(() -> res(settings) == R.drawable.btn_set_2, 8000));
		main.findViewById(R.id.btn_soft_set).performClick();
		assertEquals(R.drawable.btn_data_download_1, res(ShadowDialog.getLatestDialog().findViewById(R.id.btn_data_download)));
	}

	@Test
	public void lightsOfARoomSwitchAndDim() throws Exception {
		Gateway gw = gateway();
		Main_Activity main = downloaded(gw);
		// Opens the lights panel and selects the 主卧 room; the panel shows two lights, device 3 and
		// device 4.
		ListView list = panel(main, R.id.btn_light_ctrl, "主卧");
		assertEquals(List.of("卧室灯", "床头灯"), Run.texts(list));
		row(list, 0).findViewById(R.id.btn_light_ctrl).performClick();
		assertTrue(Run.until(() -> "0".equals(value(main, 3)), 5000));
		// Exactly one command: a single tap must not be sent twice.
		assertTrue(count(gw, "device 3 = 0") == 1);
		Run.until(() -> false, 400);
		// Re-read through row() after 400 ms, because state pushes rebuild the rows.
		assertEquals(R.drawable.btn_light_off, res(row(list, 0).findViewById(R.id.btn_light_ctrl)));

		SeekBar dimmer = row(list, 1).findViewById(R.id.dimming_seekbar);
		// The listener is driven by hand to imitate a user dragging and then releasing the bar.
		SeekBar.OnSeekBarChangeListener user = shadowOf(dimmer).getOnSeekBarChangeListener();
		user.onStartTrackingTouch(dimmer);
		dimmer.setProgress(70);
		user.onStopTrackingTouch(dimmer);
		assertTrue(Run.until(() -> "70".equals(value(main, 4)), 5000));
		// The repopulated row keeps the released progress, 70, from the stored value.
		assertEquals(70, ((SeekBar) row(list, 1).findViewById(R.id.dimming_seekbar)).getProgress());

		// Let go below 20: the light goes off, as the row shows.
		dimmer = row(list, 1).findViewById(R.id.dimming_seekbar);
		// The row was fetched anew above, so the listener is taken from the view shown now.
		user = shadowOf(dimmer).getOnSeekBarChangeListener();
		user.onStartTrackingTouch(dimmer);
		dimmer.setProgress(10);
		// Called explicitly with fromUser true, the way a drag would report it.
		user.onProgressChanged(dimmer, 10, true);
		user.onStopTrackingTouch(dimmer);
		// Releasing at 10, below 20, sends 0 instead of 10.
		assertTrue(Run.until(() -> count(gw, "device 4 = 0") >= 1, 5000));
		Run.until(() -> false, 500);
		assertEquals("0", value(main, 4));
		assertEquals(R.drawable.btn_light_off, res(row(list, 1).findViewById(R.id.btn_light_ctrl)));
	}

	@Test
	public void curtainsOpenStopAndClose() throws Exception {
		Gateway gw = gateway();
		Main_Activity main = downloaded(gw);
		ListView list = panel(main, R.id.btn_curtain_ctrl, "客厅");
		assertEquals(List.of("客厅窗帘"), Run.texts(list));
		// Each step is {button id, expected device value, expected pressed drawable}; for example,
		// the first step taps btn_curtain_on, waits for device 5 to read "1", expects one "device
		// 5 = 1" command and the btn_curtain_on_1 background.
		int[][] steps = {{R.id.btn_curtain_on, 1, R.drawable.btn_curtain_on_1}, {R.id.btn_curtain_stop, 2, R.drawable.btn_curtain_stop_1},
				{R.id.btn_curtain_off, 0, R.drawable.btn_curtain_off_1}};
		for (int[] step : steps) {
			row(list, 0).findViewById(step[0]).performClick();
			// step is effectively final inside the loop, so the lambda can read it.
			assertTrue(Run.until(() -> String.valueOf(step[1]).equals(value(main, 5)), 5000));
			assertEquals(1, count(gw, "device 5 = " + step[1]));
			assertEquals(step[2], res(row(list, 0).findViewById(step[0])));
			Run.until(() -> false, 400); // every copy of the push has landed (see panel)
		}
	}

	@Test
	public void switchesSwitch() throws Exception {
		Gateway gw = gateway();
		Main_Activity main = downloaded(gw);
		ListView list = panel(main, R.id.btn_switch_ctrl, "厨房");
		assertEquals(List.of("厨房插座"), Run.texts(list));
		// A switch row reuses the light button's id.
		row(list, 0).findViewById(R.id.btn_light_ctrl).performClick();
		assertTrue(Run.until(() -> "1".equals(value(main, 7)), 5000));
		// Lets every copy of the push land before the second tap.
		Run.until(() -> false, 400);
		row(list, 0).findViewById(R.id.btn_light_ctrl).performClick();
		assertTrue(Run.until(() -> "0".equals(value(main, 7)), 5000));
		assertEquals(R.drawable.btn_light_off, res(row(list, 0).findViewById(R.id.btn_light_ctrl)));
	}

	@Test
	public void scenesRunAndStop() throws Exception {
		Gateway gw = gateway();
		Main_Activity main = downloaded(gw);
		ListView list = panel(main, R.id.btn_scene_mode, null);
		assertEquals(List.of("回家", "离家", "睡眠"), Run.texts(list));
		row(list, 0).findViewById(R.id.btn_light_ctrl).performClick();
		assertTrue(Run.until(() -> "1".equals(sceneValue(main, 1)), 5000));
		// Running scene 1 also set device 2, one of its lights, to 80 in the database.
		assertEquals("the scene's lights", "80", value(main, 2));
		Run.until(() -> false, 3500); // past the resend period: the confirmed scene is not sent again
		assertEquals(1, count(gw, "scene 1 = 1"));
		assertEquals(R.drawable.btn_light_on, res(row(list, 0).findViewById(R.id.btn_light_ctrl)));
		row(list, 0).findViewById(R.id.btn_light_ctrl).performClick();
		assertTrue(Run.until(() -> "0".equals(sceneValue(main, 1)), 5000));
		assertEquals(R.drawable.btn_light_off, res(row(list, 0).findViewById(R.id.btn_light_ctrl)));
	}

	@Test
	public void unconfirmedSceneIsSentThreeTimesThenRolledBack() throws Exception {
		Gateway gw = gateway("gateway.noSceneConfirm=true");
		Main_Activity main = downloaded(gw);
		ListView list = panel(main, R.id.btn_scene_mode, null);
		row(list, 1).findViewById(R.id.btn_light_ctrl).performClick();
		// The row turns on at once, before any confirmation arrives.
		assertEquals(R.drawable.btn_light_on, res(row(list, 1).findViewById(R.id.btn_light_ctrl)));
		assertTrue(Run.until(() -> res(row(list, 1).findViewById(R.id.btn_light_ctrl)) == R.drawable.btn_light_off, 6000));
		// With confirmations withheld, scene 2 is sent exactly three times before the row rolls
		// back to off.
		assertEquals(3, count(gw, "scene 2 not confirmed"));
		// The rollback also clears the scene's state in the app's list (index 1 is scene 2).
		assertFalse(((App) main.getApplication()).getSceneList().get(1).getState());
		Run.until(() -> false, 1500);
		assertEquals("no more sends", 3, count(gw, "scene 2 not confirmed"));
	}

	@Test
	public void sensorValuesRefreshWhileTheDialogIsOpen() throws Exception {
		Gateway gw = gateway();
		Main_Activity main = downloaded(gw);
		main.findViewById(R.id.btn_security_ctrl).performClick();
		main.findViewById(R.id.btn_wireless_sensor).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = dialog.findViewById(R.id.sensorlist);
		// The shadow ListView has no rows until it is populated.
		shadowOf(list).populateItems();
		assertTrue(Run.texts(list).contains("温湿度: 24℃/45%"));
		assertTrue("polled every 3 s", Run.until(() -> count(gw, "sensors: ") >= 2, 5000));
		gw.console("set 10 26℃/50%");
		assertTrue(Run.until(() -> {
			// Repopulated on each poll so that the texts reflect the adapter's current data.
			shadowOf(list).populateItems();
			return Run.texts(list).contains("温湿度: 26℃/50%");
		}, 5000));
		dialog.findViewById(R.id.btn_close).performClick();
		// The poll count when the dialog closes; a wait longer than one 3 s period must not add
		// any.
		int polls = count(gw, "sensors: ");
		Run.until(() -> false, 3500);
		assertEquals("no polls once closed", polls, count(gw, "sensors: "));
	}

	@Test
	public void gatewayOfflineNoticeIsWrittenOnTheMainThread() throws Exception {
		Gateway gw = gateway();
		Main_Activity main = connected(gw);
		TextView log = main.findViewById(R.id.developermessage_tv);
		List<Thread> writers = new ArrayList<>();
		log.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			// Records the thread behind every change to the log view's text.
			public void onTextChanged(CharSequence s, int start, int before, int count) { writers.add(Thread.currentThread()); }
			public void afterTextChanged(Editable s) {}
		});
		Run.until(() -> false, 1500); // the login replies are in
		gw.console("offline 1");
		assertTrue(Run.until(() -> log.getText().toString().contains("瘦网关信息:客厅吊灯客厅断线了"), 5000));
		// Every change, the offline notice included, ran on the main looper's thread.
		for (Thread t : writers) assertEquals(Looper.getMainLooper().getThread(), t);
	}

	// ------------------------------------------------------------------------------------------------

	/** The settings dialog's download button, confirmed. */
	static void download(Main_Activity main) {
		// Triggers the download without waiting for it; callers wait for the toast themselves.
		main.findViewById(R.id.btn_soft_set).performClick();
		// The settings dialog is kept here, because the confirmation opened next becomes the
		// latest dialog.
		Dialog settings = ShadowDialog.getLatestDialog();
		settings.findViewById(R.id.btn_data_download).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		settings.dismiss();
	}

	/** From the program's start to the connected main screen. */
	static Main_Activity connected(Gateway gw) {
		// Must come before start so that the app connects to this gateway's port.
		Run.lanConfig(gw.port());
		Main_Activity main = Run.start();
		assertTrue("connected", Run.until(((App) main.getApplication())::isConnect_flag, 10000));
		return main;
	}

	/** From the program's start to a finished download. */
	static Main_Activity downloaded(Gateway gw) {
		// The connect must finish before the download, because the download dialog needs a live
		// link.
		Main_Activity main = connected(gw);
		download(main);
		assertTrue("downloaded", Run.until(() -> "下载完成！".equals(ShadowToast.getTextOfLatestToast()), 10000));
		return main;
	}

	/** Opens a smart-home panel and, when named, picks that room; returns its device list. */
	static ListView panel(Main_Activity main, int button, String room) {
		main.findViewById(R.id.btn_smarthome_ctrl).performClick();
		// Gives the smart-home view time to open before the panel button is tapped.
		Run.until(() -> false, 100);
		main.findViewById(button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (room != null) {
			ViewGroup rooms = dialog.findViewById(R.id.layout_room_list);
			// Room buttons are matched by their text; any button whose text matches is clicked.
			for (int i = 0; i < rooms.getChildCount(); i++)
				if (room.equals(((Button) rooms.getChildAt(i)).getText().toString())) rooms.getChildAt(i).performClick();
		}
		// The panel asks for the current states; a user taps once they show. (The app handles each frame
		// on its own thread, and holds a session for each of its overlapping start-up connects, so an
		// answer or a copy of a push still in flight could land after a newer push.)
		Run.until(() -> false, 800);
		// The device list is read after the wait, so it holds the states the panel asked for.
		ListView list = dialog.findViewById(R.id.devicelist);
		shadowOf(list).populateItems();
		return list;
	}

	/** A row of the list as it shows now (after the state pushes have been applied). */
	static View row(ListView list, int position) {
		// Repopulating first makes getChildAt return the views built from the latest data, not
		// ones from before a push.
		shadowOf(list).populateItems();
		return list.getChildAt(position);
	}

	/** The drawable a view's background was made from. */
	static int res(View v) {
		// Compares resources rather than Drawable objects, because a view's background is a new
		// instance each time it is set.
		return v.getBackground() == null ? 0 : shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** The main screen's reconnect threads (RunNetConnect) now alive. */
	private static List<Thread> reconnectThreads() {
		List<Thread> out = new ArrayList<>();
		// Searches every live thread by name prefix, so the count covers threads started by any
		// activity instance.
		for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().startsWith("RunNetConnect")) out.add(t);
		return out;
	}

	/** How many commands the gateway handled with this result. */
	static int count(Gateway gw, String result) {
		// The gateway logs each command with its result after three spaces; the check is a
		// substring match, so "device 5 = 1" counts each command with that result.
		int n = 0;
		for (String c : gw.commands()) if (c.contains("   " + result)) n++;
		return n;
	}

	/**
	 * Reads the stored value of device deviceId from device_Info as a string, such as "70" after
	 * dimming.
	 */
	private static String value(Main_Activity main, int deviceId) {
		return ((App) main.getApplication()).getDbOPerate().readStringData("device_Info", new String[] {"value"}, "value", "ID=?",
				new String[] {String.valueOf(deviceId)});
	}

	/**
	 * Like value, but reads a scene's run state from scene_Info: "1" while running, "0" when
	 * stopped.
	 */
	private static String sceneValue(Main_Activity main, int sceneId) {
		return ((App) main.getApplication()).getDbOPerate().readStringData("scene_Info", new String[] {"value"}, "value", "ID=?",
				new String[] {String.valueOf(sceneId)});
	}

	/**
	 * Starts a gateway with the given property switches and tracks it for cleanup.
	 */
	private Gateway gateway(String... props) throws Exception {
		return track(Run.gateway(props));
	}

	private Gateway track(Gateway gw) {
		gateways.add(gw);
		return gw;
	}
}
