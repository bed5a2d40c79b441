package com.ralnevex.SmartHomeiPhone;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;

import com.galdaro.data.Sqlite.DatabaseOperate;
import com.galdaro.smarthome.Communication.ZTMQTT_Thread_Mobile;
import com.galdaro.gateway.Http.EncryptUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import gateway.Gateway;

/** J12: with the MQTT link the app logs in at the cloud, joins the gateway through the broker, downloads and switches a light. */
@RunWith(RobolectricTestRunner.class)
public class MqttLinkTest {

	@Test
	public void connectsThroughTheBrokerDownloadsAndSwitchesALight() throws Exception {
		AutoCloseable cloud = Run.cloud();
		Gateway gw = Run.gateway();
		Run.lanConfig(gw.port());
		Context ctx = RuntimeEnvironment.getApplication();
		ContentValues account = new ContentValues(); // as the cloud account screen saves it (J7)
		account.put("mqttusername", "13800000000");
		account.put("mqttpassword", EncryptUtil.aesEncrypt("home8888", "LOCAL_AES_KEY_16"));
		new DatabaseOperate(ctx).updataDataconfig("config", account, "_id=?", new String[] {"1"});
		ctx.getSharedPreferences("netmode", Context.MODE_PRIVATE).edit().putString("connectmode", "mqtt").commit();
		try {
			Main_Activity main = Run.start();
			App app = (App) main.getApplication();
			assertTrue("joined over MQTT", Run.until(() -> app.isConnect_flag(), 30000));

			main.findViewById(R.id.btn_soft_set).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_data_download).performClick();
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
			assertTrue(Run.until(() -> "下载完成！".equals(ShadowToast.getTextOfLatestToast()), 15000));

			main.findViewById(R.id.btn_smarthome_ctrl).performClick();
			main.findViewById(R.id.btn_light_ctrl).performClick();
			ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.devicelist); // the first room's lights
			shadowOf(list).populateItems();
			list.getChildAt(0).findViewById(R.id.btn_light_ctrl).performClick();
			assertTrue(Run.until(() -> gw.commands().stream().anyMatch(c -> c.endsWith("device 1 = 1")), 8000));
			assertTrue("the gateway's state push reaches the app", Run.until(() -> "1".equals(app.getDbOPerate()
					.readStringData("device_Info", new String[] {"value"}, "value", "ID=?", new String[] {"1"})), 8000));
		} finally {
			ZTMQTT_Thread_Mobile.destroy_myself(); // the link's own teardown: its threads end
			gw.stop();
			cloud.close();
		}
	}
}
