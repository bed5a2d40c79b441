/*
 * Runs a remote-control screen for a music device identified by the jdID in the launch intent.
 * Every button except exit turns its command label plus jdID into an order ID through the
 * application database, then sends it with ctrl.IRControl under TYPE_MUSIC. The four direction
 * buttons also get touch events, which swap their overlay ImageViews between a normal and a
 * pressed bitmap. onCreate binds views, loads bitmaps, paints the normal images and attaches
 * listeners in that order, and onDestroy recycles all eight bitmaps.
 */
package com.ralnevex.SmartHomeiPhone;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.galdaro.smarthome.Ctrl.SmartCtrl;
import com.galdaro.smarthome.util.loadImage;

public class Ctrl_Music_Activity extends Activity  implements View.OnClickListener,View.OnTouchListener 
{
	/**
	 * Sent as the first IRControl argument for every button on this screen.
	 */
	final static int TYPE_MUSIC = 0x12; //18

	SmartCtrl ctrl; 
	/**
	 * Identifies the appliance; read once in onCreate, then passed both to the database lookups
	 * and to IRControl.
	 */
	int jdID = 0;
	
	/**
	 * 界面控件
	 */
	ImageButton btn_music_power = null;
	ImageButton btn_music_quiet = null;
	ImageButton btn_music_up = null;
	ImageButton btn_music_down = null;
	ImageButton btn_music_left = null;
	ImageButton btn_music_right = null;
	ImageButton btn_music_play = null;
	ImageButton btn_voice_increase = null;
	ImageButton btn_voice_decrease = null;
	ImageButton btn_previous_music = null;
	ImageButton btn_next_music = null;
	ImageButton btn_back = null;
	ImageButton btn_radio = null;
	ImageButton btn_music = null;
	ImageButton btn_music_exit = null;
	ImageButton btn_ensure = null;
	
	
	/**
	 * These overlays, not the direction buttons themselves, receive the normal and pressed images.
	 */
	ImageView image_function_up = null;
	ImageView image_function_down = null;
	ImageView image_function_left = null;
	ImageView image_function_right = null;
	/**
	 * Normal images for the four direction pads; the _1 set below holds the pressed images that
	 * SwitchPressImage swaps in.
	 */
	Bitmap bitmap_music_up = null;
	Bitmap bitmap_music_down = null;
	Bitmap bitmap_music_left = null;
	Bitmap bitmap_music_right = null;
	
	Bitmap bitmap_music_up_1 = null;
	Bitmap bitmap_music_down_1 = null;
	Bitmap bitmap_music_left_1 = null;
	Bitmap bitmap_music_right_1 = null;

