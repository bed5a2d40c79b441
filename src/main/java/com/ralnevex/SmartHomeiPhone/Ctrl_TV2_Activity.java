/*
 * Drives a TV remote-control screen: each button click becomes a command name, which is looked up
 * as an order ID for the appliance passed in the launching Intent and sent through the shared
 * SmartCtrl's IRControl. onCreate binds the views, loads the bitmaps, paints the static images and
 * then attaches the listeners. The four arrow buttons also get a touch listener that shows a
 * highlighted image under the pressed arrow while the finger is down. The ten bitmaps loaded at
 * start are recycled in onDestroy.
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
import android.widget.RelativeLayout;

import com.galdaro.smarthome.Ctrl.SmartCtrl;
import com.galdaro.smarthome.util.loadImage;

/**
 * One instance is both the click and the touch listener, so a single onClick and a single onTouch
 * serve every button registered in setListener; they tell buttons apart by view ID.
 */
public class Ctrl_TV2_Activity extends Activity implements OnClickListener,
		OnTouchListener {

	/**
	 * Root layout of layout_tv_ctrl_1; setView gives it bitmap_tv_bg as its background.
	 */
	RelativeLayout relaylayout;
	ImageButton btn_tv_power = null;
	ImageButton btn_tv_quiet = null;
	ImageButton btn_tv_av_tv = null;
	ImageButton btn_tv_playback = null;

	ImageButton btn_tv_up = null;
	ImageButton btn_tv_down = null;
	ImageButton btn_tv_left = null;
	ImageButton btn_tv_right = null;

	ImageButton btn_tv_num_0 = null;
	ImageButton btn_tv_num_1 = null;
	ImageButton btn_tv_num_2 = null;
	ImageButton btn_tv_num_3 = null;
	ImageButton btn_tv_num_4 = null;
	ImageButton btn_tv_num_5 = null;
	ImageButton btn_tv_num_6 = null;
	ImageButton btn_tv_num_7 = null;
	ImageButton btn_tv_num_8 = null;
	ImageButton btn_tv_num_9 = null;

	ImageButton btn_tv_num_up = null;
	ImageButton btn_tv_num_down = null;
	ImageButton btn_tv_num_left = null;
	ImageButton btn_tv_num_right = null;
	ImageButton btn_tv_num_menu = null;
	ImageButton btn_tv_ensure = null;
	ImageButton btn_tv_exit = null;

	/**
	 * Arrow artwork behind the four arrow buttons; SwitchPressImage swaps the backgrounds of the
	 * four directional views, while image_function_round is set once in setView and not changed
	 * again.
	 */
	ImageView image_function_up = null;
	ImageView image_function_down = null;
	ImageView image_function_left = null;
	ImageView image_function_right = null;
	ImageView image_function_round = null;

	/**
	 * Normal arrow bitmaps; the _1 fields below hold the pressed forms. Each is loaded once in
	 * loadBitmap, wrapped in a new BitmapDrawable on every swap, and recycled in onDestroy.
	 */
	Bitmap bitmap_tv_up = null;
	Bitmap bitmap_tv_down = null;
	Bitmap bitmap_tv_left = null;
	Bitmap bitmap_tv_right = null;
	Bitmap bitmap_tv_up_1 = null;
	Bitmap bitmap_tv_down_1 = null;
	Bitmap bitmap_tv_left_1 = null;
	Bitmap bitmap_tv_right_1 = null;
	Bitmap bitmap_tv_round = null;
	Bitmap bitmap_tv_bg = null;

	/**
	 * Fetched once in onCreate and reused by every click.
	 */
	App app;
	SmartCtrl ctrl;
	int jdID; // 家电ID
	/**
	 * Passed unchanged as the first argument of every IRControl call from this screen.
	 */
	final static int TYPE_TV = 0x11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_tv_ctrl_1);
		// getApplication is cast to App, so the application class must be App or this cast throws
		// ClassCastException.
		app = (App) getApplication();
		ctrl = app.getCtrl();
		Intent intent = getIntent();
		// The launching Intent must carry an int extra named jdID; Bundle.getInt returns 0 when
		// that key is absent.
		jdID = intent.getExtras().getInt("jdID");
		Log.i("tvctrl", "jdID = " + jdID);

		// Order matters: setView needs both the views from findview and the bitmaps from
		// loadBitmap, and listeners are attached last, once every field they read is set.
		findview();
		loadBitmap(this);
		setView();
		setListener();
	}

	/**
	 * Binds each field to its view in layout_tv_ctrl_1; an ID missing from that layout leaves the
	 * field null, and the later setListener or setView call on it throws NullPointerException.
	 */
	private void findview() {

		relaylayout = (RelativeLayout) findViewById(R.id.parent_tv_ctrl_1);
		btn_tv_power = (ImageButton) findViewById(R.id.btn_tv_power);
		btn_tv_quiet = (ImageButton) findViewById(R.id.btn_tv_quiet);
		btn_tv_av_tv = (ImageButton) findViewById(R.id.btn_av_tv);
		btn_tv_playback = (ImageButton) findViewById(R.id.btn_play_back);
		btn_tv_up = (ImageButton) findViewById(R.id.btn_tv_up);
		btn_tv_down = (ImageButton) findViewById(R.id.btn_tv_down);
		btn_tv_left = (ImageButton) findViewById(R.id.btn_tv_left);
		btn_tv_right = (ImageButton) findViewById(R.id.btn_tv_right);
		btn_tv_num_0 = (ImageButton) findViewById(R.id.btn_num_0);
		btn_tv_num_1 = (ImageButton) findViewById(R.id.btn_num_1);
		btn_tv_num_2 = (ImageButton) findViewById(R.id.btn_num_2);
		btn_tv_num_3 = (ImageButton) findViewById(R.id.btn_num_3);
		btn_tv_num_4 = (ImageButton) findViewById(R.id.btn_num_4);
		btn_tv_num_5 = (ImageButton) findViewById(R.id.btn_num_5);
		btn_tv_num_6 = (ImageButton) findViewById(R.id.btn_num_6);
		btn_tv_num_7 = (ImageButton) findViewById(R.id.btn_num_7);
		btn_tv_num_8 = (ImageButton) findViewById(R.id.btn_num_8);
		btn_tv_num_9 = (ImageButton) findViewById(R.id.btn_num_9);
		btn_tv_num_up = (ImageButton) findViewById(R.id.btn_num_up);
		btn_tv_num_down = (ImageButton) findViewById(R.id.btn_num_down);
		btn_tv_num_left = (ImageButton) findViewById(R.id.btn_num_left);
		btn_tv_num_right = (ImageButton) findViewById(R.id.btn_num_right);
		btn_tv_num_menu = (ImageButton) findViewById(R.id.btn_num_menu);
		btn_tv_ensure = (ImageButton) findViewById(R.id.btn_ensure);
		btn_tv_exit = (ImageButton) findViewById(R.id.btn_tv_exit);
		image_function_up = (ImageView) findViewById(R.id.image_function_up);
		image_function_down = (ImageView) findViewById(R.id.image_function_down);
		image_function_left = (ImageView) findViewById(R.id.image_function_left);
		image_function_right = (ImageView) findViewById(R.id.image_function_right);
		image_function_round = (ImageView) findViewById(R.id.image_function_round);
	}

	/**
	 * Every button gets the shared click handler; only the four arrow buttons also get the touch
	 * handler for press highlighting.
	 */
	private void setListener() {
		btn_tv_power.setOnClickListener(this);
		btn_tv_quiet.setOnClickListener(this);
		btn_tv_av_tv.setOnClickListener(this);
		btn_tv_up.setOnClickListener(this);
		btn_tv_down.setOnClickListener(this);
		btn_tv_left.setOnClickListener(this);
		btn_tv_right.setOnClickListener(this);
		btn_tv_playback.setOnClickListener(this);
		btn_tv_num_0.setOnClickListener(this);
		btn_tv_num_1.setOnClickListener(this);
		btn_tv_num_2.setOnClickListener(this);
		btn_tv_num_3.setOnClickListener(this);
		btn_tv_num_4.setOnClickListener(this);
		btn_tv_num_5.setOnClickListener(this);
		btn_tv_num_6.setOnClickListener(this);
		btn_tv_num_7.setOnClickListener(this);
		btn_tv_num_8.setOnClickListener(this);
		btn_tv_num_9.setOnClickListener(this);
		btn_tv_num_up.setOnClickListener(this);
		btn_tv_num_down.setOnClickListener(this);
		btn_tv_num_left.setOnClickListener(this);
		btn_tv_num_right.setOnClickListener(this);
		btn_tv_num_menu.setOnClickListener(this);
		btn_tv_ensure.setOnClickListener(this);
		btn_tv_exit.setOnClickListener(this);

		btn_tv_up.setOnTouchListener(this);
		btn_tv_down.setOnTouchListener(this);
		btn_tv_left.setOnTouchListener(this);
		btn_tv_right.setOnTouchListener(this);
	}

	/**
	 * Reads each drawable into its own Bitmap through loadImage.readBitMap; these fields are the
	 * references onDestroy recycles.
	 */
	private void loadBitmap(Context context) {

		bitmap_tv_up = loadImage.readBitMap(context,
				R.drawable.tv_function_up);
		bitmap_tv_down = loadImage.readBitMap(context,
				R.drawable.tv_function_down);
		bitmap_tv_left = loadImage.readBitMap(context,
				R.drawable.tv_function_left);
		bitmap_tv_right = loadImage.readBitMap(context,
				R.drawable.tv_function_right);
		bitmap_tv_up_1 = loadImage.readBitMap(context,
				R.drawable.tv_function_up_1);
		bitmap_tv_down_1 = loadImage.readBitMap(context,
				R.drawable.tv_function_down_1);
		bitmap_tv_left_1 = loadImage.readBitMap(context,
				R.drawable.tv_function_left_1);
		bitmap_tv_right_1 = loadImage.readBitMap(context,
				R.drawable.tv_function_right_1);
		bitmap_tv_round = loadImage.readBitMap(context,
				R.drawable.tv_function_round);
		bitmap_tv_bg = loadImage.readBitMap(context, R.drawable.background_dvd);
	}

	/**
	 * The arrows are set as view backgrounds because SwitchPressImage later replaces exactly those
	 * backgrounds; the round piece goes in with setImageBitmap and stays as set.
	 */
	private void setView() {
		image_function_up.setBackgroundDrawable(new BitmapDrawable(
				bitmap_tv_up));
		image_function_down.setBackgroundDrawable(new BitmapDrawable(
				bitmap_tv_down));
		image_function_left.setBackgroundDrawable(new BitmapDrawable(
				bitmap_tv_left));
		image_function_right.setBackgroundDrawable(new BitmapDrawable(
				bitmap_tv_right));
		image_function_round.setImageBitmap(bitmap_tv_round);
		relaylayout.setBackgroundDrawable(new BitmapDrawable(bitmap_tv_bg));

	}

	/**
	 * Maps the clicked view to a command name, asks the database helper for that name's order ID
	 * under this jdID, then sends the ID. Example: tapping btn_tv_up looks up 频道+ and calls
	 * IRControl(TYPE_TV, thatID, jdID).
	 */
	@Override
	public void onClick(View v) {

		int orderID = 0;
		switch (v.getId()) {
		case R.id.btn_back:
			orderID = app.getDbOPerate().queryOrderID(jdID, "返回"); // 查询命令ID号
		// Exit returns before the IRControl call, so leaving the screen sends no command.
		case R.id.btn_tv_exit:
			finish();

			return;
		case R.id.btn_ensure:
			orderID = app.getDbOPerate().queryOrderID(jdID, "确定");
			break;
		case R.id.btn_tv_quiet:
			orderID = app.getDbOPerate().queryOrderID(jdID, "静音");
			break;
		// On this layout the up/down arrows send the channel commands and left/right the volume
		// commands; the btn_num_ arrows further down send the navigation commands 上, 下, 左 and 右
		// instead.
		case R.id.btn_tv_up:
			orderID = app.getDbOPerate().queryOrderID(jdID, "频道+");
			break;
		case R.id.btn_tv_down:
			orderID = app.getDbOPerate().queryOrderID(jdID, "频道-");
			break;
		case R.id.btn_tv_left:
			orderID = app.getDbOPerate().queryOrderID(jdID, "声音-");
			break;
		case R.id.btn_tv_right:
			orderID = app.getDbOPerate().queryOrderID(jdID, "声音+");
			break;
		case R.id.btn_tv_power:
			orderID = app.getDbOPerate().queryOrderID(jdID, "开");
			Log.i("tvctrl", "orderID = " + orderID);
			break;
		case R.id.btn_av_tv:
			orderID = app.getDbOPerate().queryOrderID(jdID, "视频");
			break;
		case R.id.btn_play_back:
			orderID = app.getDbOPerate().queryOrderID(jdID, "回放");
			break;
		case R.id.btn_num_1:
			orderID = app.getDbOPerate().queryOrderID(jdID, "1");
			break;
		case R.id.btn_num_2:
			orderID = app.getDbOPerate().queryOrderID(jdID, "2");
			break;
		case R.id.btn_num_3:
			orderID = app.getDbOPerate().queryOrderID(jdID, "3");
			break;
		case R.id.btn_num_4:
			orderID = app.getDbOPerate().queryOrderID(jdID, "4");
			break;

		case R.id.btn_num_5:
			orderID = app.getDbOPerate().queryOrderID(jdID, "5");
			break;

		case R.id.btn_num_6:
			orderID = app.getDbOPerate().queryOrderID(jdID, "6");
			break;

		case R.id.btn_num_7:
			orderID = app.getDbOPerate().queryOrderID(jdID, "7");
			break;

		case R.id.btn_num_8:
			orderID = app.getDbOPerate().queryOrderID(jdID, "8");
			break;

		case R.id.btn_num_9:
			orderID = app.getDbOPerate().queryOrderID(jdID, "9");
			break;

		case R.id.btn_num_0:
			orderID = app.getDbOPerate().queryOrderID(jdID, "0");
			break;
		case R.id.btn_num_up:
			orderID = app.getDbOPerate().queryOrderID(jdID, "上");
			break;

		case R.id.btn_num_menu:
			orderID = app.getDbOPerate().queryOrderID(jdID, "菜单");
			break;
		case R.id.btn_num_left:
			orderID = app.getDbOPerate().queryOrderID(jdID, "左");
			break;
		case R.id.btn_num_down:
			orderID = app.getDbOPerate().queryOrderID(jdID, "下");
			break;
		case R.id.btn_num_right:
			orderID = app.getDbOPerate().queryOrderID(jdID, "右");
			break;
		// An unmatched ID leaves orderID at 0, and that 0 still reaches IRControl below.
		default:
			break;
		}
		Log.i("tvctrl", "orderID = " + orderID);
		// Runs after the switch for every click but exit, with whatever orderID the matching case
		// left.
		ctrl.IRControl(TYPE_TV, orderID, jdID);
	}

	/**
	 * Returns false so the touch is not consumed and the button's own click handling still runs;
	 * this listener only changes the artwork under the arrow.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			SwitchPressImage(v, true);
			break;

		// Only ACTION_DOWN and ACTION_UP swap images; moves and other actions are ignored.
		case MotionEvent.ACTION_UP:
			SwitchPressImage(v, false);
			break;
		default:
			break;

		}

		return false;
	}

	/**
	 * Picks the ImageView behind the touched arrow and gives it the _1 bitmap while pressed or the
	 * normal bitmap on release. Views other than the four arrows reach default and change nothing.
	 */
	private void SwitchPressImage(View v, boolean isPressDown) {
		switch (v.getId()) {
		case R.id.btn_tv_up:
			if (isPressDown) {
				image_function_up.setBackgroundDrawable(new BitmapDrawable(
						bitmap_tv_up_1));
			} else {
				image_function_up.setBackgroundDrawable(new BitmapDrawable(
						bitmap_tv_up));
			}
			break;
		case R.id.btn_tv_down:
			if (isPressDown) {
				image_function_down.setBackgroundDrawable(new BitmapDrawable(
						bitmap_tv_down_1));
			} else {
				image_function_down.setBackgroundDrawable(new BitmapDrawable(
						bitmap_tv_down));
			}
			break;
		case R.id.btn_tv_left:
			if (isPressDown) {
				image_function_left.setBackgroundDrawable(new BitmapDrawable(
						bitmap_tv_left_1));
			} else {
				image_function_left.setBackgroundDrawable(new BitmapDrawable(
						bitmap_tv_left));
			}
			break;
		case R.id.btn_tv_right:
			if (isPressDown) {
				image_function_right.setBackgroundDrawable(new BitmapDrawable(
						bitmap_tv_right_1));
			} else {
				image_function_right.setBackgroundDrawable(new BitmapDrawable(
						bitmap_tv_right));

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
	 * Releases the pixel memory of all ten bitmaps loaded in loadBitmap, then requests a garbage
	 * collection.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		bitmap_tv_up.recycle();
		bitmap_tv_down.recycle();
		bitmap_tv_left.recycle();
		bitmap_tv_right.recycle();
		bitmap_tv_up_1.recycle();
		bitmap_tv_down_1.recycle();
		bitmap_tv_left_1.recycle();
		bitmap_tv_right_1.recycle();
		bitmap_tv_round.recycle();
		bitmap_tv_bg.recycle();
		System.gc();
	}

}
