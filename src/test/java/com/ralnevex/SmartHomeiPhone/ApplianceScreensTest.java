/*
 * Drives the appliance and climate control screens under Robolectric against a gateway from
 * Run.gateway, and checks both what each screen shows and which commands the gateway logged. Every
 * test reaches its screen through open, which calls panel: the first panel call in a test
 * downloads onto a main screen and switches to the smart-home page, and later calls reuse that
 * screen and gateway. open then taps the first row of the chosen type's list and builds the screen
 * from the intent the tap started. Assertions read gw.commands() through commands, which keeps the
 * text after each entry's first three-space separator, or through sent, which keeps the text
 * before it. JUnit makes a new instance per test, so gw and main start null in each test.
 */
package com.ralnevex.SmartHomeiPhone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

import gateway.Gateway;

/**
 * J21, J22: the IR appliance and climate screens, opened from the smart-home page with their jdID, against the
 * gateway stand-in; then the climate screens' key codes and the state strings they parse.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplianceScreensTest {
	/**
	 * Set by the first panel call of a test and stopped in stop; its commands() log is what
	 * commands, sent and exit read.
	 */
	private Gateway gw;
	/**
	 * Non-null once the first panel call has downloaded, so later panel calls skip the download
	 * and page switch.
	 */
	private Main_Activity main;

	/**
	 * The app's links are ended before the gateway that panel started is stopped.
	 */
	@After
	public void stop() throws InterruptedException {
		Run.stopLinks();
		gw.stop();
	}

	@Test
	public void airConditionerSendsKeysAndShowsItsState() throws Exception {
		// open returns the built screen, whose jdID comes from the intent that the first row of
		// this type's list started.
		Ctrl_Kt_Activity kt = open(Ctrl_Kt_Activity.class, 1000);
		assertEquals(1, kt.jdID);
		kt.findViewById(R.id.btn_temp_increase).performClick();
		// Run.until polls the condition for up to the given milliseconds and reports whether it
		// held, so the display may lag the click without failing.
		assertTrue(Run.until(() -> "27".equals(text(kt, R.id.text_temp_value)), 5000));
		// assertSame checks for the very Bitmap object the screen keeps in its field, not an equal
		// picture, so the power button must have been switched to that instance.
		assertSame(kt.bitmap_kt_power_1, bitmap(kt, R.id.btn_kt_power));
		kt.findViewById(R.id.btn_mode_hot).performClick();
		// Two results so far: the temperature increase and the hot-mode key.
		assertTrue(Run.until(() -> commands("air conditioner").size() == 2, 5000));
		// Waits out trailing copies of the last pushed state before the mode picture is read.
		settle();
		assertEquals(R.drawable.image_mode_hot_1, GatewayJobsTest.res(kt.findViewById(R.id.image_mode_hot)));
		kt.findViewById(R.id.btn_kt_power).performClick();
		assertTrue(Run.until(() -> commands("air conditioner").size() == 3, 5000));
		// Run.until with a condition that never holds is a plain wait; here it lets any late state
		// arrive before the power picture is checked.
		Run.until(() -> false, 300);
		assertSame(kt.bitmap_kt_power, bitmap(kt, R.id.btn_kt_power));
		// Keys as the gateway logged them, in press order: increase 2, hot mode 8, power 0.
		assertEquals(List.of("air conditioner 1 key 2", "air conditioner 1 key 8", "air conditioner 1 key 0"), commands("air conditioner"));
		// The new temperature is also written to row ID 1 of jd_Info, read back through the app's
		// database helper.
		assertEquals("stored for the next opening", 27, ((App) main.getApplication()).getDbOPerate().readIntData("jd_Info", new String[] {"tempValue"},
				"tempValue", "ID=?", new String[] {"1"}));
	}

	@Test
	public void musicSendsEveryOrderAndNothingOnExit() throws Exception {
		Activity music = open(Ctrl_Music_Activity.class, 1001);
		// Arguments after the appliance name are (button id, order label) pairs, pressed in this
		// order.
		pressEach(music, "背景音乐", R.id.btn_music_power, "电源", R.id.btn_music_quiet, "静音", R.id.btn_music_up, "上",
				R.id.btn_music_down, "下", R.id.btn_music_left, "左", R.id.btn_music_right, "右", R.id.btn_play, "播放",
				R.id.btn_voice_increase, "音量+", R.id.btn_voice_decrease, "音量-", R.id.btn_previous_music, "上一曲",
				R.id.btn_next_music, "下一曲", R.id.btn_back, "返回", R.id.btn_ensure, "确认", R.id.btn_radio, "收音",
				R.id.btn_music, "音乐");
		// The exit button must close the screen without sending anything.
		exit(music, R.id.btn_music_exit);
	}

	@Test
	public void tvBoxSendsEveryOrderAndNothingOnExit() throws Exception {
		Activity box = open(Ctrl_Tvbox_Activity.class, 1002);
		pressEach(box, "机顶盒", R.id.btn_tvbox_power, "电源", R.id.btn_tvbox_quiet, "静音", R.id.btn_previous_page, "上一页",
				R.id.btn_next_page, "下一页", R.id.btn_exit, "退出", R.id.btn_stop, "暂停", R.id.btn_sound_channel, "声道",
				R.id.btn_back, "返回", R.id.btn_tvbox_up, "频道+", R.id.btn_tvbox_down, "频道-", R.id.btn_tvbox_left, "音量-",
				R.id.btn_tvbox_right, "音量+", R.id.btn_num_0, "0", R.id.btn_num_1, "1", R.id.btn_num_2, "2", R.id.btn_num_3, "3",
				R.id.btn_num_4, "4", R.id.btn_num_5, "5", R.id.btn_num_6, "6", R.id.btn_num_7, "7", R.id.btn_num_8, "8",
				R.id.btn_num_9, "9", R.id.btn_num_up, "上", R.id.btn_num_down, "下", R.id.btn_num_left, "左",
				R.id.btn_num_right, "右", R.id.btn_num_menu, "菜单", R.id.btn_ensure, "确定");
		exit(box, R.id.btn_tvbox_exit);
	}

	@Test
	public void tvSendsEveryOrderAndNothingOnExit() throws Exception {
		Activity tv = open(Ctrl_TV2_Activity.class, 1003);
		pressEach(tv, "客厅电视", R.id.btn_tv_power, "开", R.id.btn_tv_quiet, "静音", R.id.btn_tv_up, "频道+", R.id.btn_tv_down, "频道-",
				R.id.btn_tv_left, "声音-", R.id.btn_tv_right, "声音+", R.id.btn_av_tv, "视频", R.id.btn_play_back, "回放",
				R.id.btn_num_0, "0", R.id.btn_num_1, "1", R.id.btn_num_2, "2", R.id.btn_num_3, "3", R.id.btn_num_4, "4",
				R.id.btn_num_5, "5", R.id.btn_num_6, "6", R.id.btn_num_7, "7", R.id.btn_num_8, "8", R.id.btn_num_9, "9",
				R.id.btn_num_up, "上", R.id.btn_num_down, "下", R.id.btn_num_left, "左", R.id.btn_num_right, "右",
				R.id.btn_num_menu, "菜单", R.id.btn_ensure, "确定");
		exit(tv, R.id.btn_tv_exit);
	}

	@Test
	public void dvdSendsEveryOrderAndNothingOnBack() throws Exception {
		Activity dvd = open(Ctrl_DVD_Activity.class, 1004);
		pressEach(dvd, "DVD", R.id.btn_dvd_switch, "开", R.id.btn_dvd_voice_increace, "音量+", R.id.btn_dvd_voice_decreace, "音量-",
				R.id.btn_dvd_play, "播放", R.id.btn_dvd_stop, "停止", R.id.btn_dvd_fastback, "快退", R.id.btn_dvd_fastforward, "快进",
				R.id.btn_dvd_out, "出仓", R.id.btn_dvd_quiet, "静音", R.id.btn_dvd_previous, "上一曲", R.id.btn_dvd_next, "下一曲");
		exit(dvd, R.id.btn_dvd_back);
	}

	@Test
	public void otherAppliancesSendTheirOrders() throws Exception {
		ListView orders = panel(1005);
		// Run.texts gives two strings per row here, the appliance line and the order line, so six
		// strings are three rows.
		assertEquals(List.of("主卧 投影仪", "开机 ", "主卧 投影仪", "关机 ", "主卧 投影仪", "信号源 "), Run.texts(orders));
		// Each row's commit button sends that row's order, so the three results come in row order.
		for (int i = 0; i < 3; i++) orders.getChildAt(i).findViewById(R.id.item_otherjd_commit).performClick();
		assertTrue(Run.until(() -> commands("IR ").size() == 3, 5000));
		assertEquals(List.of("IR 投影仪: 开机", "IR 投影仪: 关机", "IR 投影仪: 信号源"), commands("IR "));
	}

	@Test
	public void centralAirShowsItsStateAndFollowsKeys() throws Exception {
		Ctrl_AirKt_Activity air = open(Ctrl_AirKt_Activity.class, 1006);
		// The device number 20 in every later command and console line for this screen is this
		// jdID.
		assertEquals(20, air.jdID);
		// The room temperature (text_temp_value1) and the set temperature (text_temp_value) both
		// come from the state sent once the screen opens.
		assertTrue("state on opening", Run.until(() -> "26".equals(text(air, R.id.text_temp_value1)), 5000));
		assertEquals("24", text(air, R.id.text_temp_value));
		assertEquals(R.drawable.image_mode_cool_1, GatewayJobsTest.res(air.findViewById(R.id.image_mode_cool)));
		assertEquals(R.drawable.xunhuan, GatewayJobsTest.res(air.findViewById(R.id.image_wind_level)));
		air.findViewById(R.id.btn_temp_increase).performClick();
		// One increase moves the set temperature from 24 to 25.
		assertTrue(Run.until(() -> "25".equals(text(air, R.id.text_temp_value)), 5000));
		assertSame(air.bitmap_kt_power_1, bitmap(air, R.id.btn_kt_power));
	}

	@Test
	public void waterHeatingShowsItsStateAndSetsTheTemperature() throws Exception {
		Ctrl_WaterHeat_Activity heat = open(Ctrl_WaterHeat_Activity.class, 1007);
		assertEquals(21, heat.jdID);
		assertTrue("state on opening", Run.until(() -> "18".equals(text(heat, R.id.text_temp_value1)), 5000));
		NumberPicker picker = heat.findViewById(R.id.text_temp_value);
		// The NumberPicker holds the set temperature, filled from the opening state.
		assertEquals(22, picker.getValue());
		heat.findViewById(R.id.btn_kt_power).performClick();
		// The opening sends key 4 and the power press key 1, hence two results.
		assertTrue(Run.until(() -> commands("climate").size() == 2, 5000));
		settle();
		// Turns the picker as a user would, so its change listener fires and sends the value as
		// the key.
		pick(picker, 30);
		assertTrue(Run.until(() -> commands("climate").size() == 3, 5000));
		assertEquals(List.of("climate device 21 key 4", "climate device 21 key 1", "climate device 21 key 30"), commands("climate"));
		// After a pause the picker still reads 30, so no later state put the old value back.
		Run.until(() -> false, 300);
		assertEquals(30, picker.getValue());
		assertSame(heat.bitmap_kt_power_1, bitmap(heat, R.id.btn_kt_power));
	}

	@Test
	public void electricHeatingShowsRoomAndFloorTemperatures() throws Exception {
		Ctrl_ElectricHeat_Activity heat = open(Ctrl_ElectricHeat_Activity.class, 1008);
		assertEquals(22, heat.jdID);
		// Both shown temperatures come from device 22's opening state.
		assertTrue("state on opening", Run.until(() -> "20".equals(text(heat, R.id.TextView05)), 5000));
		assertEquals("18", text(heat, R.id.text_eh_value1));
		// No settle between power and picker here; the log must still hold exactly key 4, key 1
		// and key 25 in that order.
		heat.findViewById(R.id.btn_eh_power).performClick();
		pick(heat.findViewById(R.id.text_eh_value), 25);
		assertTrue(Run.until(() -> commands("climate").size() == 3, 5000));
		assertEquals(List.of("climate device 22 key 4", "climate device 22 key 1", "climate device 22 key 25"), commands("climate"));
		assertSame(heat.bitmap_kt_power_1, bitmap(heat, R.id.btn_eh_power));
	}

	@Test
	public void freshAirShowsItsStateAndPressedButtons() throws Exception {
		Ctrl_Ventilation_Activity air = open(Ctrl_Ventilation_Activity.class, 1009);
		assertEquals(23, air.jdID);
		assertTrue("state on opening", Run.until(() -> "24".equals(text(air, R.id.text_eh_value)), 5000));
		assertEquals("1", text(air, R.id.TextView01));
		assertEquals(R.drawable.image_wind_level_1, GatewayJobsTest.res(air.findViewById(R.id.wind_level_ven)));
		// A tap: the pressed picture while down, the command on release.
		touch(air.findViewById(R.id.wind_ven), MotionEvent.ACTION_DOWN);
		// While the finger is down the button shows its pressed bitmap; nothing is asserted as
		// sent yet.
		assertSame("pressed", air.bitmap_wind_value_1, bitmap(air, R.id.wind_ven));
		touch(air.findViewById(R.id.wind_ven), MotionEvent.ACTION_UP);
		assertSame(air.bitmap_wind_value, bitmap(air, R.id.wind_ven));
		// The release sends key 2, and the state that follows moves the wind picture from level 1
		// to level 3.
		assertTrue(Run.until(() -> GatewayJobsTest.res(air.findViewById(R.id.wind_level_ven)) == R.drawable.image_wind_level_3, 5000));
		settle();
		touch(air.findViewById(R.id.mode_ven), MotionEvent.ACTION_DOWN);
		assertSame("pressed", air.bitmap_mode_ctrl_1, bitmap(air, R.id.mode_ven));
		touch(air.findViewById(R.id.mode_ven), MotionEvent.ACTION_UP);
		assertTrue(Run.until(() -> GatewayJobsTest.res(air.findViewById(R.id.image_mode)) == R.drawable.hand, 5000));
		// Opening key 4, then key 2 from the wind release and key 3 from the mode release.
		assertEquals(List.of("climate device 23 key 4", "climate device 23 key 2", "climate device 23 key 3"), commands("climate"));
	}

	@Test
	public void climateScreensSendTheirKeyCodes() throws Exception {
		Ctrl_AirKt_Activity air = open(Ctrl_AirKt_Activity.class, 1006);
		// Waits for the opening state so the opening command is logged before any press; the
		// result is not asserted.
		Run.until(() -> "26".equals(text(air, R.id.text_temp_value1)), 5000);
		// Power is pressed twice so both its codes appear: 1 for the first press and 0 for the
		// second.
		int[] buttons = {R.id.btn_kt_power, R.id.btn_kt_power, R.id.btn_wind_value, R.id.btn_mode_ctrl, R.id.btn_mode_hot,
				R.id.btn_mode_cool, R.id.btn_side_wind, R.id.btn_updown_wind, R.id.btn_temp_increase, R.id.btn_temp_decrease};
		for (int b : buttons) air.findViewById(b).performClick();
		// The back button sends nothing: device 20 gets one opening command plus ten presses, 11
		// in all.
		air.findViewById(R.id.btn_kt_back).performClick();
		Ctrl_Ventilation_Activity fresh = open(Ctrl_Ventilation_Activity.class, 1009);
		// Four presses plus the opening command give device 23 five commands; ven_back adds none.
		for (int b : new int[] {R.id.power_ven, R.id.power_ven, R.id.wind_ven, R.id.mode_ven, R.id.ven_back}) fresh.findViewById(b).performClick();
		Ctrl_WaterHeat_Activity water = open(Ctrl_WaterHeat_Activity.class, 1007);
		for (int b : new int[] {R.id.btn_kt_power, R.id.btn_kt_power, R.id.btn_kt_back}) water.findViewById(b).performClick();
		// 19 = 11 for device 20 + 5 for device 23 + 3 for device 21.
		assertTrue(Run.until(() -> commands("climate").size() == 19, 5000));
		// sent returns the raw JSON commands: the type is fixed per screen, id is the jdID and
		// value the key; the first of each group is sent on opening.
		assertEquals(List.of(
				"{\"type\":114,\"id\":20,\"value\":10}", "{\"type\":114,\"id\":20,\"value\":1}", "{\"type\":114,\"id\":20,\"value\":0}",
				"{\"type\":114,\"id\":20,\"value\":2}", "{\"type\":114,\"id\":20,\"value\":3}", "{\"type\":114,\"id\":20,\"value\":4}",
				"{\"type\":114,\"id\":20,\"value\":5}", "{\"type\":114,\"id\":20,\"value\":6}", "{\"type\":114,\"id\":20,\"value\":7}",
				"{\"type\":114,\"id\":20,\"value\":8}", "{\"type\":114,\"id\":20,\"value\":9}",
				"{\"type\":117,\"id\":23,\"value\":4}", "{\"type\":117,\"id\":23,\"value\":1}", "{\"type\":117,\"id\":23,\"value\":0}",
				"{\"type\":117,\"id\":23,\"value\":2}", "{\"type\":117,\"id\":23,\"value\":3}",
				"{\"type\":118,\"id\":21,\"value\":4}", "{\"type\":118,\"id\":21,\"value\":1}", "{\"type\":118,\"id\":21,\"value\":0}"),
				sent("climate"));
	}

	@Test
	public void climateStatesShowAsParsed() throws Exception {
		Ctrl_AirKt_Activity air = open(Ctrl_AirKt_Activity.class, 1006);
		Run.until(() -> "26".equals(text(air, R.id.text_temp_value1)), 5000);
		// The four mode names and the pictures they light are parallel arrays, checked one index
		// at a time.
		String[] modes = {"制热", "除湿", "通风", "制冷"};
		int[] modeViews = {R.id.image_mode_hot, R.id.image_mode_wet, R.id.image_mode_wind, R.id.image_mode_cool};
		int[] lit = {R.drawable.image_mode_hot_1, R.drawable.image_mode_wet_1, R.drawable.image_mode_wind_1, R.drawable.image_mode_cool_1};
		for (int i = 0; i < modes.length; i++) {
			// A console set changes device 20's state on the gateway, which pushes it to the open
			// screen.
			gw.console("set 20 workMode=" + modes[i]);
			// Copied into locals so the lambda can capture them; it cannot capture the changing
			// loop index.
			int view = modeViews[i], want = lit[i];
			assertTrue(modes[i], Run.until(() -> GatewayJobsTest.res(air.findViewById(view)) == want, 5000));
			// Each step settles so trailing copies of this push cannot be mistaken for the next.
			settle();
		}
		String[] speeds = {"低", "中", "高", "自动"};
		// The fourth speed label shows xunhuan, the picture the opening state showed.
		int[] levels = {R.drawable.image_wind_level_1, R.drawable.image_wind_level_3, R.drawable.image_wind_level_5, R.drawable.xunhuan};
		for (int i = 0; i < speeds.length; i++) {
			gw.console("set 20 windSpeed=" + speeds[i]);
			int want = levels[i];
			assertTrue(speeds[i], Run.until(() -> GatewayJobsTest.res(air.findViewById(R.id.image_wind_level)) == want, 5000));
			settle();
		}
		gw.console("set 20 value=1");
		// value=1 switches the power button to its on bitmap.
		assertTrue("开机", Run.until(() -> bitmap(air, R.id.btn_kt_power) == air.bitmap_kt_power_1, 5000));
		settle();
		// A state whose room temperature is no number is dropped whole: the screen keeps the last good one.
		gw.console("set 20 roomTemp=--");
		gw.console("set 20 tempValue=29");
		// A full second passes and both temperatures stay at 26 and 24, so tempValue=29 was
		// dropped together with the bad room temperature.
		Run.until(() -> false, 1000);
		assertEquals("26", text(air, R.id.text_temp_value1));
		assertEquals("24", text(air, R.id.text_temp_value));
		gw.console("set 20 roomTemp=27");
		// Once roomTemp is a number again, the next state carries both the kept 29 and the new 27.
		assertTrue(Run.until(() -> "29".equals(text(air, R.id.text_temp_value)) && "27".equals(text(air, R.id.text_temp_value1)), 5000));

		// The panel is reopened on the same main screen; the air screen built above stays as it
		// was.
		Ctrl_Ventilation_Activity fresh = open(Ctrl_Ventilation_Activity.class, 1009);
		Run.until(() -> "24".equals(text(fresh, R.id.text_eh_value)), 5000);
		// The three workMode strings map one to one to the mode icons below.
		String[] freshModes = {"hand", "clock", "auto"};
		int[] freshIcons = {R.drawable.hand, R.drawable.time, R.drawable.auto};
		for (int i = 0; i < freshModes.length; i++) {
			gw.console("set 23 workMode=" + freshModes[i]);
			int want = freshIcons[i];
			assertTrue(freshModes[i], Run.until(() -> GatewayJobsTest.res(fresh.findViewById(R.id.image_mode)) == want, 5000));
			settle();
		}
		gw.console("set 23 windSpeed=停止");
		// This wind label shows the xunhuan picture too.
		assertTrue(Run.until(() -> GatewayJobsTest.res(fresh.findViewById(R.id.wind_level_ven)) == R.drawable.xunhuan, 5000));
		settle();
		gw.console("set 23 voc=3");
		// The voc value appears as text in TextView01.
		assertTrue(Run.until(() -> "3".equals(text(fresh, R.id.TextView01)), 5000));
	}

	// ------------------------------------------------------------------------------------------------

	/** The appliance panel of the smart-home page (after a download) with one type's button pressed. */
	private ListView panel(int typeButton) throws Exception {
		// First call in a test: starts a gateway, gets a main screen that has finished a download,
		// and opens the smart-home page with a 100 ms wait for it.
		if (main == null) {
			gw = Run.gateway();
			main = GatewayJobsTest.downloaded(gw);
			main.findViewById(R.id.btn_smarthome_ctrl).performClick();
			Run.until(() -> false, 100);
		}
		// Each call opens a new appliance dialog, so the latest dialog is the one just shown.
		main.findViewById(R.id.btn_electronics_ctr).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(typeButton).performClick();
		ListView list = dialog.findViewById(R.id.devicelist);
		// The list is laid out through its shadow, so getChildAt finds the rows.
		shadowOf(list).populateItems();
		return list;
	}

	/** Opens the screen of the type's first appliance as the user does, and builds it from the intent it starts. */
	private <T extends Activity> T open(Class<T> screen, int typeButton) throws Exception {
		ListView list = panel(typeButton);
		// Clicking row 0 makes the main screen start the appliance screen; getNextStartedActivity
		// then removes that intent from the shadow's queue.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// The dialog is closed before the screen is built, so the page has no dialog open when
		// panel is called again.
		ShadowDialog.getLatestDialog().dismiss();
		// setup runs create, start and resume on the new screen.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Presses each button (id, label, ...) and checks that the gateway got that order for the appliance. */
	private void pressEach(Activity screen, String appliance, Object... idLabel) {
		// Steps by two over (id, label) pairs; an odd-length array makes idLabel[i + 1] throw.
		for (int i = 0; i < idLabel.length; i += 2) {
			screen.findViewById((Integer) idLabel[i]).performClick();
			// Matches the gateway's result text, e.g. appliance 背景音乐 and label 电源 give "IR 背景音乐:
			// 电源".
			String order = "IR " + appliance + ": " + idLabel[i + 1];
			// Each order only has to appear, in any position, within 3 s of its press.
			assertTrue(order, Run.until(() -> commands("IR ").contains(order), 3000));
		}
		// The count rules out extra or repeated orders: one IR result per pair, so 16 for the
		// music screen.
		assertEquals(idLabel.length / 2, commands("IR ").size());
	}

	/** The exit button closes the screen and sends no order. */
	private void exit(Activity screen, int button) {
		// Entries logged before the click are skipped by index.
		int before = gw.commands().size();
		screen.findViewById(button).performClick();
		// isFinishing is true once the screen has called finish().
		assertTrue(screen.isFinishing());
		// Lets any late command reach the log before it is read.
		Run.until(() -> false, 500);
		// Copied because subList is a view; removeIf on it would delete entries from the gateway's
		// own log.
		List<String> after = new ArrayList<>(gw.commands().subList(before, gw.commands().size()));
		// Entries containing "   version " are left out; any other new entry fails the check.
		after.removeIf(c -> c.contains("   version "));
		assertEquals(List.of(), after);
	}

	/** What the gateway did with each command whose result starts so, in order. */
	private List<String> commands(String result) {
		List<String> out = new ArrayList<>();
		for (String c : gw.commands()) {
			// With no separator indexOf gives -1, so the text is taken from its third character.
			String done = c.substring(c.indexOf("   ") + 3);
			if (done.startsWith(result)) out.add(done);
		}
		return out;
	}

	/** The commands themselves whose result starts so. */
	private List<String> sent(String result) {
		List<String> out = new ArrayList<>();
		// Same filter as commands, but keeps the command before the separator, such as the JSON
		// lines in the key-code test.
		for (String c : gw.commands()) if (c.substring(c.indexOf("   ") + 3).startsWith(result)) out.add(c.substring(0, c.indexOf("   ")));
		return out;
	}

	/**
	 * Lets every copy of the last push land before the next press: the app holds a session for each of
	 * its overlapping start-up connects and handles each frame on its own thread, so copies can trail.
	 */
	private static void settle() {
		// A fixed 400 ms wait; the condition never holds.
		Run.until(() -> false, 400);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Bitmap bitmap(Activity a, int id) {
		// The background must be a BitmapDrawable; its Bitmap is what callers compare by identity
		// with the screen's own fields.
		return ((BitmapDrawable) a.findViewById(id).getBackground()).getBitmap();
	}

	/** A user turning the number picker to a value. */
	private static void pick(NumberPicker picker, int value) {
		// setValueInternal is not public, hence reflection; passing true makes the picker notify
		// its listener, which setValue alone does not do.
		ReflectionHelpers.callInstanceMethod(picker, "setValueInternal", ClassParameter.from(int.class, value),
				ClassParameter.from(boolean.class, true));
	}

	private static void touch(View v, int action) {
		long now = SystemClock.uptimeMillis();
		// Down and event time are the same; the point (1, 1) lies inside the view, with no meta
		// state.
		MotionEvent e = MotionEvent.obtain(now, now, action, 1, 1, 0);
		v.dispatchTouchEvent(e);
		// The event goes back to the shared pool once dispatched.
		e.recycle();
	}
}
