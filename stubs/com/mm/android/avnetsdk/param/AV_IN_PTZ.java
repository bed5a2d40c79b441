// Stand-in for the camera maker's DVR network SDK (not served): pan/tilt/zoom command.
// nType: 0 up, 1 down, 2 left, 3 right, 4 zoom in, 5 zoom out, 7 sharpness +, 8 sharpness -.
package com.mm.android.avnetsdk.param;

public class AV_IN_PTZ {
	public int nChannelID;
	public boolean bStop;
	public int nType;
	public int nParam2; // speed
}
