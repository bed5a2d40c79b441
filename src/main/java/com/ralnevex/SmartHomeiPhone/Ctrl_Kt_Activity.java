/*
 * Drives an air-conditioner remote-control screen: it loads the stored state of one appliance row,
 * draws it, and turns each button press into an infrared command sent through the shared
 * SmartCtrl. onCreate fixes the call order: bitmaps are decoded, views found, button backgrounds
 * set, the six state fields read from the jd_Info table, the indicators drawn from those fields,
 * and only then are listeners attached. Button clicks update the indicators locally and never
 * write back to those six fields. ktStateHandler replaces the six fields from a JSON message and
 * redraws them through initView. Every decoded bitmap belongs to the activity and is recycled in
 * onDestroy.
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

import com.galdaro.data.Sqlite.DatabaseOperate;
import com.galdaro.smarthome.Ctrl.SmartCtrl;
import com.galdaro.smarthome.util.loadImage;

import org.json.JSONObject;

/**
 * Acts as both click and touch listener for its own buttons: onTouch swaps the pressed artwork and
 * returns false, so the same gesture still reaches onClick.
 */
public class Ctrl_Kt_Activity extends Activity implements View.OnClickListener, View.OnTouchListener{

	//定义智能控制主类
	SmartCtrl ctrl;
	
	
	//定义公共全局变量类
	App app;
	/**
	 * Appliance row ID taken from the launching intent; it keys both the jd_Info queries and every
	 * IRControl call, so one instance controls one unit.
	 */
	int jdID;
	
	//界面控件定义
	ImageButton btn_mode_ctrl=null;		//控制模式按钮
	ImageButton btn_wind_value=null;	//风量按钮
	ImageButton btn_temp_decrease=null;	//温度减少
	ImageButton btn_temp_increase=null;	//温度增加
	ImageButton btn_kt_power=null;		//空调电源按钮
	ImageButton btn_updown_wind=null;	//上下扫风按钮
	ImageButton btn_mode_cool=null;		//制冷方式控制按钮
	ImageButton btn_mode_hot=null;		//制热方式控制按钮
	ImageButton btn_side_wind=null;		//左右扫风按钮
	ImageButton btn_kt_back=null;		//返回键
	
	ImageView image_mode_hot=null;		//制热方式
	ImageView image_mode_cool=null;		//制冷方式
	ImageView image_mode_wind=null;		//送风方式
	ImageView image_mode_wet=null;		//除湿方式
	ImageView image_mode_exchange=null;	//换气方式
	ImageView image_wind_level=null;	//风量大小
	ImageView image_updown_wind=null;	//上下扫风状态提示
	ImageView image_side_wind=null;		//左右扫风状态提示
	ImageView image_hot=null;			//制热按钮亮灯提示
	ImageView image_cool=null;			//制冷按钮亮灯提示
	ImageView image_mode_background=null;	//模式背景提示图片
	
	RelativeLayout image_kt_screen=null;	//空调屏幕
	LinearLayout image_background_mode=null;	//layout_mode_background
	
	/**
	 * Each control button has a normal bitmap and a _1 variant; SwitchPressImage shows the _1 one
	 * while a finger is down, and for the power button the _1 variant marks the unit as on. All 21
	 * are recycled in onDestroy, so none may be drawn after it.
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
	
	//定义内部变量	
	//温度值
	private int tempValue;
	//上下控制模式
	private int windModeUp;
	//左右控制模式
	private int windModeLeft;
	//工作模式
	private int workMode;
	//风量
	private int windSpeed;
	//空调工作状态
	private int state;
	//用于温度显示
	TextView text_temp_value=null;
	//控制模式
	int curCtrlMode=MODE_COOL;
	//风量状态
	int curWindValue;
	//风量大小常量
	final static int WIND_WEEK=1;
	/**
	 * curWindValue cycles through these three values in onClick, and switchWindValue maps them to
	 * the level 1, 3 and 5 images; the stored windSpeed uses the separate codes 15, 16 and 17 for
	 * the same levels.
	 */
	final static int WIND_MIDDLE=2;
	final static int WIND_STRONG=3;
	
	
	//电源状态
	int curState=KT_OFF;
	//电源常量
	final static int KT_ON=1;
	/**
	 * curState holds KT_ON or KT_OFF; the power button toggles between them, and every other
	 * command except back forces KT_ON.
	 */
	final static int KT_OFF=2;
	//电源状态状态码
	final static int KT_POWER_ON=1;
	/**
	 * Values of the stored state column: initView treats 0 as off and any other value as on.
	 */
	final static int KT_POWER_OFF=0;
	
