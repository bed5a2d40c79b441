// Stand-in for the camera maker's DVR network SDK (not served): PTZ output (no field is read).
package com.mm.android.avnetsdk.param;

public class AV_OUT_PTZ {
}
