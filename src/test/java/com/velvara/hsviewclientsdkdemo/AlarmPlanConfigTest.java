/*
 * Drives the alarm plan screens of one camera channel against a local cloud API. Each test starts
 * the cloud, points the app at it and signs in, then reaches AlarmPlanConfig from the channel list
 * row. The first test walks one rule through add, edit, switch-off and delete, checking both the
 * list rows and the rules the cloud holds. The second test seeds rules straight on the cloud, then
 * covers three cases: confirming before the rules load, two changes made while the cloud is held
 * from answering, and a camera that refuses its plan. Edit screens are built by hand from the
 * intent the list started, and their result is handed back explicitly.
 */
package com.velvara.hsviewclientsdkdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralnevex.SmartHomeiPhone.R;
import com.telberen.client.TelberenClient;
import com.telberen.client.api.civil.device.SetAlarmPlanConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import business.Business;
import cloudapi.CloudApi;

/** J35: the alarm plan rules of a channel are added, edited, switched off and deleted. */
@RunWith(RobolectricTestRunner.class)
public class AlarmPlanConfigTest {
	/**
	 * Used with channel id "1" wherever the cloud's stored rules are read.
	 */
	static final String SN = "4C05A7DPAZ00002"; // channel 1: "Garden-West"

	private CloudApi api;
	private ActivityController<MainActivity> main;

	@Before
	public void setUp() throws Exception {
		// The port is not fixed here; the one actually used is read back from api.port() each time
		// it is needed.
		api = CloudApi.start(0);
		// Set before login so sign-in already uses this cloud; tearDown clears it so the next
		// test's port is not mixed with this one.
		System.setProperty("cloud.host", "127.0.0.1:" + api.port());
		main = CloudCam.login();
	}

