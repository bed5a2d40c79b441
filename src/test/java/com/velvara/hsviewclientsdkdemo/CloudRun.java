package com.velvara.hsviewclientsdkdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralnevex.SmartHomeiPhone.R;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Runs the cloud camera module as a user does, from its LoginActivity, on the cloud stand-in (stubs/cloud). */
public final class CloudRun {
	/** The account of stubs/cloud/cloud.json. */
	public static final String USER = "13800000000", PASSWORD = "cloud123456";

	private CloudRun() {}

	/** Signs in on LoginActivity with the account and returns the MainActivity it opens. */
	public static MainActivity login() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_password)).setText(PASSWORD);
		login.findViewById(R.id.login_login).performClick();
		until(() -> shadowOf(login).peekNextStartedActivity() != null, 5000);
		return follow(login, MainActivity.class);
	}

	/** Builds and shows the activity that from started last, which must be a cls. */
	public static <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from, next);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** Runs the main looper (its clock too) until done holds or ms of that clock have passed. */
	public static boolean until(BooleanSupplier done, long ms) {
		for (long t = 0; t < ms; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (done.getAsBoolean()) return true;
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return done.getAsBoolean();
	}

	/** Lets ms of the main looper's clock pass. */
	public static void pass(long ms) {
		until(() -> false, ms);
	}

	/** The texts a user sees in v. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		if (!v.isShown()) return out;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	/** A finger drag on v from (x0,y0) to (x1,y1) (v's coordinates), held still there before it lifts. */
	public static void drag(View v, float x0, float y0, float x1, float y1) {
		float slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop() + 1;
		double len = Math.max(1, Math.hypot(x1 - x0, y1 - y0));
		long t = SystemClock.uptimeMillis();
		touch(v, t, t, MotionEvent.ACTION_DOWN, x0, y0);
		touch(v, t, t + 50, MotionEvent.ACTION_MOVE, (float) (x0 + (x1 - x0) * slop / len), (float) (y0 + (y1 - y0) * slop / len));
		touch(v, t, t + 100, MotionEvent.ACTION_MOVE, x1, y1);
		touch(v, t, t + 600, MotionEvent.ACTION_MOVE, x1, y1);
		touch(v, t, t + 700, MotionEvent.ACTION_UP, x1, y1);
	}

	private static void touch(View v, long down, long at, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(down, at, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Turns a wheel by steps values (negative: back) with its up and down buttons (this theme's wheel). */
	public static void turn(NumberPicker wheel, int steps) {
		View button = wheel.getChildAt(steps > 0 ? 0 : wheel.getChildCount() - 1);
		assertTrue(button instanceof ImageButton);
		for (int i = 0; i < Math.abs(steps); i++)
			button.performClick();
	}

	/** Drags a seek bar's thumb to the place of value. */
	public static void seekTo(SeekBar bar, int value) {
		float slop = ViewConfiguration.get(bar.getContext()).getScaledTouchSlop() + 1;
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * value / (float) bar.getMax();
		drag(bar, x - 2 * slop, bar.getHeight() / 2f, x, bar.getHeight() / 2f);
	}

	/** Collects what the stand-ins print (the commands the cloud stand-in receives) while it runs. */
	public static final class Log implements AutoCloseable {
		private final PrintStream out = System.out;
		private final ByteArrayOutputStream lines = new ByteArrayOutputStream();

		public Log() {
			System.setOut(new PrintStream(new java.io.OutputStream() {
				@Override
				public synchronized void write(int b) {
					out.write(b);
					lines.write(b);
				}
			}, true));
		}

		@Override
		public String toString() {
			synchronized (lines) {
				return lines.toString();
			}
		}

		@Override
		public void close() {
			System.setOut(out);
		}
	}
}
