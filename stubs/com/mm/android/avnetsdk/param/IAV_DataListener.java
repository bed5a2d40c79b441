// Stand-in for the camera maker's DVR network SDK (not served): stream data listener.
package com.mm.android.avnetsdk.param;

public interface IAV_DataListener {
	int onData(AV_HANDLE handle, byte[] data, int offset, int length, AV_MediaInfo mediaInfo, Object userParam);
}
