package com.galdaro.smarthome.Bean;

/**
 * Holds one scene (scene_Info row). The value is the stored text; the state says whether the
 * scene runs ("0" means stopped).
 */
public class SceneInfoBean {
	private int type;
	private String name;
	private int id;
	private String value;
	private boolean state;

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

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return this.value;
	}

	public void setState(boolean state) {
		this.state = state;
	}

	public boolean getState() {
		return this.state;
	}
}
