/*
 * Drives an air-conditioner control screen. onCreate loads the button bitmaps, binds the views and
 * listeners, draws an initial state and sends a first request through ctrl.IRControl. Status JSON
 * later arriving on AirktStateHandler updates the temperature, mode, wind and power fields and
 * redraws them through initView. Button clicks send command codes through ctrl.IRControl and
 * change the local images at once, without waiting for a new report, while touch events swap
 * buttons between their plain and pressed bitmaps. The bitmaps from loadBitmap are shared by
 * setView, onClick and SwitchPressImage, and all of them are recycled together in onDestroy.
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

/**
 * Acts as both the click and the touch listener for its own buttons: onClick sends commands and
 * onTouch only swaps pressed images.
 */
public class Ctrl_AirKt_Activity extends Activity implements View.OnClickListener,View.OnTouchListener
{
	ImageButton btn_mode_ctrl=null;
	ImageButton btn_wind_value=null;
	ImageButton btn_temp_decrease=null;
	ImageButton btn_temp_increase=null;
	ImageButton btn_kt_power=null;
	ImageButton btn_updown_wind=null;
	ImageButton btn_mode_cool=null;
	ImageButton btn_mode_hot=null;
	ImageButton btn_side_wind=null;
	ImageButton btn_kt_back=null;
	ImageView image_mode_hot=null;
	ImageView image_mode_cool=null;
	ImageView image_mode_wind=null;
	ImageView image_mode_wet=null;
	ImageView image_wind_level=null;
	ImageView image_hot=null;
	ImageView image_cool=null;
	ImageView image_mode_background=null;
	RelativeLayout image_kt_screen=null;
	LinearLayout image_background_mode=null;

	/**
	 * Most controls have a pair, the plain bitmap and its _1 variant that SwitchPressImage shows
	 * while pressed; for the power button the plain bitmap marks off and _1 marks on.
	 */
	Bitmap bitmap_kt_screen=null;
	Bitmap bitmap_background_mode=null;
	Bitmap bitmap_mode_ctrl=null;
	Bitmap bitmap_mode_ctrl_1=null;
	Bitmap bitmap_wind_value=null;
	Bitmap bitmap_wind_value_1=null;
	Bitmap bitmap_temp_decrease=null;
	Bitmap bitmap_temp_decrease_1=null;
	Bitmap bitmap_temp_increase=null;
	Bitmap bitmap_temp_increase_1=null;
	Bitmap bitmap_kt_power=null;
	Bitmap bitmap_kt_power_1=null;
	Bitmap bitmap_updown_wind=null;
	Bitmap bitmap_updown_wind_1=null;
	Bitmap bitmap_mode_cool=null;
	Bitmap bitmap_mode_cool_1=null;
	Bitmap bitmap_mode_hot=null;
	Bitmap bitmap_mode_hot_1=null;
	Bitmap bitmap_side_wind=null;
	Bitmap bitmap_side_wind_1=null;
	Bitmap bitmap_mode_background=null;
	TextView text_temp_value=null;
	TextView text_temp_value1=null;
	
	/**
	 * Holds the last values reported through AirktStateHandler. All start at 0, so before any
	 * report initView shows both temperatures as 0, power as off and workMode 0 lit.
	 */
	private int tempValue;
	private int roomTempValue;
	private int workMode;
	/**
	 * Is 15 to 18 after a report and 0 before one; 0 matches no branch in initView, so the wind
	 * image keeps its layout default.
	 */
	private int windSpeed;
	/**
	 * Holds KT_POWER_ON or KT_POWER_OFF as reported; initView converts it into curState.
	 */
	private int state;
	
	App app=null;
	SmartCtrl ctrl=null;
	
