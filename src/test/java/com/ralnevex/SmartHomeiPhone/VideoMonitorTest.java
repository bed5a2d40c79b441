/*
 * Tests the DVR screen opened through the video button. Before each test, System.out is teed into
 * sdkLog so that lines printed during the test, such as login, PTZ and cleanup reports, can be
 * counted with regexes. DVR system properties are also set and the gateway is started.
 * openDvrScreen writes the matching DVR fields into config row 1, clicks the video button and
 * builds Video_Monitor_Activity from the intent that was started. The assertions read the GL
 * view's shown text, toasts and log counts. After each test, System.out is restored and the
 * properties are cleared so they do not leak into other tests in the same JVM.
 */
package com.ralnevex.SmartHomeiPhone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.galdaro.data.Sqlite.DatabaseOperate;
import com.mm.android.avplaysdk.render.BasicGLSurfaceView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import gateway.Gateway;

/** J27: the DVR screen, reached by the video button, on the DVR stand-in that the LAN settings name. */
@RunWith(RobolectricTestRunner.class)
public class VideoMonitorTest {
	private Gateway gw;
	/**
	 * The original System.out, kept so that every byte is still printed and the stream can be
	 * restored after the test.
	 */
	private PrintStream out;
	/**
	 * Accumulates everything printed since setUp; counts taken from it are cumulative over the
	 * whole test.
	 */
	private final ByteArrayOutputStream sdkLog = new ByteArrayOutputStream();

	@Before
	public void startProgram() throws Exception {
		out = System.out;
		// The tee writes each byte to both streams; the true flag turns on autoflush for the
		// wrapping PrintStream.
		System.setOut(new PrintStream(new OutputStream() { // keeps what the DVR stand-in prints
			@Override
			public void write(int b) {
				out.write(b);
				sdkLog.write(b);
			}
		}, true));
		// DVR host, port, user, password and channel count. openDvrScreen writes the same host,
		// port, user and channel count into the app config, and only the password it is given
		// varies, which is how aWrongDvrPasswordIsRefused gets a refusal.
		System.setProperty("dvr.host", "127.0.0.1");
		System.setProperty("dvr.port", "37777");
		System.setProperty("dvr.user", "admin");
		System.setProperty("dvr.password", "dvr-pass");
		System.setProperty("dvr.channels", "8");
		gw = Run.gateway();
		Run.lanConfig(gw.port());
	}

	@After
	public void stop() {
		gw.stop();
		System.setOut(out);
		for (String key : new String[] { "dvr.host", "dvr.port", "dvr.user", "dvr.password", "dvr.channels" })
			System.clearProperty(key);
	}

