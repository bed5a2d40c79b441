/*
 * Holds one device's ID, name, room ID, type, value string and state, and converts the type
 * between numeric codes and DevTypeEnum. setDevType(int) maps codes to enum values and
 * getDevType_Int maps them back, so mapped codes round-trip: 14 becomes SensorFormaldehyde and
 * returns 14. Codes with no case, such as 5 or 9, become otherType, which converts back to 0.
 */
package com.galdaro.smarthome.Bean;

public class DevInfoBean{
	private int id;
	private String name;
	private DevTypeEnum devType;
	private int roomID;
	/**
	 * Free-form text; the zone-arming list stores its chosen mode here as a digit string.
	 */
	private String value;
	private boolean state;//请求状态
	
	
	public void setId(int id){
		this.id = id;
	}

	public int getId()
	{
		return this.id;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getName()
	{
		return this.name;
	}
	
	public void setDevType(DevTypeEnum type){
		// Stores the enum directly, so values such as ElectricalTV that setDevType(int) never
		// produces can still be set here; getDevType_Int then returns 0 for them.
		this.devType = type;
	}
	
	/**
	 * Case order does not matter because each case breaks; any code not listed, including
	 * negatives and 0, falls to otherType, so the original number is lost.
	 */
	public void setDevType(int type){
		switch(type){
			case 1:
				this.devType = DevTypeEnum.LightGeneral;
				break;
			case 2:
				this.devType = DevTypeEnum.Curtain;
				break;
			case 3:
				this.devType = DevTypeEnum.SecurityInfraredAlarm;
				break;
			case 4:
				this.devType = DevTypeEnum.SecuritySmokeAlarm;
				break;
			case 6:
				this.devType = DevTypeEnum.SecurityGasAlarm;
				break;
			case 10:
				this.devType = DevTypeEnum.SceneAndLinkage;
				break;
			case 7:
				this.devType = DevTypeEnum.Switch;
				break;
			case 8:
				this.devType = DevTypeEnum.IRPartner;
				break;
			case 12:
				this.devType = DevTypeEnum.SensorTempAndHumi;
				break; 
			case 13:
				this.devType = DevTypeEnum.SensorAirQuality;
				break; 	
			case 14:
				this.devType = DevTypeEnum.SensorFormaldehyde;
				break; //甲醛加空气质量
			case 15:
				this.devType = DevTypeEnum.SensorCO2;
				break;
			case 16:
				this.devType = DevTypeEnum.SensorSun;
				break;
			case 11:
				this.devType = DevTypeEnum.LightDimmable;
				break;
			case 51:
				this.devType = DevTypeEnum.SecurityDoorway;
				break;
			case 63:
				this.devType = DevTypeEnum.SensorCh2oh;
				break;
			case 64:
				this.devType = DevTypeEnum.SINGLE_fire_LIGHT_VALUE;
				break;
			case 65:
				this.devType = DevTypeEnum.SINGLE_fire_LIGHT;
				break;
			case 66:
				this.devType = DevTypeEnum.SINGLE_fire_BLIND;
				break;
			case 72:
				this.devType = DevTypeEnum.AirConditioner;
				break;
			case 73:
				this.devType = DevTypeEnum.WaterHeat;
				break;
			case 74:
				this.devType = DevTypeEnum.ElectricHeat;
				break;
			case 75:
				this.devType = DevTypeEnum.Ventilation;
				break;
			default:
				this.devType = DevTypeEnum.otherType;
				break;
		}
	}
	
	public DevTypeEnum getDevType() {
		return this.devType;
	}

	/**
	 * devType must be set first, since switching on a null enum reference throws
	 * NullPointerException. Enum values with no numeric case, such as Light, ScenePanel or
	 * otherType, all give 0, so 0 cannot be told apart from a code that was never mapped.
	 */
	public int getDevType_Int(){
		int ret;
		switch (this.devType) {
		case LightGeneral:
			ret = 1;
			break;
		case LightDimmable:
			ret = 11;
			break;	
		case Curtain:
			ret = 2;
			break;
		case IRPartner:
			ret = 8;
			break;
		case Switch:
			ret = 7;
			break;
		case SecuritySmokeAlarm:
			ret = 4;
			break;
		case SecurityDoorway:
			ret = 51;
			break;
		case SecurityGasAlarm:
			ret = 6;
			break;
		case SecurityInfraredAlarm:
			ret = 3;
			break;
		case SensorTempAndHumi:
			ret = 12;
			break;
		case SensorAirQuality:
			ret = 13;
			break;
		case SensorCO2:
			ret = 15;
			break;
		case SensorSun:
			ret = 16;
			break;
		case SensorFormaldehyde:
			ret = 14;
			break;
		case SensorCh2oh:
			ret = 63;
			break;
		case SceneAndLinkage:
			ret = 10;
			break;
		case SINGLE_fire_LIGHT_VALUE:
			ret = 64;
			break;
		case SINGLE_fire_LIGHT:
			ret = 65;
			break;
		case SINGLE_fire_BLIND:
			ret = 66;
			break;	
		case AirConditioner:
			ret = 72;
			break;	
		case WaterHeat:
			ret = 73;
			break;
		case ElectricHeat:
			ret = 74;
			break;
		case Ventilation:
			ret = 75;
			break;
		default:
			ret = 0;
			break;
		}
		return ret;
	}
	
	public int getRoomID(){
		return this.roomID;
	}
	
	public void setRoomID(int roomID){
		this.roomID = roomID;
	}
	
	public String getValue(){
		return this.value;
	}
	
	public void setValue(String value){
		this.value = value;
	}
	
	public boolean getState(){
		return this.state;
	}
	
	public void setState(boolean state){
		this.state = state;
	}
	
}
