/*
 * Robolectric tests of how the app handles alarms pushed by a local Gateway through its console,
 * using the Run helpers to configure the app, start it and collect each ShadowMediaPlayer it
 * creates. The tests check the alarm dialog and the alarm log, which sound plays for each event,
 * disarm by password with a wrong password refused, the arm and disarm pushes a second client
 * sends, and the security screen's blinking image. last gives the newest player, and shows
 * compares the security image's background with a given bitmap.
 */
package com.ralnevex.SmartHomeiPhone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ListView;

import com.galdaro.data.Sqlite.DatabaseOperate;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

import gateway.Gateway;

/** J24: incoming alarms (type 26) with their sound, disarm by password, the alarm log, arm/disarm pushes. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

	@Test
	public void alarmDialogSoundDisarmLogAndPushSounds() throws Exception {
		Gateway gw = Run.gateway();
		Run.lanConfig(gw.port());
		List<ShadowMediaPlayer> sounds = Run.sounds();
		ActivityController<Main_Activity> mc = Run.startMain();
		Main_Activity main = mc.get();
		assertTrue(Run.until(((App) main.getApplication())::isConnect, 8000));
		assertTrue(Run.until(() -> GatewayJobsTest.count(gw, "login, reply 0") >= 1, 5000)); // the gateway pushes to logged-in phones
		// A second client on the same gateway sees what the app sends and can push arm and disarm
		// frames itself.
		try (GatewayClient phone2 = new GatewayClient(gw.port())) {
			// Raises an alarm of type 1, which maps to the yangan sound in the table below.
			gw.console("alarm 1 16");
			assertTrue(Run.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& "报警".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()), 5000));
			AlertDialog alarm = ShadowAlertDialog.getLatestAlertDialog();
			// The dialog's text is kept to be compared with the alarm log later.
			String log = shadowOf(alarm).getMessage().toString();
			assertTrue(log, log.endsWith("厨房烟感 火警"));
			assertTrue(Run.until(() -> !sounds.isEmpty() && last(sounds).isReallyPlaying(), 3000));
			assertEquals(R.raw.yangan, last(sounds).getSourceResId());
			// a disarm push (once: each of the app's links would bring its own copy) ends the alarm, then its sound plays
			main.pushHandler.obtainMessage(Main_Activity.RECIEVE_SECURITY_CHEFANG, new JSONObject("{\"type\":103,\"ID\":0,\"value\":\"1\"}")).sendToTarget();
			// Runs the main looper so that the message posted just above is handled before the
			// sound is checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(R.raw.chefang, last(sounds).getSourceResId());
			assertTrue(last(sounds).isReallyPlaying());

			// The positive button of the alarm dialog leads to a password prompt.
			assertEquals("火灾解除", alarm.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
			alarm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The condition never holds, so this only lets 200 ms pass.
			Run.until(() -> false, 200);
			// A wrong password leaves its dialog showing.
			assertTrue(SecurityTest.password("321").isShowing());
			SecurityTest.password("123");
			// Once the right password is accepted, the app sends a type 105 frame, which the
			// second client must see.
			assertTrue(Run.until(() -> phone2.saw("{\"type\":105,"), 5000));
			// Over the next 2.5 s no new player may be created and the last one must be silent, so
			// the alarm sound has stopped.
			int made = sounds.size();
			Run.until(() -> false, 2500);
			assertEquals(made, sounds.size());
			assertFalse(last(sounds).isReallyPlaying());

			// An arm push (type 102) plays shefang, and a disarm push (type 103) plays chefang.
			phone2.send("{\"type\":102,\"id\":0,\"value\":\"1\"}");
			assertTrue(Run.until(() -> last(sounds).getSourceResId() == R.raw.shefang, 5000));
			phone2.send("{\"type\":103,\"id\":0,\"value\":\"1\"}");
			assertTrue(Run.until(() -> last(sounds).getSourceResId() == R.raw.chefang, 5000));

			Security_Alarm_Activity sec = SecurityTest.openSecurity(mc);
			sec.findViewById(R.id.btn_alarm_message).performClick();
			Alarm_message_Activity logScreen = Robolectric.buildActivity(Alarm_message_Activity.class,
					shadowOf(sec).getNextStartedActivity()).setup().get();
			ListView list = logScreen.findViewById(R.id.list_message);
			// The log holds exactly one entry, equal to the text of the alarm dialog.
			assertEquals(1, list.getAdapter().getCount());
			assertEquals(log, list.getAdapter().getItem(0));
			logScreen.findViewById(R.id.btn_delete_alarmmessage).performClick();
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Run.until(() -> false, 200);
			assertEquals(0, list.getAdapter().getCount());
			// Deleting and confirming empties both the list and the stored alarm messages.
			assertTrue(new DatabaseOperate(main).getAlarmMessage().isEmpty());
		} finally {
			gw.stop();
		}
	}

	/**
	 * With the security screen open an alarm is logged there and blinks with its sound; a low-power alarm
	 * (type 0, no sound) blinks too; the password reset stops it. Also the alarm type to sound mapping.
	 */
	@Test
	public void alarmOnTheSecurityScreen() throws Exception {
		Gateway gw = Run.gateway();
		Run.lanConfig(gw.port());
		List<ShadowMediaPlayer> sounds = Run.sounds();
		ActivityController<Main_Activity> mc = Run.startMain();
		Main_Activity main = mc.get();
		assertTrue(Run.until(((App) main.getApplication())::isConnect, 8000));
		try {
			Security_Alarm_Activity sec = SecurityTest.openSecurity(mc);
			gw.console("alarm 3 14");
			assertTrue(Run.until(() -> sec.alarmLog.getText().toString().endsWith("有人闯入"), 5000));
			assertTrue(Run.until(() -> shows(sec, sec.imageAlarmNow), 2000));
			assertEquals(R.raw.hongwai, last(sounds).getSourceResId());

			Run.until(() -> false, 2000); // the app takes one alarm in 2 s
			// A type 0 (low-power) alarm has no sound in the table, yet it should still blink and
			// then go back to the default image within 4 s.
			gw.console("alarm 0 15");
			assertTrue(Run.until(() -> sec.alarmLog.getText().toString().endsWith("低电量"), 5000));
			assertTrue(Run.until(() -> shows(sec, sec.imageAlarmNow), 2000));
			assertTrue(Run.until(() -> shows(sec, sec.imageAlarmDefalt), 4000));

			// The reset takes the password; afterwards the image stays at its default for 3.5 s
			// and no new sound is made.
			sec.findViewById(R.id.btn_alarm_reset).performClick();
			SecurityTest.password("123");
			assertTrue(Run.until(() -> shows(sec, sec.imageAlarmDefalt), 2000));
			int made = sounds.size();
			Run.until(() -> false, 3500);
			assertTrue(shows(sec, sec.imageAlarmDefalt));
			assertEquals(made, sounds.size());

			// Types 0 and 8 map to no sound (0), and types 1 to 7 to their own raw resources.
			int[] sound = {0, R.raw.yangan, R.raw.qiujiua, R.raw.hongwai, R.raw.ranqi, R.raw.jqchaobiao,
					R.raw.door_alarm, R.raw.door_close, 0};
			for (int type = 0; type < sound.length; type++) assertEquals(sound[type], main.selectVoice(type));
		} finally {
			gw.stop();
		}
	}

	/** A disarm on the security screen while the main screen's alarm sounds ends the alarm, then plays its sound. */
	@Test
	public void disarmOnTheSecurityScreenKeepsItsSound() throws Exception {
		Gateway gw = Run.gateway();
		Run.lanConfig(gw.port());
		List<ShadowMediaPlayer> sounds = Run.sounds();
		ActivityController<Main_Activity> mc = Run.startMain();
		assertTrue(Run.until(((App) mc.get().getApplication())::isConnect, 8000));
		assertTrue(Run.until(() -> GatewayJobsTest.count(gw, "login, reply 0") >= 1, 5000)); // the gateway pushes to logged-in phones
		gw.console("alarm 1 16");
		assertTrue(Run.until(() -> !sounds.isEmpty() && last(sounds).isReallyPlaying(), 5000));
		gw.stop(); // no disarm push comes back to replay the sound
		Security_Alarm_Activity sec = SecurityTest.openSecurity(mc);
		// Disarming here while the alarm sound plays should switch at once to the chefang sound
		// and keep it playing.
		sec.findViewById(R.id.btn_in_disarming).performClick();
		SecurityTest.password("123");
		assertEquals(R.raw.chefang, last(sounds).getSourceResId());
		assertTrue(last(sounds).isReallyPlaying());
	}

	/**
	 * The newest player that the app has created.
	 */
	static ShadowMediaPlayer last(List<ShadowMediaPlayer> sounds) { return sounds.get(sounds.size() - 1); }

	/**
	 * Compares by identity against one of the security screen's own bitmaps, so an equal-looking
	 * copy would not match.
	 */
	static boolean shows(Security_Alarm_Activity sec, android.graphics.Bitmap image) {
		return sec.imageAlarm.getBackground() instanceof BitmapDrawable
				&& ((BitmapDrawable) sec.imageAlarm.getBackground()).getBitmap() == image;
	}
}
