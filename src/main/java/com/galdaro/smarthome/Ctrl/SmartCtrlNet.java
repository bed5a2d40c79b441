/*
 * Turns smart-home commands into small JSON messages with the keys type, id and value, and sends
 * each one as a string over whichever transport is active. Two setters install the transports: a
 * MINA IoSession for socket mode and a ZTMQTT_Thread_Mobile for MQTT mode. Each non-null setting
 * switches Work_type to that mode, so the most recent non-null setter decides the route. Every
 * sending method makes the same choice: it writes through the selected transport when that
 * transport is present, and otherwise only logs a failure. Device, curtain, switch and scene calls
 * go through DeviceCtrl, while alarm, zone, query and login calls build their fixed messages
 * inline.
 */
package com.galdaro.smarthome.Ctrl;

import android.util.Log;

import com.ralnevex.SmartHomeiPhone.App;
import com.galdaro.smarthome.Bean.DevInfoBean;
import com.galdaro.smarthome.Bean.SceneInfoBean;
import com.galdaro.smarthome.Communication.ZTMQTT_Thread_Mobile;

import org.apache.mina.core.session.IoSession;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartCtrlNet implements SmartCtrl {
	/**
	 * Socket transport; when it is null, sends in socket mode only log a failure.
	 */
	private IoSession comm = null;
	private ZTMQTT_Thread_Mobile aZTMQTT_Thread_Mobile = null;
	/**
	 * Mode selectors compared against Work_type. The default is socket mode (0), even before any
	 * transport is installed.
	 */
	public static int Work_type_Socket = 0;
	public static int Work_type_MQTT = 1;
	/**
	 * Current route for every send; only the two transport setters change it.
	 */
	public int Work_type = Work_type_Socket;

	/**
	 * Internal selectors for SetSecurityALL and SetZoneArming. They are never written to the wire,
	 * which uses the type codes chosen in those methods instead.
	 */
	static final int ALL_ARMING_ON = 1;
	static final int ALL_ARMING_OFF = 2;
	static final int SET_ZONE_ARMING = 3;
	static final int SET_ZONE_DISARMING = 4;
	static final int SET_ZONE_CLOSE = 5;
	static final int RESET_ALARM = 105;
	static final int KT_CTRL = 100;
	/**
	 * Scene commands are sent with this string as their type, which separates them from the device
	 * types taken from DevInfoBean.
	 */
	static final String SCENE_CTRL = "30";
	static final String SWITCH_CTRL = "1";
	static final String DIMMING_CTRL = "11";

	@Override
	public void LightOpen(DevInfoBean _light) {
		// On/off, dimming and curtain commands share one message shape: the device's own type code
		// as a string, and the action in value. For a light with id 5 and type 2, LightOpen sends
		// type "2", id 5, value "1".
		DeviceCtrl(_light.getId(), String.valueOf(_light.getDevType_Int()),
				String.valueOf(1));
	}

	@Override
	public void LightClose(DevInfoBean _light) {
		DeviceCtrl(_light.getId(), String.valueOf(_light.getDevType_Int()),
				String.valueOf(0));
	}

	@Override
	public void SetLightDimming(DevInfoBean _light, int Dimming) {
		// The dimming level goes into value unchanged, in the same slot where on/off puts 1 and 0,
		// so the receiver can tell them apart only by the value.
		DeviceCtrl(_light.getId(), String.valueOf(_light.getDevType_Int()),
				String.valueOf(Dimming));
	}

	@Override
	public void CurtainOpen(DevInfoBean _curtain) {
		DeviceCtrl(_curtain.getId(), String.valueOf(_curtain.getDevType_Int()),
				String.valueOf(1));
	}

	@Override
	public void CurtainClose(DevInfoBean _curtain) {
		DeviceCtrl(_curtain.getId(), String.valueOf(_curtain.getDevType_Int()),
				String.valueOf(0));
	}

	@Override
	public void CurtainStop(DevInfoBean _curtain) {
		// Curtains use value 2 for stop, alongside 1 for open and 0 for close.
		DeviceCtrl(_curtain.getId(), String.valueOf(_curtain.getDevType_Int()),
				String.valueOf(2));
	}

	@Override
	public void SwitchOpen(DevInfoBean _switch) {
		DeviceCtrl(_switch.getId(), String.valueOf(_switch.getDevType_Int()),
				String.valueOf(1));
	}

	@Override
	public void SwitchClose(DevInfoBean _switch) {
		DeviceCtrl(_switch.getId(), String.valueOf(_switch.getDevType_Int()),
				String.valueOf(0));
	}

	@Override
	public void LightAllOpen() {
		// 暂未实现
	}

	@Override
	public void LightAllClose() {
		// 暂未实现
	}

	@Override
	public void SceneOpen(SceneInfoBean _scene) {
		// Scenes send 1 to open and 0 to close under type "30", with the scene id as id.
		DeviceCtrl(_scene.getId(), SCENE_CTRL, String.valueOf(1));
	}

	@Override
	public void SceneClose(SceneInfoBean _scene) {
		DeviceCtrl(_scene.getId(), SCENE_CTRL, String.valueOf(0));
	}

	/**
	 * 控制终端
	 * 
	 * @param _id
	 *            设备编号
	 * @param _type
	 *            设备类型
	 * @param value
	 *            控制值
	 */
	private void DeviceCtrl(int _id, String _type, String value) {
		// Builds the message with type and value as JSON strings and id as a JSON number.
		JSONObject sendData = null;
		try {
			sendData = new JSONObject();
			sendData.put("type", _type);
			sendData.put("id", _id);
			sendData.put("value", value);
			
			Log.i("ctrltest", "type "+_type+" id "+_id+" value "+value);
			
			// The selected mode must also have its transport installed. If Work_type is MQTT but
			// only the socket is set, or the reverse, nothing is sent and only the failure line is
			// logged.
			if (Work_type == Work_type_Socket && comm != null) {
				Log.i("SmartCtrlNet.java", "使用Socket模式发送数据");
				// IoSession.write is asynchronous and its result is not awaited, so a send that
				// fails later is not reported here.
				comm.write(sendData.toString());
			} else if (Work_type == Work_type_MQTT
					&& aZTMQTT_Thread_Mobile != null) {
				Log.i("SmartCtrlNet.java", "使用MQTT模式发送数据");
				aZTMQTT_Thread_Mobile.write(sendData.toString());
			}else {
				Log.i("SmartCtrlNet.java", "发送器异常,发送失败");
			}
		} catch (JSONException e) {
			// An exception thrown while building the message skips the write, so the command is
			// dropped after the stack trace is printed.
			e.printStackTrace();
		}
	}

	@Override
	public void IRControl(int deviceType, int id, int keyNum) {
		JSONObject sendData = null;
		try {
			sendData = new JSONObject();
			// Unlike DeviceCtrl, this method writes all three fields as JSON numbers, so type, id
			// and value arrive as integers rather than strings.
			sendData.put("type", deviceType);
			sendData.put("id", id);
			sendData.put("value", keyNum);
			
			Log.i("ctrltest", "控制家电！");
			Log.i("ctrltest", "type "+deviceType+" id "+id+" value "+keyNum);
			
			if (Work_type == Work_type_Socket && comm != null) {
				Log.i("SmartCtrlNet.java", "使用Socket模式发送数据");
				comm.write(sendData.toString());
			} else if (Work_type == Work_type_MQTT
					&& aZTMQTT_Thread_Mobile != null) {
				Log.i("SmartCtrlNet.java", "使用MQTT模式发送数据");
				aZTMQTT_Thread_Mobile.write(sendData.toString());
			}else {
				Log.i("SmartCtrlNet.java", "发送器异常,发送失败");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void SecurityAllOpen() {
		SetSecurityALL(ALL_ARMING_ON);
	}

	@Override
	public void SecurityAllClose() {
		SetSecurityALL(ALL_ARMING_OFF);
	}

	@Override
	public void Zone_Arming(DevInfoBean _dev) {
		SetZoneArming(_dev.getId(), SET_ZONE_ARMING);
	}

	@Override
	public void Zone_Disarming(DevInfoBean _dev) {
		SetZoneArming(_dev.getId(), SET_ZONE_DISARMING);
	}

	@Override
	public void Zone_Close(DevInfoBean _dev) {
		SetZoneArming(_dev.getId(), SET_ZONE_CLOSE);
	}

	@Override
	public void ResetAlarm() {
		JSONObject sendData = null;
		try {
			sendData = new JSONObject();
			// Alarm reset is a global command: type 105, id 0 and value "1".
			sendData.put("type", RESET_ALARM);
			sendData.put("id", 0);
			sendData.put("value", "1");
			
			Log.i("ctrltest", "解除报警！");
			Log.i("ctrltest", "type "+RESET_ALARM+" id 0 value 1");
			
			if (Work_type == Work_type_Socket && comm != null) {
				Log.i("SmartCtrlNet.java", "使用Socket模式发送数据");
				comm.write(sendData.toString());
			} else if (Work_type == Work_type_MQTT
					&& aZTMQTT_Thread_Mobile != null) {
				Log.i("SmartCtrlNet.java", "使用MQTT模式发送数据");
				aZTMQTT_Thread_Mobile.write(sendData.toString());
			}else {
				Log.i("SmartCtrlNet.java", "发送器异常,发送失败");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置全防区
	 * 
	 * @param state
	 */
	private void SetSecurityALL(int state) {
		JSONObject sendData = new JSONObject();
		try {
			// ALL_ARMING_ON becomes type 102 and ALL_ARMING_OFF becomes type 103, both with id 0
			// and value "1". Any other state matches no case, leaves the object empty, and "{}" is
			// still sent.
			switch (state) {
			case ALL_ARMING_ON:
				sendData.put("type", 102);
				sendData.put("id", 0);
				sendData.put("value", "1");
				
				Log.i("ctrltest", "type 102 id 0 value 1");
				break;
			case ALL_ARMING_OFF:
				sendData.put("type", 103);
				sendData.put("id", 0);
				sendData.put("value", "1");

				Log.i("ctrltest", "type 103 id 0 value 1");
				break;
			}

			if (Work_type == Work_type_Socket && comm != null) {
				Log.i("SmartCtrlNet.java", "使用Socket模式发送数据");
				comm.write(sendData.toString());
			} else if (Work_type == Work_type_MQTT
					&& aZTMQTT_Thread_Mobile != null) {
				Log.i("SmartCtrlNet.java", "使用MQTT模式发送数据");
				aZTMQTT_Thread_Mobile.write(sendData.toString());
			}else {
				Log.i("SmartCtrlNet.java", "发送器异常,发送失败");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置单个防区
	 * 
	 * @param deviceID
	 * @param state
	 */
	private void SetZoneArming(int deviceID, int state) {
		JSONObject sendData = new JSONObject();
		try {
			// All three zone actions use type 104 with the zone id and differ only in value: "1"
			// arms, "0" disarms and "2" closes. A state that matches no case sends an empty
			// object.
			switch (state) {
			case SET_ZONE_ARMING:
				sendData.put("type", 104);
				sendData.put("id", deviceID);
				sendData.put("value", "1");
				
				Log.i("ctrltest", "type 104 id "+deviceID+" value 1");
				break;
			case SET_ZONE_DISARMING:
				sendData.put("type", 104);
				sendData.put("id", deviceID);
				sendData.put("value", "0");
				
				Log.i("ctrltest", "type 104 id "+deviceID+" value 0");
				break;
			case SET_ZONE_CLOSE:
				sendData.put("type", 104);
				sendData.put("id", deviceID);
				sendData.put("value", "2");
				
				Log.i("ctrltest", "type 104 id "+deviceID+" value 2");
				break;
			}

			if (Work_type == Work_type_Socket && comm != null) {
				Log.i("SmartCtrlNet.java", "使用Socket模式发送数据");
				comm.write(sendData.toString());
			} else if (Work_type == Work_type_MQTT
					&& aZTMQTT_Thread_Mobile != null) {
				Log.i("SmartCtrlNet.java", "使用MQTT模式发送数据");
				aZTMQTT_Thread_Mobile.write(sendData.toString());
			}else {
				Log.i("SmartCtrlNet.java", "发送器异常,发送失败");
			}
		} catch (Exception e) {
			// This catch takes any Exception, so a runtime failure inside a transport write is
			// also printed and swallowed.
			e.printStackTrace();
		}
	}

	@Override
	public void getSensorValue() {
		JSONObject sendData = null;
		try {
			sendData = new JSONObject();
			// Sensor values are requested with type 101 and id 12, the same type as the device and
			// scene state refreshes but with a different id.
			sendData.put("type", 101);
			sendData.put("id", 12);
			sendData.put("value", 0);
			
			Log.i("ctrltest", "type 101 id 12 value 0");


			if (Work_type == Work_type_Socket && comm != null) {
				Log.i("SmartCtrlNet.java", "使用Socket模式发送数据");
				comm.write(sendData.toString());
			} else if (Work_type == Work_type_MQTT
					&& aZTMQTT_Thread_Mobile != null) {
				Log.i("SmartCtrlNet.java", "使用MQTT模式发送数据");
				aZTMQTT_Thread_Mobile.write(sendData.toString());
			}else {
				Log.i("SmartCtrlNet.java", "发送器异常,发送失败");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void ReadVersion() {

		JSONObject sendData = null;
		try {
			sendData = new JSONObject();
			// Version read uses type 107 with id and value both 0. The method only sends the
			// request and returns nothing.
			sendData.put("type", 107);
			sendData.put("id", 0);
			sendData.put("value", 0);
			
			Log.i("ctrltest", "type 107 id 0 value 0");

			if (Work_type == Work_type_Socket && comm != null) {
				Log.i("SmartCtrlNet.java", "使用Socket模式发送数据");
				comm.write(sendData.toString());
			} else if (Work_type == Work_type_MQTT
					&& aZTMQTT_Thread_Mobile != null) {
				Log.i("SmartCtrlNet.java", "使用MQTT模式发送数据");
				aZTMQTT_Thread_Mobile.write(sendData.toString());
			}else {
				Log.i("SmartCtrlNet.java", "发送器异常,发送失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void DownLoad() {
		JSONObject sendData = null;
		try {
			sendData = new JSONObject();
			// Firmware update deployment is triggered by type 109 with id and value 0.
			sendData.put("type", 109);
			sendData.put("id", 0);
			sendData.put("value", 0);
			
			Log.i("ctrltest", "type 109 id 0 value 0");

			if (Work_type == Work_type_Socket && comm != null) {
				Log.i("SmartCtrlNet.java", "使用Socket模式发送数据");
				comm.write(sendData.toString());
			} else if (Work_type == Work_type_MQTT
					&& aZTMQTT_Thread_Mobile != null) {
				Log.i("SmartCtrlNet.java", "使用MQTT模式发送数据");
				aZTMQTT_Thread_Mobile.write(sendData.toString());
			}else {
				Log.i("SmartCtrlNet.java", "发送器异常,发送失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void SendLoginPassword(App _app) {
		// The password is read from the App object at call time and sent as the value of a type
		// 111 message.
		String psw = _app.getLoginPassword();

		JSONObject sendData = null;
		try {
			sendData = new JSONObject();
			sendData.put("type", 111);
			sendData.put("id", 0); // 不同的设备之间的识别码
			sendData.put("value", psw); // 设置值
			
			// The log line records only type and id and leaves the password out.
			Log.i("ctrltest", "type 111 id 0");

			if (Work_type == Work_type_Socket && comm != null) {
				Log.i("SmartCtrlNet.java", "使用Socket模式发送数据");
				comm.write(sendData.toString());
			} else if (Work_type == Work_type_MQTT
					&& aZTMQTT_Thread_Mobile != null) {
				Log.i("SmartCtrlNet.java", "使用MQTT模式发送数据");
				aZTMQTT_Thread_Mobile.write(sendData.toString());
			}else {
				Log.i("SmartCtrlNet.java", "发送器异常,发送失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void UpdataDeviceState(int cur_RoomId) {
		JSONObject sendData = null;
		try {
			sendData = new JSONObject();
			// Device state refresh shares type 101 with the sensor and scene queries. It uses id 0
			// and carries the room id as a string in value; for example, room 3 gives value "3".
			sendData.put("type", 101);
			sendData.put("id", 0);
			sendData.put("value", String.valueOf(cur_RoomId));
			
			Log.i("ctrltest", "type 101 id 0 value "+cur_RoomId);

			if (Work_type == Work_type_Socket && comm != null) {
				Log.i("SmartCtrlNet.java", "使用Socket模式发送数据");
				comm.write(sendData.toString());
			} else if (Work_type == Work_type_MQTT
					&& aZTMQTT_Thread_Mobile != null) {
				Log.i("SmartCtrlNet.java", "使用MQTT模式发送数据");
				aZTMQTT_Thread_Mobile.write(sendData.toString());
			}else {
				Log.i("SmartCtrlNet.java", "发送器异常,发送失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void SetCommunication(IoSession _Communication) {
		// The field is replaced even when the argument is null, but the mode changes only for a
		// non-null session. Passing null in socket mode leaves Work_type at socket, so later sends
		// only log a failure.
		this.comm = _Communication;
		if(_Communication!=null) {
			Work_type = Work_type_Socket;
		}
	}

	@Override
	public void Set_ZTMQTT_Thread_Mobile(
			ZTMQTT_Thread_Mobile aZTMQTT_Thread_Mobile) {
		// A non-null MQTT thread switches every later send to MQTT, even if a socket session is
		// still stored. A later non-null SetCommunication switches the route back.
		this.aZTMQTT_Thread_Mobile = aZTMQTT_Thread_Mobile;
		
		if(aZTMQTT_Thread_Mobile!=null){
			Work_type = Work_type_MQTT;
		}
	}

	@Override
	public void UpdataSceneState() {
		JSONObject sendData = null;
		try {
			sendData = new JSONObject();
			// Scene state refresh is type 101 with id 23 and value 0.
			sendData.put("type", 101);
			sendData.put("id", 23);
			sendData.put("value", 0);

			Log.i("ctrltest", "type 101 id 0 value 0");

			if (Work_type == Work_type_Socket && comm != null) {
				Log.i("SmartCtrlNet.java", "使用Socket模式发送数据");
				comm.write(sendData.toString());
			} else if (Work_type == Work_type_MQTT
					&& aZTMQTT_Thread_Mobile != null) {
				Log.i("SmartCtrlNet.java", "使用MQTT模式发送数据");
				aZTMQTT_Thread_Mobile.write(sendData.toString());
			}else {
				Log.i("SmartCtrlNet.java", "发送器异常,发送失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 供Resendtimer调用的接口
	 * */
	@Override
	public void CtrDevoutside(int id, String ctrlType, String action) {
		Log.i("Resendtimer", "CtrDevoutside 执行ing id="+id+";ctrlType= "+ctrlType+";action="+action);
		// The type string is passed through unchanged, so callers must supply the wire type code
		// themselves, for example "30" for a scene.
		DeviceCtrl(id, ctrlType, action);
	}

	/**
	 * 供Resendtimer调用的接口
	 * */
	@Override
	public void CtrSenceoutside(int id, String action) {
		Log.i("Resendtimer", "CtrSenceoutside 执行ing id="+id+";action="+action);
		// Fixes the type to the scene code, so callers supply only the scene id and the action
		// string.
		DeviceCtrl(id, SCENE_CTRL, action);
	}
}
