/*
 * Robolectric tests that drive MediaPlayActivity in three modes: live view opened from the channel
 * list, record playback opened from RecordList or straight from an Intent that carries record
 * flags, and playback of an mp4 file recorded in a live session. Every test logs in through
 * CloudRun.login, reaches the activity by a click that is followed with CloudRun.follow or by
 * building it from an Intent, and then clicks its menu views and waits with CloudRun.until and
 * CloudRun.pass. Results are read from the status of player window 0, from the seek bar, from
 * TextViews, from the latest toast and from files written under external storage. The
 * TextToastWithView shadow is installed through @Config, so that text toasts carry a view.
 */
package com.velvara.hsviewclientsdkdemo.mediaplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mm.uc.PlayWindow;
import com.ralnevex.SmartHomeiPhone.R;
import com.velvara.hsviewclientsdkdemo.CloudRun;
import com.velvara.hsviewclientsdkdemo.MainActivity;
import com.velvara.hsviewclientsdkdemo.RecordList;
import com.velvara.hsviewclientsdkdemo.TextToastWithView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import business.Business;

/** J30 live view, J32 record playback, J33 local file playback, on the cloud and player stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TextToastWithView.class)
public class MediaPlayTest {

	/**
	 * Waits up to 5000 ms until the channel list holds more than row children, so that
	 * getChildAt(row) has a view to click. It then returns the MediaPlayActivity that the click
	 * started, as CloudRun.follow gives it.
	 */
	private static MediaPlayActivity openLive(int row) {
		MainActivity main = CloudRun.login();
		ListView channels = main.findViewById(R.id.dahua_listView);
		CloudRun.until(() -> channels.getChildCount() > row, 5000);
		channels.performItemClick(channels.getChildAt(row), row, row);
		return CloudRun.follow(main, MediaPlayActivity.class);
	}

	private static PlayWindow window(MediaPlayActivity a) {
		return a.findViewById(R.id.play_window);
	}

	/**
	 * The cast assumes that id names a TextView; a view of any other type throws
	 * ClassCastException here.
	 */
	private static String text(MediaPlayActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Only the latest toast is kept, so each check must come after the click that shows it and
	 * before the next toast appears.
	 */
	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Picks the file with the suffix that has the greatest lastModified. Because of >=, a tie goes
	 * to the file listed later: a.jpg and b.jpg both at 1000, listed in that order, give b.jpg. A
	 * directory that listFiles cannot read counts as empty, and the method then returns null, so a
	 * caller's getPath() fails with NullPointerException.
	 */
	private static File newest(File dir, String suffix) {
		File found = null;
		File[] files = dir.listFiles();
		for (File f : files == null ? new File[0] : files)
			if (f.getName().endsWith(suffix) && (found == null || f.lastModified() >= found.lastModified())) found = f;
		return found;
	}

	@Test
	public void liveViewPlaysAndTakesEveryMenuCommand() throws Exception {
		MediaPlayActivity live = openLive(0);
		PlayWindow win = window(live);
		assertEquals("Front door", text(live, R.id.txt_title));
		// until returns whether the condition came true in time, and assertTrue turns a 5000 ms
		// timeout into a failure.
		assertTrue(CloudRun.until(() -> win.getPlayerStatus(0) == PlayWindow.STATUS_PLAYING, 5000));
		CloudRun.pass(2000);
		// The text is passed as the assertion message, so a failure shows the speed that was
		// actually displayed.
		assertTrue(text(live, R.id.txt_flow_rate_green), text(live, R.id.txt_flow_rate_green).endsWith("Speed:8KB/s"));

		live.findViewById(R.id.txt_menu_play_pause).performClick();
		// The result of until is ignored here; the assertEquals on the next line does the check.
		CloudRun.until(() -> win.getPlayerStatus(0) == PlayWindow.STATUS_PAUSED, 2000);
		assertEquals(PlayWindow.STATUS_PAUSED, win.getPlayerStatus(0));
		live.findViewById(R.id.txt_menu_play_pause).performClick();
		CloudRun.until(() -> win.getPlayerStatus(0) == PlayWindow.STATUS_PLAYING, 2000);
		assertEquals(PlayWindow.STATUS_PLAYING, win.getPlayerStatus(0));

		live.findViewById(R.id.txt_menu_sound).performClick();
		assertEquals("Sound off", toast());
		live.findViewById(R.id.txt_menu_sound).performClick();
		assertEquals("Sound on", toast());

		// Snapshots and recordings from a live or record screen land in this folder. newest takes
		// the latest file, so files left there earlier do not change the result.
		File dir = new File(Environment.getExternalStorageDirectory(), "ztwyCamera");
		live.findViewById(R.id.txt_menu_snapshot).performClick();
		assertEquals("Snapshot saved", toast());
		assertNotNull(BitmapFactory.decodeFile(newest(dir, ".jpg").getPath()));

		live.findViewById(R.id.txt_menu_record).performClick();
		assertEquals("Recording started", toast());
		CloudRun.pass(2000);
		live.findViewById(R.id.txt_menu_record).performClick();
		// The toast for a stopped recording is checked only after this 200 ms wait, while the
		// other toasts are read right after their click.
		CloudRun.pass(200);
		assertTrue(toast(), toast().startsWith("存放目录:"));
		assertTrue(newest(dir, ".mp4").length() > 0);

		live.findViewById(R.id.txt_menu_talk).performClick();
		// Talk is ready only after an answer that comes later, so the test waits up to 5000 ms for
		// that toast. The toast for talk off is read at once.
		CloudRun.until(() -> "Talk ready".equals(toast()), 5000);
		assertEquals("Talk ready", toast());
		live.findViewById(R.id.txt_menu_talk).performClick();
		assertEquals("Talk off", toast());

		live.findViewById(R.id.txt_menu_mode).performClick();
		assertEquals("Switched to normal quality", toast());
		// After switching quality, the speed shown must drop from 8KB/s to 2KB/s within 3000 ms.
		CloudRun.pass(3000);
		assertTrue(text(live, R.id.txt_flow_rate_green), text(live, R.id.txt_flow_rate_green).endsWith("Speed:2KB/s"));

		// The log is closed by try-with-resources. The expected line is the one that
		// Business.answer prints for a successful controlPTZ call with direction right and 200 ms.
		// The drag runs from (100,100) to (200,110), mostly to the right.
		try (CloudRun.Log log = new CloudRun.Log()) {
			live.findViewById(R.id.openPTZ).performClick();
			CloudRun.drag(win, 100, 100, 200, 110);
			CloudRun.until(() -> log.toString().contains("controlPTZ("), 5000);
			assertTrue(log.toString(), log.toString().contains("controlPTZ(4C05A7DPAZ00001-0, right, 200 ms) -> ok"));
		}

		live.findViewById(R.id.imgVi_right).performClick();
		// getNextStartedActivity only records the Intent. The test checks its target class and
		// that the channel UUID travels as the "UUID" extra.
		Intent records = shadowOf(live).getNextStartedActivity();
		assertEquals(RecordList.class.getName(), records.getComponent().getClassName());
		assertEquals("4C05A7DPAZ00001-0", records.getStringExtra("UUID"));
	}

	@Test
	public void recordPlaysBackWithPauseSeekSoundSnapshotAndRecord() {
		MainActivity main = CloudRun.login();
		ListView channels = main.findViewById(R.id.dahua_listView);
		CloudRun.until(() -> channels.getChildCount() > 0, 5000);
		// On a channel row, button3 opens the RecordList for that channel rather than live view.
		channels.getChildAt(0).findViewById(R.id.button3).performClick();
		RecordList list = CloudRun.follow(main, RecordList.class);
		ListView rows = list.findViewById(R.id.listView1);
		CloudRun.until(() -> rows.getChildCount() == 2, 5000);
		rows.performItemClick(rows.getChildAt(1), 1, 1); // the 30 s cloud record of an hour ago
		MediaPlayActivity back = CloudRun.follow(list, MediaPlayActivity.class);
		PlayWindow win = window(back);
		SeekBar bar = back.findViewById(R.id.playback_seekbar);
		// The bar counts seconds: the 30 s record gives a maximum of 30.
		assertEquals(30, bar.getMax());
		String begin = text(back, R.id.txt_startTime);
		assertTrue(CloudRun.until(() -> bar.getProgress() >= 2, 5000));
		assertEquals(PlayWindow.STATUS_PLAYING, win.getPlayerStatus(0));
		// While the record plays, the start-time text moves on, so it must differ from its value
		// at opening.
		assertFalse(begin.equals(text(back, R.id.txt_startTime)));

		back.findViewById(R.id.txt_menu_play_pause).performClick();
		// The 500 ms pass lets the pause take effect before progress is sampled. Two seconds later
		// the progress must not have moved.
		CloudRun.pass(500);
		int paused = bar.getProgress();
		CloudRun.pass(2000);
		assertEquals(PlayWindow.STATUS_PAUSED, win.getPlayerStatus(0));
		assertEquals(paused, bar.getProgress());
		back.findViewById(R.id.txt_menu_play_pause).performClick();
		assertTrue(CloudRun.until(() -> bar.getProgress() > paused, 3000));

		back.findViewById(R.id.txt_menu_sound).performClick();
		assertEquals("Sound off", toast());
		back.findViewById(R.id.txt_menu_sound).performClick();
		assertEquals("Sound on", toast());

		File dir = new File(Environment.getExternalStorageDirectory(), "ztwyCamera");
		back.findViewById(R.id.txt_menu_snapshot).performClick();
		assertEquals("Snapshot saved", toast());
		assertNotNull(BitmapFactory.decodeFile(newest(dir, ".jpg").getPath()));
		back.findViewById(R.id.txt_menu_record).performClick();
		assertEquals("Recording started", toast());
		CloudRun.pass(2000);
		back.findViewById(R.id.txt_menu_record).performClick();
		// Unlike the live test, there is no wait after stopping the recording, so the mp4 must
		// already have a length.
		assertTrue(newest(dir, ".mp4").length() > 0);

		// seek near the end and play it out: the bar goes back to the start
		CloudRun.seekTo(bar, 27);
		assertTrue(CloudRun.until(() -> bar.getProgress() >= 27, 3000));
		assertTrue(CloudRun.until(() -> win.getPlayerStatus(0) == PlayWindow.STATUS_STOPPED && bar.getProgress() == 0, 10000));
		assertEquals(begin, text(back, R.id.txt_startTime));
		// with nothing playing a recording cannot start, and the bar still seeks into the record
		back.findViewById(R.id.txt_menu_record).performClick();
		CloudRun.seekTo(bar, 15);
		assertTrue(CloudRun.until(() -> win.getPlayerStatus(0) == PlayWindow.STATUS_PLAYING && bar.getProgress() >= 15, 5000));
	}

	@Test
	public void aCloudRecordPlaysUnderAnyFlagOrTitleAndAMissingOneOpensToNothing() {
		MainActivity main = CloudRun.login();
		// the alarm-record flag, with no title
		Intent alarm = new Intent(main, MediaPlayActivity.class).putExtra(MediaPlayActivity.IS_VIDEO_ALARM_RECORD, true)
				.putExtra(MediaPlayActivity.MEDIA_PLAY_RECORD_ID, "cloud-1001");
		MediaPlayActivity a = Robolectric.buildActivity(MediaPlayActivity.class, alarm).setup().get();
		assertTrue(CloudRun.until(() -> window(a).getPlayerStatus(0) == PlayWindow.STATUS_PLAYING, 5000));

		// a cloud record under a title of its own, sought before its download has begun
		Intent titled = new Intent(main, MediaPlayActivity.class).putExtra(MediaPlayActivity.IS_VIDEO_REMOTE_CLOUD_RECORD, true)
				.putExtra(MediaPlayActivity.MEDIA_PLAY_RECORD_ID, "cloud-2001").putExtra(MediaPlayActivity.MEDIA_TITLE, "Garden-East");
		MediaPlayActivity b;
		// Every Business call body synchronizes on this same instance. Holding its monitor keeps
		// the worker from producing any answer, so the screen is set up and seek 40 is made before
		// a playback address exists. The later check shows that this early seek is kept.
		synchronized (Business.getInstance()) { // the cloud answers nothing meanwhile
			b = Robolectric.buildActivity(MediaPlayActivity.class, titled).setup().get();
			CloudRun.seekTo(b.findViewById(R.id.playback_seekbar), 40);
		}
		SeekBar bar = b.findViewById(R.id.playback_seekbar);
		assertTrue(CloudRun.until(() -> window(b).getPlayerStatus(0) == PlayWindow.STATUS_PLAYING && bar.getProgress() >= 40, 5000));

		// a record the account does not have: the screen opens, nothing plays
		Intent missing = new Intent(main, MediaPlayActivity.class).putExtra(MediaPlayActivity.IS_VIDEO_REMOTE_CLOUD_RECORD, true)
				.putExtra(MediaPlayActivity.MEDIA_PLAY_RECORD_ID, "cloud-9999").putExtra(MediaPlayActivity.MEDIA_TITLE, "云录像回放");
		// No record has the id cloud-9999. The screen is still built, and both the seek and the
		// play click must leave the player stopped with the "Playback failed" toast.
		MediaPlayActivity c = Robolectric.buildActivity(MediaPlayActivity.class, missing).setup().get();
		CloudRun.seekTo(c.findViewById(R.id.playback_seekbar), 50);
		c.findViewById(R.id.txt_menu_play_pause).performClick();
		CloudRun.pass(2000);
		assertEquals(PlayWindow.STATUS_STOPPED, window(c).getPlayerStatus(0));
		assertEquals("Playback failed", toast());
	}

	@Test
	public void theCenterListPlaysADeviceRecordThatSeeksAndDropsAnAnswerComingAfterTheScreenHasGone() {
		MainActivity main = CloudRun.login();
		Intent center = new Intent(main, RecordList.class).putExtra("UUID", "4C05A7DPAZ00001-0");
		// RecordList is opened directly with the "UUID" extra, and the started activity is
		// captured as an Intent rather than launched.
		RecordList list = Robolectric.buildActivity(RecordList.class, center).setup().get();
		ListView rows = list.findViewById(R.id.listView1);
		assertTrue(CloudRun.until(() -> rows.getChildCount() == 1, 5000)); // the 10 min device record of 5 h ago
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Intent record = shadowOf(list).getNextStartedActivity();
		assertTrue(record.getBooleanExtra(MediaPlayActivity.IS_VIDEO_REMOTE_RECORD, false));
		assertEquals("dev-1", record.getStringExtra(MediaPlayActivity.MEDIA_PLAY_RECORD_ID));
		// The activity is built through a controller so that the test can later drive it through
		// pause, stop and destroy.
		ActivityController<MediaPlayActivity> back = Robolectric.buildActivity(MediaPlayActivity.class, record).setup();
		SeekBar bar = back.get().findViewById(R.id.playback_seekbar);
		// 10 minutes = 600 seconds, the bar's maximum.
		assertEquals(600, bar.getMax());
		assertTrue(CloudRun.until(() -> window(back.get()).getPlayerStatus(0) == PlayWindow.STATUS_PLAYING, 5000));
		CloudRun.seekTo(bar, 300);
		assertTrue(CloudRun.until(() -> bar.getProgress() >= 300, 5000));

		// The seek to 500 asks for a new address, but the worker cannot answer until the monitor
		// is released, which happens after destroy. The one-second pass lets that late answer
		// arrive. The test passes only if nothing throws.
		synchronized (Business.getInstance()) { // sought again, and left before the new address comes
			CloudRun.seekTo(bar, 500);
			back.pause().stop().destroy();
		}
		CloudRun.pass(1000);
	}

	@Test
	public void aRecordedFilePlaysBackWithPauseSeekAndSnapshot() {
		MediaPlayActivity live = openLive(0);
		CloudRun.until(() -> window(live).getPlayerStatus(0) == PlayWindow.STATUS_PLAYING, 5000);
		live.findViewById(R.id.txt_menu_record).performClick();
		// The recording's length follows wall-clock time, so the test loops until more than 5500
		// real milliseconds have passed, for at most 200000 ms.
		long started = System.currentTimeMillis(); // a live stream's time is the wall clock's
		CloudRun.until(() -> System.currentTimeMillis() - started > 5500, 200000);
		live.findViewById(R.id.txt_menu_record).performClick();
		File file = newest(new File(Environment.getExternalStorageDirectory(), "ztwyCamera"), ".mp4");

		Intent intent = new Intent(live, MediaPlayActivity.class).putExtra(MediaPlayActivity.IS_VIDEO_LOCAL_FILE, true)
				.putExtra(MediaPlayActivity.MEDIA_PLAY_BACK_FILE_URL, file.getPath());
		MediaPlayActivity local = Robolectric.buildActivity(MediaPlayActivity.class, intent).setup().get();
		PlayWindow win = window(local);
		SeekBar bar = local.findViewById(R.id.playback_seekbar);
		// A recording of about 5.5 s should show a bar maximum of at least 5.
		assertTrue(CloudRun.until(() -> win.getPlayerStatus(0) == PlayWindow.STATUS_PLAYING && bar.getMax() >= 5, 3000));
		String begin = text(local, R.id.txt_startTime);

		local.findViewById(R.id.txt_menu_play_pause).performClick();
		// Progress is sampled right after the click, with no wait, and must not change during the
		// next 2000 ms.
		int paused = bar.getProgress();
		CloudRun.pass(2000);
		assertEquals(PlayWindow.STATUS_PAUSED, win.getPlayerStatus(0));
		assertEquals(paused, bar.getProgress());
		local.findViewById(R.id.txt_menu_play_pause).performClick();
		assertEquals(PlayWindow.STATUS_PLAYING, win.getPlayerStatus(0));

		assertTrue(CloudRun.until(() -> bar.getProgress() >= 3, 3000));
		CloudRun.seekTo(bar, 1);
		// After the seek to 1, the bar must read exactly 2 within 1500 ms, so playback has to
		// resume from second 1 and advance one second.
		assertTrue(CloudRun.until(() -> bar.getProgress() == 2, 1500));

		local.findViewById(R.id.txt_menu_snapshot).performClick();
		assertEquals("Snapshot saved", toast());
		// Snapshots from local-file playback go to the dhDemo folder, not ztwyCamera.
		assertNotNull(BitmapFactory.decodeFile(newest(new File(Environment.getExternalStorageDirectory(), "dhDemo"), ".jpg").getPath()));

		// played out, it is back at its start, and the button plays it again
		assertTrue(CloudRun.until(() -> win.getPlayerStatus(0) == PlayWindow.STATUS_STOPPED && bar.getProgress() == 0, 10000));
		// Once played out, the start-time text returns to its value at opening, and one play click
		// restarts the file straight away.
		assertEquals(begin, text(local, R.id.txt_startTime));
		local.findViewById(R.id.txt_menu_play_pause).performClick();
		assertEquals(PlayWindow.STATUS_PLAYING, win.getPlayerStatus(0));
	}
}
