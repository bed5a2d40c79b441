/*
 * Drives an electric-heating control screen for the appliance whose jdID arrives in the launch
 * intent: a power toggle, a temperature picker, and room and floor readings. onCreate loads
 * bitmaps, binds and paints the views, attaches listeners, then asks SmartCtrl for the device
 * state. JSON status messages posted to ElectricHeatStateHandler fill the private report fields
 * and repaint through initView. Power clicks and picker changes go straight out through
 * ctrl.IRControl with DEVICE_KT and jdID. Bitmaps loaded in onCreate are recycled in onDestroy.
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
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdaro.smarthome.Ctrl.SmartCtrl;
import com.galdaro.smarthome.util.loadImage;

import org.json.JSONObject;

public class Ctrl_ElectricHeat_Activity extends Activity implements View.OnClickListener,View.OnTouchListener{

	/**
	 * Device type passed as the first IRControl argument for every command this screen sends.
	 */
	final static int DEVICE_KT = 0x74; //116
	
	/**
	 * curState uses KT_ON/KT_OFF (1/2), while the device report in state uses
	 * KT_POWER_ON/KT_POWER_OFF (1/0); initView translates the report into curState.
	 */
	final static int KT_OFF = 0x2; //空调关机	
	final static int KT_ON = 0x1; //空调开机	
	final static int KT_TEMP_UP = 0x2;//温度增加
	final static int KT_TEMP_DOWN = 0x3;//温度降低
	/**
	 * These two go out as the third IRControl argument for power commands and are what the handler
	 * stores from the parsed status.
	 */
	final static int KT_POWER_ON = 1;
	final static int KT_POWER_OFF = 0;
	
	SmartCtrl ctrl; 
	int curWindValue;
	int jdID = 0;
	
	/**
	 * 页面控件
	 */
	ImageButton btn_kt_power = null;
	ImageButton btn_kt_back = null;
	ImageView image_floor_background = null;
	ImageView image_in_background = null;
	RelativeLayout image_kt_screen = null;
	Bitmap bitmap_kt_screen = null;
	Bitmap bitmap_kt_power = null;
	Bitmap bitmap_kt_power_1 = null;
	Bitmap bitmap_floor_background = null;

	NumberPicker text_temp_value = null;
	TextView  text_temp_value1 = null;
	TextView  text_floor_temp = null;

	int curCtrlMode = 1;
	/**
	 * Tracks what the power button shows; onClick flips it, and initView overwrites it from each
	 * device report.
	 */
	int curState = KT_OFF; //当前开关状态 1 开 2 关
	
	App app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_electricheat_ctrl);
		
		app = (App) getApplication();
		// Registers this instance with the application object; ElectricHeatStateHandler is public,
		// so whatever holds that reference can post status messages to it.
		app.setElectricHeatActivity(this);
		ctrl = app.getCtrl();
		Bundle b = this.getIntent().getExtras();
		// Bundle.getInt yields 0 when the launch intent carries no jdID entry.
		jdID = b.getInt("jdID");
		Log.i("liubin", "jdID = "+jdID);
		
		// Order matters: setView needs the bitmaps from loadBitmap, and findview must bind the
		// widgets before setView, initView and setListener touch them.
		loadBitmap(this);
		findview();
		setView();
		// No report has arrived yet, so state is still 0 (KT_POWER_OFF) and the button starts in
		// its off image.
		initView();
		setListener();
		
		// 请求设备当前状态
        ctrl.IRControl(DEVICE_KT, jdID, 4);
	}
	
	/**
	 * findview
	 */
	private void findview(){
		btn_kt_power = (ImageButton) findViewById(R.id.btn_eh_power);
		btn_kt_back = (ImageButton) findViewById(R.id.btn_eh_back);
		image_kt_screen = (RelativeLayout)findViewById(R.id.image_eh_screen);
		
		image_in_background = (ImageView)findViewById(R.id.ImageView03);
		image_floor_background = (ImageView) findViewById(R.id.ImageView05);
		text_temp_value = (NumberPicker)findViewById(R.id.text_eh_value);
		// With a range of 5–35, every temperature sent from onValueChange stays clear of the codes
		// 0, 1 and 4 that travel in the same IRControl argument.
		text_temp_value.setMinValue(5);
		text_temp_value.setMaxValue(35);
		
		text_temp_value1 = (TextView)findViewById(R.id.text_eh_value1);
		text_floor_temp = (TextView)findViewById(R.id.TextView05);
		
		text_temp_value.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Each picker step sends a command at once; the platform NumberPicker does not
				// call this listener for the programmatic setValue in initView, so device reports
				// are not echoed back out.
				ctrl.IRControl(DEVICE_KT, jdID, newVal);
			}
		});
		
	}

	/**
	 * 设置监听
	 */
	private void setListener(){
		btn_kt_power.setOnClickListener(this);
		btn_kt_back.setOnClickListener(this);	

	}
	
	/**
	 * initview
	 */
	private void initView(){	
		// Any nonzero state is shown as on.
		if(state == KT_POWER_OFF)
		{
			btn_kt_power.setBackgroundDrawable(new BitmapDrawable(bitmap_kt_power));
			curState = KT_OFF;
		}
		else
		{
			btn_kt_power.setBackgroundDrawable(new BitmapDrawable(bitmap_kt_power_1));
			curState = KT_ON;
		}
		
		// These three values are written only by ElectricHeatStateHandler.
		text_temp_value.setValue(tempValue);
		text_temp_value1.setText(String.valueOf(roomTempValue));
		text_floor_temp.setText(String.valueOf(floorTempValue));
	}

	/**
	 * 加载bitmap
	 */
	private void loadBitmap(Context context){
		bitmap_kt_screen = loadImage.readBitMap(context, R.drawable.image_kt_screen);
		bitmap_kt_power = loadImage.readBitMap(context, R.drawable.btn_kt_power);
		bitmap_kt_power_1 = loadImage.readBitMap(context, R.drawable.btn_kt_power_1);

		bitmap_floor_background = loadImage.readBitMap(context, R.drawable.image_mode_background);
	}
	
	
	private void setView(){
		btn_kt_power.setBackgroundDrawable(new BitmapDrawable(bitmap_kt_power));
		btn_kt_power.setBackgroundDrawable(new BitmapDrawable(bitmap_kt_power));
		
		image_kt_screen.setBackgroundDrawable(new BitmapDrawable(bitmap_kt_screen));
		image_floor_background.setBackgroundDrawable(new BitmapDrawable(bitmap_floor_background));
		image_in_background.setBackgroundDrawable(new BitmapDrawable(bitmap_floor_background));
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//开关
		case R.id.btn_eh_power:

			// The image and curState change before any reply; the next device report may overwrite
			// curState through initView.
			if (curState == KT_OFF) {
				curState = KT_ON;
				ctrl.IRControl(DEVICE_KT, jdID, KT_POWER_ON);
				btn_kt_power.setBackgroundDrawable(new BitmapDrawable(
						bitmap_kt_power_1));
			} else if (curState == KT_ON) {
				curState = KT_OFF;
				ctrl.IRControl(DEVICE_KT, jdID, KT_POWER_OFF);
				btn_kt_power.setBackgroundDrawable(new BitmapDrawable(
						bitmap_kt_power));
			}
		
			break;
			
		case R.id.btn_eh_back:

			this.finish();		
			break;
		default:
			break;
		}		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// No view in this class is given this touch listener.
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycling frees the pixel memory, leaving these bitmaps and every BitmapDrawable made
		// from them unusable.
		bitmap_kt_screen.recycle();
		bitmap_kt_power.recycle();	
		bitmap_kt_power_1.recycle();	
		
		bitmap_floor_background.recycle();
		System.gc();
	}

	/**
	 * Latest device report, written by the handler and read by initView; each starts at 0.
	 */
	private int state;
	private int tempValue;
	private int roomTempValue;
	private int floorTempValue;

	
	/**
	 * Built while the activity is constructed on the main thread, so messages are handled there
	 * and may touch views directly.
	 */
	public Handler ElectricHeatStateHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			try {
				
				// Only what == 1 is handled; obj must be a JSONObject whose four fields are
				// strings holding integers.
				if (msg.what == 1){
					// tempValue is stored before the other fields are parsed, so a later failure
					// skips initView but keeps this new value; e.g. roomTemp "21.5" throws
					// NumberFormatException there.
					tempValue = Integer.parseInt(((JSONObject)msg.obj).getString("tempValue"));
					String status = ((JSONObject)msg.obj).getString("status");
					String roomTemp = ((JSONObject)msg.obj).getString("roomTemp");
					String floorTemp = ((JSONObject)msg.obj).getString("floorTemp");
					
					// A status matching neither string leaves state at its previous value.
					if(status.equals("开机"))
					{
						state = KT_POWER_ON;
					}
					else if(status.equals("关机"))
					{
						state = KT_POWER_OFF;
					}
					
					roomTempValue = Integer.parseInt(roomTemp);
					floorTempValue = Integer.parseInt(floorTemp);
					
					initView();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
}
