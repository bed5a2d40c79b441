// Stand-in for the camera maker's DVR network SDK (not served): live-view output (no field is read).
package com.mm.android.avnetsdk.param;

public class AV_OUT_RealPlay {
}