	/**
	 * These are command codes passed as the third argument of ctrl.IRControl. KT_ON and KT_OFF are
	 * also the two values of curState, so KT_ON (1) doubles as the power-on code.
	 */
	static final int KT_MODE_COOL=5;
	static final int KT_MODE_HOT=4;
	static final int KT_MODE_CTRL=3;
	static final int KT_WIND_VALUE=2;
	static final int KT_ON=1;
	static final int KT_OFF=2;
	static final int KT_POWER_OFF=0;
	static final int KT_POWER_ON=1;
	static final int KT_SIDE_WIND=6;
	static final int KT_UPDOWN_WIND=7;
	static final int KT_TEMP_UP=8;
	static final int KT_TEMP_DOWN=9;
	/**
	 * Values of curCtrlMode; the mode-cycle button only steps through 1 to 4, so that cycle never
	 * reaches MODE_EXCHANGE.
	 */
	static final int MODE_COOL=1;
	static final int MODE_HOT=2;
	static final int MODE_WET=3;
	static final int MODE_WIND=4;
	static final int MODE_EXCHANGE=5;
	/**
	 * Values of curWindValue as read by switchWindValue.
	 */
	static final int WIND_WEEK=1;
	static final int WIND_MIDDLE=2;
	static final int WIND_STRONG=3;
	static final int WIND_AUTO=4;
	/**
	 * Device type argument passed in every IRControl call in this class.
	 */
	static final int DEVICE_KT=114;
	
	/**
	 * Local state changed by clicks without any confirmation: curCtrlMode and curWindValue drive
	 * the cycling buttons, and curState decides what the power button sends next.
	 */
	int curCtrlMode=MODE_COOL;
	int curWindValue;
	int curState=KT_OFF;
	/**
	 * Read from the launching Intent's extras and passed in every IRControl call.
	 */
	int jdID;
	
	private int windModeUp;//上下风
	private int windModeLeft;//左右风
	
