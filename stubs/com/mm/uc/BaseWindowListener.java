// Stand-in for the camera maker's player SDK (not served): PlayWindow callbacks, all delivered on
// the main thread. Codes of onPlayerResult: for RTSP streams (type 0) 0 frame error, 3
// authorisation failed, 5 record played to its end; for cloud records (type 1) 0 download
// failed, 1 download begun, 2 download ended, 3 seek done, 4 seek failed.
package com.mm.uc;

import com.mm.Api.Time;

public class BaseWindowListener {

	public void onStreamStartRequest(int winIndex) {
	}

	public void onPlayReady(int winIndex) {
	}

	public void onStreamPlayed(int winIndex) {
	}

	public void onPlayerTime(int winIndex, Time time) {
	}

	public void onReceiveData(int winIndex, int len) {
	}

	public void onPlayerResult(int winIndex, int code, int type) {
	}

	public void onPlayFinished(int winIndex) {
	}

	public void onNetworkDisconnected(int winIndex) {
	}

	public void onFileTime(int winIndex, Time beginTime, Time endTime) {
	}

	public void onBadFile(int winIndex) {
	}

	public void onWindowSelected(int winIndex) {
	}

	public boolean onTranslateBegin(int winIndex) {
		return false;
	}

	public void onTranslate(int winIndex, float dx, float dy) {
	}

	public boolean onTranslateEnd(int winIndex) {
		return false;
	}
}
