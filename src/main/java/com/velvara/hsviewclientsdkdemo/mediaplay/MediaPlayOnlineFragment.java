/*
 * Plays one camera channel live in window 0 of the player and drives the controls of the base
 * player fragment from that stream's state. The channel is looked up in onCreate, and
 * onActivityCreated installs the window listener and starts the first play. play asks Business for
 * a stream address and hands the answer to the player; the listener's callbacks then either mark
 * the stream as playing and reopen sound, or stop it and show the replay panel. The flags
 * isPlaying, isPause, isOpenSound, isRecord, mOpenTalk and bateMode are shared with the base
 * fragment, and each change to them is followed by refreshMenu so that both menus match.
 */
package com.velvara.hsviewclientsdkdemo.mediaplay;

import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import business.Business;
import business.ChannelInfo;

import com.ralnevex.SmartHomeiPhone.R;
import com.mm.Api.RTSPCamera;
import com.mm.uc.BaseWindowListener;

/**
 * Live view of the channel MEDIA_PLAY_CHANNEL_ID: play/pause, sound, talk, snapshot, record, HD
 * (main stream, bateMode 0) or normal (assist stream, bateMode 1), and PTZ by dragging the picture
 * while PTZ is open.
 */
public class MediaPlayOnlineFragment extends MediaPlayFragment {

    /**
     * Is looked up once in onCreate and is null when there are no arguments or the lookup finds
     * nothing; play then stops at once with the error text.
     */
    private ChannelInfo channelInfo;
    /**
     * Set only by openPTZ and closePTZ; both the drag handling and sendCloudOrder check it.
     */
    private boolean isPTZOpen = false;
    /**
     * Sums of the drag's moves on each axis, reset when each drag begins.
     */
    private float ptzDx;
    private float ptzDy;
    /**
     * Uptime in ms when the current drag began, used to tell a long move from a short one.
     */
    private long ptzBeginTime;

    class MyBaseWindowListener extends BaseWindowListener {

        /**
         * Only four result codes end the stream; any other code is ignored. A frame error or an
         * authorisation failure shows the play-error text, while a teardown or the end of the file
         * shows the restart text.
         */
        @Override
        public void onPlayerResult(int winIndex, int code, int type) {
            // Frame and authorisation errors are stream errors; a teardown or the end of the stream
            // ends the live stream.
            final int res = (code == PlayerResultCode.STATE_PACKET_FRAME_ERROR || code == PlayerResultCode.STATE_RTSP_AUTHORIZATION_FAIL)
                    ? R.string.video_monitor_play_error : R.string.video_monitor_online_restart;
            if (code == PlayerResultCode.STATE_PACKET_FRAME_ERROR || code == PlayerResultCode.STATE_RTSP_TEARDOWN_ERROR
                    || code == PlayerResultCode.STATE_RTSP_AUTHORIZATION_FAIL || code == PlayerResultCode.STATE_RTSP_FILE_PLAY_OVER) {
                // The stop is posted to the handler because it changes views; postStop also skips
                // it once the fragment is detached.
                postStop(res);
            }
        }

        @Override
        public void onStreamStartRequest(int winIndex) {
            showLoading(R.string.video_monitor_loading);
        }

        @Override
        public void onPlayReady(int winIndex) {
            showLoading(R.string.video_monitor_data_cache);
        }

        @Override
        public void onStreamPlayed(int winIndex) {
            // The state and view changes are posted to the handler, and run only while the
            // fragment is still attached.
            if (mHander != null) {
                mHander.post(new Runnable() {
                    @Override
                    public void run() {
                        if (MediaPlayOnlineFragment.this.isAdded()) {
                            isPlaying = true;
                            isPause = false;
                            // stop closes the audio but leaves isOpenSound as it was, so a sound
                            // choice made before a restart comes back with the next stream.
                            if (isOpenSound) {
                                openAudio();
                            }
                            dismissLoading();
                            refreshMenu();
                        }
                    }
                });
            }
        }

        @Override
        public void onReceiveData(int winIndex, int len) {
            // Adds the length of each chunk received to the running total of the traffic.
            mTotalFlow += len;
        }

        @Override
        public void onWindowSelected(int winIndex) {
            onClick(mSurfaceParentView);
        }

        @Override
        public void onNetworkDisconnected(int winIndex) {
            postStop(R.string.video_monitor_online_restart);
        }