	@After
	public void tearDown() throws Exception {
		api.stop();
		System.clearProperty("cloud.host");
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Waits until the edit screen shows these start and end times. */
	private static boolean shows(AlarmPlanEdit edit, String start, String end) {
		// The decor view is read once; the condition below re-reads both labels on every poll.
		View v = edit.getWindow().getDecorView();
		// Returns false after 3 s rather than failing, so callers decide what to assert.
		return CloudCam.until(() -> start.equals(text(v, R.id.textView1)) && end.equals(text(v, R.id.textView2)), 3000);
	}

	/** Waits for a new "计划更新成功" toast after count toasts. */
	private static boolean saved(int count) {
		// Comparing with the count taken before the action keeps an older toast with the same text
		// from passing the check.
		return CloudCam.until(() -> ShadowToast.shownToastCount() > count
				&& "计划更新成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
	}

	/** Opens AlarmPlanEdit as started by the list and waits until it holds the channel's rules. */
	private static AlarmPlanEdit openEdit(ShadowActivity.IntentForResult started) throws Exception {
		// Building from the intent the list started gives the edit screen the same extras it would
		// get on a device.
		AlarmPlanEdit edit = Robolectric.buildActivity(AlarmPlanEdit.class, started.intent).setup().get();
		// The edit screen fills requestChannels only once the rules arrive, and a confirm before
		// that cannot save (see the second test); this private field is the only readiness signal,
		// hence reflection.
		Field f = AlarmPlanEdit.class.getDeclaredField("requestChannels");
		f.setAccessible(true);
		assertTrue(CloudCam.until(() -> {
			try {
				return !((List<?>) f.get(edit)).isEmpty();
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}, 5000));
		return edit;
	}

	/** Confirms on the edit screen, then goes back to the list, which reloads. */
	private static void save(AlarmPlanConfig plans, AlarmPlanEdit edit, ShadowActivity.IntentForResult started) {
		// Taken before the click, so only a toast caused by this confirm counts.
		int toasts = ShadowToast.shownToastCount();
		edit.findViewById(R.id.button1).performClick();
		assertTrue("saved", saved(toasts));
		// The second button finishes the edit screen and sets its result.
		edit.findViewById(R.id.button2).performClick();
		assertTrue(edit.isFinishing());
		// Robolectric does not pass a finished activity's result back on its own; without this the
		// list would never reload.
		shadowOf(plans).receiveResult(started.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
	}

	@Test
	public void aRuleIsAddedEditedSwitchedOffAndDeleted() throws Exception {
		CloudCam.row(main.get(), "Garden-West").findViewById(R.id.button4).performClick();
		AlarmPlanConfig plans = CloudCam.next(main.get(), AlarmPlanConfig.class).setup().get();
		ListView list = plans.findViewById(R.id.listView1);

		// add: 08:30 to 18:00, no day ticked (once)
		plans.findViewById(R.id.button1).performClick();
		// Consumes the start request, so the next getNextStartedActivityForResult sees only a
		// later one.
		ShadowActivity.IntentForResult started = shadowOf(plans).getNextStartedActivityForResult();
		AlarmPlanEdit edit = openEdit(started);
		((Spinner) edit.findViewById(R.id.spinner1)).setSelection(8);
		((Spinner) edit.findViewById(R.id.spinner2)).setSelection(30);
		((Spinner) edit.findViewById(R.id.spinner3)).setSelection(18);
		// Spinner indexes map straight to values here: hour 8, minute 30 and end hour 18 give
		// 08:30:00 and 18:00:00.
		assertTrue(shows(edit, "开始时间-08:30:00", "结束时间-18:00:00"));
		int toasts = ShadowToast.shownToastCount();
		// The first confirm is made here and save() confirms again, so the single row afterwards
		// shows that confirming twice adds one rule.
		edit.findViewById(R.id.button1).performClick(); // confirmed twice: still one new rule
		assertTrue(saved(toasts));
		save(plans, edit, started);
		assertTrue(CloudCam.until(() -> list.getChildCount() == 1, 5000));
		// A row shows the rule as begin~end, and "once" when no weekday is ticked.
		assertEquals("08:30:00~18:00:00", text(list.getChildAt(0), R.id.textView1));
		assertEquals("once", text(list.getChildAt(0), R.id.textView2));

		// edit: the screen shows the rule; end at 20:00, on Monday and Friday
		list.getChildAt(0).findViewById(R.id.button3).performClick();
		started = shadowOf(plans).getNextStartedActivityForResult();
		edit = openEdit(started);
		// Before any change, the edit screen must show the stored times, not defaults.
		assertTrue("the rule is shown", shows(edit, "开始时间-08:30:00", "结束时间-18:00:00"));
		((Spinner) edit.findViewById(R.id.spinner3)).setSelection(20);
		edit.findViewById(R.id.checkBox1).performClick();
		edit.findViewById(R.id.checkBox5).performClick();
		save(plans, edit, started);
		// Waits on the period text because the row count is already 1 before the reload.
		assertTrue(CloudCam.until(() -> list.getChildCount() == 1
				&& "Monday,Friday".equals(text(list.getChildAt(0), R.id.textView2)), 5000));
		assertEquals("08:30:00~20:00:00", text(list.getChildAt(0), R.id.textView1));

		// switch off
		toasts = ShadowToast.shownToastCount();
		list.getChildAt(0).findViewById(R.id.button1).performClick();
		assertTrue(saved(toasts));
		// Switching off only clears enable; times and period stay as edited.
		assertEquals("[{\"beginTime\":\"08:30:00\",\"endTime\":\"20:00:00\",\"enable\":false,\"period\":\"Monday,Friday\"}]",
				api.rules(SN, "1"));

		// delete, after confirming
		toasts = ShadowToast.shownToastCount();
		list.getChildAt(0).findViewById(R.id.button2).performClick();
		// Deleting asks first; nothing is sent until the positive button is pressed.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除此条计划?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(saved(toasts));
		assertTrue(CloudCam.until(() -> list.getChildCount() == 0, 5000));
		// The channel is left with an empty rule list, not removed.
		assertEquals("[]", api.rules(SN, "1"));
	}

	/** Stores rules "begin~end" (everyday, on) for a channel straight on the cloud API. */
	private void seed(String sn, String channel, String... times) throws Exception {
		// One channel, one rule per "begin~end" argument: "08:00:00~09:00:00" gives begin 08:00:00
		// and end 09:00:00, always everyday and enabled.
		SetAlarmPlanConfig.RequestData req = new SetAlarmPlanConfig.RequestData();
		req.deviceId = sn;
		req.channels.add(new SetAlarmPlanConfig.RequestData.ChannelsElement());
		req.channels.get(0).channelId = channel;
		for (String t : times) {
			SetAlarmPlanConfig.RequestData.ChannelsElement.RulesElement r = new SetAlarmPlanConfig.RequestData.ChannelsElement.RulesElement();
			r.beginTime = t.split("~")[0];
			r.endTime = t.split("~")[1];
			r.enable = true;
			r.period = "everyday";
			req.channels.get(0).rules.add(r);
		}
		TelberenClient client = new TelberenClient();
		client.setHost("127.0.0.1:" + api.port());
		// The same account the app signs in with.
		client.setAuth("13800000000", "cloud123456");
		client.request(req, 5000);
		// Error code 0 is required; anything else fails the test here rather than later.
		assertEquals(0, client.getErrorCode());
	}

	/** The row of list that shows the times "begin~end". */
	private static View row(ListView list, String times) {
		// Only rows that have been laid out are searched.
		for (int i = 0; i < list.getChildCount(); i++)
			if (times.equals(text(list.getChildAt(i), R.id.textView1)))
				return list.getChildAt(i);
		throw new AssertionError("no row " + times);
	}

	private static void delete(ListView list, String times) {
		row(list, times).findViewById(R.id.button2).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void rowsAndRulesStayInStepWhileAChangeIsUnansweredOrRefused() throws Exception {
		// Two rules exist on the cloud before the screen opens.
		seed(SN, "1", "08:00:00~09:00:00", "10:00:00~11:00:00");
		CloudCam.row(main.get(), "Garden-West").findViewById(R.id.button4).performClick();
		AlarmPlanConfig plans;
		// While this monitor is held, the list's first load gets no answer, so the rules are still
		// missing when the edit screen is confirmed.
		synchronized (Business.getInstance()) { // the cloud answers nothing meanwhile
			plans = CloudCam.next(main.get(), AlarmPlanConfig.class).setup().get();
			// a new rule confirmed before the rules have come: nothing to save into yet
			plans.findViewById(R.id.button1).performClick();
			AlarmPlanEdit edit = Robolectric.buildActivity(AlarmPlanEdit.class,
					shadowOf(plans).getNextStartedActivityForResult().intent).setup().get();
			edit.findViewById(R.id.button1).performClick();
			assertEquals("计划未加载", ShadowToast.getTextOfLatestToast());
		}
		ListView list = plans.findViewById(R.id.listView1);
		// Once released, the seeded rules load as two rows.
		assertTrue(CloudCam.until(() -> list.getChildCount() == 2, 5000));
		synchronized (Business.getInstance()) {
			// the first rule deleted, then the other switched off
			delete(list, "08:00:00~09:00:00");
			// The row goes away locally within 1 s even though the cloud has not answered the
			// delete.
			assertTrue(CloudCam.until(() -> list.getChildCount() == 1, 1000));
			row(list, "10:00:00~11:00:00").findViewById(R.id.button1).performClick();
		}
		// The final stored rules show the switch-off was built on the list after the delete: the
		// deleted rule is not brought back.
		assertTrue(CloudCam.until(() -> api.rules(SN, "1").equals(
				"[{\"beginTime\":\"10:00:00\",\"endTime\":\"11:00:00\",\"enable\":false,\"period\":\"everyday\"}]"), 5000));

		// an offline camera refuses its plan: the user is told, and the rows and rules stay as stored
		seed("4C05A7DPAZ00003", "0", "07:00:00~08:00:00", "20:00:00~21:00:00");
		String stored = api.rules("4C05A7DPAZ00003", "0");
		CloudCam.row(main.get(), "Garage").findViewById(R.id.button4).performClick();
		ListView garage = CloudCam.next(main.get(), AlarmPlanConfig.class).setup().get().findViewById(R.id.listView1);
		// A second device, channel 0, opened from its own list row.
		assertTrue(CloudCam.until(() -> garage.getChildCount() == 2, 5000));
		int toasts = ShadowToast.shownToastCount();
		delete(garage, "07:00:00~08:00:00");
		assertTrue(CloudCam.until(() -> ShadowToast.shownToastCount() > toasts && "计划更新失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// After the refusal the deleted row comes back.
		assertTrue(CloudCam.until(() -> garage.getChildCount() == 2, 5000));
		row(garage, "20:00:00~21:00:00").findViewById(R.id.button1).performClick();
		// The switch-off also ends in a toast, a second one after the delete's.
		assertTrue(CloudCam.until(() -> ShadowToast.shownToastCount() > toasts + 1, 5000));
		// Neither refused change reached the stored rules.
		assertEquals(stored, api.rules("4C05A7DPAZ00003", "0"));
	}
}
