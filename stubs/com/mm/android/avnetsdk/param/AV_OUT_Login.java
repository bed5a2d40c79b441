// Stand-in for the camera maker's DVR network SDK (not served): login output, filled by AV_Login.
package com.mm.android.avnetsdk.param;

public class AV_OUT_Login {
	public String strDeviceType;
	public int nAnalogChnNum;
	public int nChannelCount;
	public int nDigitalChnNum;
	public int nProtocolVersion;
}
