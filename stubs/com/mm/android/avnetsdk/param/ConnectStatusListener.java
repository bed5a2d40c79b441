// Stand-in for the camera maker's DVR network SDK (not served): login connection listener.
package com.mm.android.avnetsdk.param;

public interface ConnectStatusListener {
	int onConnectStatus(AV_HANDLE handle, boolean connected, String devIP, int devPort, Object userParam);
}
