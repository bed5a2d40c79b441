/*
 * Checks the main screen against a local gateway. It covers the start path that registers the
 * activity with App, and the link icon reaching its connected drawable and later its error
 * drawable. It also covers the three-page pager, moved by swipe and by the tab buttons, the
 * developer log toggle, and the settings dialog, options menu and exit confirmation. Each test
 * starts its own gateway into gw. The @After method ends the link threads of the never-destroyed
 * main screen before stopping that gateway, so neither reaches the next test.
 */
package com.ralnevex.SmartHomeiPhone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import gateway.Gateway;

/** J1 start and main screen, J2 settings dialog, options menu and exit. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * Set by each test; the teardown checks it for null because a test can fail before starting
	 * one.
	 */
	private Gateway gw;

	@After
	public void stop() throws InterruptedException {
		// Runs first so the reconnect and link threads are ended before the gateway goes away
		// under them.
		Run.stopLinks();
		if (gw != null) gw.stop();
	}

	@Test
	public void startOpensMainScreenWithPagesLinkIconAndLog() throws Exception {
		gw = Run.gateway();
		Run.lanConfig(gw.port());
		Main_Activity main = Run.start();
		App app = (App) RuntimeEnvironment.getApplication();
		assertSame("main screen registered with App", main, app.getmActivity());
		View icon = main.findViewById(R.id.image_connect_state);
		// Compares resource ids rather than drawables, through res, polling for up to 10 s.
		assertTrue("connected icon", Run.until(() -> res(icon) == R.drawable.image_connect_ok, 10000));

		// A swipe to the left shows the smart-home page, whose buttons are bound once it is selected.
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		View lights = main.findViewById(R.id.btn_light_ctrl);
		assertEquals(0, pager.getCurrentItem());
		// On page 0 the smart-home buttons have no listener yet; they are bound only once page 1
		// is selected.
		assertFalse(lights.hasOnClickListeners());
		swipeLeft(pager);
		assertEquals("swiped to the smart-home page", 1, pager.getCurrentItem());
		assertTrue("smart-home buttons bound", lights.hasOnClickListeners());

		// The tab buttons select pages directly: community services 2, security 0, smart home 1.
		main.findViewById(R.id.btn_community_services).performClick();
		assertEquals(2, pager.getCurrentItem());
		main.findViewById(R.id.btn_security_ctrl).performClick();
		assertEquals(0, pager.getCurrentItem());
		main.findViewById(R.id.btn_smarthome_ctrl).performClick();
		assertEquals(1, pager.getCurrentItem());

		TextView log = (TextView) main.findViewById(R.id.developermessage_tv);
		assertEquals(View.GONE, log.getVisibility());
		main.findViewById(R.id.main_showdevlog).performClick();
		assertEquals(View.VISIBLE, log.getVisibility());
		// The log view already holds connection messages while hidden; the toggle only changes its
		// visibility.
		assertTrue(log.getText().toString().contains("连接状态信息"));
		main.findViewById(R.id.main_showdevlog).performClick();
		assertEquals(View.GONE, log.getVisibility());

		// The gateway goes away: after four failed attempts the icon shows the timeout state.
		gw.stop();
		// Waits twice as long as for the connect, since the error icon only follows several failed
		// reconnects.
		assertTrue("timeout state", Run.until(() -> res(icon) == R.drawable.image_connect_error, 20000));
	}

	@Test
	public void settingsDialogMenuAndExitAskFirst() throws Exception {
		gw = Run.gateway();
		Run.lanConfig(gw.port());
		Main_Activity main = Run.start();
		App app = (App) RuntimeEnvironment.getApplication();
		assertTrue("connected", Run.until(app::isConnect, 10000));

		main.findViewById(R.id.btn_soft_set).performClick();
		Dialog settings = ShadowDialog.getLatestDialog();
		assertTrue(settings.isShowing());
		settings.findViewById(R.id.btn_smarthome_set).performClick();
		// Robolectric records the intent rather than starting the activity, so only its target
		// class is checked.
		assertEquals(ConnectModesetActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		RoboMenu menu = new RoboMenu(main);
		// The menu is inflated into a RoboMenu directly to read its titles; item clicks go through
		// the shadow activity instead.
		main.onCreateOptionsMenu(menu);
		assertEquals("Setting", menu.findItem(R.id.menuSetting).getTitle().toString());
		assertEquals("Download", menu.findItem(R.id.menuDownload).getTitle().toString());
		assertEquals("Exit", menu.findItem(R.id.menuExit).getTitle().toString());

		shadowOf(main).clickMenuItem(R.id.menuSetting);
		Dialog fromMenu = ShadowDialog.getLatestDialog();
		// The menu's Setting item builds a new dialog rather than showing the one the button
		// opened.
		assertTrue(fromMenu != settings && fromMenu.isShowing());
		fromMenu.findViewById(R.id.btn_about_us).performClick();
		assertEquals(About_Us_Activity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		shadowOf(main).clickMenuItem(R.id.menuDownload);
		AlertDialog download = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("下载会清除现有数据！", shadowOf(download).getMessage().toString());
		// Negative dismisses the download warning without downloading.
		download.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		// Exit asks; cancel keeps the program; Back asks the same; OK finishes (whose onDestroy ends the process).
		shadowOf(main).clickMenuItem(R.id.menuExit);
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("您确认要退出吗！", shadowOf(exit).getMessage().toString());
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue("closed", Run.until(() -> !exit.isShowing(), 1000));
		assertFalse(main.isFinishing());
		main.onBackPressed();
		// Back shows the very same dialog object, so the earlier reference still answers
		// isShowing.
		assertTrue("Back asks", exit.isShowing());
		// On this dialog NEUTRAL is the confirming button and NEGATIVE cancels.
		exit.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertTrue("quits", Run.until(main::isFinishing, 1000));
	}

	private static int res(View v) {
		// Gives 0 when the view has no background, otherwise the resource id its drawable was
		// created from, so icons compare against R.drawable values.
		return v.getBackground() == null ? 0 : shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** A finger drawn from right to left across the pager. */
	private static void swipeLeft(ViewPager pager) {
		// All events share the down time t; the move and up event times step 10 ms past it.
		long t = SystemClock.uptimeMillis();
		int w = pager.getWidth(), y = pager.getHeight() / 2;
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 20, y, 0));
		// Each move goes (w - 40) / 10 further left. For w = 480 the finger goes from 460 to 416,
		// 372 and so on, reaching 20 at step ten, the same x as the up event.
		for (int i = 1; i <= 10; i++)
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w - 20 - i * (w - 40) / 10, y, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 20, y, 0));
		// Idles the looper 300 ms so the pager's settle scroll and page-selected callback run
		// before the caller reads the page.
		Run.until(() -> false, 300);
	}
}
