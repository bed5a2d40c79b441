/*
 * Controls one water heater, picked by the "jdID" intent extra, by sending commands with device
 * code 118 through the shared SmartCtrl. Setup loads the bitmaps, binds the views, paints the
 * defaults, attaches listeners and sends command value 4. A NumberPicker limited to 5 through 35
 * sends the chosen number itself as the command. Reports on WaterHeatStateHandler carry the set
 * temperature, power status and room temperature, which initView shows and uses to resync curState
 * for the power toggle.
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
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdaro.smarthome.Ctrl.SmartCtrl;
import com.galdaro.smarthome.util.loadImage;

import org.json.JSONObject;

	public class Ctrl_WaterHeat_Activity extends Activity implements View.OnClickListener,View.OnTouchListener{
				 static final int  DEVICE_KT   = 118; 
				
			     /**
			      * The values 0 to 3 are command codes for IRControl. KT_OFF and KT_ON are only
			      * values of curState and are never sent.
			      */
			     static final int  KT_POWER_OFF = 0; 
			     static final int  KT_POWER_ON = 1; 
			     static final int  KT_OFF = 2; 
			     static final int  KT_ON  = 1;
			     static final int KT_TEMP_UP = 2; 
			     static final int KT_TEMP_DOWN = 3; 
						
			     ImageButton btn_kt_power = null;
			     ImageButton btn_kt_back = null;
			     ImageView image_mode_background = null;
			     RelativeLayout  image_kt_screen = null;
			     LinearLayout image_background_mode = null;
		
			     Bitmap bitmap_kt_screen = null;
			     Bitmap bitmap_kt_power = null;
			     Bitmap bitmap_kt_power_1 = null;
			     Bitmap bitmap_mode_background= null;
			     NumberPicker text_temp_value = null;
			     TextView text_temp_value1 = null;
			     App app;     
			     SmartCtrl ctrl;
			    
			     int jdID;
			    
			     int curWindValue ;
			     int curCtrlMode = KT_ON;
			     
				
			     private int state;
			     private int  tempValue ;
			     private  int roomTempValue ;	
			     /**
			      * KT_OFF makes the first power press send KT_POWER_ON. Every initView call
			      * overwrites it from state.
			      */
			     int curState = KT_OFF;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_waterheat_ctrl);	
		app=(App)getApplication();
		app.setWaterHeatActivity(this);
		ctrl = app.getCtrl();
		// The starting intent must carry extras, because getExtras() returns null without them. A
		// missing key yields 0.
		jdID = this.getIntent().getExtras().getInt("jdID");
		Log.i("liubin","jdID = "+jdID );
		loadBitmap(this);
		findview();	
		setView();
		initView();
		setListener();	
		ctrl.IRControl(DEVICE_KT, jdID, 4);
	}	
	 private void findview(){
	    	btn_kt_power = (ImageButton)findViewById(R.id.btn_kt_power);
	    	btn_kt_back = (ImageButton)findViewById(R.id.btn_kt_back); 
	     	image_mode_background = (ImageView)findViewById(R.id.image_mode_background);
	     	image_kt_screen = (RelativeLayout)findViewById(R.id.image_kt_screen); 
	     	image_background_mode = (LinearLayout)findViewById(R.id.layout_mode_background);
	     	text_temp_value = (NumberPicker)findViewById(R.id.text_temp_value);
	     	// This range keeps picker values above the command codes 0 to 4 used elsewhere in the
	     	// class. For example, picking 20 sends 20 as the command.
	     	text_temp_value.setMinValue(5);
	     	text_temp_value.setMaxValue(35);
	     	text_temp_value1 = (TextView)findViewById(R.id.text_temp_value1);
	     	text_temp_value.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				
				@Override
				public void onValueChange(NumberPicker picker, int oldV, int newV) {
					ctrl.IRControl(DEVICE_KT, jdID, newV);
				}
			});
	  }
	 private void setListener(){
	    	 btn_kt_power.setOnClickListener(this);
	    	 btn_kt_back.setOnClickListener(this);
	    	 
	     }
	 /**
	  * The handler is bound to the main thread and expects what == 1 with a JSONObject holding
	  * tempValue, status and roomTemp. Any missing key or bad cast is caught below.
	  */
	 public Handler WaterHeatStateHandler = new Handler(){

		 		@Override
		 		public void handleMessage(Message msg) {
		 			super.handleMessage(msg);
		 			try {
		 				if (msg.what==1) {		 				
		 				
		 					
		 					// tempValue is parsed first. If it is non-numeric nothing changes, but
		 					// if roomTemp fails later, tempValue and state keep their new values
		 					// without a repaint.
		 					tempValue=Integer.parseInt(((JSONObject) msg.obj).getString("tempValue"));
		 					
		 					String status=((JSONObject) msg.obj).getString("status");
		 					String roomTemp=((JSONObject) msg.obj).getString("roomTemp");
		 					
		 					// A status matching neither string leaves state unchanged.
		 					if(status.equals("开机"))
		 		        		state=KT_POWER_ON;
		 		        	else if(status.equals("关机"))
		 		        		state=KT_POWER_OFF;
		 		        	
		 		        
		 		        	roomTempValue=Integer.parseInt(roomTemp);
		 		        
		 		        	initView();
		 					
		 				}
		 			} catch (Exception e) {		
		 			 	e.printStackTrace();
		 			}
		 		}
		 		  
		 	};
	 /**
	  * Resyncs curState from the reported state. Any state other than KT_POWER_OFF counts as on.
	  */
	 private  void  initView(){
	    	 if(state == KT_POWER_OFF ){
		      		btn_kt_power.setBackgroundDrawable(new BitmapDrawable(bitmap_kt_power));   		
		      		curState = KT_OFF;
		      	}else{
		      		btn_kt_power.setBackgroundDrawable(new BitmapDrawable(bitmap_kt_power_1));	
		      		curState = KT_ON;
		      		
		      	}
	    	 // NumberPicker.setValue does not call the value-change listener, so showing a
	    	 // reported temperature sends no command.
	    	 text_temp_value.setValue(tempValue);
	    	 text_temp_value1.setText(String.valueOf(roomTempValue));
	 }
	 private void loadBitmap(Context context){
   
	    	bitmap_kt_screen = loadImage.readBitMap(context, R.drawable.image_kt_screen);	     
	    	bitmap_kt_power = loadImage.readBitMap(context, R.drawable.btn_kt_power);
	    	bitmap_kt_power_1 = loadImage.readBitMap(context, R.drawable.btn_kt_power_1);
	    	bitmap_mode_background = loadImage.readBitMap(context, R.drawable.image_mode_background);
	     }
	private void setView(){
	     	btn_kt_power.setBackgroundDrawable(new BitmapDrawable(bitmap_kt_power));
	     	btn_kt_power.setBackgroundDrawable(new BitmapDrawable(bitmap_kt_power));    	 
	     	image_kt_screen.setBackgroundDrawable(new BitmapDrawable(bitmap_kt_screen));
	     	 image_mode_background.setBackgroundDrawable(new BitmapDrawable(bitmap_mode_background));
	     }
		 @Override
		 public void onClick(View v) {
				 switch(v.getId()){
				 case R.id.btn_kt_power:
					 // The toggle is optimistic, flipping curState and the image before any report
					 // confirms. The next report corrects both through initView.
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
				 case R.id.btn_temp_increase:
					 curState = KT_ON;
					 btn_kt_power.setBackgroundDrawable(new BitmapDrawable(bitmap_kt_power_1));
					 ctrl.IRControl(DEVICE_KT, jdID, KT_TEMP_UP);
					 break;
				 case R.id.btn_temp_decrease:
					 curState = KT_ON;
					 ctrl.IRControl(DEVICE_KT, jdID, KT_TEMP_DOWN);
					 btn_kt_power.setBackgroundDrawable(new BitmapDrawable(bitmap_kt_power_1));
					 break;
				 case R.id.btn_kt_back:
					 finish();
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
				// Each of the four bitmaps loaded in loadBitmap is recycled, so none may be drawn
				// after onDestroy.
				bitmap_kt_screen.recycle();
				bitmap_kt_power.recycle();
				bitmap_kt_power_1.recycle();
				bitmap_mode_background.recycle();
			    System.gc();   
			}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false consumes no touch event.
		return false;
	}

}
