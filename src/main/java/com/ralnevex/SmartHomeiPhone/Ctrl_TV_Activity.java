/*
 * Drives a smaller TV remote screen: a click on one of seven command buttons shows the command's
 * name in a text label, looks up its order ID for the appliance from the launching Intent, and
 * sends it through the shared SmartCtrl. The back button finishes the activity and sends nothing.
 * The four arrow buttons also have a touch listener that swaps one shared function image for a
 * per-direction bitmap while pressed and restores the default on release. onCreate binds views,
 * loads bitmaps, paints them and attaches listeners in that order, and onDestroy recycles the
 * seven bitmaps.
 */
package com.ralnevex.SmartHomeiPhone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdaro.smarthome.Ctrl.SmartCtrl;
import com.galdaro.smarthome.util.loadImage;

/**
 * One instance handles both click and touch events for all its buttons, told apart by view ID.
 */
public class Ctrl_TV_Activity extends Activity implements OnClickListener,
		OnTouchListener {

	ImageButton btn_tv_switch;
	ImageButton btn_tv_quiet;
	ImageButton btn_tv_back;

	ImageButton btn_tv_video;
	ImageButton btn_tv_up;
	ImageButton btn_tv_down;
	ImageButton btn_tv_left;
	ImageButton btn_tv_right;

	/**
	 * image_tv_function is the single image that every arrow press swaps; text_tv_function shows
	 * the name of the last command clicked.
	 */
	ImageView image_tv_screen;
	ImageView image_tv_function;
	ImageView image_background_tv;
	TextView text_tv_function;

	/**
	 * Loaded once in loadBitmap and recycled in onDestroy; bitmap_tv_function is the resting image
	 * that every arrow release restores.
	 */
	Bitmap bitmap_background_tv = null;
	Bitmap bitmap_tv_screen = null;
	Bitmap bitmap_tv_function = null;
	Bitmap bitmap_tv_up = null;
	Bitmap bitmap_tv_down = null;
	Bitmap bitmap_tv_left = null;
	Bitmap bitmap_tv_right = null;

	App app;
	SmartCtrl ctrl;
	int jdID; // 家电ID
	final static int TYPE_TV = 0x11;

	/**
	 * The view fields are bound only later, in findview during onCreate; until then they stay
	 * null.
	 */
	public Ctrl_TV_Activity() {
		super();

		btn_tv_switch = null;
		btn_tv_quiet = null;
		btn_tv_video = null;
		btn_tv_back = null;

		btn_tv_up = null;
		btn_tv_down = null;
		btn_tv_left = null;
		btn_tv_right = null;

		image_tv_screen = null;
		image_tv_function = null;
		image_background_tv = null;

		text_tv_function = null;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_tv_ctrl);
		app = (App) getApplication();
		ctrl = app.getCtrl();
		Intent intent = getIntent();
		// The launching Intent must carry an int extra jdID; Bundle.getInt gives 0 when the key is
		// absent.
		jdID = intent.getExtras().getInt("jdID");
		Log.i("tvctrl", "jdID = " + jdID);

		// setView reads both the views and the bitmaps, so findview and loadBitmap must run first;
		// listeners are attached last.
		findview();
		loadBitmap(this);
		setView();

		setListener();

	}

	/**
	 * Binds fields to views in layout_tv_ctrl; image_background_tv is found under the ID
	 * background_tv.
	 */
	private void findview() {
		btn_tv_switch = (ImageButton) findViewById(R.id.btn_tv_switch);
		btn_tv_quiet = (ImageButton) findViewById(R.id.btn_tv_quiet);
		btn_tv_video = (ImageButton) findViewById(R.id.btn_tv_video);
		btn_tv_back = (ImageButton) findViewById(R.id.btn_tv_back);

		btn_tv_up = (ImageButton) findViewById(R.id.btn_tv_up);
		btn_tv_down = (ImageButton) findViewById(R.id.btn_tv_down);
		btn_tv_left = (ImageButton) findViewById(R.id.btn_tv_left);
		btn_tv_right = (ImageButton) findViewById(R.id.btn_tv_right);

		image_tv_screen = (ImageView) findViewById(R.id.image_tv_screen);
		image_tv_function = (ImageView) findViewById(R.id.image_tv_function);
		image_background_tv = (ImageView) findViewById(R.id.background_tv);

		text_tv_function = (TextView) findViewById(R.id.text_tv_function);

	}

	/**
	 * Seven command buttons and back share onClick; only the four arrows add onTouch for press
	 * artwork.
	 */
	private void setListener() {
		btn_tv_switch.setOnClickListener(this);
		btn_tv_quiet.setOnClickListener(this);
		btn_tv_video.setOnClickListener(this);
		btn_tv_up.setOnClickListener(this);
		btn_tv_down.setOnClickListener(this);
		btn_tv_left.setOnClickListener(this);
		btn_tv_right.setOnClickListener(this);
		btn_tv_back.setOnClickListener(this);

		btn_tv_up.setOnTouchListener(this);
		btn_tv_down.setOnTouchListener(this);
		btn_tv_left.setOnTouchListener(this);
		btn_tv_right.setOnTouchListener(this);

	}

	private void loadBitmap(Context context) {

		bitmap_background_tv = loadImage.readBitMap(context,
				R.drawable.background_tv);
		bitmap_tv_screen = loadImage.readBitMap(context,
				R.drawable.image_tv_screen);
		bitmap_tv_function = loadImage.readBitMap(context,
				R.drawable.image_tv_function);
		bitmap_tv_up = loadImage.readBitMap(context,
				R.drawable.btn_tv_up);
		bitmap_tv_down = loadImage.readBitMap(context,
				R.drawable.btn_tv_down);
		bitmap_tv_left = loadImage.readBitMap(context,
				R.drawable.btn_tv_left);
		bitmap_tv_right = loadImage.readBitMap(context,
				R.drawable.btn_tv_right);

	}

	/**
	 * The function image starts at bitmap_tv_function, the same image SwitchPressImage restores on
	 * release, and the label starts as a single space.
	 */
	private void setView() {
		image_background_tv.setBackgroundDrawable(new BitmapDrawable(
				bitmap_background_tv));
		image_tv_screen.setBackgroundDrawable(new BitmapDrawable(
				bitmap_tv_screen));
		image_tv_function.setBackgroundDrawable(new BitmapDrawable(
				bitmap_tv_function));

		text_tv_function.setText(" ");

	}

	/**
	 * Sets the label before the lookup so the screen names the chosen command. Example: btn_tv_up
	 * shows 声音+ and sends the ID stored under that name for jdID. On this layout up/down send the
	 * volume commands and left/right the channel commands.
	 */
	@Override
	public void onClick(View v) {

		int orderID = 0;
		switch (v.getId()) {
		// Back returns early, so no IRControl call follows.
		case R.id.btn_tv_back:
			finish();
			return;
		case R.id.btn_tv_quiet:
			text_tv_function.setText("静音");
			orderID = app.getDbOPerate().queryOrderID(jdID, "静音");
			break;

		case R.id.btn_tv_switch:
			text_tv_function.setText("电源");
			orderID = app.getDbOPerate().queryOrderID(jdID, "开");
			Log.i("tvctrl", "orderID = " + orderID);
			break;

		case R.id.btn_tv_up:
			text_tv_function.setText("声音+");
			orderID = app.getDbOPerate().queryOrderID(jdID, "声音+");
			break;

		case R.id.btn_tv_down:
			text_tv_function.setText("声音-");
			orderID = app.getDbOPerate().queryOrderID(jdID, "声音-");
			break;

		case R.id.btn_tv_video:
			text_tv_function.setText("视频");
			orderID = app.getDbOPerate().queryOrderID(jdID, "视频");
			break;

		case R.id.btn_tv_left:
			text_tv_function.setText("频道-");
			orderID = app.getDbOPerate().queryOrderID(jdID, "频道-");
			break;

		case R.id.btn_tv_right:
			text_tv_function.setText("频道+");
			orderID = app.getDbOPerate().queryOrderID(jdID, "频道+");
			break;

		// Any other ID leaves orderID at 0 and the label unchanged, and that 0 is still sent
		// below.
		default:
			break;
		}
		// Runs after the switch for every click but back, with the orderID left by the matching case.
		ctrl.IRControl(TYPE_TV, orderID, jdID);
	}

	/**
	 * Returning false leaves the event unconsumed, so the button still gets its click and onClick
	 * sends the command.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			SwitchPressImage(v, true);
			break;

		case MotionEvent.ACTION_UP:
			SwitchPressImage(v, false);
			break;
		default:
			break;

		}

		return false;
	}

	/**
	 * All four arrows share image_tv_function: a press shows that arrow's bitmap, and a release
	 * always returns to bitmap_tv_function, whichever arrow was held.
	 */
	private void SwitchPressImage(View v, boolean isPressDown) {

		switch (v.getId()) {
		case R.id.btn_tv_up:
			if (isPressDown) {
				image_tv_function.setBackgroundDrawable(new BitmapDrawable(
						bitmap_tv_up));
			} else {
				image_tv_function.setBackgroundDrawable(new BitmapDrawable(
						bitmap_tv_function));

			}
			break;
		case R.id.btn_tv_down:
			if (isPressDown) {
				image_tv_function.setBackgroundDrawable(new BitmapDrawable(
						bitmap_tv_down));
			} else {
				image_tv_function.setBackgroundDrawable(new BitmapDrawable(
						bitmap_tv_function));

			}
			break;
		case R.id.btn_tv_left:
			if (isPressDown) {
				image_tv_function.setBackgroundDrawable(new BitmapDrawable(
						bitmap_tv_left));
			} else {
				image_tv_function.setBackgroundDrawable(new BitmapDrawable(
						bitmap_tv_function));

			}
			break;
		case R.id.btn_tv_right:
			if (isPressDown) {
				image_tv_function.setBackgroundDrawable(new BitmapDrawable(
						bitmap_tv_right));
			} else {
				image_tv_function.setBackgroundDrawable(new BitmapDrawable(
						bitmap_tv_function));

			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Frees the seven bitmaps from loadBitmap and requests a garbage collection.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		bitmap_background_tv.recycle();
		bitmap_tv_screen.recycle();
		bitmap_tv_function.recycle();
		bitmap_tv_up.recycle();
		bitmap_tv_down.recycle();
		bitmap_tv_left.recycle();
		bitmap_tv_right.recycle();
		System.gc();
	}

}
