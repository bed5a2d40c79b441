/*
 * Serves as the remote-control screen for a DVD appliance. It reads an appliance id from the
 * launching intent and decodes a base bitmap and an _1 variant for each of twelve buttons, plus a
 * background and a picture. It then registers itself as both click and touch listener on every
 * button. Touches swap a button's image while the finger is down. Clicks look up an order id for
 * the button's command label and pass it, with type 20 and the appliance id, to the controller's
 * IR call, except back, which closes the screen. All bitmaps are recycled in onDestroy.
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
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galdaro.smarthome.Ctrl.SmartCtrl;
import com.galdaro.smarthome.util.loadImage;

public class  Ctrl_DVD_Activity  extends Activity  implements View.OnClickListener ,View.OnTouchListener{
	/**
	 * Application object, cast in onCreate; its database helper turns a command label into the
	 * order id sent on each click.
	 */
	App app;
	/**
	 * Controller taken from the application once in onCreate and used for every IR send in
	 * onClick.
	 */
	SmartCtrl ctrl;
	/**
	 * Appliance id read from the launching intent; it keys both the order-id lookup and the IR
	 * call.
	 */
	int jdID;
	/**
	 * Device type passed as the first argument of every IR call from this screen.
	 */
	static final int TYPE_DVD = 20;
	/***************************************************/
	ImageButton btn_dvd_switch = null;  //开 
	ImageButton btn_dvd_back = null;  //返回  
	ImageButton btn_dvd_voice_increace = null;  //音量＋ 
	ImageButton btn_dvd_voice_decreace = null;  //音量－ 
	ImageButton btn_dvd_play = null;  //播放
	ImageButton btn_dvd_stop = null;  //停止 
	ImageButton btn_dvd_fastback = null;  //快退 
	ImageButton btn_dvd_fastforward = null;  //快进 
	ImageButton btn_dvd_out = null;  //出仓 
	ImageButton btn_dvd_quiet = null;  //静音 
	ImageButton btn_dvd_previous = null;  //上一曲 
	ImageButton btn_dvd_next = null;  //下一曲
	ImageView image_dvd = null;  //dvd图片
	RelativeLayout dvd_layout=null;
	/**************************************************/
	//按钮图片
	Bitmap bitmap_dvd_back = null;
	/**
	 * Each button has a base bitmap and an _1 variant; SwitchPressImage swaps between the two on
	 * press and release, so both must stay loaded while the screen is shown.
	 */
	Bitmap bitmap_dvd_back_1 = null;
	Bitmap bitmap_dvd_voice_increace = null;
	Bitmap bitmap_dvd_voice_increace_1 = null;
	Bitmap bitmap_dvd_voice_decreace=null;
	Bitmap bitmap_dvd_voice_decreace_1=null;
	Bitmap bitmap_dvd_play = null;
	Bitmap bitmap_dvd_play_1 = null;
	Bitmap bitmap_dvd_stop=null;
	Bitmap bitmap_dvd_stop_1=null;
	Bitmap bitmap_dvd_fastback=null;
	Bitmap bitmap_dvd_fastback_1=null;
	Bitmap bitmap_dvd_fastforward = null;
	Bitmap bitmap_dvd_fastforward_1 = null;
	Bitmap bitmap_dvd_out=null;
	Bitmap bitmap_dvd_out_1=null;
	Bitmap bitmap_dvd_quiet=null;
	Bitmap bitmap_dvd_quiet_1 = null;
	Bitmap bitmap_dvd_previous = null;
	Bitmap bitmap_dvd_previous_1 = null; 
	Bitmap bitmap_dvd_next = null;
	Bitmap bitmap_dvd_next_1 = null;
	Bitmap bitmap_dvd_switch = null;
	Bitmap bitmap_dvd_switch_1 = null;
	//	背景图片
	Bitmap bitmap_dvd_background = null;
	Bitmap bitmap_dvd_image = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_dvd_ctrl);
		app=(App)getApplication();
		ctrl=app.getCtrl();
		Intent intent=getIntent();
		// The intent that starts this screen must carry extras; if they hold no "jdID" key,
		// Bundle.getInt yields 0 and that id is used for every lookup.
		jdID=intent.getExtras().getInt("jdID");
		Log.i("appdebug", "jdID = "+jdID);
		//加载图片
		loadBitmap(this);
		findview();
		setView();
		setListener();
	}

	//找xml文件
	private void findview(){
		// Each cast assumes the layout declares this id with a matching widget type; a mismatch
		// throws ClassCastException while the screen is created.
		btn_dvd_switch=(ImageButton)findViewById(R.id.btn_dvd_switch);
		btn_dvd_back=(ImageButton)findViewById(R.id.btn_dvd_back);
		btn_dvd_voice_increace=(ImageButton)findViewById(R.id.btn_dvd_voice_increace);
		btn_dvd_voice_decreace=(ImageButton)findViewById(R.id.btn_dvd_voice_decreace);
		btn_dvd_play=(ImageButton)findViewById(R.id.btn_dvd_play);
		btn_dvd_stop=(ImageButton)findViewById(R.id.btn_dvd_stop);
		btn_dvd_fastback=(ImageButton)findViewById(R.id.btn_dvd_fastback);
		btn_dvd_fastforward=(ImageButton)findViewById(R.id.btn_dvd_fastforward);
		btn_dvd_out=(ImageButton)findViewById(R.id.btn_dvd_out);
		btn_dvd_quiet=(ImageButton)findViewById(R.id.btn_dvd_quiet);
		btn_dvd_previous=(ImageButton)findViewById(R.id.btn_dvd_previous);
		btn_dvd_next=(ImageButton)findViewById(R.id.btn_dvd_next);
		image_dvd=(ImageView)findViewById(R.id.image_dvd);
		dvd_layout=(RelativeLayout)findViewById(R.id.dvd_layout);
	}


	/**
	 * 功能描述：设置监听器
	 */
	private void setListener(){
		// One listener instance, this activity, serves all twelve buttons; onClick and
		// SwitchPressImage tell them apart by view id, so a new button needs a case in both
		// switches as well as a line here.
		btn_dvd_switch.setOnClickListener(this);
		btn_dvd_back.setOnClickListener(this);
		btn_dvd_voice_increace.setOnClickListener(this);
		btn_dvd_voice_decreace.setOnClickListener(this);
		btn_dvd_play.setOnClickListener(this);
		btn_dvd_stop.setOnClickListener(this);
		btn_dvd_fastback.setOnClickListener(this);
		btn_dvd_fastforward.setOnClickListener(this);
		btn_dvd_out.setOnClickListener(this);
		btn_dvd_quiet.setOnClickListener(this);
		btn_dvd_previous.setOnClickListener(this);
		btn_dvd_next.setOnClickListener(this);
		//触摸监听器
		btn_dvd_switch.setOnTouchListener(this);
		btn_dvd_back.setOnTouchListener(this);
		btn_dvd_voice_increace.setOnTouchListener(this);
		btn_dvd_voice_decreace.setOnTouchListener(this);
		btn_dvd_play.setOnTouchListener(this);
		btn_dvd_stop.setOnTouchListener(this);
		btn_dvd_fastback.setOnTouchListener(this);
		btn_dvd_fastforward.setOnTouchListener(this);
		btn_dvd_out.setOnTouchListener(this);
		btn_dvd_quiet.setOnTouchListener(this);
		btn_dvd_previous.setOnTouchListener(this);
		btn_dvd_next.setOnTouchListener(this);
	}
	/**
	 * 功能描述：读图片
	 */
	private void loadBitmap(Context context){
		// Decodes all 26 bitmaps eagerly through the shared loader, once per screen creation;
		// onDestroy recycles the same 26 fields.
		bitmap_dvd_switch=loadImage.readBitMap(context, R.drawable.btn_dvd_switch);
		bitmap_dvd_back = loadImage.readBitMap(context, R.drawable.btn_dvd_back);
		bitmap_dvd_voice_increace=loadImage.readBitMap(context, R.drawable.btn_dvd_voice_increace);
		bitmap_dvd_voice_decreace=loadImage.readBitMap(context, R.drawable.btn_dvd_voice_decreace);
		bitmap_dvd_play=loadImage.readBitMap(context, R.drawable.btn_dvd_play);
		bitmap_dvd_stop = loadImage.readBitMap(context, R.drawable.btn_dvd_stop);
		bitmap_dvd_fastback=loadImage.readBitMap(context, R.drawable.btn_dvd_fastback);
		bitmap_dvd_fastforward = loadImage.readBitMap(context, R.drawable.btn_dvd_fastforward);
		bitmap_dvd_out = loadImage.readBitMap(context, R.drawable.btn_dvd_out);
		bitmap_dvd_quiet = loadImage.readBitMap(context,R.drawable.btn_dvd_quiet);
		bitmap_dvd_previous=loadImage.readBitMap(context, R.drawable.btn_dvd_previous);
		bitmap_dvd_next = loadImage.readBitMap(context, R.drawable.btn_dvd_next);
		
		bitmap_dvd_switch_1=loadImage.readBitMap(context, R.drawable.btn_dvd_switch_1);
		bitmap_dvd_back_1 = loadImage.readBitMap(context, R.drawable.btn_dvd_back_1);
		bitmap_dvd_voice_increace_1=loadImage.readBitMap(context, R.drawable.btn_dvd_voice_increace_1);
		bitmap_dvd_voice_decreace_1=loadImage.readBitMap(context, R.drawable.btn_dvd_voice_decreace_1);
		bitmap_dvd_play_1=loadImage.readBitMap(context, R.drawable.btn_dvd_play_1);
		bitmap_dvd_stop_1 = loadImage.readBitMap(context, R.drawable.btn_dvd_stop_1);
		bitmap_dvd_fastback_1=loadImage.readBitMap(context, R.drawable.btn_dvd_fastback_1);
		bitmap_dvd_fastforward_1 = loadImage.readBitMap(context, R.drawable.btn_dvd_fastforward_1);
		bitmap_dvd_out_1 = loadImage.readBitMap(context, R.drawable.btn_dvd_out_1);
		bitmap_dvd_quiet_1 = loadImage.readBitMap(context,R.drawable.btn_dvd_quiet_1);
		bitmap_dvd_previous_1=loadImage.readBitMap(context, R.drawable.btn_dvd_previous_1);
		bitmap_dvd_next_1 = loadImage.readBitMap(context, R.drawable.btn_dvd_next_1);
		
		// Background and picture bitmaps have no pressed variant and are never swapped.
		bitmap_dvd_background=loadImage.readBitMap(context,R.drawable.background_dvd);
		bitmap_dvd_image=loadImage.readBitMap(context, R.drawable.image_dvd);
	}
	/**
	 * 功能描述：设置控件样式
	 */
	private void setView() {
		// The first four buttons rest on their base bitmap, the remaining eight on their _1
		// variant; each resting choice here must match the release branch in SwitchPressImage, or
		// the button would change look after its first tap.
		btn_dvd_switch.setBackgroundDrawable(new BitmapDrawable(bitmap_dvd_switch));//设置开关背景
		btn_dvd_back.setBackgroundDrawable(new BitmapDrawable(bitmap_dvd_back));//设置返回键背景
		btn_dvd_voice_increace.setBackgroundDrawable(new BitmapDrawable(bitmap_dvd_voice_increace));//设置音量＋背景
		btn_dvd_voice_decreace.setBackgroundDrawable(new BitmapDrawable(bitmap_dvd_voice_decreace));//设置音量－背景
		btn_dvd_play.setBackgroundDrawable(new BitmapDrawable(bitmap_dvd_play_1));//设置播放背景
		btn_dvd_stop.setBackgroundDrawable(new BitmapDrawable(bitmap_dvd_stop_1));//设置停止背景
		btn_dvd_fastback.setBackgroundDrawable(new BitmapDrawable(bitmap_dvd_fastback_1));//设置快退背景
		btn_dvd_fastforward.setBackgroundDrawable(new BitmapDrawable(bitmap_dvd_fastforward_1));//设置快进背景
		btn_dvd_out.setBackgroundDrawable(new BitmapDrawable(bitmap_dvd_out_1));//设置出仓背景
		btn_dvd_quiet.setBackgroundDrawable(new BitmapDrawable(bitmap_dvd_quiet_1));//设置静音背景
		btn_dvd_previous.setBackgroundDrawable(new BitmapDrawable(bitmap_dvd_previous_1));//设置上一曲背景
		btn_dvd_next.setBackgroundDrawable(new BitmapDrawable(bitmap_dvd_next_1));//设置下一曲背景
		dvd_layout.setBackgroundDrawable(new BitmapDrawable(bitmap_dvd_background));//设置DVD界面背景
		image_dvd.setBackgroundDrawable(new BitmapDrawable(bitmap_dvd_image));//设置DVD图片背景
	}
	/**
	 * 功能描述：设置触摸产生效果函数
	 */
	private void SwitchPressImage(View v,boolean IsPressDown) {	
		// Picks the bitmap for the touched button by view id. For switch, back and the two volume
		// buttons, press shows _1 and release shows the base bitmap; for play through next it is
		// the reverse. Each call wraps the shared bitmap in a new drawable.
		switch (v.getId()){
			case R.id.btn_dvd_switch:  //开
				if (IsPressDown){
					btn_dvd_switch.setBackgroundDrawable(new BitmapDrawable(bitmap_dvd_switch_1));
				}
				else{
					btn_dvd_switch.setBackgroundDrawable(new BitmapDrawable(bitmap_dvd_switch));
				}
				break;
			case R.id.btn_dvd_back:  //返回
				if (IsPressDown){
					btn_dvd_back.setBackgroundDrawable(new BitmapDrawable(bitmap_dvd_back_1));
				}
				else{
					btn_dvd_back.setBackgroundDrawable(new BitmapDrawable(bitmap_dvd_back));
				}
				break;	
			case R.id.btn_dvd_voice_increace:  //音量＋
				if (IsPressDown){
					btn_dvd_voice_increace.setBackgroundDrawable(new BitmapDrawable(bitmap_dvd_voice_increace_1));
				}
				else{
					btn_dvd_voice_increace.setBackgroundDrawable(new BitmapDrawable(bitmap_dvd_voice_increace));
				}
				break;
			case R.id.btn_dvd_voice_decreace:  //音量－
				if (IsPressDown){
					btn_dvd_voice_decreace.setBackgroundDrawable(new BitmapDrawable(bitmap_dvd_voice_decreace_1));
				}
				else{
					btn_dvd_voice_decreace.setBackgroundDrawable(new BitmapDrawable(bitmap_dvd_voice_decreace));
				}
				break;
			case R.id.btn_dvd_play:  //播放
				if (IsPressDown){
					// Reverse of the first four cases: pressing play shows its base bitmap and
					// release restores the _1 resting image set in setView.
					btn_dvd_play.setBackgroundDrawable(new BitmapDrawable(bitmap_dvd_play));
				}
				else{
					btn_dvd_play.setBackgroundDrawable(new BitmapDrawable(bitmap_dvd_play_1));
				}
				break;
			case R.id.btn_dvd_stop:  //停止
				if (IsPressDown){
					btn_dvd_stop.setBackgroundDrawable(new BitmapDrawable(bitmap_dvd_stop));
				}
				else{
					btn_dvd_stop.setBackgroundDrawable(new BitmapDrawable(bitmap_dvd_stop_1));
				}
				break;
			case R.id.btn_dvd_fastback:  //快退
				if (IsPressDown){
					btn_dvd_fastback.setBackgroundDrawable(new BitmapDrawable(bitmap_dvd_fastback));
				}
				else{
					btn_dvd_fastback.setBackgroundDrawable(new BitmapDrawable(bitmap_dvd_fastback_1));
				}
				break;
			case R.id.btn_dvd_fastforward:  //快进
				if (IsPressDown){
					btn_dvd_fastforward.setBackgroundDrawable(new BitmapDrawable(bitmap_dvd_fastforward));
				}
				else{
					btn_dvd_fastforward.setBackgroundDrawable(new BitmapDrawable(bitmap_dvd_fastforward_1));
				}
				break;
			case R.id.btn_dvd_out:  //出仓
				if (IsPressDown){
					btn_dvd_out.setBackgroundDrawable(new BitmapDrawable(bitmap_dvd_out));
				}
				else{
					btn_dvd_out.setBackgroundDrawable(new BitmapDrawable(bitmap_dvd_out_1));
				}
				break;
			case R.id.btn_dvd_quiet:  //静音
				if (IsPressDown){
					btn_dvd_quiet.setBackgroundDrawable(new BitmapDrawable(bitmap_dvd_quiet));
				}
				else{
					btn_dvd_quiet.setBackgroundDrawable(new BitmapDrawable(bitmap_dvd_quiet_1));
				}
				break;
			case R.id.btn_dvd_previous:  //上一曲
				if (IsPressDown){
					btn_dvd_previous.setBackgroundDrawable(new BitmapDrawable(bitmap_dvd_previous));
				}
				else{
					btn_dvd_previous.setBackgroundDrawable(new BitmapDrawable(bitmap_dvd_previous_1));
				}
				break;
			case R.id.btn_dvd_next:  //下一曲
				if (IsPressDown){
					btn_dvd_next.setBackgroundDrawable(new BitmapDrawable(bitmap_dvd_next));
				}
				else{
					btn_dvd_next.setBackgroundDrawable(new BitmapDrawable(bitmap_dvd_next_1));
				}
				break;
		}		
	} 
	@Override
	public void onClick(View v) {
		// Stays 0 when the clicked view matches no case, and that 0 is then sent to the
		// controller.
		int orderID=0;
		
		switch (v.getId()){
		case R.id.btn_dvd_switch:  //开
			// Each case queries the order id stored for this appliance under a fixed command label
			// passed verbatim to queryOrderID.
			orderID=app.getDbOPerate().queryOrderID(jdID, "开");
			break;
		case R.id.btn_dvd_back:  //返回
			// Back closes the screen and returns before the IR call, so no command is sent for it.
			finish();
			return;
		case R.id.btn_dvd_voice_increace:  //音量＋
			orderID=app.getDbOPerate().queryOrderID(jdID, "音量+");
			break;
		case R.id.btn_dvd_voice_decreace:  //音量－

			orderID=app.getDbOPerate().queryOrderID(jdID, "音量-");
			break;
		case R.id.btn_dvd_play:  //播放
			orderID=app.getDbOPerate().queryOrderID(jdID, "播放");
			break;
		case R.id.btn_dvd_stop:  //停止
			orderID=app.getDbOPerate().queryOrderID(jdID, "停止");
			break;
		case R.id.btn_dvd_fastback:  //快退
			orderID=app.getDbOPerate().queryOrderID(jdID, "快退");
			break;
		case R.id.btn_dvd_fastforward: //快进
			orderID=app.getDbOPerate().queryOrderID(jdID, "快进");
			break;
		case R.id.btn_dvd_out:  //出仓
			orderID=app.getDbOPerate().queryOrderID(jdID, "出仓");
			break;
		case R.id.btn_dvd_quiet:  //静音
			orderID=app.getDbOPerate().queryOrderID(jdID, "静音");
			break;
		case R.id.btn_dvd_previous:  //上一曲
			orderID=app.getDbOPerate().queryOrderID(jdID, "上一曲");
			break;
		case R.id.btn_dvd_next:  //下一曲
			orderID=app.getDbOPerate().queryOrderID(jdID, "下一曲");
			break;
		}
		try {
			// Example: tapping play with jdID 5 sends type 20, the order id found for "播放", and 5.
			// Any exception from the send is caught and logged, so a failed send leaves the screen
			// open with no message to the user.
			ctrl.IRControl(TYPE_DVD, orderID, jdID);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("appdebug", "----------dvd");
		}
	}
	
	@Override  
	public boolean onTouch(View v, MotionEvent event) {  
		// Only down and up change the image; other actions pass through without touching it.
		switch (event.getAction()){  
			case MotionEvent.ACTION_DOWN:  //按下	
				SwitchPressImage(v,true); 
				break;  
			case MotionEvent.ACTION_UP:   //抬起
				SwitchPressImage(v,false);  
				break;  
		}
		// Returning false leaves the event unconsumed, so the ImageButton's own handling still
		// raises the click.
		return false;  
	} 

	@Override
	protected void onResume() {
	super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy; once recycled, these bitmaps and every BitmapDrawable built
		// from them must not be drawn again, so no view of this screen may be shown after
		// destruction.
		bitmap_dvd_switch.recycle();
		bitmap_dvd_back.recycle();
		bitmap_dvd_voice_increace.recycle();
		bitmap_dvd_voice_decreace.recycle();
		bitmap_dvd_play.recycle();
		bitmap_dvd_stop.recycle();
		bitmap_dvd_fastback.recycle();
		bitmap_dvd_fastforward.recycle();
		bitmap_dvd_out.recycle();
		bitmap_dvd_quiet.recycle();
		bitmap_dvd_previous.recycle();
		bitmap_dvd_next.recycle();
		
		bitmap_dvd_switch_1.recycle();
		bitmap_dvd_back_1.recycle();
		bitmap_dvd_voice_increace_1.recycle();
		bitmap_dvd_voice_decreace_1.recycle();
		bitmap_dvd_play_1.recycle();
		bitmap_dvd_stop_1.recycle();
		bitmap_dvd_fastback_1.recycle();
		bitmap_dvd_fastforward_1.recycle();
		bitmap_dvd_out_1.recycle();
		bitmap_dvd_quiet_1.recycle();
		bitmap_dvd_previous_1.recycle();
		bitmap_dvd_next_1.recycle();
		
		bitmap_dvd_background.recycle();
		bitmap_dvd_image.recycle();
		// Requests a collection after the bitmaps are released; the VM may ignore the request.
		System.gc();
	}
}