	App app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_music_ctrl);
		
		app = (App) getApplication();
		// ctrl comes from the application object, the same source the heating screen uses for its
		// SmartCtrl.
		ctrl = app.getCtrl();
		Bundle b = this.getIntent().getExtras();
		// Bundle.getInt gives 0 when the intent has no jdID entry, and that value then keys every
		// order lookup.
		jdID = b.getInt("jdID");
		Log.i("liubin", "jdID = "+jdID);
		
		// findview must precede setView and setListener, and loadBitmap must precede setView,
		// because each reads fields the earlier call fills.
		findview();
		loadBitmap(this);
		setView();
		setListener();
	}
	
	/**
	 * findview
	 */
	private void findview(){
		btn_music_power = (ImageButton) findViewById(R.id.btn_music_power);
		btn_music_quiet = (ImageButton) findViewById(R.id.btn_music_quiet);
		btn_music_up = (ImageButton) findViewById(R.id.btn_music_up);
		btn_music_down = (ImageButton) findViewById(R.id.btn_music_down);
		btn_music_left = (ImageButton) findViewById(R.id.btn_music_left);
		btn_music_right = (ImageButton) findViewById(R.id.btn_music_right);
		btn_music_play = (ImageButton) findViewById(R.id.btn_play);
		btn_voice_increase = (ImageButton) findViewById(R.id.btn_voice_increase);
		btn_voice_decrease = (ImageButton) findViewById(R.id.btn_voice_decrease);
		btn_previous_music = (ImageButton) findViewById(R.id.btn_previous_music);
		btn_next_music = (ImageButton) findViewById(R.id.btn_next_music);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_radio = (ImageButton) findViewById(R.id.btn_radio);
		btn_music = (ImageButton) findViewById(R.id.btn_music);
		btn_music_exit = (ImageButton) findViewById(R.id.btn_music_exit);
		btn_ensure = (ImageButton) findViewById(R.id.btn_ensure);
		
		image_function_up = (ImageView) findViewById(R.id.image_function_up);
		image_function_down = (ImageView) findViewById(R.id.image_function_down);
		image_function_left = (ImageView) findViewById(R.id.image_function_left);
		image_function_right = (ImageView) findViewById(R.id.image_function_right);
		
	}

	/**
	 * 设置监听
	 */
	private void setListener(){
		btn_music_power.setOnClickListener(this);
		btn_music_quiet.setOnClickListener(this);
		btn_music_up.setOnClickListener(this);
		btn_music_down.setOnClickListener(this);
		btn_music_left.setOnClickListener(this);
		btn_music_right.setOnClickListener(this);
		btn_music_play.setOnClickListener(this);
		btn_voice_increase.setOnClickListener(this);
		btn_voice_decrease.setOnClickListener(this);
		btn_previous_music.setOnClickListener(this);
		btn_next_music.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_radio.setOnClickListener(this);
		btn_music.setOnClickListener(this);
		btn_music_exit.setOnClickListener(this);
		btn_ensure.setOnClickListener(this);
		
		// Only the four direction buttons get a touch listener; they still receive clicks because
		// onTouch never consumes the event.
		btn_music_up.setOnTouchListener(this);
		btn_music_down.setOnTouchListener(this);
		btn_music_left.setOnTouchListener(this);
		btn_music_right.setOnTouchListener(this);
	}
	
	/**
	 * 加载bitmap
	 */
	private void loadBitmap(Context context){
		bitmap_music_up = loadImage.readBitMap(context, R.drawable.tv_function_up);
		bitmap_music_down = loadImage.readBitMap(context, R.drawable.tv_function_down);
		bitmap_music_left = loadImage.readBitMap(context, R.drawable.tv_function_left);
		bitmap_music_right = loadImage.readBitMap(context, R.drawable.tv_function_right);
		
		bitmap_music_up_1 = loadImage.readBitMap(context, R.drawable.tv_function_up_1);
		bitmap_music_down_1 = loadImage.readBitMap(context, R.drawable.tv_function_down_1);
		bitmap_music_left_1 = loadImage.readBitMap(context, R.drawable.tv_function_left_1);
		bitmap_music_right_1 = loadImage.readBitMap(context, R.drawable.tv_function_right_1);
	
	}
	
	
	/**
	 * Starts every overlay in its unpressed image.
	 */
	private void setView(){
		image_function_up.setBackgroundDrawable(new BitmapDrawable(bitmap_music_up));
		image_function_down.setBackgroundDrawable(new BitmapDrawable(bitmap_music_down));
		image_function_left.setBackgroundDrawable(new BitmapDrawable(bitmap_music_left));
		image_function_right.setBackgroundDrawable(new BitmapDrawable(bitmap_music_right));
	
		
		
	}
	
	@Override
	public void onClick(View v)
	{
		// Re-binds the button fields from the layout on each click; btn_ensure is not re-read here
		// and keeps its reference from findview.
		btn_music_power = (ImageButton) findViewById(R.id.btn_music_power);
		btn_music_quiet = (ImageButton) findViewById(R.id.btn_music_quiet);
		btn_music_up = (ImageButton) findViewById(R.id.btn_music_up);
		btn_music_down = (ImageButton) findViewById(R.id.btn_music_down);
		btn_music_left = (ImageButton) findViewById(R.id.btn_music_left);
		btn_music_right = (ImageButton) findViewById(R.id.btn_music_right);
		btn_music_play = (ImageButton) findViewById(R.id.btn_play);
		btn_voice_increase = (ImageButton) findViewById(R.id.btn_voice_increase);
		btn_voice_decrease = (ImageButton) findViewById(R.id.btn_voice_decrease);
		btn_previous_music = (ImageButton) findViewById(R.id.btn_previous_music);
		btn_next_music = (ImageButton) findViewById(R.id.btn_next_music);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_radio = (ImageButton) findViewById(R.id.btn_radio);
		btn_music = (ImageButton) findViewById(R.id.btn_music);
		btn_music_exit = (ImageButton) findViewById(R.id.btn_music_exit);
		
		// Stays 0 when no case below assigns it. Every click but exit reaches the IRControl call
		// at the end.
		int orderID = 0;
		switch (v.getId())
		{
			case R.id.btn_music_power:
				// Each label is looked up together with jdID in the application database to get
				// the order ID to send; the label-to-code mapping comes from that database rather
				// than this class.
				orderID = app.getDbOPerate().queryOrderID(jdID, "电源");
				Log.i("liubin", "orderID = "+orderID);
				break;
			case R.id.btn_music_quiet:
				orderID = app.getDbOPerate().queryOrderID(jdID, "静音");
				break;
			case R.id.btn_music_up:
				orderID = app.getDbOPerate().queryOrderID(jdID, "上");
				break;
			case R.id.btn_music_down:
				orderID = app.getDbOPerate().queryOrderID(jdID, "下");
				break;
			case R.id.btn_music_left:
				orderID = app.getDbOPerate().queryOrderID(jdID, "左");
				break;
			case R.id.btn_music_right:
				orderID = app.getDbOPerate().queryOrderID(jdID, "右");
				break;
			case R.id.btn_play:
				orderID = app.getDbOPerate().queryOrderID(jdID, "播放");
				break;
			case R.id.btn_voice_increase:
				orderID = app.getDbOPerate().queryOrderID(jdID, "音量+");
				break;
			case R.id.btn_voice_decrease:
				orderID = app.getDbOPerate().queryOrderID(jdID, "音量-");
				break;
			case R.id.btn_previous_music:
				orderID = app.getDbOPerate().queryOrderID(jdID, "上一曲");
				break;
			case R.id.btn_next_music:
				orderID = app.getDbOPerate().queryOrderID(jdID, "下一曲");				
				break;
			case R.id.btn_back:
				orderID = app.getDbOPerate().queryOrderID(jdID, "返回");
				break;
			case R.id.btn_ensure:
				orderID = app.getDbOPerate().queryOrderID(jdID, "确认");
				break;
			case R.id.btn_radio:
				orderID = app.getDbOPerate().queryOrderID(jdID, "收音");
				break;
			case R.id.btn_music:
				orderID = app.getDbOPerate().queryOrderID(jdID, "音乐");
				break;				
			// Exit closes the screen and returns before anything is sent.
			case R.id.btn_music_exit:				
				finish();
				return;
			default:
				break;
		}
        // Here the order ID goes second and jdID third, whereas the heating screen passes jdID
        // second and the command value third.
        ctrl.IRControl(TYPE_MUSIC,orderID, jdID);
		
		
	}
		
	
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// ACTION_DOWN shows the pressed image and ACTION_UP restores the normal one; other
		// actions, such as moves, leave the image as it is.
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
		
		// Returning false lets the button handle the same events, so its click listener still
		// fires on release.
		return false;
	}
	
	
	/**
	 * Maps a direction button id to its overlay and picks the _1 bitmap when pressed; any other id
	 * does nothing.
	 */
	private void SwitchPressImage(View v,boolean isPressDown)
	{
		switch (v.getId())
		{
			case R.id.btn_music_down:
				if(isPressDown){
					image_function_down.setBackgroundDrawable(new BitmapDrawable(bitmap_music_down_1));
				}else{
					image_function_down.setBackgroundDrawable(new BitmapDrawable(bitmap_music_down));
				}
			
				break;
			case R.id.btn_music_up:
				if(isPressDown){
					image_function_up.setBackgroundDrawable(new BitmapDrawable(bitmap_music_up_1));
				}else{
					image_function_up.setBackgroundDrawable(new BitmapDrawable(bitmap_music_up));
				}
				break;
			case R.id.btn_music_left:
				if(isPressDown){
					image_function_left.setBackgroundDrawable(new BitmapDrawable(bitmap_music_left_1));
				}else{
					image_function_left.setBackgroundDrawable(new BitmapDrawable(bitmap_music_left));
				}
				break;
			case R.id.btn_music_right:
				if(isPressDown){
					image_function_right.setBackgroundDrawable(new BitmapDrawable(bitmap_music_right_1));
				}else{
					image_function_right.setBackgroundDrawable(new BitmapDrawable(bitmap_music_right));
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
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After these calls the bitmaps are freed, so SwitchPressImage must not run again, as the
		// drawables it would make would wrap recycled bitmaps.
		bitmap_music_up.recycle();
		bitmap_music_down.recycle();
		bitmap_music_left.recycle();
		bitmap_music_right.recycle();	
		bitmap_music_up_1.recycle();
		bitmap_music_down_1.recycle();
		bitmap_music_left_1.recycle();
		bitmap_music_right_1.recycle();	
	
		// System.gc only requests a collection; the runtime may ignore it.
		System.gc();
	}
}
