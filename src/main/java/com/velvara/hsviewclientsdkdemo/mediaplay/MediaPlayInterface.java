package com.velvara.hsviewclientsdkdemo.mediaplay;

/**
 * What every player fragment offers its menu: stream, sound, record, snapshot, talk, seek and PTZ.
 */
public interface MediaPlayInterface {

	void play(int strRes);

	void stop(int res);

	void resume();

	void pause();

	boolean openAudio();

	boolean closeAudio();

	boolean startRecord();

	void stopRecord();

	boolean isRecord();

	String capture();

	void startTalk();

	void stopTalk();

	boolean isTalking();

	void seek(int index);

	void replay();

	void setCanSeekChanged(boolean canSeek);

	void sendCloudOrder(Cloud mCloud, boolean longClick);

	boolean openPTZ();

	boolean closePTZ();
}
