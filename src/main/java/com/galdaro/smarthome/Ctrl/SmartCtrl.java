package com.galdaro.smarthome.Ctrl;

import com.ralnevex.SmartHomeiPhone.App;
import com.galdaro.smarthome.Bean.DevInfoBean;
import com.galdaro.smarthome.Bean.SceneInfoBean;
import com.galdaro.smarthome.Communication.ZTMQTT_Thread_Mobile;

import org.apache.mina.core.session.IoSession;

/**
 * Every method returns void, so a caller learns nothing here about whether a command reached the
 * device.
 */
public interface SmartCtrl {

	/**
	 * 打开所有灯
	 */
	public void LightAllOpen();

	/**
	 * 关闭所有灯
	 */
	public void LightAllClose();

	/**
	 * 灯的开关
	 * 
	 * @param _light
	 */
	public void LightOpen(DevInfoBean _light);

	public void LightClose(DevInfoBean _light);

	/**
	 * Dimming is the level to set; SmartCtrlNet forwards it as given, with no range check.
	 */
	public void SetLightDimming(DevInfoBean _light, int Dimming);

	/**
	 * 窗帘的开关
	 * 
	 * @param _curtain
	 */
	public void CurtainOpen(DevInfoBean _curtain);

	public void CurtainClose(DevInfoBean _curtain);

	public void CurtainStop(DevInfoBean _curtain);

	/**
	 * 开关的控制
	 * 
	 * @param _switch
	 */
	public void SwitchOpen(DevInfoBean _switch);

	public void SwitchClose(DevInfoBean _switch);

	/**
	 * 解除报警
	 */
	void ResetAlarm();

	/**
	 * 场景的控制
	 * 
	 * @param _scene
	 *            需要控制的场景
	 */
	void SceneOpen(SceneInfoBean _scene);

	public void SceneClose(SceneInfoBean _scene);

	/**
	 * 控制箱的控制
	 * 
	 * @param deviceType
	 *            电器类型、
	 * @param id
	 * @param keyNum
	 */
	public void IRControl(int deviceType, int id, int keyNum);

	/**
	 * 开启所有防区
	 */
	public void SecurityAllOpen();

	/**
	 * 关闭所有防区
	 */
	public void SecurityAllClose();

	/**
	 * 布防
	 * 
	 * @param _dev
	 */
	public void Zone_Arming(DevInfoBean _dev);

	/**
	 * 撤防
	 * 
	 * @param _dev
	 */
	public void Zone_Disarming(DevInfoBean _dev);

	/**
	 * 关闭防区
	 * 
	 * @param _dev
	 */
	public void Zone_Close(DevInfoBean _dev);

	/**
	 * 获取传感器的值
	 */
	public void getSensorValue();

	/**
	 * 获取系统当前版本
	 */
	public void ReadVersion();

	/**
	 * 进行系统软件固件更新部署
	 */
	public void DownLoad();

	/**
	 * 发送登陆密码
	 * 
	 * @param _app
	 */
	public void SendLoginPassword(App _app);

	/**
	 * 刷新设备状态信息
	 * 
	 * @param cur_RoomId
	 */
	public void UpdataDeviceState(int cur_RoomId);

	/**
	 * 设置SOCKE连接
	 * 
	 * @param _Communication
	 */
	public void SetCommunication(IoSession _Communication);

	/**
	 * 设置MQTT连接
	 * 
	 * @param aZTMQTT_Thread_Mobile
	 */
	public void Set_ZTMQTT_Thread_Mobile(
			ZTMQTT_Thread_Mobile aZTMQTT_Thread_Mobile);

	public void UpdataSceneState();

	/**
	 * Raw form of the device commands, taking id, type and value directly instead of a
	 * DevInfoBean.
	 */
	public void CtrDevoutside(int id, String ctrlType, String action);

	/**
	 * Scene counterpart of CtrDevoutside; the implementation supplies the scene type itself.
	 */
	public void CtrSenceoutside(int id, String action);

}
