/*
 * Drives the main screen through a live link to a local gateway. Once the app reports a
 * connection, it opens the voice-recognition dialog and closes it with the microphone button. It
 * then follows the visual-intercom button into that activity, checks that the keypad shows and
 * that Back finishes it. The gateway is stopped in finally, so a failed assertion still releases
 * its port.
 */
package com.ralnevex.SmartHomeiPhone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import gateway.Gateway;

/** J25: the voice recognition dialog; the visual intercom screen with its keypad, and Back. */
@RunWith(RobolectricTestRunner.class)
public class IntercomTest {

	@Test
	public void voiceDialogAndIntercom() throws Exception {
		Gateway gw = Run.gateway();
		Run.lanConfig(gw.port());
		Main_Activity main = Run.start();
		try {
			// The buttons are only tried once the link is up. Run.until idles the main looper in
			// 50 ms steps for up to 8 s and returns whether the condition held.
			assertTrue(Run.until(((App) main.getApplication())::isConnect, 8000));
			main.findViewById(R.id.btn_voice_recognition).performClick();
			Dialog voice = ShadowDialog.getLatestDialog();
			assertTrue(voice.isShowing());
			// The voice dialog is expected to show its recognition picture as soon as it opens.
			assertNotNull(voice.findViewById(R.id.image_voice_recognition).getBackground());
			voice.findViewById(R.id.btn_microphone).performClick();
			assertFalse(voice.isShowing());

			main.findViewById(R.id.btn_visual_intercom).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(Visual_Intercom_Activity.class.getName(), next.getComponent().getClassName());
			// Robolectric only records the started intent, so the intercom activity is built from
			// that intent and taken through its setup lifecycle here.
			ActivityController<Visual_Intercom_Activity> c = Robolectric.buildActivity(Visual_Intercom_Activity.class, next).setup();
			Visual_Intercom_Activity intercom = c.get();
			assertTrue(intercom.findViewById(R.id.btn_num_0).isShown());

			intercom.findViewById(R.id.btn_back).performClick();
			assertTrue(intercom.isFinishing());
			c.pause().stop().destroy();
		} finally {
			gw.stop();
		}
	}
}
