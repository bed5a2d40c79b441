/*
 * Tests what the security page's video button does under each video mode of the connection
 * settings. Before each test a gateway is started, the LAN config is pointed at its port and
 * Main_Activity is launched, in that order, because the config needs the port and the app must
 * start after the config exists. videoButton stores a mode and clicks the button. The tests then
 * check which dialog, toast or started activity results: a viewer offer or launch for "p2p", a
 * cloud login for "km", and the DVR screen for any other value.
 */
package com.ralnevex.SmartHomeiPhone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import gateway.Gateway;

/** J26: the video button on the security page, by the video mode of the connection settings. */
@RunWith(RobolectricTestRunner.class)
public class VideoButtonTest {
	/**
	 * Package of the external viewer app. The download intent's data must end with "/" plus this
	 * name, and the same name is used to register the fake installed package.
	 */
	private static final String VIEWER = "com.mm.android.direct.gdmssphoneLite";
	private Gateway gw;
	private Main_Activity main;

	@Before
	public void startProgram() throws Exception {
		gw = Run.gateway();
		Run.lanConfig(gw.port());
		main = Run.start();
	}

	@After
	public void stopGateway() {
		gw.stop();
	}

	private void videoButton(String dvrmode) {
		// commit() writes synchronously, so the click handler on the next lines already reads the
		// new "dvrmode" value.
		main.getSharedPreferences("netmode", Context.MODE_PRIVATE).edit().putString("dvrmode", dvrmode).commit();
		View button = main.findViewById(R.id.btn_video_monitor);
		assertNotNull("video button on the security page", button);
		button.performClick();
	}

	@Test
	public void p2pOffersTheViewerDownloadThenOpensTheInstalledViewer() throws Exception {
		videoButton("p2p");
		// The offer can appear after the click returns, so this polls for up to 2000 ms instead of
		// reading the dialog at once.
		Run.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 2000);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(Run.texts(offer.getWindow().getDecorView()).toString().contains("是否安装"));
		// Accepting the offer is expected to start an ACTION_VIEW intent for the viewer's download
		// page, which is checked below.
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Run.until(() -> shadowOf(main).peekNextStartedActivity() != null, 2000);
		Intent download = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertTrue(download.getDataString().endsWith("/" + VIEWER));

		// Registers the viewer with an activity that has a MAIN/LAUNCHER intent filter, so the
		// package manager can resolve a launcher for it and the second click opens the app instead
		// of offering the download again.
		ShadowPackageManager pm = shadowOf(main.getPackageManager());
		PackageInfo viewer = new PackageInfo();
		viewer.packageName = VIEWER;
		viewer.applicationInfo = new ApplicationInfo();
		viewer.applicationInfo.packageName = VIEWER;
		pm.installPackage(viewer);
		ComponentName launcher = new ComponentName(VIEWER, VIEWER + ".SplashActivity");
		pm.addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(launcher, filter);
		videoButton("p2p");
		// No polling here: with the viewer installed, the launch is expected to have been started
		// synchronously by the click.
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertNotNull("the installed viewer is opened", opened);
		assertEquals(launcher, opened.getComponent());
	}

	@Test
	public void kmLogsInToTheCloudAndOpensTheCloudModuleOrSaysTheLoginFailed() {
		// Wrong cloud credentials are stored first, so the first click must end in the failure
		// toast and start nothing.
		main.getSharedPreferences("dahua", Context.MODE_PRIVATE).edit().putString("account", "13800000000")
				.putString("password", "wrong").commit();
		videoButton("km");
		assertTrue(Run.until(() -> "验证失败，请修改账号".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(null, shadowOf(main).getNextStartedActivity());

		// Only the password is replaced; the account from the earlier commit stays in the same
		// preferences file.
		main.getSharedPreferences("dahua", Context.MODE_PRIVATE).edit().putString("password", "cloud123456").commit();
		videoButton("km");
		assertTrue(Run.until(() -> shadowOf(main).peekNextStartedActivity() != null, 5000));
		assertEquals("com.velvara.hsviewclientsdkdemo.MainActivity",
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anyOtherModeOpensTheDvrScreen() {
		// "lan" serves as any mode other than "p2p" or "km".
		videoButton("lan");
		assertEquals(Video_Monitor_Activity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