        @Override
        public boolean onTranslateBegin(int winIndex) {
            // A drag turns the camera only while PTZ is open.
            ptzDx = 0;
            ptzDy = 0;
            // SystemClock.uptimeMillis does not jump when the wall clock is changed, so the length
            // of the hold is measured correctly.
            ptzBeginTime = SystemClock.uptimeMillis();
            return isPTZOpen;
        }

        @Override
        public void onTranslate(int winIndex, float dx, float dy) {
            ptzDx += dx;
            ptzDy += dy;
        }

        @Override
        public boolean onTranslateEnd(int winIndex) {
            // The longer axis of the drag gives the direction; a drag held over half a second is a
            // long move.
            if (isPTZOpen && (ptzDx != 0 || ptzDy != 0)) {
                Cloud cloud;
                // For example, a drag summing dx = 30 and dy = -50 is mostly vertical and upward,
                // so it sends Cloud.up; when both magnitudes are equal, the vertical axis wins.
                if (Math.abs(ptzDx) > Math.abs(ptzDy)) {
                    cloud = ptzDx > 0 ? Cloud.right : Cloud.left;
                } else {
                    cloud = ptzDy > 0 ? Cloud.down : Cloud.up;
                }
                // A drag held for 600 ms is sent as a long move, and one held for 300 ms as a
                // single step.
                sendCloudOrder(cloud, SystemClock.uptimeMillis() - ptzBeginTime > 500);
            }
            // Returns true whether or not an order was sent.
            return true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            // The channel id comes from the arguments under
            // MediaPlayActivity.MEDIA_PLAY_CHANNEL_ID.
            channelInfo = Business.getInstance().getChannel(mBundle.getString(MediaPlayActivity.MEDIA_PLAY_CHANNEL_ID));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener has to be set on the window before play, or the first stream's callbacks
        // would be lost.
        mBaseWindowListener = new MyBaseWindowListener();
        mPlayWin.setWindowListener(mBaseWindowListener);
        // -1 is not positive, so the first play shows no toast and uses the default loading text.
        play(-1);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping here also ends any recording or talk; coming back shows the replay panel with
        // the restart text.
        stop(R.string.video_monitor_online_restart);
    }

    @Override
    protected void resetViews(Configuration mConfiguration) {
        super.resetViews(mConfiguration);
        // Both seek layouts and the record-fling image are always hidden; only the banner, the
        // gaps and the two menus depend on orientation.
        boolean land = mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        // A live stream has no time line, so neither seek bar is shown.
        topGap.setVisibility(land ? View.GONE : View.VISIBLE);
        layoutTopBanner.setVisibility(land ? View.GONE : View.VISIBLE);
        imgVi_record_fling.setVisibility(View.GONE);
        bottomGap.setVisibility(land ? View.GONE : View.VISIBLE);
        preview_gallery_layout.setVisibility(View.GONE);
        playback_seekLayout.setVisibility(View.GONE);
        menu.setVisibility(land ? View.GONE : View.VISIBLE);
        layoutFlowBottom.setVisibility(land ? View.VISIBLE : View.GONE);
        playback_flow_seekLayout.setVisibility(View.GONE);
        flow_menu.setVisibility(View.VISIBLE);
        refreshMenu();
    }

    /** Sets the icons of both menus from the current state. */
    private void refreshMenu() {
        // The play icon shows both when nothing is playing and when the stream is paused; the
        // pause icon shows only while a stream is running.
        boolean showPlay = !isPlaying || isPause;
        setIcon(txt_menu_play_pause, showPlay ? R.drawable.menu_play : R.drawable.menu_pause);
        setIcon(txt_flow_menu_play_pause, showPlay ? R.drawable.menu_play_hor : R.drawable.menu_pause_hor);
        setIcon(txt_menu_sound, isOpenSound ? R.drawable.menu_soundon : R.drawable.menu_soundoff);
        setIcon(txt_flow_menu_sound, isOpenSound ? R.drawable.menu_soundon_hor : R.drawable.menu_soundoff_hor);
        setIcon(txt_menu_record, isRecord ? R.drawable.menu_recording : R.drawable.menu_record);
        setIcon(txt_flow_menu_record, isRecord ? R.drawable.menu_recording_hor : R.drawable.menu_record_hor);
        setIcon(txt_menu_talk, mOpenTalk ? R.drawable.menu_talkon : R.drawable.menu_talkoff);
        setIcon(txt_flow_menu_talk, mOpenTalk ? R.drawable.menu_talkon_hor : R.drawable.menu_talkoff_hor);
        setIcon(txt_menu_mode, bateMode == 0 ? R.drawable.menu_high : R.drawable.menu_low);
        setIcon(txt_flow_menu_mode, bateMode == 0 ? R.drawable.menu_high_hor : R.drawable.menu_low_hor);
    }

