// Stand-in for the camera maker's player SDK (not served): a cloud (HLS) record of a device.
package com.mm.Api;

public class CloudCamera extends Camera {
	private final String url;
	private final String host;
	private final String deviceId;
	private final boolean playBack;

	public CloudCamera(String url, String host, String deviceId, boolean playBack) {
		this.url = url;
		this.host = host;
		this.deviceId = deviceId;
		this.playBack = playBack;
	}

	@Override
	public String getSource() {
		return url;
	}

	public String getHost() {
		return host;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public boolean isPlayBack() {
		return playBack;
	}
}
