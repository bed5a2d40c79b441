// Stand-in for the camera maker's DVR network SDK (not served): stream connection listener.
package com.mm.android.avnetsdk.param;

public interface IAV_NetWorkListener {
	int onConnectStatus(AV_HANDLE handle, boolean connected, AV_HANDLE playHandle, Object userParam);
}