    @SuppressWarnings("deprecation")
    private void setIcon(TextView view, int res) {
        // Sets the icon as the top drawable, leaving the TextView's own text below it.
        view.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(res), null, null);
    }

    /**
     * Lets callbacks stop the stream on the handler's thread, and drops the stop if the fragment
     * was detached before it runs.
     */
    private void postStop(final int res) {
        if (mHander != null) {
            mHander.post(new Runnable() {
                @Override
                public void run() {
                    if (MediaPlayOnlineFragment.this.isAdded()) {
                        stop(res);
                    }
                }
            });
        }
    }

    /**
     * Asks for the address of the stream that bateMode selects and plays it in window 0. A
     * positive strRes (the HD/normal switch) is also shown as a toast.
     */
    @Override
    public void play(int strRes) {
        if (channelInfo == null) {
            stop(R.string.video_monitor_play_error);
            return;
        }
        // Only the HD/normal switch passes a positive resource, which is both shown as a toast and
        // used as the loading text.
        if (strRes > 0) {
            toast(strRes);
        }
        showLoading(strRes > 0 ? strRes : R.string.video_monitor_loading);
        isPlaying = false;
        // Recording and talk are bound to the old stream, so both end before the new address is
        // requested.
        if (isRecord()) {
            stopRecord();
        }
        if (isTalking()) {
            stopTalk();
        }
        // bateMode 0 asks for the main stream (HD) and any other value asks for the assist stream.
        int streamType = bateMode == 0 ? MediaMode.Main : MediaMode.Assist;
        Business.getInstance().AsynGetRealPlayAddress(channelInfo.getUuid(), streamType, channelInfo.getEncrypt(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The answer can come back after the fragment has been detached, and then it is
                // dropped.
                if (!isAdded()) {
                    return;
                }
                // Success needs what == 0 and a non-empty address in obj; anything else is shown
                // as a play error.
                if (msg.what == 0 && msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
                    RTSPCamera camera = new RTSPCamera();
                    camera.setRtspURL(msg.obj.toString());
                    camera.setEncrypt(channelInfo.getEncrypt() == 1);
                    camera.setPlayBack(false);
                    camera.setPsk(channelInfo.getDeviceCode());
                    // Any camera already in slot 0 is removed first, so a replay or a stream
                    // switch replaces it rather than adding a second one.
                    mPlayWin.removeCamera(0);
                    mPlayWin.addCamera(0, camera);
                    // PTZ is enabled on the window for each new stream, while the isPTZOpen flag
                    // decides whether drags turn the camera.
                    mPlayWin.enablePTZ(0);
                    mPlayWin.playAsync(0);
                    if (mHander != null) {
                        mHander.post(MediaPlayOnlineFragment.this);
                    }
                } else {
                    stop(R.string.video_monitor_play_error);
                }
            }
        });
    }

    /** Ends recording, talk and sound, stops the stream and offers replay with res as its text. */
    @Override
    public void stop(int res) {
        // Clears both flags first, so that stopRecord and stopTalk below see a stopped stream.
        isPlaying = false;
        isPause = false;
        if (isRecord()) {
            stopRecord();
        }
        if (isTalking()) {
            stopTalk();
        }
        closeAudio();
        // Unlike pause, this ends the stream, and only play or replay starts it again.
        mPlayWin.stop(0);
        replaylayout.setVisibility(View.VISIBLE);
        txt_replay.setText(res);
        refreshMenu();
    }

    @Override
    public void replay() {
        play(-1);
    }

    @Override
    public void pause() {
        mPlayWin.pauseAsync(0);
        isPause = true;
        refreshMenu();
    }

    @Override
    public void resume() {
        mPlayWin.resumeAsync(0);
        isPause = false;
        refreshMenu();
    }

    @Override
    public boolean openAudio() {
        // The window's calls report success as 1, so any other code counts as a failure here.
        return mPlayWin.playAudio(0) == 1;
    }

    @Override
    public boolean closeAudio() {
        return mPlayWin.stopAudio(0) == 1;
    }

    private String getChannelName() {
        // Gives an empty name without a channel; otherwise the channel name with every hyphen
        // removed, which is used in file names.
        return channelInfo == null ? "" : channelInfo.getName().replace("-", "");
    }

    @Override
    public String capture() {
        String path = getCaptureAndVideoPath("ztwyCamera", DHFilesType.DHImage, getChannelName());
        // On success the new file is passed to the media scanner so that gallery apps can list it;
        // the method returns its path, or null after the failure toast.
        if (mPlayWin.snapShot(0, path) == 1) {
            MediaScannerConnection.scanFile(getActivity(), new String[]{path}, null, null);
            Toast.makeText(getActivity(), R.string.video_monitor_image_capture_success, Toast.LENGTH_SHORT).show();
            return path;
        }
        Toast.makeText(getActivity(), R.string.video_monitor_image_capture_failed, Toast.LENGTH_SHORT).show();
        return null;
    }

    @Override
    public boolean startRecord() {
        // A recording can start only from a playing stream, and without one it returns false
        // without a toast.
        if (!isPlaying) {
            return false;
        }
        String path = getCaptureAndVideoPath("ztwyCamera", DHFilesType.DHVideo, getChannelName());
        // The window reports success as 1; with any other result the recording counts as failed, a
        // toast is shown and false is returned.
        if (mPlayWin.startRecord(0, path, 0) != 1) {
            toast(R.string.video_monitor_video_record_failed);
            return false;
        }
        MediaScannerConnection.scanFile(getActivity(), new String[]{path}, null, null);
        return true;
    }

    @Override
    public void stopRecord() {
        mPlayWin.stopRecord(0);
        // The window is stopped first, then the base fragment updates its own recording state.
        super.stopRecord();
    }

    /**
     * Talk needs a playing stream. Sound is closed while talking and reopened after. Until the
     * device answers, isLoadTalk blocks the sound button and a second start.
     */
    @Override
    public void startTalk() {
        if (isLoadTalk) {
            return;
        }
        if (!isPlaying) {
            toast(R.string.video_monitor_talk_open_error);
            super.stopTalk();
            return;
        }
        // Set before the request and cleared when the answer comes, so a second tap while it is
        // pending returns at once.
        isLoadTalk = true;
        // Closes the stream's sound before talking begins; stopTalk opens it again.
        closeAudio();
        Business.getInstance().startTalk(channelInfo.getUuid(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Cleared before the attachment check, so a late answer never leaves the flag set.
                isLoadTalk = false;
                if (!isAdded()) {
                    return;
                }
                if (msg.what == 0) {
                    mOpenTalk = true;
                    toast(R.string.video_monitor_media_talk_ready);
                } else {
                    toast(R.string.video_monitor_talk_open_error);
                    // On failure this class's stopTalk is called, which also tells Business to
                    // stop and restores the sound.
                    stopTalk();
                }
            }
        });
    }

    @Override
    public void stopTalk() {
        if (channelInfo != null) {
            Business.getInstance().stopTalk(channelInfo.getUuid());
        }
        isLoadTalk = false;
        // Sound comes back only if the user had it on and a stream is still playing.
        if (isOpenSound && isPlaying) {
            openAudio();
        }
        super.stopTalk();
    }

    @Override
    public boolean openPTZ() {
        isPTZOpen = true;
        return true;
    }

    @Override
    public boolean closePTZ() {
        isPTZOpen = false;
        return true;
    }

    /** Turns the camera one step, or a long move for a long drag. */
    @Override
    public void sendCloudOrder(Cloud mCloud, boolean longClick) {
        // Orders are dropped while PTZ is closed or there is no channel.
        if (!isPTZOpen || channelInfo == null) {
            return;
        }
        // The direction goes by its enum name, and a long move sends 1000 instead of 200 as the
        // third argument; only a failure gets a toast.
        Business.getInstance().controlPTZ(channelInfo.getUuid(), mCloud.name(), longClick ? 1000 : 200, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != 0) {
                    toast("云台控制失败");
                }
            }
        });
    }
}