	/** The DVR fields of the LAN settings (config row 1), then the video button of the security page. */
	private ActivityController<Video_Monitor_Activity> openDvrScreen(String password) {
		// Keys are column names of the config table; the row is updated before the click, so the
		// screen reads these values.
		ContentValues dvr = new ContentValues();
		dvr.put("dvrhost", "127.0.0.1");
		dvr.put("dvrport", "37777");
		dvr.put("dvrchannel", "8");
		dvr.put("dvrusername", "admin");
		dvr.put("dvrpassword", password);
		Main_Activity main = Run.start();
		new DatabaseOperate(main).updataDataconfig("config", dvr, "_id=?", new String[] { "1" });
		main.findViewById(R.id.btn_video_monitor).performClick();
		// setup() drives the activity through create, start and resume, so it runs as if the user
		// had opened it.
		return Robolectric.buildActivity(Video_Monitor_Activity.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	/**
	 * Counts matches of regex in the whole log so far. For example, after one left tap on channel
	 * 6, "channel 6, type 2, stop false" matches once.
	 */
	private int count(String regex) {
		Matcher m = Pattern.compile(regex).matcher(sdkLog.toString());
		int n = 0;
		while (m.find()) n++;
		return n;
	}

	/**
	 * Down time and event time are both "now", the touch point is (1,1) and the meta state is 0;
	 * one event is sent per call.
	 */
	private static void touch(View v, int action) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
	}

	@Test
	public void logsInShowsChannelOneSwitchesChannelsAndSteersTheCamera() {
		ActivityController<Video_Monitor_Activity> c = openDvrScreen("dvr-pass");
		Video_Monitor_Activity vm = c.get();
		BasicGLSurfaceView view = vm.findViewById(R.id.video_screen);
		// After login, the view is expected to show channel 1's sub stream within 5000 ms.
		assertTrue(Run.until(() -> "Channel 1 / sub stream".equals(view.getShownText()), 5000));
		assertEquals("登陆成功！", ShadowToast.getTextOfLatestToast());

		// A channel button shows that channel, closes the old stream and leaves the camera still.
		vm.findViewById(R.id.btn_channel_2).performClick();
		assertTrue(Run.until(() -> "Channel 2 / sub stream".equals(view.getShownText()), 2000));
		// A condition that never holds makes Run.until act as a plain 600 ms wait; the text must
		// still read channel 2 afterwards.
		Run.until(() -> false, 600);
		assertEquals("Channel 2 / sub stream", view.getShownText());
		// Switching channels must not send any PTZ command, so the log holds no AV_ControlPTZ line
		// at all.
		assertEquals(0, count("AV_ControlPTZ"));

		// The channel dialog offers the DVR's 8 channels.
		vm.findViewById(R.id.btn_channel_select).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// With dvr.channels at 8, channel 8's button is visible and channel 9's is gone.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_channel_8).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.btn_channel_9).getVisibility());
		dialog.findViewById(R.id.btn_channel_6).performClick();
		assertTrue(Run.until(() -> "Channel 6 / sub stream".equals(view.getShownText()), 2000));
		assertFalse(dialog.isShowing());
		// The previously selected channel's button falls back to its plain drawable once channel 6
		// is chosen.
		assertEquals("channel 2 no longer highlighted", R.drawable.background_switch_video_2,
				shadowOf(vm.findViewById(R.id.btn_channel_2).getBackground()).getCreatedFromResId());

		// A tap moves the camera a little: start, then stop 400 ms later.
		vm.findViewById(R.id.btn_video_left).performClick();
		assertTrue(Run.until(() -> view.getShownText().startsWith("Channel 6 / PTZ left stop"), 2000));
		// A tap produces exactly one start and one stop for type 2 on channel 6.
		assertEquals(1, count("channel 6, type 2, stop false"));
		assertEquals(1, count("channel 6, type 2, stop true"));

		// Holding zoom in repeats the command until the button is let go.
		View zoomIn = vm.findViewById(R.id.btn_zoom_in);
		touch(zoomIn, MotionEvent.ACTION_DOWN);
		// While the button is held, the start command must repeat at least three times within 3000
		// ms.
		assertTrue(Run.until(() -> count("type 4, stop false") >= 3, 3000));
		touch(zoomIn, MotionEvent.ACTION_UP);
		Run.until(() -> false, 600);
		// The count is taken after a 600 ms wait and again after another 600 ms; equal values show
		// the repeating stopped on release, and an equal stop count shows each start was matched
		// by a stop.
		int held = count("type 4, stop false");
		Run.until(() -> false, 600);
		assertEquals(held, count("type 4, stop false"));
		assertEquals(held, count("type 4, stop true"));

		// Back closes the screen without moving the camera; one login and one stream were open.
		int ptz = count("AV_ControlPTZ");
		vm.findViewById(R.id.btn_back).performClick();
		Run.until(() -> false, 600);
		assertTrue(vm.isFinishing());
		assertEquals(ptz, count("AV_ControlPTZ"));
		c.pause().stop().destroy();
		// Even after several channel switches, cleanup reports one login and one open stream,
		// because each switch closes the old stream.
		assertEquals(1, count("AV_Cleanup\\(\\) closes 1 login\\(s\\), 1 stream\\(s\\)"));
	}

	@Test
	public void aWrongDvrPasswordIsRefused() {
		ActivityController<Video_Monitor_Activity> c = openDvrScreen("guess");
		assertTrue(Run.until(() -> "登录失败！".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// After a refused login, no stream text was ever shown.
		assertNull(((BasicGLSurfaceView) c.get().findViewById(R.id.video_screen)).getShownText());
		c.pause().stop().destroy();
	}
}
