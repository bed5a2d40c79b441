/*
 * A plain data holder for one appliance. Every field has a setter, but only type, name and id can
 * be read back in this class; the device, room and climate values have no getter here. No value is
 * checked, and unset fields keep Java's defaults of zero and null.
 */
package com.galdaro.smarthome.Bean;

/**
 * Holds one appliance (jd_Info row): type, name, ID, the device and room it belongs to, and the
 * climate state columns.
 */
public class JDInfoBean {
	private int type;
	private String name;
	private int id;
	/**
	 * deviceID and roomID are plain int IDs; nothing here checks that they point to an existing
	 * device or room.
	 */
	private int deviceID;
	private int roomID;
	private int windModeLeft;
	private int windModeUp;
	private int tempValue;
	private int windSpeed;
	private int workMode;
	private int state;

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return this.type;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return this.id;
	}

	public void setDeviceID(int deviceID) {
		this.deviceID = deviceID;
	}

	public void setRoomID(int roomID) {
		this.roomID = roomID;
	}

	public void setWindModeLeft(int windModeLeft) {
		this.windModeLeft = windModeLeft;
	}

	public void setWindModeUp(int windModeUp) {
		this.windModeUp = windModeUp;
	}

	public void setTempValue(int tempValue) {
		this.tempValue = tempValue;
	}

	public void setWindSpeed(int windSpeed) {
		this.windSpeed = windSpeed;
	}

	public void setWorkMode(int workMode) {
		this.workMode = workMode;
	}

	public void setState(int state) {
		this.state = state;
	}

}
