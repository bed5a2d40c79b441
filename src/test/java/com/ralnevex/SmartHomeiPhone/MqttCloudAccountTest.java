/*
 * Walks from the settings dialog through the link-mode screen to the cloud account screen. It logs
 * in three times against the local cloud login service: with a wrong password, with the right one,
 * and with the right one while the service returns a non-SOAP page. After each answer it checks
 * the latest toast and the config table. Run.cloud starts before the gateway, and finally clears
 * the page property before stopping the gateway and the cloud.
 */
package com.ralnevex.SmartHomeiPhone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.galdaro.data.Sqlite.DatabaseOperate;
import com.galdaro.gateway.Http.EncryptUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import gateway.Gateway;

/** J7: the cloud account screen logs in at the cloud login service and saves the account. */
@RunWith(RobolectricTestRunner.class)
public class MqttCloudAccountTest {

	/**
	 * Reads one column of the config row with the given _id; the test treats null as nothing
	 * stored.
	 */
	private static String config(DatabaseOperate db, String column, String id) {
		return db.readStringData("config", new String[] {column}, column, "_id=?", new String[] {id});
	}

	@Test
	public void wrongPasswordIsRefusedRightOneIsSaved() throws Exception {
		AutoCloseable cloud = Run.cloud();
		Gateway gw = Run.gateway();
		Run.lanConfig(gw.port());
		try {
			Main_Activity main = Run.start();
			main.findViewById(R.id.btn_soft_set).performClick();
			Dialog set = ShadowDialog.getLatestDialog();
			set.findViewById(R.id.btn_smarthome_set).performClick();
			// Each screen is built from the intent its predecessor recorded, because Robolectric
			// does not start activities itself.
			Activity modes = Robolectric.buildActivity(ConnectModesetActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
			modes.findViewById(R.id.net_set_mqtt_detail).performClick();
			Intent next = shadowOf(modes).getNextStartedActivity();
			Activity account = Robolectric.buildActivity(Smarthome_Setmqtt_Activity.class, next).setup().get();
			EditText name = account.findViewById(R.id.mqtt_name), password = account.findViewById(R.id.mqtt_password);

			name.setText("13800000000");
			password.setText("home8889");
			account.findViewById(R.id.mqtt_login).performClick();
			assertTrue(Run.until(() -> "登陆失败,请检查账号密码是否正确".equals(ShadowToast.getTextOfLatestToast()), 8000));
			// A refused login empties the password field and leaves row 1 without a username.
			assertEquals("", password.getText().toString());
			DatabaseOperate db = new DatabaseOperate(main);
			assertNull(config(db, "mqttusername", "1"));

			password.setText("home8888");
			account.findViewById(R.id.mqtt_login).performClick();
			assertTrue(Run.until(() -> "登陆成功".equals(ShadowToast.getTextOfLatestToast()), 8000));
			assertEquals("13800000000", config(db, "mqttusername", "1"));
			// The password is stored AES-encrypted under the key shown, so it is decrypted before
			// comparing.
			assertEquals("home8888", EncryptUtil.aesDecrypt(config(db, "mqttpassword", "1"), "LOCAL_AES_KEY_16"));
			assertEquals("127.0.0.1", config(db, "host", "1"));
			assertNull("rows 2 and 3 stay P2P's and DDNS's", config(db, "host", "2"));

			// A fresh instance built from the same intent fills both fields from the saved row,
			// with the password shown decrypted.
			Activity again = Robolectric.buildActivity(Smarthome_Setmqtt_Activity.class, next).setup().get();
			assertEquals("13800000000", ((EditText) again.findViewById(R.id.mqtt_name)).getText().toString());
			assertEquals("home8888", ((EditText) again.findViewById(R.id.mqtt_password)).getText().toString());

			System.setProperty("cloudlogin.page", "<html><body>Service unavailable</body></html>"); // no SOAP answer
			// The stored account and the typed password are unchanged, so this failure toast comes
			// only from the service's answer.
			account.findViewById(R.id.mqtt_login).performClick();
			assertTrue(Run.until(() -> "登陆失败,请检查账号密码是否正确".equals(ShadowToast.getTextOfLatestToast()), 8000));
		} finally {
			// Cleared first, so later tests see the service's normal page.
			System.clearProperty("cloudlogin.page");
			gw.stop();
			cloud.close();
		}
	}
}
