/*
 * Tests the add-child-user screen against a local CloudApi. The server's address is published
 * through the cloud.host property before CloudCam.login, so the app talks to it. The form is
 * submitted repeatedly: first with a phone number and a password that are each refused with a
 * toast and a field error, then with valid data that creates the user. A second submit of the same
 * data is refused because the account already exists.
 */
package com.velvara.hsviewclientsdkdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.ralnevex.SmartHomeiPhone.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cloudapi.CloudApi;

/** J36: a child user is created once; a malformed phone or password is refused on the screen. */
@RunWith(RobolectricTestRunner.class)
public class AddChildUserActivityTest {
	private CloudApi api;
	private ActivityController<MainActivity> main;

	@Before
	public void setUp() throws Exception {
		api = CloudApi.start(0);
		// The property is set before login, since the app reads the cloud host from it.
		System.setProperty("cloud.host", "127.0.0.1:" + api.port());
		main = CloudCam.login();
	}

	@After
	public void tearDown() throws Exception {
		api.stop();
		System.clearProperty("cloud.host");
	}

	@Test
	public void aChildUserIsCreatedOnceAndMalformedInputIsRefused() {
		main.get().findViewById(R.id.button2).performClick();
		AddChildUserActivity add = CloudCam.next(main.get(), AddChildUserActivity.class).setup().get();
		EditText phone = add.findViewById(R.id.editText3), password = add.findViewById(R.id.editText2);
		((EditText) add.findViewById(R.id.editText1)).setText("grandma");
		((EditText) add.findViewById(R.id.editText4)).setText("Grandma");
		((EditText) add.findViewById(R.id.editText5)).setText("living room only");
		// Ten digits, one short of a valid eleven-digit phone number.
		phone.setText("1381234567");
		// Five characters, below the six-character minimum in the error message.
		password.setText("abc12");

		add.findViewById(R.id.button1).performClick();
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		assertEquals("请输入正确的手机号", String.valueOf(phone.getError()));

		phone.setText("13812345678");
		add.findViewById(R.id.button1).performClick();
		assertEquals("密码为6-20位", ShadowToast.getTextOfLatestToast());
		assertEquals("密码为6-20位", String.valueOf(password.getError()));

		// Seven characters with an underscore; accepted, so the request reaches the server.
		password.setText("abc_123");
		add.findViewById(R.id.button1).performClick();
		assertTrue(CloudCam.until(() -> "创建成功".equals(ShadowToast.getTextOfLatestToast()), 5000));

		// Resubmitting the same data must get the server's account-exists refusal.
		add.findViewById(R.id.button1).performClick();
		assertTrue(CloudCam.until(() -> "账号已存在".equals(ShadowToast.getTextOfLatestToast()), 5000));
	}
}
