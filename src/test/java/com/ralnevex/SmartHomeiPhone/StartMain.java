package com.ralnevex.SmartHomeiPhone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import gateway.Gateway;

/**
 * The start command (README): the gateway stand-in (with the MQTT broker and the cloud login stand-in),
 * then the launcher activity and nothing more. Saves a picture of the main screen to
 * target/main_screen.png and prints its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMain {
	@Test
	public void start() throws Exception {
		AutoCloseable cloud = Run.cloud(); // MQTT broker and cloud login, for the MQTT link
		Gateway gw = Run.gateway();
		Run.lanConfig(gw.port());
		Main_Activity main = Run.start();
		Run.until(() -> false, Long.getLong("start.seconds", 5) * 1000);
		View root = main.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/main_screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Main screen texts: " + Run.texts(root));
		gw.stop();
		cloud.close();
	}
}
