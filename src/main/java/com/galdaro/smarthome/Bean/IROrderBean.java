package com.galdaro.smarthome.Bean;

/**
 * Holds one infrared order (order_Info row): its type, name, ID and the ID of the appliance
 * (jd_ID) it belongs to.
 */
public class IROrderBean {
	private int type;
	private String name;
	private int id;
	private int jdID;

	public void setType(int type) {
		this.type = type;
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

	public void setJdID(int jdID) {
		this.jdID = jdID;
	}

	public int getJdID() {
		return this.jdID;
	}
}
