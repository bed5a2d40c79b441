// Stand-in for the camera maker's cloud SDK (not served): one channel of a device of the account.
package business;

public class ChannelInfo {
	private final String uuid;
	private final String name;
	private final int index;
	private final String deviceCode;
	private final int encrypt;

	ChannelInfo(String uuid, String name, int index, String deviceCode, int encrypt) {
		this.uuid = uuid;
		this.name = name;
		this.index = index;
		this.deviceCode = deviceCode;
		this.encrypt = encrypt;
	}

	public String getUuid() {
		return uuid;
	}

	public String getName() {
		return name;
	}

	/** 0-based channel number on its device. */
	public int getIndex() {
		return index;
	}

	/** The device's serial number (also its stream key). */
	public String getDeviceCode() {
		return deviceCode;
	}

	/** 1 when the device encrypts its streams, else 0. */
	public int getEncrypt() {
		return encrypt;
	}
}
