/*
 * Tests pairing a nearby camera with the add-device screen, by sound wave or QR code, then
 * checking, configuring and unbinding it. setUp starts a WifiCamera for SN with the network name
 * and password it accepts, logs in and asserts that the camera is not yet in the channel list.
 * tearDown stops the camera and, if it is listed or joined a network, deletes the device so the
 * next test starts unbound. openAddDevice opens the screen with the phone's SSID set to HomeNet.
 * confirm accepts the pairing-button dialog and runs the main looper so the posted pairing work
 * proceeds.
 */
package com.velvara.hsviewclientsdkdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.galdaro.qrcode.lib.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ralnevex.SmartHomeiPhone.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import business.Business;
import wificam.WifiCamera;

/** J34: a camera near the phone is paired by sound wave / QR code, bound, checked, configured and unbound. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddDevice1ActivityTest {
	/** Unbound and online in stubs/cloud/cloud.json; every test leaves it unbound. */
	static final String SN = "4C05A7DPAZ00004";
	/**
	 * Label of the camera's row in the channel list; CloudCam.row finds the camera by it.
	 */
	static final String CHANNEL = "Living room";

	private WifiCamera camera;
	private ActivityController<MainActivity> main;

	@Before
	public void setUp() throws Exception {
		camera = WifiCamera.start(SN, "HomeNet", "homenet88");
		main = CloudCam.login();
		assertNull("the camera starts unbound", CloudCam.row(main.get(), CHANNEL));
	}

	@After
	public void tearDown() {
		camera.stop();
		// Unbinds whenever the camera shows up in the list or joined a network, so a test failing
		// halfway still leaves it unbound.
		if (CloudCam.row(main.get(), CHANNEL) != null || camera.joined() != null)
			Business.getInstance().delDevice(true, SN, null);
	}

	/** Opens the add-device screen from the channel list, the phone being on Wi-Fi HomeNet. */
	private AddDevice1Activity openAddDevice() {
		main.get().findViewById(R.id.button1).performClick();
		ActivityController<AddDevice1Activity> c = CloudCam.next(main.get(), AddDevice1Activity.class);
		// The connection info is set before setup(), because the screen shows the SSID as soon as
		// it is created.
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setSSID("HomeNet");
		shadowOf((WifiManager) c.get().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		return c.setup().get();
	}

	private static void confirm() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Checking the message makes sure the dialog is the pairing prompt before it is accepted.
		assertEquals("请长按设备的配对按钮5秒以上", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String pairingText(Activity add) {
		// Status view of the pairing; it holds the progress or failure text asserted by the tests.
		return ((TextView) add.findViewById(R.id.wifi_soundWave_configing)).getText().toString();
	}

	@Test
	public void soundWavePairingAddsTheCameraThenItIsCheckedConfiguredAndUnbound() {
		AddDevice1Activity add = openAddDevice();
		assertEquals("WIFI名称:HomeNet", ((TextView) add.findViewById(R.id.textView2)).getText().toString());
		((EditText) add.findViewById(R.id.editText1)).setText("4c05a7dpaz00004");
		((EditText) add.findViewById(R.id.editText2)).setText("homenet88");
		// Starts sound-wave pairing with the SN typed in lower case.
		add.findViewById(R.id.button1).performClick();
		confirm();
		assertTrue(CloudCam.until(() -> ShadowToast.showedToast("successadd"), 5000));
		assertEquals("HomeNet", camera.joined());
		// The status shows the SN in upper case even though it was typed in lower case.
		assertEquals("配置成功\n正在配置...SN:4C05A7DPAZ00004\nSSID:HomeNet\nIP:127.0.0.1", pairingText(add));
		assertTrue(ShadowToast.showedToast("smartConfig success"));
		assertFalse("the tones played", ShadowToast.showedToast("audiopair failed"));
		// Back to the main screen, whose list is then expected to show the newly bound camera.
		CloudCam.back(main);
		assertNotNull("the new camera is in the channel list", CloudCam.row(main.get(), CHANNEL));

		add = openAddDevice();
		((EditText) add.findViewById(R.id.editText1)).setText(SN);
		((EditText) add.findViewById(R.id.editText2)).setText("homenet88");
		add.findViewById(R.id.button2).performClick(); // check online
		assertTrue(CloudCam.until(() -> ShadowToast.showedToast("online"), 3000));
		add.findViewById(R.id.button4).performClick(); // cloud Wi-Fi config
		assertTrue(CloudCam.until(() -> ShadowToast.showedToast("WIFI配置结果:true"), 3000));
		// Besides the config result, a toast reports the BSSID read back from the camera.
		assertTrue(ShadowToast.showedToast("获取成功BSSID:02:00:00:00:01:01"));
		add.findViewById(R.id.button3).performClick(); // unbind
		assertTrue(CloudCam.until(() -> ShadowToast.showedToast("删除成功"), 3000));
		CloudCam.back(main);
		// After unbinding, the row disappears once the main screen is shown again.
		assertNull("the unbound camera left the list", CloudCam.row(main.get(), CHANNEL));
	}

	@Test
	public void qrScanPairsTheCameraOfTheScannedCode() throws Exception {
		// Temporary PNG holding a QR code; it is deleted when the JVM exits.
		File picture = File.createTempFile("qrcode", ".png");
		picture.deleteOnExit();
		BitMatrix m = new QRCodeWriter().encode("{SN:4c05a7dpaz00004}", BarcodeFormat.QR_CODE, 300, 300);
		BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
		// Each set module of the 300x300 matrix becomes a black pixel and every other pixel white.
		for (int y = 0; y < 300; y++)
			for (int x = 0; x < 300; x++)
				img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xffffff);
		ImageIO.write(img, "png", picture);

		AddDevice1Activity add = openAddDevice();
		((EditText) add.findViewById(R.id.editText2)).setText("homenet88");
		add.findViewById(R.id.button5).performClick(); // a code too short for an SN: confirming it does nothing
		ShadowActivity.IntentForResult scan = shadowOf(add).getNextStartedActivityForResult();
		// The scan result is fed in directly, skipping the capture screen, to test the short-code
		// path.
		shadowOf(add).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "{SN:4c05a7}"));
		confirm();
		assertNotNull("still the add screen", add.findViewById(R.id.button5));
		add.findViewById(R.id.button5).performClick();
		scan = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		// Builds the capture screen from the scan intent; it is expected to start an image picker.
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
		Intent pick = shadowOf(capture).getNextStartedActivity(); // the user picks the picture
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Returning the picture's file URI lets the capture screen decode it and finish with the
		// QR text as its result.
		shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		assertEquals("{SN:4c05a7dpaz00004}", shadowOf(capture).getResultIntent().getStringExtra("result"));

		// The capture screen's result code and intent are handed back to the add screen as the
		// answer to its scan request.
		shadowOf(add).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		confirm();
		assertTrue(CloudCam.until(() -> ShadowToast.showedToast("successadd"), 5000));
		// The first SN the camera heard is the scanned one, in upper case.
		assertEquals(SN, camera.heard().get(0));
		CloudCam.back(main);
		assertNotNull(CloudCam.row(main.get(), CHANNEL));
	}

	@Test
	public void aWrongWifiPasswordFailsAfterOneMinute() {
		AddDevice1Activity add = openAddDevice();
		((EditText) add.findViewById(R.id.editText1)).setText(SN);
		((EditText) add.findViewById(R.id.editText2)).setText("homenet89");
		add.findViewById(R.id.button1).performClick();
		confirm();
		// The camera must receive the pairing data even though it cannot join the network.
		assertTrue("the camera got the data", CloudCam.until(() -> !camera.heard().isEmpty(), 3000));
		// Advances the main looper's clock by 61 seconds, one past the one-minute timeout named in
		// the test.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("配置失败", pairingText(add));
		assertTrue(ShadowToast.showedToast("超时配置失败"));
		// The camera never joined, so it must not appear in the channel list either.
		assertNull(camera.joined());
		CloudCam.back(main);
		assertNull(CloudCam.row(main.get(), CHANNEL));
	}
}
