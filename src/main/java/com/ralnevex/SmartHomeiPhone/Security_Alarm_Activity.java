/*
 * Drives the security screen. It shows the current arming mode, arms and disarms through the
 * shared controller after a password check, and blinks an alarm image with sound while an alarm is
 * active. Three handlers, created on the activity's thread, share the timer state: securityHandler
 * takes mode changes and forwards disarm to logHandler, logHandler starts or stops a repeating
 * Timer, and the timer's task posts image swaps to updataUIHandler because it runs off the UI
 * thread. Password dialogs stay open on a wrong password by setting the dialog's mShowing field
 * through reflection. The activity registers itself with App in onCreate, unregisters in
 * onDestroy, and onStop silences any running alarm.
 */
package com.ralnevex.SmartHomeiPhone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdaro.smarthome.Adapter.ZoneArmingAdapter;
import com.galdaro.smarthome.Bean.DevInfoBean;
import com.galdaro.smarthome.Ctrl.SmartCtrl;
import com.galdaro.smarthome.util.loadImage;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class Security_Alarm_Activity extends Activity implements View.OnClickListener{
	
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog. They reuse the values 1
	 * to 4 of the SECURITY_* codes but form a separate set.
	 */
	static final int OUT_ARMING_DIALOG = 1;
	static final int IN_DISARMING_DIALOG = 2;
	static final int ZONE_ARMING_DIALOG = 3;
	static final int RESET_ALARM_DIALOG = 4;
	
	/**
	 * Mode codes stored through app.setSecurityState and carried as Message.what to
	 * securityHandler. SECURITY_IN_DISARMING is 2, the same value logHandler reads as stop the
	 * alarm.
	 */
	static final int SECURITY_OUT_ARMING = 1;
	static final int SECURITY_IN_DISARMING = 2;
	static final int SECURITY_ZONE_ARMING = 3;
	static final int SECURITY_RESET_ALARM = 4;
	
	//全防报警
	static final int INFRARED_ALARM_TYPE = 3;
	
	
	
	Button btn_out_arming = null;
	Button btn_in_disarming = null;
	Button btn_zone_arming = null;
	Button btn_alarm_reset = null;
	ImageButton btn_back = null;
	ImageButton btn_alarm_message = null;
	ImageButton btn_ok = null;
	ImageButton btn_cancel = null;
	
	/**
	 * Decoded once in loadBitmap. Each image swap wraps one of these in a new BitmapDrawable
	 * rather than decoding again.
	 */
	Bitmap imageAlarmDefalt = null;
	Bitmap imageAlarmNow = null;
	Bitmap imageZoneArming = null;
	ImageView imageAlarm = null;
	
	ListView deviceList = null;
	
	TextView alarmLog = null;
	TextView securityState = null;
	
	App app = null;
	
	private SmartCtrl ctrl;
	
	//定义定时器任务
	Timer securityTimer = null;
	/**
	 * Both this and securityTimer are null while nothing blinks. logHandler cancels and clears
	 * them before handling any message, so at most one alarm timer runs at a time.
	 */
	TimerTask securityTask = null;
	
	//自定义弹窗
	View Dialog_View = null;
	/**
	 * Holds the latest dialog from showCustomDialog. The btn_ok and btn_cancel clicks cancel
	 * whatever this field points to.
	 */
	Dialog dialog = null;
	ImageView zoneArmingBackground;
	
	
	
	/**
	 * Receives mode changes by Message.what and updates the state label; codes other than 1 to 3
	 * change nothing.
	 */
	public Handler securityHandler = new Handler(){
		
		public void handleMessage(Message msg){
			if(msg.what == SECURITY_OUT_ARMING){
				securityState.setText("外出布防");
			}else if(msg.what == SECURITY_IN_DISARMING){
				// A new message is needed because msg is still owned by this dispatch. Its what of
				// 2 makes logHandler stop the blinking and the sound.
				Message resetAlarmMessage = Message.obtain();
				resetAlarmMessage.what = SECURITY_IN_DISARMING;
				logHandler.sendMessage(resetAlarmMessage);
				securityState.setText("在家撤防");
			}else if(msg.what == SECURITY_ZONE_ARMING){
				securityState.setText("区域布防");
			}
			
			super.handleMessage(msg);
		}
	};
	
	/**
	 * what 1 starts an alarm (obj must be a JSONObject with a "log" string, arg1 the alarm type),
	 * and what 2 stops it. Any other value only cancels a running timer.
	 */
	public Handler logHandler = new Handler(){
		
		public void handleMessage(Message msg){
			// Runs for every message, so a new alarm replaces the old timer instead of adding a
			// second one.
			if(securityTimer != null){
				securityTimer.cancel();
				securityTimer = null;
				
			}
			
			if(securityTask != null){
				securityTask.cancel();
				securityTask = null;
			}
			
			try {
				// A JSONException from a missing "log" key lands in the catch below after the old
				// timer was already cancelled, so a malformed alarm message just stops the
				// blinking.
				if(msg.what == 1){
					JSONObject object = (JSONObject) msg.obj;
					String log = object.getString("log");
					
					
					// Copied into a final local so the anonymous TimerTask can read it on the
					// timer thread.
					final int alarmType = msg.arg1;
					
					Log.i("alarmdev","更新报警信息");
					alarmLog.setText(log);
					
					
					
					
					
					//添加报警Timer和报警定时动作
					securityTimer = new Timer();
					securityTask = new TimerTask() {
						
						// Belongs to this task instance and starts true, so the first tick always
						// shows the alarm image.
						boolean alarmFlag = true;
						
						public void run() {
					  		Message updataUIMessage = Message.obtain();		//UI线程消息
					  		
							// Ticks alternate: alarm image plus sound, then default image plus
							// silence.
							if(alarmFlag){
								//创建Message消息，并将消息传送给UIHandler对象，更新报警UI界面
								alarmFlag = false;
								
								// What 2 makes updataUIHandler show imageAlarmNow.
								updataUIMessage.what = 2;
								
								//播放声音 (type 0, low power or unknown, has no sound)
								if (app.getmActivity().selectVoice(alarmType) != 0)
									app.getmActivity().PlaySound(app.getmActivity().selectVoice(alarmType));
								
							}else{
								// What 1 restores the default image.
								alarmFlag = true;
								updataUIMessage.what = 1;
								
								//停止播放声音
								app.getmActivity().StopSound();
								
								
							}
							
							// The timer thread must not touch views, so the swap is handed to a
							// handler that runs on the activity's thread.
							updataUIHandler.sendMessage(updataUIMessage);
					  		
						}
					};
					
					// First tick after 1 ms, then every 3000 ms. Each image holds for 3 s, so one
					// full on-off cycle takes 6 s.
					securityTimer.schedule(securityTask, 1, 3000);
					
				}
				
				//关闭报警
				if(msg.what == 2){
					// Restores the default image, since the timer may have stopped while the alarm
					// image was showing.
					Message updataUIMessage = Message.obtain();
					updataUIMessage.what = 1;
					updataUIHandler.sendMessage(updataUIMessage);
					
					// Called on top of StopSound in the task; the sound side of the alarm is ended
					// through the main activity.
					app.getmActivity().StopAlarm();
					
					if(securityTimer != null){
						securityTimer.cancel();
						securityTimer = null;
						
						securityTask.cancel();
						securityTask = null;
					}
					
				}
				
				
				
			} catch (Exception e) {
				// Errors are only logged, and the handler keeps serving later messages.
				e.printStackTrace();
			}
			
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Swaps the alarm image: what 1 shows the default bitmap and what 2 shows the alarm bitmap;
	 * other values do nothing.
	 */
	public Handler updataUIHandler = new Handler(){

		public void handleMessage(Message msg){
			if(msg.what == 1){
				imageAlarm.setBackgroundDrawable(new BitmapDrawable(imageAlarmDefalt));
				
			}else if(msg.what == 2){
				imageAlarm.setBackgroundDrawable(new BitmapDrawable(imageAlarmNow));
	
			}
			
			super.handleMessage(msg);
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Android requires window features to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.layout_security_alarm);
		
		app = (App) getApplication();
		// Lets code holding the App reach this activity and its handlers until onDestroy clears
		// it.
		app.setSecurityActivity(this);
		
		ctrl = app.getCtrl();
		
		// Views must be looked up first, because setListener, switchSecurityMode and the image
		// call below all dereference them.
		findview();
		
		loadBitmap(this);

		setListener();
		
		// Restores the label from the mode kept in App, so it survives the activity being
		// recreated.
		switchSecurityMode(app.getSecurityState());
		
		// Starts on the default image, matching the state updataUIHandler's what 1 sets.
		imageAlarm.setBackgroundDrawable(new BitmapDrawable(imageAlarmDefalt));
	}
	
	private void findview(){
		
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_alarm_message = (ImageButton) findViewById(R.id.btn_alarm_message);	
		btn_out_arming = (Button) findViewById(R.id.btn_out_arming);
		btn_in_disarming = (Button) findViewById(R.id.btn_in_disarming);
		btn_zone_arming = (Button) findViewById(R.id.btn_zone_arming);
		btn_alarm_reset = (Button) findViewById(R.id.btn_alarm_reset);
		alarmLog = (TextView) findViewById(R.id.alarmlog);
		securityState = (TextView) findViewById(R.id.security_state);
		imageAlarm = (ImageView) findViewById(R.id.image_security_mode);
	}

	private void setListener(){
		btn_back.setOnClickListener(this);
		btn_alarm_message.setOnClickListener(this);
		btn_out_arming.setOnClickListener(this);
		btn_in_disarming.setOnClickListener(this);
		btn_zone_arming.setOnClickListener(this);
		btn_alarm_reset.setOnClickListener(this);
		
	}
	
	private void loadBitmap(Context context){
		// Must run before the first image swap; the handlers would otherwise wrap a null bitmap.
		imageAlarmDefalt = loadImage.readBitMap(context, R.drawable.image_security_mode);
		imageAlarmNow = loadImage.readBitMap(context, R.drawable.image_security_mode_1);
		
		imageZoneArming = loadImage.readBitMap(context, R.drawable.background_main_dialog_2);
	}
	
	/**
	 * Any value other than these three SECURITY_* codes leaves the text unchanged.
	 */
	private void switchSecurityMode(int whitchState){
		switch(whitchState){
		case SECURITY_OUT_ARMING:
			securityState.setText("外出布防");
			break;
		case SECURITY_IN_DISARMING:
			securityState.setText("在家撤防");
			break;
		case SECURITY_ZONE_ARMING:
			securityState.setText("区域布防");
			break;
		default:
			break;
		}
	}
	//点击事件
	public void onClick(View v) {
		// Buttons on the activity and on the zone-arming dialog share this one listener, told
		// apart by view id.
		switch(v.getId()){
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_out_arming:
				// Away arming applies at once with no password, unlike the other actions.
				securityState.setText("外出布防");
				app.getmActivity().PlaySound(R.raw.shefang);
				app.setSecurityState(SECURITY_OUT_ARMING);
				ctrl.SecurityAllOpen();
				break;
			case R.id.btn_in_disarming:

				// The dialog comes from onCreateDialog; its confirm path calls removeDialog so the
				// next click builds a fresh one with an empty field.
				showDialog(IN_DISARMING_DIALOG);
				break;
			case R.id.btn_zone_arming:
				// Built fresh on every click, so the password field and its captured expected
				// password are new each time.
				RelativeLayout pwdLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.layout_alarm_dialog, null);
				final EditText pwdText = (EditText) pwdLayout.findViewById(R.id.pwdtext);
				
				final String safePwd = app.getSafePwd();
				
				AlertDialog.Builder armingDialog = new AlertDialog.Builder(this);
				armingDialog.setTitle("区域布防");
				pwdText.setText("");
				armingDialog.setView(pwdLayout);
				armingDialog.setNeutralButton("确定", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						try {
				            // Marking the dialog as not showing makes the automatic dismissal
				            // after this click do nothing. The dialog stays up unless the code
				            // below sets the field back and dismisses it.
				            Field field = dialog.getClass()
				                    .getSuperclass().getDeclaredField(
				                            "mShowing" );
				            field.setAccessible( true );
				            // 将mShowing变量设为false，表示对话框已关闭
				            field.set(dialog, false );
				            // The typed text must equal the password from App exactly; any
				            // mismatch, including empty input against a non-empty password, goes
				            // to the toast.
				            if(pwdText.getText().toString().equals(safePwd)){
								
								// Re-fetches the same field to mark the dialog as showing again,
								// so dismiss actually closes it.
								Field field_suc = dialog.getClass()
					                    .getSuperclass().getDeclaredField(
					                            "mShowing" );
					            field_suc.setAccessible( true );
					            field_suc.set(dialog, true );
					            dialog.dismiss();
					            
					            //显示区域布防界面
					            showCustomDialog(R.layout.layout_zone_arming, false);
					            
					            // Only valid after showCustomDialog, which sets Dialog_View to the
					            // freshly inflated zone-arming layout.
					            zoneArmingBackground = (ImageView) Dialog_View.findViewById(R.id.image_zone_arming);
					            
					            deviceList = (ListView) Dialog_View.findViewById(R.id.securitylist);
					            btn_ok = (ImageButton) Dialog_View.findViewById(R.id.btn_ok);
					            btn_cancel = (ImageButton) Dialog_View.findViewById(R.id.btn_cancel);
					            
					            btn_ok.setOnClickListener(Security_Alarm_Activity.this);
					            btn_cancel.setOnClickListener(Security_Alarm_Activity.this);
					            
					            zoneArmingBackground.setBackgroundDrawable(new BitmapDrawable(imageZoneArming));
					            
					            // Fills the list with devices of type INFRARED_ALARM_TYPE or 51.
					            showSecurityDevice(deviceList);
					            
								
								
							}else{
								// mShowing stays false on this path, so the password dialog
								// remains open for another try.
								Toast.makeText(getApplicationContext(), "密码错误！", Toast.LENGTH_SHORT).show();
							}
				            
			            } catch (Exception e) {
			            	e.printStackTrace();
			            }
						
					}
					
				});
				// Cancel restores mShowing to true before dismissing, because the field may still
				// be false from a wrong attempt.
				armingDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						try {
				            Field field = dialog.getClass()
				                    .getSuperclass().getDeclaredField(
				                            "mShowing" );
				            field.setAccessible( true );
				            field.set(dialog, true );
				            dialog.dismiss();
			            } catch (Exception e) {
			            	e.printStackTrace();
			            }
					}
				});
				
				armingDialog.show();
				break;
			case R.id.btn_alarm_reset:
				showDialog(RESET_ALARM_DIALOG);
				break;
			case R.id.btn_alarm_message:
				Intent intent = new Intent(this, Alarm_message_Activity.class);
				startActivity(intent);
				break;
				
			case R.id.btn_ok:
				// Runs the same device filter as the list; the returned list is not stored.
				getSecurityDevice(INFRARED_ALARM_TYPE);
				// Closes the zone-arming dialog through the field set in showCustomDialog.
				dialog.cancel();
				break;
			case R.id.btn_cancel:
				dialog.cancel();
				break;
			default:
				break;
		}
	}
	
	//获取报警设备
	private List<DevInfoBean> getSecurityDevice(int deviceType){
		// Reads the device list held by App and builds a new list, leaving the App list unchanged.
		List<DevInfoBean> list;
		list = app.getDeviceList();
		List<DevInfoBean> securityList = new ArrayList<DevInfoBean>();
		// Keeps a device when its type equals deviceType or is 51. For example, with deviceType 3,
		// devices of type 3 and 51 stay and type 5 is dropped; an empty source gives an empty
		// list.
		for(DevInfoBean dev : list){
			if(dev.getDevType_Int() == deviceType){
				securityList.add(dev);
			}else if(dev.getDevType_Int() == 51){
				securityList.add(dev);
			}
		}
		return securityList;
	}
	
	//显示安防设备
	private void showSecurityDevice(ListView listView){
		// Each call creates a new adapter over a newly filtered list, so reopening the dialog
		// reflects the current App devices.
		List<DevInfoBean> loadList = getSecurityDevice(INFRARED_ALARM_TYPE);
		ZoneArmingAdapter armingAdapter = new ZoneArmingAdapter(this, loadList, app);
		listView.setAdapter(armingAdapter);
	}

	
	//显示自定义弹窗
	private void showCustomDialog(int resourse, boolean cancelOutside){
		// Replaces Dialog_View and dialog each time; callers read child views from Dialog_View
		// right after this returns.
		Dialog_View = getLayoutInflater().inflate(resourse, null);
		
		dialog = new Dialog(this, R.style.setting_dialog);
		dialog.setContentView(Dialog_View);
		// The zone-arming flow passes false, so touching outside does not close the device list.
		dialog.setCanceledOnTouchOutside(cancelOutside);
		dialog.show();
	}
	
	// 创建对话框
		@Deprecated
		protected Dialog onCreateDialog(int id) {
			
			// Inflated on each creation. showDialog caches the returned dialog per id, so this
			// layout and the safePwd snapshot are reused until removeDialog is called.
			final RelativeLayout pwdLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.layout_alarm_dialog, null);
			final EditText pwdText = (EditText) pwdLayout.findViewById(R.id.pwdtext);
			
			final String safePwd = app.getSafePwd();
			// Each case wraps the same password layout in an AlertDialog. Confirm checks the
			// password under the mShowing trick, and cancel restores mShowing and dismisses.
			switch (id){
			case OUT_ARMING_DIALOG:
				//创建外出布防对话框
				AlertDialog.Builder armingDialog = new AlertDialog.Builder(this);
				armingDialog.setTitle("外出布防");
				pwdText.setText("");
				armingDialog.setView(pwdLayout);
				
				armingDialog.setNeutralButton("确定", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						try {
				            Field field = dialog.getClass()
				                    .getSuperclass().getDeclaredField(
				                            "mShowing" );
				            field.setAccessible( true );
				            // 将mShowing变量设为false，表示对话框已关闭
				            field.set(dialog, false );
				            if(pwdText.getText().toString().equals(safePwd)){
								
								//设置布防信息
								securityState.setText("外出布防");
								field.setAccessible( true );
								field.set(dialog, true );
								
								dialog.dismiss();
								
								app.getmActivity().PlaySound(R.raw.shefang);
								app.setSecurityState(SECURITY_OUT_ARMING);
								ctrl.SecurityAllOpen();
								
								
							}else{
								Toast.makeText(getApplicationContext(), "密码错误！", Toast.LENGTH_SHORT).show();
							}
				            
			            } catch (Exception e) {
			            	e.printStackTrace();
			            }
						
					}
					
				});
				
				armingDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						try {
				            Field field = dialog.getClass()
				                    .getSuperclass().getDeclaredField(
				                            "mShowing" );
				            field.setAccessible( true );
				            field.set(dialog, true );
				            dialog.dismiss();
			            } catch (Exception e) {
			            	e.printStackTrace();
			            }
					}
				});
				// create is used instead of show because showDialog displays the dialog it gets
				// back.
				return armingDialog.create();
			case IN_DISARMING_DIALOG:
				//创建在家撤防对话框
				AlertDialog.Builder disarmingDialog = new AlertDialog.Builder(this);
				disarmingDialog.setTitle("在家撤防");
				pwdText.setText("");
				disarmingDialog.setView(pwdLayout);
				
				disarmingDialog.setNeutralButton("确定", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						try {
				            Field field = dialog.getClass()
				                    .getSuperclass().getDeclaredField(
				                            "mShowing" );
				            field.setAccessible( true );
				            // 将mShowing变量设为false，表示对话框已关闭
				            field.set(dialog, false );
				            if(pwdText.getText().toString().equals(safePwd)){
								
								//设置撤防信息
								securityState.setText("在家撤防");
								field.setAccessible( true );
								field.set(dialog, true );
								
								app.setSecurityState(SECURITY_IN_DISARMING);
								
								
								// The controller is told to disarm before the local alarm is
								// stopped below.
								ctrl.SecurityAllClose();
								
								// Value 2 tells logHandler to stop the blinking and the sound. It
								// is handled after the disarm command has gone out, and before the
								// disarm sound starts.
								Message resetAlarmMessage = Message.obtain();
								resetAlarmMessage.what = 2;
								logHandler.handleMessage(resetAlarmMessage);
								app.getmActivity().PlaySound(R.raw.chefang);
								
								
								dialog.dismiss();
								// Drops the cached dialog so the next disarm starts with an empty
								// password field.
								removeDialog(IN_DISARMING_DIALOG);
								
								
								
							}else{
								Toast.makeText(getApplicationContext(), "密码错误！", Toast.LENGTH_SHORT).show();
							}
				            
			            } catch (Exception e) {
			            	e.printStackTrace();
			            }
						
					}
					
				});
				
				// Also removes the cached dialog, so text typed before cancelling is not shown
				// next time.
				disarmingDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						try {
				            Field field = dialog.getClass()
				                    .getSuperclass().getDeclaredField(
				                            "mShowing" );
				            field.setAccessible( true );
				            field.set(dialog, true );
				            dialog.dismiss();
				            removeDialog(IN_DISARMING_DIALOG);
				            
			            } catch (Exception e) {
			            	e.printStackTrace();
			            }
					}
				});
				
				return disarmingDialog.create();
				
				
			case ZONE_ARMING_DIALOG:
				//创建区域布防对话框
				AlertDialog.Builder zoneArmingDialog = new AlertDialog.Builder(this);
				zoneArmingDialog.setTitle("区域布防");
				pwdText.setText("");
				zoneArmingDialog.setView(pwdLayout);
				
				zoneArmingDialog.setNeutralButton("确定", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						try {
				            Field field = dialog.getClass()
				                    .getSuperclass().getDeclaredField(
				                            "mShowing" );
				            field.setAccessible( true );
				            // 将mShowing变量设为false，表示对话框已关闭
				            field.set(dialog, false );
				            if(pwdText.getText().toString().equals(safePwd)){
								
								//设置布防信息
								securityState.setText("区域布防");
								field.setAccessible( true );
								field.set(dialog, true );
								dialog.dismiss();
								
								app.getmActivity().PlaySound(R.raw.shefang);
								
								
							}else{
								Toast.makeText(getApplicationContext(), "密码错误！", Toast.LENGTH_SHORT).show();
							}
				            
			            } catch (Exception e) {
			            	e.printStackTrace();
			            }
						
					}
					
				});
				
				zoneArmingDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						try {
				            Field field = dialog.getClass()
				                    .getSuperclass().getDeclaredField(
				                            "mShowing" );
				            field.setAccessible( true );
				            field.set(dialog, true );
				            dialog.dismiss();
			            } catch (Exception e) {
			            	e.printStackTrace();
			            }
					}
				});
				
				return zoneArmingDialog.create();
			case RESET_ALARM_DIALOG:
				//创建解除报警对话框
				AlertDialog.Builder resetAlarmDialog = new AlertDialog.Builder(this);
				resetAlarmDialog.setTitle("解除报警");
				pwdText.setText("");
				resetAlarmDialog.setView(pwdLayout);
				
				resetAlarmDialog.setNeutralButton("确定", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						try {
				            Field field = dialog.getClass()
				                    .getSuperclass().getDeclaredField(
				                            "mShowing" );
				            field.setAccessible( true );
				            // 将mShowing变量设为false，表示对话框已关闭
				            field.set(dialog, false );
				            if(pwdText.getText().toString().equals(safePwd)){
								
								field.setAccessible( true );
								field.set(dialog, true );
								
								// The controller reset comes first; the local blink and sound stop
								// when logHandler processes the queued message.
								ctrl.ResetAlarm();
								Message resetAlarmMessage = Message.obtain();
								resetAlarmMessage.what = 2;
								// Posted rather than called directly, so the stop runs on a later
								// pass of the message loop.
								logHandler.sendMessage(resetAlarmMessage);
								
								dialog.dismiss();
								// Forces a rebuilt dialog on the next reset so the field starts
								// empty.
								removeDialog(RESET_ALARM_DIALOG);
								
								
								
							}else{
								Toast.makeText(getApplicationContext(), "密码错误！", Toast.LENGTH_SHORT).show();
							}
				            
			            } catch (Exception e) {
			            	e.printStackTrace();
			            }
						
					}
					
				});
				
				resetAlarmDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						try {
				            Field field = dialog.getClass()
				                    .getSuperclass().getDeclaredField(
				                            "mShowing" );
				            field.setAccessible( true );
				            field.set(dialog, true );
				            dialog.dismiss();
				            removeDialog(RESET_ALARM_DIALOG);
				            
			            } catch (Exception e) {
			            	e.printStackTrace();
			            }
					}
				});
				
				return resetAlarmDialog.create();
			default:
				// Unknown ids go to the framework default.
				return super.onCreateDialog( id );
			}
		}
		
		@Override
		protected void onResume() {
			super.onResume();
			
		}
		
		@Override
		protected void onDestroy() {
			// Clears the App reference so later calls through App no longer reach this finished
			// activity.
			app.setSecurityActivity(null);
			super.onDestroy();
		}
		
		@Override
		protected void onStop() {
			// Leaving the screen by any route stops the blinking and sound through logHandler's
			// what 2 path.
			Message resetAlarmMessage = Message.obtain();
			resetAlarmMessage.what = 2;
			logHandler.sendMessage(resetAlarmMessage);
			super.onStop();
		}
	
		
	
		
}