	/*空调状态处理*/
    public Handler AirktStateHandler=new Handler(){
    	@Override
		public void handleMessage(Message msg){    
		    
			super.handleMessage(msg);
			try{
		    	// Only what==1 is handled. msg.obj must be a JSONObject with all five keys, or
		    	// getString throws and the catch below ends the update.
		    	if(msg.what==1) {//空调状态
		           // This field is assigned before the others are read. A later failure, such as a
		           // non-numeric roomTemp, keeps the new tempValue but skips the other updates and
		           // the redraw.
		           tempValue=Integer.parseInt(((JSONObject)msg.obj).getString("tempValue"));//设置温度
		           String work_mode=((JSONObject)msg.obj).getString("workMode");//工作模式
		           String wind_speed=((JSONObject)msg.obj).getString("windSpeed");//设置风速
		           String status=((JSONObject)msg.obj).getString("status");//当前状态
		           String roomTemp=((JSONObject)msg.obj).getString("roomTemp");//室内温度
		             
		           // A label matching none of the four branches keeps the previous workMode; the
		           // wind speed and status checks below behave the same way.
		           if(work_mode.equals("制冷")){//工作模式
		             workMode=0;
		           }
		           else if(work_mode.equals("制热"))
		           {
		             workMode=1;
		           }
		           else if(work_mode.equals("除湿"))
		           {
		             workMode=2;
		           }
		           else if(work_mode.equals("通风"))
		           {
		             workMode=3;
		           }
		           
		           if(wind_speed.equals("低"))//风速
		           {
		             // initView tests exactly 15 to 18 when it picks the wind level image.
		             windSpeed=15;
		           }
		           else if(wind_speed.equals("中"))
		           {
		             windSpeed=16;
		           }
		           else if(wind_speed.equals("高"))
		           {
		             windSpeed=17;
		           }
		           else if(wind_speed.equals("自动"))
		           {
		             windSpeed=18;
		           }
		           if(status.equals("开机"))
		           {
		             state=KT_POWER_ON;
		           }
		           else if(status.equals("关机"))
		           {
		             state=KT_POWER_OFF;
		           }
		           
		           
		           roomTempValue=Integer.parseInt(roomTemp) ;//设置室内温度
		           // The mode and wind buttons cycle on from the reported mode and speed (workMode
		           // 0 to 3 is MODE_COOL to MODE_WIND less one; auto wind starts the cycle again).
		           curCtrlMode=workMode+1;
		           // Worked example: a speed of 16 gives (16-14)%4 = 2, and 18 gives 0, so the
		           // next wind click moves to 1. Any value of 14 or below leaves curWindValue
		           // unchanged.
		           if(windSpeed>14)curWindValue=(windSpeed-14)%4;
		           // Redraws power, both temperatures, wind and mode from the new fields.
		           initView();
	    		}
			}
			catch(Exception ex){
				// Parse and missing-key errors are only printed, and the screen keeps its previous
				// content.
				ex.printStackTrace();
			}		 
		} 		
	}; 	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_airkt_ctrl);
		app=(App)getApplication();
		// Registers this instance with App before the first IRControl call at the end of onCreate.
		app.setAirKtActivity(this);
		ctrl=app.getCtrl();
		// getExtras() must be non-null, so the Intent has to carry extras; if the jdID key is
		// missing, getInt yields 0.
		jdID=this.getIntent().getExtras().getInt("jdID");
		Log.i("liubin", "jdID = " + jdID);
		// The order matters. Bitmaps must be loaded before setView wraps them, and findview must
		// run before setView, initView and setListener use the view fields.
		loadBitmap(this);
		findview();
		setView();
		initView();
		setListener();
		// Sent once at start with code 10, a value that none of the KT_ constants use.
		ctrl.IRControl(DEVICE_KT, jdID, 10);
	}

	/**
	 * Looks up every view in layout_airkt_ctrl. An id missing from the layout leaves its field
	 * null, and the later setters then throw.
	 */
	private void findview()
	{
		btn_kt_power=(ImageButton)findViewById(R.id.btn_kt_power);
		btn_mode_cool=(ImageButton)findViewById(R.id.btn_mode_cool);
		btn_mode_ctrl=(ImageButton)findViewById(R.id.btn_mode_ctrl);
		btn_mode_hot=(ImageButton)findViewById(R.id.btn_mode_hot);
		btn_side_wind=(ImageButton)findViewById(R.id.btn_side_wind);
		btn_temp_decrease=(ImageButton)findViewById(R.id.btn_temp_decrease);
		btn_temp_increase=(ImageButton)findViewById(R.id.btn_temp_increase);
		btn_updown_wind=(ImageButton)findViewById(R.id.btn_updown_wind);
		btn_wind_value=(ImageButton)findViewById(R.id.btn_wind_value);
		btn_kt_back=(ImageButton)findViewById(R.id.btn_kt_back);
		
		image_mode_hot=(ImageView)findViewById(R.id.image_mode_hot);
		image_mode_cool=(ImageView)findViewById(R.id.image_mode_cool);
		image_mode_wind=(ImageView)findViewById(R.id.image_mode_wind);
		image_mode_wet=(ImageView)findViewById(R.id.image_mode_wet);
		image_wind_level=(ImageView)findViewById(R.id.image_wind_level);
		image_hot=(ImageView)findViewById(R.id.image_hot);
		image_cool=(ImageView)findViewById(R.id.image_cool);
		image_mode_background=(ImageView)findViewById(R.id.image_mode_background);
		image_kt_screen=(RelativeLayout)findViewById(R.id.image_kt_screen);
		image_background_mode=(LinearLayout)findViewById(R.id.layout_mode_background);
		
		text_temp_value=(TextView)findViewById(R.id.text_temp_value);
		text_temp_value1=(TextView)findViewById(R.id.text_temp_value1);
	}

	/**
	 * The power and back buttons get only click listeners, so they never swap to a pressed bitmap;
	 * the other eight buttons get both listeners.
	 */
	private void setListener()
	{
		btn_kt_power.setOnClickListener(this);
		btn_mode_cool.setOnClickListener(this);
		btn_mode_ctrl.setOnClickListener(this);
		btn_mode_hot.setOnClickListener(this);
		btn_side_wind.setOnClickListener(this);
		btn_temp_decrease.setOnClickListener(this);
		btn_temp_increase.setOnClickListener(this);
		btn_updown_wind.setOnClickListener(this);
		btn_wind_value.setOnClickListener(this);
		btn_kt_back.setOnClickListener(this);
		
		btn_mode_cool.setOnTouchListener(this);
		btn_mode_ctrl.setOnTouchListener(this);
		btn_mode_hot.setOnTouchListener(this);
		btn_side_wind.setOnTouchListener(this);
		btn_temp_decrease.setOnTouchListener(this);
		btn_temp_increase.setOnTouchListener(this);
		btn_updown_wind.setOnTouchListener(this);
		btn_wind_value.setOnTouchListener(this);
	}

	/**
	 * Rebuilds the screen from the reported fields. It also resets curState from state, but it
	 * leaves curCtrlMode and curWindValue to the handler.
	 */
	private void initView()
	{
		if(state==KT_POWER_OFF)
		{
			// Off shows the plain power bitmap and sets curState to KT_OFF, so the next power
			// click sends KT_ON.
			btn_kt_power.setBackgroundDrawable(new BitmapDrawable(bitmap_kt_power));
			curState=KT_OFF;
		}
		else
		{
			btn_kt_power.setBackgroundDrawable(new BitmapDrawable(bitmap_kt_power_1));
			curState=KT_ON;
		}
		text_temp_value.setText(String.valueOf(tempValue));
		text_temp_value1.setText(String.valueOf(roomTempValue));
		if(windSpeed==15)
		{
			image_wind_level.setBackgroundResource(R.drawable.image_wind_level_1);
		}
		else if(windSpeed==16)
		{
			image_wind_level.setBackgroundResource(R.drawable.image_wind_level_3);
		}
		else if(windSpeed==17)
		{
			image_wind_level.setBackgroundResource(R.drawable.image_wind_level_5);
		}
		else if(windSpeed==18)
		{
			image_wind_level.setBackgroundResource(R.drawable.xunhuan);
		}
		// All four mode icons go back to their plain drawables and hot/cool to their _1 drawables,
		// which are the unselected forms. At most one set is then lit below, so a workMode outside
		// 0 to 3 leaves nothing selected.
		image_mode_cool.setBackgroundResource(R.drawable.image_mode_cool);
		image_mode_hot.setBackgroundResource(R.drawable.image_mode_hot);
		image_mode_wind.setBackgroundResource(R.drawable.image_mode_wind);
		image_mode_wet.setBackgroundResource(R.drawable.image_mode_wet);
		
		image_hot.setBackgroundResource(R.drawable.image_hot_1);
		image_cool.setBackgroundResource(R.drawable.image_cool_1);
		
		// Only 0 and 1 also light image_cool or image_hot; 2 and 3 light only their mode icon.
		if(workMode==0)
		{
			image_mode_cool.setBackgroundResource(R.drawable.image_mode_cool_1);
			image_cool.setBackgroundResource(R.drawable.image_cool);
		}
		else if(workMode==1)
		{
			image_mode_hot.setBackgroundResource(R.drawable.image_mode_hot_1);
			image_hot.setBackgroundResource(R.drawable.image_hot);
		}
		else if(workMode==2)
		{
			image_mode_wet.setBackgroundResource(R.drawable.image_mode_wet_1);
		}
		else if(workMode==3)
		{
			image_mode_wind.setBackgroundResource(R.drawable.image_mode_wind_1);
		}
	}

	/**
	 * Decodes each bitmap once per activity through loadImage.readBitMap; all of them stay owned
	 * by this activity until onDestroy recycles them.
	 */
	private void loadBitmap(Context ctx)
	{
		bitmap_kt_screen=loadImage.readBitMap(ctx, R.drawable.image_kt_screen);
		bitmap_background_mode=loadImage.readBitMap(ctx, R.drawable.background_mode);
		bitmap_mode_ctrl=loadImage.readBitMap(ctx, R.drawable.btn_mode_ctrl);
		bitmap_mode_ctrl_1=loadImage.readBitMap(ctx, R.drawable.btn_mode_ctrl_1);
		bitmap_wind_value=loadImage.readBitMap(ctx, R.drawable.btn_wind_value);
		bitmap_wind_value_1=loadImage.readBitMap(ctx, R.drawable.btn_wind_value_1);
		bitmap_temp_decrease=loadImage.readBitMap(ctx, R.drawable.btn_temp_decrease);
		bitmap_temp_decrease_1=loadImage.readBitMap(ctx, R.drawable.btn_temp_decrease_1);
		bitmap_temp_increase=loadImage.readBitMap(ctx, R.drawable.btn_temp_increase);
		bitmap_temp_increase_1=loadImage.readBitMap(ctx, R.drawable.btn_temp_increase_1);
		bitmap_kt_power=loadImage.readBitMap(ctx, R.drawable.btn_kt_power);
		bitmap_kt_power_1=loadImage.readBitMap(ctx, R.drawable.btn_kt_power_1);
		bitmap_updown_wind=loadImage.readBitMap(ctx, R.drawable.chushi);
		bitmap_updown_wind_1=loadImage.readBitMap(ctx, R.drawable.chushi_1);
		bitmap_mode_cool=loadImage.readBitMap(ctx, R.drawable.btn_mode_cool);
		bitmap_mode_cool_1=loadImage.readBitMap(ctx, R.drawable.btn_mode_cool_1);
		bitmap_mode_hot=loadImage.readBitMap(ctx, R.drawable.btn_mode_hot);
		bitmap_mode_hot_1=loadImage.readBitMap(ctx, R.drawable.btn_mode_hot_1);
		bitmap_side_wind=loadImage.readBitMap(ctx, R.drawable.tongfeng);
		bitmap_side_wind_1=loadImage.readBitMap(ctx, R.drawable.tongfeng_1);
		bitmap_mode_background=loadImage.readBitMap(ctx, R.drawable.image_mode_background);
	}

	/**
	 * Wraps each loaded bitmap in a new BitmapDrawable as its initial background. Every button
	 * starts unpressed and power shows off until initView corrects it from state.
	 */
	private void setView()
	{
		btn_mode_ctrl.setBackgroundDrawable(new BitmapDrawable(bitmap_mode_ctrl));
		btn_wind_value.setBackgroundDrawable(new BitmapDrawable(bitmap_wind_value));
		btn_temp_decrease.setBackgroundDrawable(new BitmapDrawable(bitmap_temp_decrease));
		btn_temp_increase.setBackgroundDrawable(new BitmapDrawable(bitmap_temp_increase));
		btn_kt_power.setBackgroundDrawable(new BitmapDrawable(bitmap_kt_power));
		btn_updown_wind.setBackgroundDrawable(new BitmapDrawable(bitmap_updown_wind));
		btn_mode_cool.setBackgroundDrawable(new BitmapDrawable(bitmap_mode_cool));
		btn_mode_hot.setBackgroundDrawable(new BitmapDrawable(bitmap_mode_hot));
		btn_side_wind.setBackgroundDrawable(new BitmapDrawable(bitmap_side_wind));
		btn_kt_power.setBackgroundDrawable(new BitmapDrawable(bitmap_kt_power));
		
		image_kt_screen.setBackgroundDrawable(new BitmapDrawable(bitmap_kt_screen));
		image_background_mode.setBackgroundDrawable(new BitmapDrawable(bitmap_background_mode));
		image_mode_background.setBackgroundDrawable(new BitmapDrawable(bitmap_mode_background));
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) 
		{
		// These explicit mode buttons set curCtrlMode directly, so the next press of the
		// mode-cycle button continues from there: cool goes from 1 to 2 and hot goes from 2 to 3.
		case R.id.btn_mode_cool://cool mode
		{
			curCtrlMode=MODE_COOL;
			ctrl.IRControl(DEVICE_KT, jdID, KT_MODE_COOL);
			curState=KT_ON;
			image_cool.setBackgroundResource(R.drawable.image_cool);
			image_hot.setBackgroundResource(R.drawable.image_hot_1);
			// Shows power as on. This branch uses the drawable resource, while the other branches
			// wrap bitmap_kt_power_1.
			btn_kt_power.setBackgroundResource(R.drawable.btn_kt_power_1);
			image_mode_hot.setBackgroundResource(R.drawable.image_mode_hot);
			image_mode_cool.setBackgroundResource(R.drawable.image_mode_cool_1);
			image_mode_wind.setBackgroundResource(R.drawable.image_mode_wind);
			image_mode_wet.setBackgroundResource(R.drawable.image_mode_wet);
			
			break;
		}
		case R.id.btn_mode_hot://制热模式
		{
			curCtrlMode=MODE_HOT;
			ctrl.IRControl(DEVICE_KT, jdID, KT_MODE_HOT);
			curState=KT_ON;
		    image_cool.setBackgroundResource(R.drawable.image_cool_1);
		    image_hot.setBackgroundResource(R.drawable.image_hot);
		    btn_kt_power.setBackgroundDrawable(new BitmapDrawable(bitmap_kt_power_1));
		    image_mode_hot.setBackgroundResource(R.drawable.image_mode_hot_1);
		    image_mode_cool.setBackgroundResource(R.drawable.image_mode_cool);
		    image_mode_wind.setBackgroundResource(R.drawable.image_mode_wind);
		    image_mode_wet.setBackgroundResource(R.drawable.image_mode_wet);
		
			break;
		}
		// The direction buttons only send their code and show power as on; no local image tracks
		// the direction.
		case R.id.btn_updown_wind://上下风
		{
			curState=KT_ON;
			btn_kt_power.setBackgroundDrawable(new BitmapDrawable(bitmap_kt_power_1));
			ctrl.IRControl(DEVICE_KT, jdID, KT_UPDOWN_WIND);
	
			break;
		}
		case R.id.btn_side_wind://左右风
		{
			curState=KT_ON;
			btn_kt_power.setBackgroundDrawable(new BitmapDrawable(bitmap_kt_power_1));
			ctrl.IRControl(DEVICE_KT, jdID, KT_SIDE_WIND);
			break;
		}
		case R.id.btn_kt_power:
		{
			// curState only ever holds KT_ON or KT_OFF, so exactly one branch runs. The state
			// flips first, then KT_POWER_OFF (0) is sent when turning off or KT_ON (1) when
			// turning on.
			if(curState==KT_ON)
			{
				curState=KT_OFF;
				ctrl.IRControl(DEVICE_KT, jdID, KT_POWER_OFF);
				btn_kt_power.setBackgroundDrawable(new BitmapDrawable(bitmap_kt_power));
			}
			else if(curState==KT_OFF)
			{
				curState=KT_ON;
				ctrl.IRControl(DEVICE_KT, jdID, KT_ON);
				btn_kt_power.setBackgroundDrawable(new BitmapDrawable(bitmap_kt_power_1));
			}
			
			break;
		}
		// Temperature buttons only send up or down codes; text_temp_value changes only when a new
		// status report arrives.
		case R.id.btn_temp_increase://设置温度+
		{
			curState=KT_ON;
			btn_kt_power.setBackgroundDrawable(new BitmapDrawable(bitmap_kt_power_1));
			ctrl.IRControl(DEVICE_KT, jdID, KT_TEMP_UP);
			
			break;
		}
		case R.id.btn_temp_decrease://设置温度-
		{
			curState=KT_ON;
			btn_kt_power.setBackgroundDrawable(new BitmapDrawable(bitmap_kt_power_1));
			ctrl.IRControl(DEVICE_KT, jdID, KT_TEMP_DOWN);
			
			break;
		}
		case R.id.btn_wind_value://Wind speed
		{
			// Cycles 1, 2, 3, 1: from 3 the increment gives 4, which wraps to 1, and a reported
			// value of 0 also steps to 1.
			if(++curWindValue==4)curWindValue=1;
			
			ctrl.IRControl(DEVICE_KT, jdID, KT_WIND_VALUE);
			curState=KT_ON;
			btn_kt_power.setBackgroundDrawable(new BitmapDrawable(bitmap_kt_power_1));
			switchWindValue(curWindValue);
			
			break;
		}
		case R.id.btn_mode_ctrl://mode switch
		{
			// Cycles 1 to 4: from MODE_WIND (4) the increment gives 5, which wraps to MODE_COOL.
			// The device only receives the generic KT_MODE_CTRL code, so the lit icon follows this
			// local count, not a reply from the device.
			if(++curCtrlMode==5)curCtrlMode=1;
			
			curState=KT_ON;
			btn_kt_power.setBackgroundDrawable(new BitmapDrawable(bitmap_kt_power_1));
			ctrl.IRControl(DEVICE_KT, jdID, KT_MODE_CTRL);
			switchMode(curCtrlMode);
			break;
		}
		case R.id.btn_kt_back:
		{
			// Ending the activity leads to onDestroy, which recycles the bitmaps.
			finish();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Sets the six mode-related images for one MODE_ value; any other value, including
	 * MODE_EXCHANGE, changes nothing.
	 */
	private void switchMode(int ml)
	{
		switch (ml) 
		{
		case MODE_COOL:
		{
			image_cool.setBackgroundResource(R.drawable.image_cool);
			image_hot.setBackgroundResource(R.drawable.image_hot_1);
			image_mode_hot.setBackgroundResource(R.drawable.image_mode_hot);
			image_mode_cool.setBackgroundResource(R.drawable.image_mode_cool_1);
			image_mode_wind.setBackgroundResource(R.drawable.image_mode_wind);
			image_mode_wet.setBackgroundResource(R.drawable.image_mode_wet);
			
			break;
		}
		case MODE_HOT:
		{
			image_cool.setBackgroundResource(R.drawable.image_cool_1);
			image_hot.setBackgroundResource(R.drawable.image_hot);
			image_mode_hot.setBackgroundResource(R.drawable.image_mode_hot_1);
			image_mode_cool.setBackgroundResource(R.drawable.image_mode_cool);
			image_mode_wind.setBackgroundResource(R.drawable.image_mode_wind);
			image_mode_wet.setBackgroundResource(R.drawable.image_mode_wet);
			
			break;
		}
		case MODE_WET:
		{
			image_cool.setBackgroundResource(R.drawable.image_cool_1);
			image_hot.setBackgroundResource(R.drawable.image_hot_1);
			image_mode_hot.setBackgroundResource(R.drawable.image_mode_hot);
			image_mode_cool.setBackgroundResource(R.drawable.image_mode_cool);
			image_mode_wind.setBackgroundResource(R.drawable.image_mode_wind);
			image_mode_wet.setBackgroundResource(R.drawable.image_mode_wet_1);
			
			break;
		}
		case MODE_WIND:
		{
			image_cool.setBackgroundResource(R.drawable.image_cool_1);
			image_hot.setBackgroundResource(R.drawable.image_hot_1);
			image_mode_hot.setBackgroundResource(R.drawable.image_mode_hot);
			image_mode_cool.setBackgroundResource(R.drawable.image_mode_cool);
			image_mode_wind.setBackgroundResource(R.drawable.image_mode_wind_1);
			image_mode_wet.setBackgroundResource(R.drawable.image_mode_wet);
			
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Maps a WIND_ value to a wind level image; WIND_MIDDLE and WIND_AUTO share
	 * image_wind_level_3. initView uses its own 15-to-18 mapping for reported speeds.
	 */
	private void switchWindValue(int ml)
	{
		switch (ml) 
		{
		case WIND_WEEK:
		{
			image_wind_level.setBackgroundResource(R.drawable.image_wind_level_1);
			break;
		}
		case WIND_STRONG:
		{
			image_wind_level.setBackgroundResource(R.drawable.image_wind_level_5);
			break;
		}
		case WIND_MIDDLE:
		{
			image_wind_level.setBackgroundResource(R.drawable.image_wind_level_3);
			break;
		}
		case WIND_AUTO:
		{
			image_wind_level.setBackgroundResource(R.drawable.image_wind_level_3);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Returns false so the event is not consumed and the button's click listener still fires after
	 * ACTION_UP.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Only the down and up actions are handled; any other action, such as a cancel, leaves the
		// current background in place.
		switch (event.getAction()) 
		 {	
			case MotionEvent.ACTION_DOWN:
			{
		        SwitchPressImage(v,true);		      
				break;
			}
			case MotionEvent.ACTION_UP:
			{
				SwitchPressImage(v,false);
				break;
			}	
			default:
				break;
		 }  		 
			return false;
	}
	
	/**
	 * Swaps a button between its plain and _1 bitmap. Each swap wraps the shared bitmap in a new
	 * BitmapDrawable, so these bitmaps must stay unrecycled while the screen can still be touched.
	 */
	private void SwitchPressImage(View v,boolean press)
	{
		switch (v.getId()) 
		{
		case R.id.btn_mode_cool:
		{
			if(press)
			{
				btn_mode_cool.setBackgroundDrawable(new BitmapDrawable(bitmap_mode_cool_1));
			}
			else
			{
				btn_mode_cool.setBackgroundDrawable(new BitmapDrawable(bitmap_mode_cool));
			}
			break;
		}
		case R.id.btn_mode_hot:
		{
			if(press)
			{
				btn_mode_hot.setBackgroundDrawable(new BitmapDrawable(bitmap_mode_hot_1));
			}
			else
			{
				btn_mode_hot.setBackgroundDrawable(new BitmapDrawable(bitmap_mode_hot));
			}
			break;
		}
		case R.id.btn_updown_wind:
		{
			if(press)
			{
				btn_updown_wind.setBackgroundDrawable(new BitmapDrawable(bitmap_updown_wind_1));
			}
			else
			{
				btn_updown_wind.setBackgroundDrawable(new BitmapDrawable(bitmap_updown_wind));
			}
			break;
		}
		case R.id.btn_side_wind:
		{
			if(press)
			{
				btn_side_wind.setBackgroundDrawable(new BitmapDrawable(bitmap_side_wind_1));
			}
			else
			{
				btn_side_wind.setBackgroundDrawable(new BitmapDrawable(bitmap_side_wind));
			}
			break;
		}
		case R.id.btn_temp_increase:
		{
			if(press)
			{
				btn_temp_increase.setBackgroundDrawable(new BitmapDrawable(bitmap_temp_increase_1));
			}
			else
			{
				btn_temp_increase.setBackgroundDrawable(new BitmapDrawable(bitmap_temp_increase));
			}
			break;
		}
		case R.id.btn_temp_decrease:
		{
			if(press)
			{
				btn_temp_decrease.setBackgroundDrawable(new BitmapDrawable(bitmap_temp_decrease_1));
			}
			else
			{
				btn_temp_decrease.setBackgroundDrawable(new BitmapDrawable(bitmap_temp_decrease));
			}
			break;
		}
		case R.id.btn_wind_value:
		{
			if(press)
			{
				btn_wind_value.setBackgroundDrawable(new BitmapDrawable(bitmap_wind_value_1));
			}
			else
			{
				btn_wind_value.setBackgroundDrawable(new BitmapDrawable(bitmap_wind_value));
			}
			break;
		}
		case R.id.btn_mode_ctrl:
		{
			if(press)
			{
				btn_mode_ctrl.setBackgroundDrawable(new BitmapDrawable(bitmap_mode_ctrl_1));
			}
			else
			{
				btn_mode_ctrl.setBackgroundDrawable(new BitmapDrawable(bitmap_mode_ctrl));
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Recycles every bitmap from loadBitmap after the framework teardown. Any view whose
		// drawable wraps one of them must not be drawn after this point.
		bitmap_kt_screen.recycle();
		bitmap_background_mode.recycle();
		bitmap_mode_ctrl.recycle();
		bitmap_mode_ctrl_1.recycle();
		bitmap_wind_value.recycle();
		bitmap_wind_value_1.recycle();
		bitmap_temp_decrease.recycle();
		bitmap_temp_decrease_1.recycle();
		bitmap_temp_increase.recycle();
		bitmap_temp_increase_1.recycle();
		bitmap_kt_power.recycle();
		bitmap_kt_power_1.recycle();
		bitmap_updown_wind.recycle();
		bitmap_updown_wind_1.recycle();
		bitmap_mode_cool.recycle();
		bitmap_mode_cool_1.recycle();
		bitmap_mode_hot.recycle();
		bitmap_mode_hot_1.recycle();
		bitmap_side_wind.recycle();
		bitmap_side_wind_1.recycle();
		bitmap_mode_background.recycle();
		// Only asks the runtime to collect; it does not guarantee when the memory is freed.
		System.gc();
	}
}
