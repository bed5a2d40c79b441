/*
 * Signs in, lists the account's channels and browses recorded video, the way a user would, through
 * CloudRun's helpers on Robolectric. Sign-in is checked with a wrong and then the right password;
 * the channel list is checked for its rows and for the screens and extras each button opens; the
 * record list is checked for the default window and a window picked on the date wheels. Toasts use
 * the TextToastWithView shadow.
 */
package com.velvara.hsviewclientsdkdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.org.alratec.wheelview.widget.DatePicker;
import cn.org.alratec.wheelview.widget.MyPickerActivity;

import com.ralnevex.SmartHomeiPhone.R;
import com.velvara.hsviewclientsdkdemo.mediaplay.MediaPlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** J28 cloud login, J29 channel list, J31 record list for a picked window, on the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TextToastWithView.class)
public class CameraAccountTest {

	@Test
	public void loginOpensTheChannelListOnlyWithTheRightPassword() {
		// The form is read as built, before anything is typed.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(CloudRun.USER, ((EditText) login.findViewById(R.id.login_username)).getText().toString());
		// the prefilled password is not the account's
		login.findViewById(R.id.login_login).performClick();
		CloudRun.until(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("登陆失败"));
		// A failed sign-in starts nothing and leaves the form open.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());

		((EditText) login.findViewById(R.id.login_password)).setText(CloudRun.PASSWORD);
		login.findViewById(R.id.login_login).performClick();
		CloudRun.until(() -> shadowOf(login).peekNextStartedActivity() != null, 5000);
		// Fails unless MainActivity was started.
		CloudRun.follow(login, MainActivity.class);
		assertTrue(login.isFinishing());
	}

	@Test
	public void channelListShowsTheAccountsChannelsAndReachesTheirScreens() {
		MainActivity main = CloudRun.login();
		ListView list = main.findViewById(R.id.dahua_listView);
		// Exactly 4 rows, so extra devices would fail here.
		CloudRun.until(() -> list.getChildCount() == 4, 5000);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.textView1)).getText().toString());
		// the account's bound devices only: not the unbound one nor the neighbour's
		assertEquals(List.of("Front door", "Garden-East", "Garden-West", "Garage"), names);

		// Position 2 is Garden-West, the serial ...002, channel 1.
		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent live = shadowOf(main).getNextStartedActivity();
		assertEquals(MediaPlayActivity.class.getName(), live.getComponent().getClassName());
		assertTrue(live.getBooleanExtra(MediaPlayActivity.IS_VIDEO_ONLINE, false));
		// The live channel id is serial, dash, channel number.
		assertEquals("4C05A7DPAZ00002-1", live.getStringExtra(MediaPlayActivity.MEDIA_PLAY_CHANNEL_ID));

		list.getChildAt(0).findViewById(R.id.button3).performClick();
		Intent records = shadowOf(main).getNextStartedActivity();
		assertEquals(RecordList.class.getName(), records.getComponent().getClassName());
		// Front door is channel 0 of serial ...001, giving "-0".
		assertEquals("4C05A7DPAZ00001-0", records.getStringExtra("UUID"));

		list.getChildAt(2).findViewById(R.id.button4).performClick();
		Intent plans = shadowOf(main).getNextStartedActivity();
		assertEquals(AlarmPlanConfig.class.getName(), plans.getComponent().getClassName());
		assertEquals("4C05A7DPAZ00002", plans.getStringExtra("sn"));
		// Serial and channel index go as separate extras, unlike the joined ids above.
		assertEquals(1, plans.getIntExtra("index", -1));

		main.findViewById(R.id.button1).performClick();
		assertEquals(AddDevice1Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.button2).performClick();
		assertEquals(AddChildUserActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void recordListQueriesTheWindowPickedOnTheWheels() {
		MainActivity main = CloudRun.login();
		ListView channels = main.findViewById(R.id.dahua_listView);
		CloudRun.until(() -> channels.getChildCount() > 0, 5000);
		channels.getChildAt(0).findViewById(R.id.button3).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		ActivityController<RecordList> controller = Robolectric.buildActivity(RecordList.class, intent).setup();
		RecordList records = controller.get();
		ListView rows = records.findViewById(R.id.listView1);
		// the last 24 hours: the cloud records of 3 h and 1 h ago, oldest first
		CloudRun.until(() -> rows.getChildCount() == 2, 5000);
		assertEquals("2分0秒", ((TextView) rows.getChildAt(0).findViewById(R.id.item_time)).getText().toString());
		assertEquals("30秒", ((TextView) rows.getChildAt(1).findViewById(R.id.item_time)).getText().toString());

		records.findViewById(R.id.button_find).performClick();
		// Pausing RecordList as a real switch to the picker would lets the resume below trigger
		// its reload.
		controller.pause();
		MyPickerActivity picker = CloudRun.follow(records, MyPickerActivity.class);
		NumberPicker year = (NumberPicker) ((ViewGroup) picker.findViewById(R.id.dp_test)).getChildAt(0);
		int thisYear = year.getValue();
		// Turning by -1 uses the wheel's last child, the down button, to go one year back.
		CloudRun.turn(year, -1); // from a year ago
		assertEquals(thisYear - 1, year.getValue());
		picker.findViewById(R.id.tv_ok).performClick();
		// After the first OK, the picker asks for the end time.
		assertEquals("第二步：请设置查询结束时间，并点击确定", ((TextView) picker.findViewById(R.id.text_info)).getText().toString());
		CloudRun.turn(year, 1); // up to now
		picker.findViewById(R.id.tv_ok).performClick();
		// The second OK closes the picker with the window set.
		assertTrue(picker.isFinishing());

		// On resume the record list queries the picked window.
		controller.resume();
		// the window now also holds the record of 30 h ago
		CloudRun.until(() -> rows.getChildCount() == 3, 5000);
		// The widened window's oldest record now comes first.
		assertEquals("60秒", ((TextView) rows.getChildAt(0).findViewById(R.id.item_time)).getText().toString());
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Intent play = shadowOf(records).getNextStartedActivity();
		// Playing a cloud record passes its id and the remote cloud flag.
		assertEquals("cloud-1003", play.getStringExtra(MediaPlayActivity.MEDIA_PLAY_RECORD_ID));
		assertTrue(play.getBooleanExtra(MediaPlayActivity.IS_VIDEO_REMOTE_CLOUD_RECORD, false));
	}
}
