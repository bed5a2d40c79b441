/*
 * Drives the security screen against a local gateway while a second client, phone2, is connected
 * to it, and polls phone2 for messages by type. Type 102 is out arming, 104 is one zone, 103 is
 * disarming and 105 is alarm reset. Disarming, reset and zone arming first ask for a password; the
 * password helper types it into the latest dialog and presses OK. The screen opens over the main
 * screen in the pause, build, stop order of a covering activity. try-with-resources closes phone2
 * before finally stops the gateway.
 */
package com.ralnevex.SmartHomeiPhone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import gateway.Gateway;

/** J23: the security screen arms, disarms with the password, arms zones and resets the alarm on the gateway. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

	@Test
	public void armZonesDisarmAndReset() throws Exception {
		Gateway gw = Run.gateway();
		Run.lanConfig(gw.port());
		// Must run before the app makes any player, so the R.raw sounds can play and each new
		// player is recorded in creation order.
		List<ShadowMediaPlayer> sounds = Run.sounds();
		ActivityController<Main_Activity> mc = Run.startMain();
		Main_Activity main = mc.get();
		App app = (App) main.getApplication();
		assertTrue(Run.until(app::isConnect, 8000));
		// The zone list comes from the downloaded device data, so the download completes before
		// the security screen opens.
		download(main);
		try (GatewayClient phone2 = new GatewayClient(gw.port())) {
			Security_Alarm_Activity sec = openSecurity(mc);
			TextView state = sec.findViewById(R.id.security_state);

			sec.findViewById(R.id.btn_out_arming).performClick();
			assertTrue(Run.until(() -> phone2.saw("{\"type\":102,"), 5000));
			assertEquals("外出布防", state.getText().toString());
			// The newest player recorded is the arming sound.
			assertEquals(R.raw.shefang, sounds.get(sounds.size() - 1).getSourceResId());

			sec.findViewById(R.id.btn_zone_arming).performClick();
			// Zone arming also needs the password before the zone list dialog appears.
			password("123");
			Dialog zones = ShadowDialog.getLatestDialog();
			ListView list = zones.findViewById(R.id.securitylist);
			shadowOf(list).populateItems();
			// populateItems lays out the adapter's rows so getChildAt works; the downloaded data
			// gives two zones.
			assertEquals(2, list.getChildCount());
			assertEquals("入户门磁", ((TextView) list.getChildAt(1).findViewById(R.id.device_name)).getText().toString());
			list.getChildAt(1).findViewById(R.id.btn_set_close).performClick();
			// Choosing close on the second zone sends its ID 15 with value 2.
			assertTrue(Run.until(() -> phone2.saw("{\"type\":104,\"ID\":15,\"value\":\"2\"}"), 5000));
			assertTrue(Run.until(() -> "区域布防".equals(state.getText().toString()), 5000));
			// The row is reused for the other zone (as when scrolled): clearing its choice sends nothing.
			list.getAdapter().getView(0, list.getChildAt(1), list);
			Run.until(() -> false, 500);
			// gw.commands() holds everything the gateway received, so a count of one shows the
			// rebound row sent no second zone message.
			assertEquals(1, gw.commands().stream().filter(c -> c.contains("\"type\":104")).count());
			zones.findViewById(R.id.btn_ok).performClick();

			sec.findViewById(R.id.btn_in_disarming).performClick();
			password("123");
			assertTrue(Run.until(() -> phone2.saw("{\"type\":103,"), 5000));
			assertEquals("在家撤防", state.getText().toString());
			// App keeps the state as a number, 2 after disarming at home.
			assertEquals(2, app.getSecurityState());

			sec.findViewById(R.id.btn_alarm_reset).performClick();
			password("123");
			assertTrue(Run.until(() -> phone2.saw("{\"type\":105,"), 5000));
		} finally {
			gw.stop();
		}
	}

	/** The password rule: a wrong password keeps the dialog open and sends nothing; the right one goes on. */
	@Test
	public void disarmNeedsThePassword() throws Exception {
		Gateway gw = Run.gateway();
		Run.lanConfig(gw.port());
		Run.sounds();
		ActivityController<Main_Activity> mc = Run.startMain();
		Main_Activity main = mc.get();
		assertTrue(Run.until(((App) main.getApplication())::isConnect, 8000));
		try (GatewayClient phone2 = new GatewayClient(gw.port())) {
			Security_Alarm_Activity sec = openSecurity(mc);
			for (int button : new int[] {R.id.btn_in_disarming, R.id.btn_alarm_reset}) {
				// Cleared so the toast check refers only to this attempt.
				ShadowToast.reset();
				sec.findViewById(button).performClick();
				AlertDialog dialog = password("1234");
				assertTrue(dialog.isShowing());
				assertEquals("密码错误！", ShadowToast.getTextOfLatestToast());
				// Negative cancels; nothing may have been sent by then.
				dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
				Run.until(() -> false, 300);
				assertFalse(dialog.isShowing());
			}
			assertFalse(phone2.saw("{\"type\":103,") || phone2.saw("{\"type\":105,"));
			sec.findViewById(R.id.btn_zone_arming).performClick();
			AlertDialog zone = password("12");
			assertEquals("密码错误！", ShadowToast.getTextOfLatestToast());
			assertTrue(zone.isShowing());
			// The latest dialog is still the zone password dialog, so the right password closes it
			// and opens the zone list.
			password("123");
			assertFalse(zone.isShowing());
			assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.securitylist).isShown());
		} finally {
			gw.stop();
		}
	}

	/** Main's security page -> the security screen, as the started intent says; it covers the main screen. */
	static Security_Alarm_Activity openSecurity(ActivityController<Main_Activity> mc) {
		Main_Activity main = mc.get();
		main.findViewById(R.id.btn_security_alarm).performClick();
		// A covering screen's order: the main screen pauses, the new one is created and resumed,
		// then the main screen stops.
		mc.pause();
		Security_Alarm_Activity sec = Robolectric.buildActivity(Security_Alarm_Activity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		mc.stop();
		return sec;
	}

	/** Types the password into the open password dialog and presses its OK button. */
	static AlertDialog password(String pwd) {
		// Takes the latest dialog as the password dialog; callers click the button that opens it
		// just before.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.pwdtext)).setText(pwd);
		// NEUTRAL is this dialog's OK button.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// Idles 200 ms so the password check, any toast and any send happen before the caller
		// looks.
		Run.until(() -> false, 200);
		return dialog;
	}

	/** The settings dialog's download button, confirmed: the gateway's devices reach the app. */
	static void download(Main_Activity main) {
		main.findViewById(R.id.btn_soft_set).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_data_download).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// Waits up to 8 s for the completion toast; an earlier identical toast would satisfy it
		// too.
		assertTrue(Run.until(() -> "下载完成！".equals(ShadowToast.getTextOfLatestToast()), 8000));
	}
}
