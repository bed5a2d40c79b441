package com.ralnevex.SmartHomeiPhone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import com.galdaro.data.Sqlite.DatabaseOperate;
import com.galdaro.smarthome.Communication.ZTMQTT;
import com.galdaro.smarthome.Communication.ZTMQTT_Thread_Mobile;
import com.galdaro.gateway.Http.EncryptUtil;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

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
			Run.until(() -> false, 800); // the panel asks for the current states; a user taps once they show
			ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.devicelist); // the first room's lights
			shadowOf(list).populateItems();
			list.getChildAt(0).findViewById(R.id.btn_light_ctrl).performClick();
			assertTrue(Run.until(() -> gw.commands().stream().anyMatch(c -> c.endsWith("device 1 = 1")), 8000));
			assertTrue("the gateway's state push reaches the app", Run.until(() -> "1".equals(app.getDbOPerate()
					.readStringData("device_Info", new String[] {"value"}, "value", "ID=?", new String[] {"1"})), 8000));

			// What the link's client publishes as retained waits at the broker for a later subscriber.
			ZTMQTT_Thread_Mobile.instance.aZtmqtt.publish("/retained/test", "kept", 2, true, ctx);
			Run.until(() -> false, 500);
			MqttClient later = new MqttClient("tcp://127.0.0.1:" + System.getProperty("smarthome.mqttPort"), "later", new MemoryPersistence());
			later.connect();
			List<String> got = new CopyOnWriteArrayList<>();
			later.subscribe("/retained/test", (topic, m) -> got.add(new String(m.getPayload())));
			assertTrue(Run.until(() -> got.contains("kept"), 3000));
			later.disconnect();
		} finally {
			ZTMQTT_Thread_Mobile.destroy_myself(); // the link's own teardown: its threads end
			gw.stop();
			cloud.close();
		}
	}

	/** The client against a broker slow to answer: one connect at a time; disconnect ends the retries. */
	@Test
	public void slowBrokerGetsOneConnectAtATimeAndDisconnectEndsTheRetries() throws Exception {
		List<Socket> accepted = new CopyOnWriteArrayList<>();
		AtomicBoolean answerNothing = new AtomicBoolean(true);
		ServerSocket broker = new ServerSocket(0);
		Thread t = new Thread(() -> {
			try {
				while (true) {
					Socket s = broker.accept();
					accepted.add(s);
					if (!answerNothing.get()) s.close();
				}
			} catch (IOException ended) {
			}
		});
		t.setDaemon(true);
		t.start();
		System.setProperty("smarthome.server", "127.0.0.1");
		System.setProperty("smarthome.mqttPort", String.valueOf(broker.getLocalPort()));
		ZTMQTT mqtt = new ZTMQTT(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()), "a1b2c3d4e5f60718");
		try {
			Run.until(() -> false, 4500); // past two checks of the 2 s monitor
			assertEquals("one connect at a time", 1, accepted.size());
			answerNothing.set(false);
			for (Socket s : accepted) s.close(); // the attempt fails; the monitor tries again
			assertTrue(Run.until(() -> accepted.size() >= 2, 5000));
			assertFalse(mqtt.disconnect()); // not connected: the client's disconnect throws
			int tries = accepted.size();
			Run.until(() -> false, 4500);
			assertEquals("no retries once disconnected", tries, accepted.size());
		} finally {
			mqtt.finalize();
			broker.close();
			System.clearProperty("smarthome.server");
			System.clearProperty("smarthome.mqttPort");
		}
	}
}
