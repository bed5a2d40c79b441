// Stand-in for the camera maker's DVR network SDK (not served): player event listener.
package com.mm.android.avnetsdk.param;

import java.util.List;

import com.mm.android.avplaysdk.PlayEvent;

public interface IAV_PlayerEventListener {
	void onPlayEvent(AV_HANDLE handle, PlayEvent event);

	void onFrameRateChange(AV_HANDLE handle, int frameRate);

	void onFrameLost(AV_HANDLE handle);

	void onRecordInfo(Object userParam, AV_Time startTime, AV_Time endTime, List<RecordFileInfo> recordFiles);

	void onNotSupportedEncode(AV_HANDLE handle);

	int onPlayPos(AV_HANDLE handle, AV_PlayPosInfo posInfo, Object userParam);

	void onResolutionChange(AV_HANDLE handle, int width, int height);

	void playBackFinish(AV_HANDLE handle);
}
