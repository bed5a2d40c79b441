package com.galdaro.smarthome.Bean;

/**
 * Holds one room (room_Info row). Two beans with the same room ID are equal, so a HashSet keeps
 * one entry per room.
 */
public class RoomInfoBean {
	private int type;
	private int roomID;
	private String roomName;

	public void setType(int type) {
		this.type = type;
	}

	public void setRoomID(int roomID) {
		this.roomID = roomID;
	}

	public int getRoomID() {
		return this.roomID;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public String getRoomName() {
		return this.roomName;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof RoomInfoBean && ((RoomInfoBean) o).roomID == roomID;
	}

	@Override
	public int hashCode() {
		return roomID;
	}
}