	/**
	 * Device type passed as the first argument of every IRControl call.
	 */
	final static int DEVICE_KT=100;
	//模式控制码转换常量
	final static int MODE_COOL=1;
	/**
	 * Local mode index for curCtrlMode, cycled 1 to 5 by the mode button; the stored workMode uses
	 * 0 to 4 for the same five modes in initView, so cool is 0 there and 1 here.
	 */
	final static int MODE_HOT=2;
	final static int MODE_WET=3;
	final static int MODE_WIND=4;
	final static int MODE_EXCHANGE=5;
	//空调控制代码
	final static int KT_MODE_CTRL = 5;
	/**
	 * Command codes for IRControl; power on sends KT_ON, value 1, and power off sends
	 * KT_POWER_OFF, value 0, so the commands this screen sends span 0 to 9.
	 */
	final static int KT_SIDE_WIND=6;
	final static int KT_UPDOWN_WIND=7;
	final static int KT_MODE_HOT=8;
	final static int KT_MODE_COOL=9;
	final static int KT_TEMP_UP=2;
	final static int KT_TEMP_DOWN=3;
	final static int KT_WIND_VALUE=4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	// The no-title feature must be requested before setContentView adds content, or Android
    	// throws.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_kt_ctrl);
		
		//获取全局变量,加载应用程序全局变量类
		app=(App) getApplication();
		// Gives the application object a reference to this activity; ktStateHandler is public, so
		// a holder of that reference can post state updates to it.
		app.setKtActivity(this);
		//获取控制类
		ctrl=app.getCtrl();
		// getExtras returns null when the intent carries no extras, which would throw here; a
		// missing jdID key yields 0.
		jdID=this.getIntent().getExtras().getInt("jdID");
		Log.i("kt_ctrl", "jdID = "+jdID);
		// Order matters: setView needs the decoded bitmaps and the found views, initView needs the
		// fields read by initValue, and listeners come last so no press arrives before the screen
		// is drawn.
		loadBitmap(this);
		findview();
		setView();
		initValue();
		initView();
		setListener();
		
	}
	
	//获得控件ID
	private void findview()
	{
		// Later methods dereference these views without null checks, so each ID must exist in
		// layout_kt_ctrl.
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
		image_mode_exchange=(ImageView)findViewById(R.id.image_mode_exchange);
		image_wind_level=(ImageView)findViewById(R.id.image_wind_level);
		image_updown_wind=(ImageView)findViewById(R.id.image_updown_wind);
		image_side_wind=(ImageView)findViewById(R.id.image_side_wind);
		image_hot=(ImageView)findViewById(R.id.image_hot);
		image_cool=(ImageView)findViewById(R.id.image_cool);
		image_mode_background=(ImageView)findViewById(R.id.image_mode_background);
		image_kt_screen=(RelativeLayout)findViewById(R.id.image_kt_screen);
		image_background_mode=(LinearLayout)findViewById(R.id.layout_mode_background);
		text_temp_value=(TextView)findViewById(R.id.text_temp_value);
	}
	
	//设置控件监听
	private void setListener()
	{
		// The power and back buttons get only a click listener; the other eight buttons also get
		// the touch listener below for their pressed images.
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
	
	//从数据库初始化控制数据
	private void initValue()
	{
		// Each readIntData call asks the jd_Info row whose ID equals jdID for a single column, so
		// six separate queries fill the six state fields.
		DatabaseOperate dbOperate = app.getDbOPerate();
		tempValue=dbOperate.readIntData("jd_Info", new String[]{"tempValue"},"tempValue","ID=?",new String[]{String.valueOf(jdID)});
		windModeUp=dbOperate.readIntData("jd_Info", new String[]{"windModeUp"},"windModeUp","ID=?",new String[]{String.valueOf(jdID)});
		windModeLeft=dbOperate.readIntData("jd_Info", new String[]{"windModeLeft"},"windModeLeft","ID=?",new String[]{String.valueOf(jdID)});
		workMode=dbOperate.readIntData("jd_Info", new String[]{"workMode"},"workMode","ID=?",new String[]{String.valueOf(jdID)});
		windSpeed=dbOperate.readIntData("jd_Info", new String[]{"windSpeed"},"windSpeed","ID=?",new String[]{String.valueOf(jdID)});
		state=dbOperate.readIntData("jd_Info", new String[]{"state"},"state","ID=?",new String[]{String.valueOf(jdID)});
		Log.i("kt_ctrl", "tempValue: "+tempValue+
				  "windModeUp: "+windModeUp+
				  "windModeLeft: "+windModeLeft+
				  "workMode: "+workMode+
				  "windSpeed: "+windSpeed+
				  "state: "+state
				  
				  );
	}
	
	//根据当前状态刷新界面
	private void initView()
	{
		// Only a stored state of 0 draws the power button off; any other value counts as on and
		// sets curState to KT_ON, so the next power press sends the off command.
		if(state==KT_POWER_OFF)
		{
			
			btn_kt_power.setBackgroundDrawable(new BitmapDrawable(bitmap_kt_power));
			curState=KT_OFF;
		}
		else
		{
			btn_kt_power.setBackgroundDrawable(new BitmapDrawable(bitmap_kt_power_1));
			curState=KT_ON;
		}
		//设置空调温度
		text_temp_value.setText(String.valueOf(tempValue));
		//设置空调风量
		if(windSpeed==15)
		{
			//风量小
			image_wind_level.setBackgroundResource(R.drawable.image_wind_level_1);
		}
		else if (windSpeed==16) 
		{
			//风量中
			image_wind_level.setBackgroundResource(R.drawable.image_wind_level_3);
		}
		else if (windSpeed==17) 
		{
			//风量大
			image_wind_level.setBackgroundResource(R.drawable.image_wind_level_5);
		}
		//设置空调模式
		image_mode_cool.setBackgroundResource(R.drawable.image_mode_cool);
		// All five mode icons, both sweep indicators and both lamps are first reset to their
		// unselected drawables, so a redraw after workMode changes clears the previous selection;
		// the branches below then select at most one mode.
		image_mode_hot.setBackgroundResource(R.drawable.image_mode_hot);
		image_mode_wind.setBackgroundResource(R.drawable.image_mode_wind);
		image_mode_wet.setBackgroundResource(R.drawable.image_mode_wet);
		image_mode_exchange.setBackgroundResource(R.drawable.image_mode_exchange);
		//设置风向状态
		image_updown_wind.setBackgroundResource(R.drawable.image_updown_wind_1);
		image_side_wind.setBackgroundResource(R.drawable.image_side_wind_1);
		//设置按钮灯状态
		image_hot.setBackgroundResource(R.drawable.image_hot_1);
		image_cool.setBackgroundResource(R.drawable.image_cool_1);
		
		// workMode 0 to 4 selects cool, hot, dry, fan or ventilation; only cool and hot also light
		// image_cool or image_hot, and any other value leaves all modes unselected. windSpeed
		// above works the same way: 15, 16 and 17 pick levels 1, 3 and 5, and any other value
		// keeps the previous level image.
		if(workMode==0)
		{
			//判断是否为制冷
			image_mode_cool.setBackgroundResource(R.drawable.image_mode_cool_1);
			image_cool.setBackgroundResource(R.drawable.image_cool);
		}
		else if(workMode==1)
		{
			//判断是否为制热
			image_mode_hot.setBackgroundResource(R.drawable.image_mode_hot_1);
			image_hot.setBackgroundResource(R.drawable.image_hot);
		}
		else if(workMode==2)
		{
			//判断是否为除湿
			image_mode_wet.setBackgroundResource(R.drawable.image_mode_wet_1);
		}
		else if(workMode==3)
		{
			//判断是否为送风
			image_mode_wind.setBackgroundResource(R.drawable.image_mode_wind_1);
		}
		else if(workMode==4)
		{
			//判断是否为换气
			image_mode_exchange.setBackgroundResource(R.drawable.image_mode_exchange_1);
		}
		//判断上下风向状态是否为打开状态
		if(windModeUp==1)
		{
			// A value of 1 shows the _1 drawable and 0 the plain one; any other value keeps the _1
			// default set above. The left-right indicator below follows the same rule.
			image_updown_wind.setBackgroundResource(R.drawable.image_updown_wind_1);
		} 
		else if(windModeUp==0)
		{
			image_updown_wind.setBackgroundResource(R.drawable.image_updown_wind);
		}
		//判断左右风向状态是否为打开状态
		if(windModeLeft==1)
		{
			image_side_wind.setBackgroundResource(R.drawable.image_side_wind_1);
		}
		else if(windModeLeft==0)
		{
			image_side_wind.setBackgroundResource(R.drawable.image_side_wind);
		}
		
		
	}
	
	//加载位图
	private void loadBitmap(Context context)
	{
		// Each image is decoded once through loadImage.readBitMap, so the same Bitmap can be
		// wrapped in a new BitmapDrawable on every press and all of them recycled together in
		// onDestroy.
		bitmap_kt_screen=loadImage.readBitMap(context, R.drawable.image_kt_screen);
		bitmap_background_mode=loadImage.readBitMap(context, R.drawable.background_mode);
		bitmap_mode_ctrl=loadImage.readBitMap(context, R.drawable.btn_mode_ctrl);
		bitmap_mode_ctrl_1=loadImage.readBitMap(context, R.drawable.btn_mode_ctrl_1);
		bitmap_wind_value=loadImage.readBitMap(context, R.drawable.btn_wind_value);
		bitmap_wind_value_1=loadImage.readBitMap(context, R.drawable.btn_wind_value_1);
		bitmap_temp_decrease=loadImage.readBitMap(context, R.drawable.btn_temp_decrease);
		bitmap_temp_decrease_1=loadImage.readBitMap(context, R.drawable.btn_temp_decrease_1);
		bitmap_temp_increase=loadImage.readBitMap(context, R.drawable.btn_temp_increase);
		bitmap_temp_increase_1=loadImage.readBitMap(context, R.drawable.btn_temp_increase_1);
		bitmap_kt_power=loadImage.readBitMap(context, R.drawable.btn_kt_power);
		bitmap_kt_power_1=loadImage.readBitMap(context, R.drawable.btn_kt_power_1);
		bitmap_updown_wind=loadImage.readBitMap(context, R.drawable.btn_updown_wind);
		bitmap_updown_wind_1=loadImage.readBitMap(context, R.drawable.btn_updown_wind_1);
		bitmap_mode_cool=loadImage.readBitMap(context, R.drawable.btn_mode_cool);
		bitmap_mode_cool_1=loadImage.readBitMap(context, R.drawable.btn_mode_cool_1);
		bitmap_mode_hot=loadImage.readBitMap(context, R.drawable.btn_mode_hot);
		bitmap_mode_hot_1=loadImage.readBitMap(context, R.drawable.btn_mode_hot_1);
		bitmap_side_wind=loadImage.readBitMap(context, R.drawable.btn_side_wind);
		bitmap_side_wind_1=loadImage.readBitMap(context, R.drawable.btn_side_wind_1);
		bitmap_mode_background=loadImage.readBitMap(context, R.drawable.image_mode_background);
	}
	
	//设置控件背景
	private void setView()
	{
		//配置控件背景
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
		// The screen and mode panels also take their images from bitmaps, and these three are not
		// swapped anywhere after this.
		image_kt_screen.setBackgroundDrawable(new BitmapDrawable(bitmap_kt_screen));
		image_background_mode.setBackgroundDrawable(new BitmapDrawable(bitmap_background_mode));
		image_mode_background.setBackgroundDrawable(new BitmapDrawable(bitmap_mode_background));
	}
	
	/**
	 * Each branch sends one IRControl command and redraws only the indicators that command
	 * affects; apart from back and power, every branch also sets curState to KT_ON and lights the
	 * power button.
	 */
	public void onClick(View v) {
		switch (v.getId()) 
		{
		// finish leads to onDestroy, which recycles the bitmaps.
		case R.id.btn_kt_back:
			//返回键
			finish();
			break;
		case R.id.btn_mode_cool:
			//制冷按钮

			//点击制冷后，设定模式标志变量为制冷
			curCtrlMode=MODE_COOL;
			// Setting curCtrlMode here makes the mode button continue from cool, so its next press
			// lands on MODE_HOT.
			ctrl.IRControl(DEVICE_KT, jdID, KT_MODE_COOL);
			curState=KT_ON;
			image_cool.setBackgroundResource(R.drawable.image_cool);
			image_hot.setBackgroundResource(R.drawable.image_hot_1);
			btn_kt_power.setBackgroundResource(R.drawable.btn_kt_power_1);
			image_mode_hot.setBackgroundResource(R.drawable.image_mode_hot);
			image_mode_cool.setBackgroundResource(R.drawable.image_mode_cool_1);
			image_mode_wind.setBackgroundResource(R.drawable.image_mode_wind);
			image_mode_wet.setBackgroundResource(R.drawable.image_mode_wet);
			image_mode_exchange.setBackgroundResource(R.drawable.image_mode_exchange);
			break;
		case R.id.btn_mode_hot:
			//制热按钮
			
			//点击制热以后，设定模式控制标志为制热
			curCtrlMode=MODE_HOT;
			// Likewise, after this a press of the mode button moves on to MODE_WET.
			ctrl.IRControl(DEVICE_KT, jdID, KT_MODE_HOT);
			curState=KT_ON;
			image_cool.setBackgroundResource(R.drawable.image_cool_1);
			image_hot.setBackgroundResource(R.drawable.image_hot);
			btn_kt_power.setBackgroundDrawable(new BitmapDrawable(bitmap_kt_power_1));
			image_mode_hot.setBackgroundResource(R.drawable.image_mode_hot_1);
			image_mode_cool.setBackgroundResource(R.drawable.image_mode_cool);
			image_mode_wind.setBackgroundResource(R.drawable.image_mode_wind);
			image_mode_wet.setBackgroundResource(R.drawable.image_mode_wet);
			image_mode_exchange.setBackgroundResource(R.drawable.image_mode_exchange);
			break;
		case R.id.btn_updown_wind:
			//上下扫风
			
			curState=KT_ON;
			// The two sweep indicators are exclusive here: this one gets the plain drawable and
			// the left-right one the _1 drawable, the reverse of the side-wind branch below.
			image_updown_wind.setBackgroundResource(R.drawable.image_updown_wind);
			image_side_wind.setBackgroundResource(R.drawable.image_side_wind_1);
			btn_kt_power.setBackgroundDrawable(new BitmapDrawable(bitmap_kt_power_1));
			ctrl.IRControl(DEVICE_KT, jdID, KT_UPDOWN_WIND);
			break;
		case R.id.btn_side_wind:
			//左右扫风
			
			curState=KT_ON;
			image_updown_wind.setBackgroundResource(R.drawable.image_updown_wind_1);
			image_side_wind.setBackgroundResource(R.drawable.image_side_wind);
			btn_kt_power.setBackgroundDrawable(new BitmapDrawable(bitmap_kt_power_1));
			ctrl.IRControl(DEVICE_KT, jdID, KT_SIDE_WIND);
			break;
		case R.id.btn_kt_power:
			//点击空调电源，当电源处于关闭状态时，打开电源
			if(curState==KT_OFF)
			{
				curState=KT_ON;
				// Turning on sends KT_ON, value 1, as the command code, and turning off sends
				// KT_POWER_OFF, value 0; curState alone decides which one goes out, so it must
				// track the last power command.
				ctrl.IRControl(DEVICE_KT, jdID, KT_ON);
				btn_kt_power.setBackgroundDrawable(new BitmapDrawable(bitmap_kt_power_1));
			}
			//当电源处于打开状态时，关闭电源
			else if(curState==KT_ON)
			{
				curState=KT_OFF;
				ctrl.IRControl(DEVICE_KT, jdID, KT_POWER_OFF);
				btn_kt_power.setBackgroundDrawable(new BitmapDrawable(bitmap_kt_power));
			}
			break;
		case R.id.btn_temp_increase:
			//点击增加温度
			
			curState=KT_ON;
			btn_kt_power.setBackgroundDrawable(new BitmapDrawable(bitmap_kt_power_1));
			ctrl.IRControl(DEVICE_KT, jdID,KT_TEMP_UP);
			break;
		case R.id.btn_temp_decrease:
			//点击减少温度
			
			curState=KT_ON;
			btn_kt_power.setBackgroundDrawable(new BitmapDrawable(bitmap_kt_power_1));
			ctrl.IRControl(DEVICE_KT, jdID, KT_TEMP_DOWN);
			break;
			
		case R.id.btn_wind_value:
			//点击风量调节
			
			curWindValue++;
			// curWindValue starts at 0, so the first press gives 1; from 3 it wraps: 3 becomes 4,
			// which resets to 1. The same KT_WIND_VALUE code goes out on every press, and the
			// level image follows only this local counter.
			if(curWindValue==4)
			{
				curWindValue=1;
			}
			ctrl.IRControl(DEVICE_KT, jdID, KT_WIND_VALUE);
			curState=KT_ON;
			btn_kt_power.setBackgroundDrawable(new BitmapDrawable(bitmap_kt_power_1));
			switchWindValue(curWindValue);
			break;
		case R.id.btn_mode_ctrl:
			//切换模式
			
			curCtrlMode++;
			// Same wrap for modes: 5 becomes 6, which resets to MODE_COOL. KT_MODE_CTRL carries no
			// target mode, so the icon shown comes from the local count, not from a reported
			// state.
			if(curCtrlMode==6)
			{
				curCtrlMode=1;
			}
			curState=KT_ON;
			btn_kt_power.setBackgroundDrawable(new BitmapDrawable(bitmap_kt_power_1));
			ctrl.IRControl(DEVICE_KT, jdID, KT_MODE_CTRL);
			switchMode(curCtrlMode);

			break;
		default:
			break;
		}
	}

	//切换模式
	private void switchMode(int mode)
	{
		// Marks exactly one mode icon as selected and lights the cool or hot lamp only for those
		// two modes; a value outside 1 to 5 changes nothing.
		switch (mode) {
		case MODE_COOL:
			//判断是否为制冷
				
				image_cool.setBackgroundResource(R.drawable.image_cool);
				image_hot.setBackgroundResource(R.drawable.image_hot_1);
				image_mode_hot.setBackgroundResource(R.drawable.image_mode_hot);
				image_mode_cool.setBackgroundResource(R.drawable.image_mode_cool_1);
				image_mode_wind.setBackgroundResource(R.drawable.image_mode_wind);
				image_mode_wet.setBackgroundResource(R.drawable.image_mode_wet);
				image_mode_exchange.setBackgroundResource(R.drawable.image_mode_exchange);
				break;
			case MODE_HOT:
				//判断是否为制热
				image_cool.setBackgroundResource(R.drawable.image_cool_1);
				image_hot.setBackgroundResource(R.drawable.image_hot);
				image_mode_hot.setBackgroundResource(R.drawable.image_mode_hot_1);
				image_mode_cool.setBackgroundResource(R.drawable.image_mode_cool);
				image_mode_wind.setBackgroundResource(R.drawable.image_mode_wind);
				image_mode_wet.setBackgroundResource(R.drawable.image_mode_wet);
				image_mode_exchange.setBackgroundResource(R.drawable.image_mode_exchange);
				break;
			case MODE_WET:
				//判断是否为除湿
				image_cool.setBackgroundResource(R.drawable.image_cool_1);
				image_hot.setBackgroundResource(R.drawable.image_hot_1);
				image_mode_hot.setBackgroundResource(R.drawable.image_mode_hot);
				image_mode_cool.setBackgroundResource(R.drawable.image_mode_cool);
				image_mode_wind.setBackgroundResource(R.drawable.image_mode_wind);
				image_mode_wet.setBackgroundResource(R.drawable.image_mode_wet_1);
				image_mode_exchange.setBackgroundResource(R.drawable.image_mode_exchange);
				break;
			case MODE_WIND:
				//判断是否为送风
				image_cool.setBackgroundResource(R.drawable.image_cool_1);
				image_hot.setBackgroundResource(R.drawable.image_hot_1);
				image_mode_hot.setBackgroundResource(R.drawable.image_mode_hot);
				image_mode_cool.setBackgroundResource(R.drawable.image_mode_cool);
				image_mode_wind.setBackgroundResource(R.drawable.image_mode_wind_1);
				image_mode_wet.setBackgroundResource(R.drawable.image_mode_wet);
				image_mode_exchange.setBackgroundResource(R.drawable.image_mode_exchange);
				break;
			case MODE_EXCHANGE:
				//判断是否为换气
				image_cool.setBackgroundResource(R.drawable.image_cool_1);
				image_hot.setBackgroundResource(R.drawable.image_hot_1);
				image_mode_hot.setBackgroundResource(R.drawable.image_mode_hot);
				image_mode_cool.setBackgroundResource(R.drawable.image_mode_cool);
				image_mode_wind.setBackgroundResource(R.drawable.image_mode_wind);
				image_mode_wet.setBackgroundResource(R.drawable.image_mode_wet);
				image_mode_exchange.setBackgroundResource(R.drawable.image_mode_exchange_1);
				break;
	
			default:
				break;
			}
	};
	
	//切换风量
	private void switchWindValue(int windvalue)
	{
		// Only 1 to 3 change the level image; onClick passes nothing outside that range.
		switch (windvalue) {
		case WIND_WEEK:
			
				image_wind_level.setBackgroundResource(R.drawable.image_wind_level_1);
				break;
			case WIND_MIDDLE:
				image_wind_level.setBackgroundResource(R.drawable.image_wind_level_3);
				break;
			case WIND_STRONG:
				image_wind_level.setBackgroundResource(R.drawable.image_wind_level_5);
				break;
	
			default:
				break;
			}
	}
	
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) 
		{
		case MotionEvent.ACTION_DOWN:
			SwitchPressImage(v, true);
			break;
		case MotionEvent.ACTION_UP:
			SwitchPressImage(v, false);
			break;
		default:
			break;
		
		}
		// Returning false leaves the event unconsumed, so the button still handles the release and
		// fires onClick; returning true would stop the click.
		return false;
	}
	
	//切换按钮按下与抬起时的图片
	private void SwitchPressImage(View v,boolean isPressDown)
	{
	// Views not listed, such as the power and back buttons, fall to default and keep their
	// background.
	switch (v.getId()) 
	{
		case R.id.btn_mode_cool:
			if(isPressDown)
			{
				btn_mode_cool.setBackgroundDrawable(new BitmapDrawable(bitmap_mode_cool_1));
			}
			else
			{
				btn_mode_cool.setBackgroundDrawable(new BitmapDrawable(bitmap_mode_cool));
			}
			break;
		case R.id.btn_mode_hot:
			if(isPressDown)
			{
				btn_mode_hot.setBackgroundDrawable(new BitmapDrawable(bitmap_mode_hot_1));
			}
			else
			{
				btn_mode_hot.setBackgroundDrawable(new BitmapDrawable(bitmap_mode_hot));
			}
			break;
		case R.id.btn_updown_wind:
			if(isPressDown)
			{
				btn_updown_wind.setBackgroundDrawable(new BitmapDrawable(bitmap_updown_wind_1));
			}
			else
			{
				btn_updown_wind.setBackgroundDrawable(new BitmapDrawable(bitmap_updown_wind));
			}
			break;

		case R.id.btn_side_wind:
			if(isPressDown)
			{
				btn_side_wind.setBackgroundDrawable(new BitmapDrawable(bitmap_side_wind_1));
			}
			else
			{
				btn_side_wind.setBackgroundDrawable(new BitmapDrawable(bitmap_side_wind));
			}
			break;
		case R.id.btn_temp_increase:
			if(isPressDown)
			{
				btn_temp_increase.setBackgroundDrawable(new BitmapDrawable(bitmap_temp_increase_1));
			}
			else
			{
				btn_temp_increase.setBackgroundDrawable(new BitmapDrawable(bitmap_temp_increase));
			}
			break;
		case R.id.btn_temp_decrease:
			if(isPressDown)
			{
				btn_temp_decrease.setBackgroundDrawable(new BitmapDrawable(bitmap_temp_decrease_1));
			}
			else
			{
				btn_temp_decrease.setBackgroundDrawable(new BitmapDrawable(bitmap_temp_decrease));
			}
			break;
		case R.id.btn_wind_value:
			if(isPressDown)
			{
				btn_wind_value.setBackgroundDrawable(new BitmapDrawable(bitmap_wind_value_1));
			}
			else
			{
				btn_wind_value.setBackgroundDrawable(new BitmapDrawable(bitmap_wind_value));
			}
			break;
		// This case has no break and runs into default, which only breaks, so it behaves like the
		// others.
		case R.id.btn_mode_ctrl:
			if(isPressDown)
			{
				btn_mode_ctrl.setBackgroundDrawable(new BitmapDrawable(bitmap_mode_ctrl_1));
			}
			else
			{
				btn_mode_ctrl.setBackgroundDrawable(new BitmapDrawable(bitmap_mode_ctrl));
			}
			

		default:
			break;
		}
	}
	
	//空调当前状态Handler
	public Handler ktStateHandler = new Handler(){
		// Built with the no-argument Handler constructor while the activity is created on the main
		// thread, so messages run on that thread and initView may touch views directly. Only what
		// equal to 1 is handled, and obj must be a JSONObject carrying all six keys.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try
			{
				if(msg.what==1)
				{			
					// Fields are overwritten one by one; if a later key is missing, getInt throws,
					// the earlier fields keep their new values and initView is skipped until the
					// next complete message.
					tempValue=((JSONObject)msg.obj).getInt("tempValue");
					windModeUp=((JSONObject)msg.obj).getInt("windModeUp");
					windModeLeft=((JSONObject)msg.obj).getInt("windModeLeft");
					workMode=((JSONObject)msg.obj).getInt("workMode");
					windSpeed=((JSONObject)msg.obj).getInt("windSpeed");
					state=((JSONObject)msg.obj).getInt("state");
					initView();
				}
			}
			catch(Exception e)
			{
				// Bad casts and missing keys end here and are only printed, leaving the screen as
				// it was.
				e.printStackTrace();
			}
		}
	};
	
	//Activity重载，每次启动调用
	@Override
    protected void onResume() {
		// Does nothing beyond the base call, so the state fields are not reread when the user
		// returns to this screen.
		super.onResume(); 
    }

	@Override
	protected void onDestroy()//此方法销毁以前调用
	{
		super.onDestroy();
		// All 21 bitmaps are recycled after the base call; any BitmapDrawable still wrapping them
		// must not be drawn afterwards.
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
		// Only a request; the runtime decides whether and when to collect.
		System.gc();
		
	}
}
