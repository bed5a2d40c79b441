/*
 * Shows and controls one ventilation unit, picked by the "jdID" intent extra, by sending commands
 * with device code 117 through the application's SmartCtrl. On creation it loads the button
 * bitmaps, binds the views, paints the defaults, attaches listeners and then sends command value 4
 * for that unit. Device reports arrive as JSONObject messages on VentilationStateHandler. The
 * handler decodes work mode, fan speed, power status, room temperature and VOC into fields and
 * repaints through initView. Button presses send commands at once and change the power image
 * locally, and curState decides whether the next power press turns the unit on or off.
 */
package com.ralnevex.SmartHomeiPhone;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdaro.smarthome.Ctrl.SmartCtrl;
import com.galdaro.smarthome.util.loadImage;

import org.json.JSONObject;

public class Ctrl_Ventilation_Activity extends Activity implements View.OnClickListener,View.OnTouchListener{
	 static final int  DEVICE_KT   = 117;  
     /**
      * The values 0 to 3 here are command codes passed as the third IRControl argument. KT_OFF and
      * KT_ON are only values of curState and are never sent, so KT_OFF sharing 2 with
      * KT_WIND_VALUE does not clash.
      */
     static final int  KT_POWER_OFF = 0; 
     static final int  KT_POWER_ON = 1; 
     static final int  KT_OFF = 2; 
     static final int  KT_ON  = 1;
     static final int KT_WIND_VALUE = 2;
     static final int KT_MODE_CTRL = 3;
   
	 ImageButton btn_mode_ctrl = null;
     ImageButton btn_wind_value = null;
     ImageButton btn_kt_power = null;
     ImageButton btn_kt_back = null;
     ImageView image_wind_level = null;
     ImageView image_mode_background = null;
     ImageView image_mode_background2 = null;
     RelativeLayout  image_kt_screen = null;
     LinearLayout image_background_mode = null;
     Bitmap bitmap_kt_screen = null;
     Bitmap bitmap_mode_ctrl = null;
     Bitmap bitmap_mode_ctrl_1 = null;
     Bitmap bitmap_wind_value = null;
     Bitmap bitmap_wind_value_1 = null;
     Bitmap bitmap_kt_power = null;
     Bitmap bitmap_kt_power_1 = null;
     Bitmap bitmap_mode_background= null;
     Bitmap bitmap_mode_background2= null;
     TextView text_temp_value = null;
     TextView text_voc_value = null;
     App app;     
     SmartCtrl ctrl;
     
     static final int MODE_AUTO    = 0;    
     static final int MODE_HAND  = 1;  
     static final int MODE_CLOCK   = 2;  
    
