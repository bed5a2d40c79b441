// Stand-in for the camera maker's player SDK (not served): an RTSP stream (live or record),
// optionally encrypted with a pre-shared key (the device code).
package com.mm.Api;

public class RTSPCamera extends Camera {
	private String rtspURL;
	private boolean encrypt;
	private boolean playBack;
	private String psk;

	public void setRtspURL(String url) {
		rtspURL = url;
	}

	public void setEncrypt(boolean encrypt) {
		this.encrypt = encrypt;
	}

	public void setPlayBack(boolean playBack) {
		this.playBack = playBack;
	}

	public void setPsk(String psk) {
		this.psk = psk;
	}

	@Override
	public String getSource() {
		return rtspURL;
	}

	public boolean isEncrypt() {
		return encrypt;
	}

	public boolean isPlayBack() {
		return playBack;
	}

	public String getPsk() {
		return psk;
	}
}
