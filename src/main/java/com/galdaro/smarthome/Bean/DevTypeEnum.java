package com.galdaro.smarthome.Bean;

/**
 * Integer codes come from the explicit switches in DevInfoBean, not from ordinals, so reordering
 * does not change them there. A new constant needs a case in both switches, or it reads back as 0.
 */
public enum DevTypeEnum {
	Light,		//照明
	LightGeneral,//普通照明
	LightDimmable, //可调灯	
	ScenePanel, //情景面板
	Curtain,//窗帘
	IRPartner,		//分区域设备
	Switch,	//开关
	Security, //安全		
	SecuritySmokeAlarm,		//烟雾报警器
	SecurityOneKeyAlarm,//紧急按钮
	SecurityDoorway,		//门禁设备
	SecurityGasAlarm,		//煤气报警器
	SecurityInfraredAlarm,	//红外报警器
	Sensor,	//传感器
	SensorTempAndHumi, //温湿度传感器
	SensorAirQuality, //空气质量传感器
	SensorCO2,//二氧化碳传感器
	SensorSun,//阳光强度传感器
	SensorFormaldehyde, //甲醛传感器
	SensorCh2oh,//甲醛甲烷传感器
	Electrical,	//家电
	ElectricalTV,		//电视
	ElectricalKT,		//空调
	ElectricalBM,		//背景
	ElectricalDVD,		//DVD
	ElectricalMubu,      //幕布
	ElectricalOther,     //其它
	SceneAndLinkage, //情景和联动
	DevCode,			//发送设备编号
	DevSceneSend,		//发送情景设备
	DevAlarm,		//发送报警
	RoomRequest,	//房间信息
	DownLoadType,	//下载设备类型
	otherType, //其它类型
	SINGLE_fire_LIGHT_VALUE,
	SINGLE_fire_LIGHT,
	SINGLE_fire_BLIND,
	AirConditioner,
	WaterHeat,
	ElectricHeat,
	Ventilation;	
}