     /**
      * Stored speeds carry an offset, and the handler and initView must agree on it: WIND_WEEK+14
      * = 15, WIND_MIDDLE+14 = 16, WIND_MIDDLE+15 = 17 and WIND_MIDDLE+16 = 18 stand for the four
      * reported speed strings. Change both places together.
      */
     static final int WIND_WEEK  = 1;
     static final int WIND_MIDDLE = 2;
     static final int WIND_STRONG = 3;
     /**
      * Starts at 0, which matches no branch in initView, so the wind image keeps its layout
      * default until the first report.
      */
     private int windSpeed;
     private int workMode;
     /**
      * Defaults to 0, which is KT_POWER_OFF, so the first initView in onCreate shows the power-off
      * image and sets curState to KT_OFF.
      */
     private int state;     
     private int tempValue ;
     private int voc;
     int jdID;
     /**
      * Decides the power button's next command: KT_OFF sends KT_POWER_ON, and KT_ON sends
      * KT_POWER_OFF.
      */
     int curState = KT_OFF;
     @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_ventilation_ctrl);	
		app=(App)getApplication();
		app.setVentilationActivity(this);
		ctrl = app.getCtrl();
		// The starting intent must carry extras, because getExtras() returns null without them and
		// this line then throws. If extras exist but the key is absent, getInt yields 0.
		jdID = this.getIntent().getExtras().getInt("jdID");
		Log.i("liubin","jdID = "+jdID );

		// The order matters: setView draws the bitmaps loaded here, and setView, initView and
		// setListener all use views that findview binds.
		loadBitmap(this);
		findview();		
		setView();
		initView();
		setListener();	
		// This is sent last, after the listeners are attached, with command value 4 for this unit.
		ctrl.IRControl(DEVICE_KT, jdID, 4);
	}	
     private void findview(){
    	btn_kt_power = (ImageButton)findViewById(R.id.power_ven);
     	btn_mode_ctrl = (ImageButton)findViewById(R.id.mode_ven);
     	btn_wind_value = (ImageButton)findViewById(R.id.wind_ven);
    	btn_kt_back = (ImageButton)findViewById(R.id.ven_back); 
     	image_wind_level = (ImageView)findViewById(R.id.wind_level_ven);
     	image_mode_background = (ImageView)findViewById(R.id.image_mode);    	
     	image_kt_screen = (RelativeLayout)findViewById(R.id.image_eh_screen); 
     	text_temp_value = (TextView)findViewById(R.id.text_eh_value);
     	text_voc_value = (TextView)findViewById(R.id.TextView01);
     	image_mode_background2 =  (ImageView)findViewById(R.id.image_mode2);
     }
     private void setListener(){
    	 btn_kt_power.setOnClickListener(this);
    	 btn_mode_ctrl.setOnClickListener(this);
    	 btn_wind_value.setOnClickListener(this);
    	 // The touch listeners only swap pressed images. onTouch returns false, so the click
    	 // listeners set above still fire.
    	 btn_wind_value.setOnTouchListener(this);
    	 btn_mode_ctrl.setOnTouchListener(this);
    	 btn_kt_back.setOnClickListener(this);
    	 
     }
     /**
      * A Handler built without a Looper binds to the thread that constructs the activity, the main
      * thread, so handleMessage may touch views. Senders must use what == 1 and put a JSONObject
      * in obj.
      */
     public Handler VentilationStateHandler = new Handler(){

 		@Override
 		public void handleMessage(Message msg) {
 			super.handleMessage(msg);
 			try {
 				if (msg.what==1) {
 					// All five keys are required, because getString throws on a missing key. That
 					// exception, or a non-JSONObject obj, is caught below and leaves every field
 					// unchanged.
 					String work_mode=((JSONObject) msg.obj).getString("workMode");
 					String wind_speed=((JSONObject) msg.obj).getString("windSpeed");
 					String status=((JSONObject) msg.obj).getString("status");
 					String roomTemp=((JSONObject) msg.obj).getString("roomTemp");
 					String Voc=((JSONObject) msg.obj).getString("voc");

 					// A mode, speed or status string that matches no branch leaves the previous
 					// value in place.
 					if(work_mode.equals("auto"))
					workMode=MODE_AUTO;				
 		        	else if(work_mode.equals("hand"))
 		        	workMode=MODE_HAND;
 		        	else if(work_mode.equals("clock"))
 		        	workMode=MODE_CLOCK;
 		        	
 		        	if(wind_speed.equals("低"))
 		        		windSpeed=WIND_WEEK+14;
 		        	else if(wind_speed.equals("中"))
 		        		windSpeed=WIND_MIDDLE+14;
 		        	else if(wind_speed.equals("高"))
 		        		windSpeed=WIND_MIDDLE+15;
 		        	else if(wind_speed.equals("停止"))
 		        		windSpeed=WIND_MIDDLE+16;
 		        	
 		        	
 		        	if(status.equals("开机"))
 		        		state=KT_POWER_ON;
 		        	else if(status.equals("关机"))
 		        		state=KT_POWER_OFF;
 		        	
 		        	// This parse runs after mode, speed and state are assigned. A non-numeric
 		        	// roomTemp or voc therefore keeps those new values but skips initView, so the
 		        	// screen stays stale until the next good report.
 		        	tempValue=Integer.parseInt(roomTemp);
 		        	voc=Integer.parseInt(Voc);
 		        	initView();
 					
 				}
 			} catch (Exception e) {		
 			 	e.printStackTrace();
 			}
 		}
 		  
 	};
     /**
      * Repaints from the fields and resyncs curState from the reported state. Any state other than
      * KT_POWER_OFF counts as on.
      */
     private  void  initView(){
    	 if(state == KT_POWER_OFF ){
      		btn_kt_power.setBackgroundDrawable(new BitmapDrawable(bitmap_kt_power));   		
      		curState = KT_OFF;
      	}else{
      		btn_kt_power.setBackgroundDrawable(new BitmapDrawable(bitmap_kt_power_1));	
      		curState = KT_ON;
      		
      	}
    	 text_temp_value.setText(String.valueOf(tempValue));
    	 text_voc_value.setText(String.valueOf(voc));
    	 // For example, the middle speed string is stored as 16 and selects image_wind_level_3.
    	 // Any other value leaves the image unchanged.
    	 if(windSpeed == WIND_WEEK+14){
    		 image_wind_level.setBackgroundResource(R.drawable.image_wind_level_1);
    	 }else if(windSpeed == WIND_MIDDLE+14){
    		 image_wind_level.setBackgroundResource(R.drawable.image_wind_level_3);
    	 }else if (windSpeed == WIND_MIDDLE+15) {
			image_wind_level.setBackgroundResource(R.drawable.image_wind_level_5);
		}else if (windSpeed == WIND_MIDDLE+16) {
			image_wind_level.setBackgroundResource(R.drawable.xunhuan);
		}
     
    	 if(workMode==MODE_AUTO ){
    		 image_mode_background.setBackgroundResource(R.drawable.auto);
    		
    	 }else if(workMode==MODE_HAND ){
    		 image_mode_background.setBackgroundResource(R.drawable.hand);
    		
    	 }else if(workMode==MODE_CLOCK)
    	 {
    		 image_mode_background.setBackgroundResource(R.drawable.time);
    		
    	 }
     }
     private void loadBitmap(Context context){
    	bitmap_kt_screen = loadImage.readBitMap(context, R.drawable.image_kt_screen);
     	bitmap_mode_ctrl = loadImage.readBitMap(context, R.drawable.btn_mode_ctrl);
     	bitmap_mode_ctrl_1= loadImage.readBitMap(context, R.drawable.btn_mode_ctrl_1);
     	bitmap_wind_value = loadImage.readBitMap(context, R.drawable.btn_wind_value);
     	bitmap_wind_value_1 = loadImage.readBitMap(context, R.drawable.btn_wind_value_1);
     	bitmap_kt_power = loadImage.readBitMap(context, R.drawable.btn_kt_power);
    	bitmap_kt_power_1 = loadImage.readBitMap(context, R.drawable.btn_kt_power_1);
    	bitmap_mode_background2 = loadImage.readBitMap(context, R.drawable.image_mode_background);
     }
     private void setView(){
     	 // These are the unpressed images. initView then replaces the power image according to
     	 // state.
     	 btn_mode_ctrl.setBackgroundDrawable(new BitmapDrawable(bitmap_mode_ctrl));
     	 btn_wind_value.setBackgroundDrawable(new BitmapDrawable(bitmap_wind_value));
     	 btn_kt_power.setBackgroundDrawable(new BitmapDrawable(bitmap_kt_power));    	 
     	 image_kt_screen.setBackgroundDrawable(new BitmapDrawable(bitmap_kt_screen));
     	 image_mode_background2.setBackgroundDrawable(new BitmapDrawable(bitmap_mode_background2));
    	    	 
     }
	@Override
	public void onClick(View v) {
		 switch(v.getId()){
		 case R.id.power_ven:
			 // The toggle is optimistic: curState and the image flip before any report confirms,
			 // and the next report overrides them through initView.
			 if(curState == KT_OFF){
				curState = KT_ON;
				ctrl.IRControl(DEVICE_KT, jdID, KT_POWER_ON);
				btn_kt_power.setBackgroundDrawable(new BitmapDrawable(bitmap_kt_power_1));		
			 }else if(curState == KT_ON){
				curState = KT_OFF;
				ctrl.IRControl(DEVICE_KT, jdID, KT_POWER_OFF);
				btn_kt_power.setBackgroundDrawable(new BitmapDrawable(bitmap_kt_power));
			 }
			 break;
		 case R.id.mode_ven:
			 // Mode and wind presses assume the unit is now on, so a power press right after one
			 // of them sends KT_POWER_OFF.
			 curState = KT_ON;
			 btn_kt_power.setBackgroundDrawable(new BitmapDrawable(bitmap_kt_power_1));
			 ctrl.IRControl(DEVICE_KT, jdID, KT_MODE_CTRL);
			 break;
		 case R.id.wind_ven:
			 ctrl.IRControl(DEVICE_KT, jdID, KT_WIND_VALUE);	
			 curState = KT_ON;			
			 btn_kt_power.setBackgroundDrawable(new BitmapDrawable(bitmap_kt_power_1));
			 break;
		 case R.id.ven_back:
			finish();
			 break;
		 default:		 	
			 break;
		 }
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only DOWN and UP swap images. Returning false leaves the event unconsumed so the button
		// still handles the click.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			SwitchPressImage(v, true);
			break;
		case MotionEvent.ACTION_UP:
			SwitchPressImage(v, false);
			break;
		}
		return false;
	}
	
	/**
	 * Views other than the wind and mode buttons are ignored.
	 */
	private void SwitchPressImage(View view, boolean isPressDown){
		switch (view.getId()) {
		case R.id.wind_ven:
			if(isPressDown){
				
				btn_wind_value.setBackgroundDrawable(new BitmapDrawable(bitmap_wind_value_1));
			} else{
				btn_wind_value.setBackgroundDrawable(new BitmapDrawable(bitmap_wind_value));
			}
			break;
		case R.id.mode_ven:
			if(isPressDown){
				btn_mode_ctrl.setBackgroundDrawable(new BitmapDrawable(bitmap_mode_ctrl_1));
			} else{
				btn_mode_ctrl.setBackgroundDrawable(new BitmapDrawable(bitmap_mode_ctrl));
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
		// Each of the eight bitmaps from loadBitmap is recycled here. Drawing a recycled bitmap
		// throws, so nothing may use them after onDestroy.
		bitmap_kt_screen.recycle();
		bitmap_mode_ctrl.recycle();
		bitmap_mode_ctrl_1.recycle();
		bitmap_wind_value.recycle();
		bitmap_wind_value_1.recycle();
		bitmap_kt_power.recycle();
		bitmap_kt_power_1.recycle();
		bitmap_mode_background2.recycle();
		
	    System.gc();   
	}


	 
}
