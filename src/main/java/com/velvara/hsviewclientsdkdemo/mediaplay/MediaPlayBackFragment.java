/*
 * Plays back a stored recording in play window 0 and keeps a seek bar and time labels in step with
 * it. onActivityCreated installs the window listener and both seek-bar listeners, sizes the bars
 * from the record's start and end, then calls play. play asks Business for a play address
 * asynchronously, and playVideo builds a CloudCamera for public-cloud records or an RTSPCamera for
 * others and starts the window. Player callbacks write the shared progress and beginTime fields
 * and post view work to mHander. A seek either queues an offset until a cloud download begins or
 * fetches a new address for the chosen time range through playSeek.
 */
package com.velvara.hsviewclientsdkdemo.mediaplay;

import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Toast;

import business.Business;
import business.ChannelInfo;
import business.RecordInfo;

import com.ralnevex.SmartHomeiPhone.R;
import com.mm.Api.Camera;
import com.mm.Api.CloudCamera;
import com.mm.Api.RTSPCamera;
import com.mm.Api.Time;
import com.mm.uc.BaseWindowListener;

import java.util.LinkedList;
import java.util.Queue;

public class MediaPlayBackFragment extends MediaPlayFragment {

    private final String TAG = MediaPlayBackFragment.class.getSimpleName();
    /**
     * Looked up from the fragment arguments in onCreate. It is null when there are no arguments or
     * Business has no record with that id; then onActivityCreated plays nothing and seek returns
     * at once.
     */
    private RecordInfo recordInfo;
    /**
     * Channel of the record. It supplies the name used in capture and record file paths, the
     * encrypt flag, and the device code given to RTSPCamera as its psk. It is null when recordInfo
     * is null, which makes play show an error instead of starting.
     */
    private ChannelInfo channelInfo;
    /**
     * Seconds from the record's start. onPlayerTime and user drags on either bar write it, and
     * resetViews reads it back into the bars after a rotation.
     */
    private int progress;
    /**
     * Last player time formatted as HH:mm:ss. resetViews shows it only while isPlaying and
     * otherwise shows the record's own start, so its null value before the first callback is never
     * displayed.
     */
    private String beginTime;

    /**
     * The cloud's number of a PublicCloud record, set in onCreate; 0 for other records.
     */
    private long cloudRecordID = 0;
    /**
     * Seek offsets, in seconds from the record start, asked for before a public-cloud download has
     * begun. On HLS_DOWNLOAD_BEGIN only the head is applied and the rest is discarded, so the
     * earliest pending request wins.
     */
    private Queue<Long> mSeekQueue = new LinkedList<>();

    /**
     * Turns play-window events into this fragment's state and UI. Callbacks that update views
     * through mHander check isAdded inside the runnable, because the fragment may be detached by
     * the time it runs.
     */
    class MyBaseWindowListener extends BaseWindowListener {

        @Override
        public void onPlayerResult(int winIndex, int code, int type) {
            System.out.println("winIndex:" + winIndex + "code:" + code + "type:" + type);
            // Public cloud playback reports its own codes: a failed download or seek stops with a
            // play error, and the start of the download is when a pending seek can be applied.
            // Every other code is ignored.
            if (recordInfo != null && recordInfo.getType() == RecordInfo.RecordType.PublicCloud) {
                switch (code) {
                    case CloudStorageCode.HLS_DOWNLOAD_FAILD:
                        stop(R.string.video_monitor_play_error);
                        break;
                    case CloudStorageCode.HLS_DOWNLOAD_BEGIN:
                        System.out.println("MediaPlayBackFragment" + "*****+" + "play pulic cloud video from CloudStorageCode.HLS_DOWNLOAD_BEGIN");
                        if (mSeekQueue.size() > 0) {
                            // poll cannot return null here because size was checked just above.
                            // The value is the offset passed to seek, wrapped in a Time for the
                            // window.
                            long time = mSeekQueue.poll();
                            System.out.println("MediaPlayBackFragment" + "*****onPlay+" + "play pulic cloud video from time:" + time);
                            mSeekQueue.clear();

                            mPlayWin.seekAsync(0, new Time(time));
                        }
                        break;
                    case CloudStorageCode.HLS_SEEK_FAILD:
                        stop(R.string.video_monitor_play_error);
                        break;
                    default:
                        break;
                }
            } else {
                // For other recordings, a frame or authorisation error stops with a play error, a
                // teardown error ends playback, and the end of the file stops with the restart
                // message.
                switch (code) {
                    case PlayerResultCode.STATE_PACKET_FRAME_ERROR:
                    case PlayerResultCode.STATE_RTSP_AUTHORIZATION_FAIL:
                        if (mHander != null) {
                            mHander.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (MediaPlayBackFragment.this.isAdded()) {
                                        stop(R.string.video_monitor_play_error);
                                    }
                                }
                            });
                        }
                        break;
                    case PlayerResultCode.STATE_RTSP_TEARDOWN_ERROR:
                        // finish posts its own work to mHander, so it can be called directly from
                        // this callback.
                        finish();
                        break;
                    case PlayerResultCode.STATE_RTSP_FILE_PLAY_OVER:
                        if (mHander != null) {
                            mHander.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (MediaPlayBackFragment.this.isAdded()) {
                                        stop(R.string.video_monitor_online_restart);
                                    }
                                }
                            });
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public boolean onTranslateBegin(int nWinIndex) {
            return true;
        }

        @Override
        public void onTranslate(int nWinIndex, float dx, float dy) {
            super.onTranslate(nWinIndex, dx, dy);
        }

        @Override
        public boolean onTranslateEnd(int nWinIndex) {
            return super.onTranslateEnd(nWinIndex);
        }

        @Override
        public void onStreamStartRequest(int winIndex) {

            // Shows the loading message directly, without going through mHander as the other view
            // updates do.
            showLoading(R.string.video_monitor_loading);

        }

        @Override
        public void onStreamPlayed(int winIndex) {

            // isPlaying is set true only here. That flag gates startRecord, the cloud branch of
            // seek, the stop in playSeek and the start-time label in resetViews. Audio is reopened
            // when the user had sound switched on.
            if (mHander != null) {
                mHander.post(new Runnable() {
                    @Override
                    public void run() {
                        if (MediaPlayBackFragment.this.isAdded()) {
                            if (isOpenSound) {
                                openAudio();
                            }
                            isPlaying = true;

                            dismissLoading();
                        }
                    }
                });
            }
        }

        @Override
        public void onPlayReady(int nWinIndex) {
            // Replaces the loading text with the data-cache message; onStreamPlayed later
            // dismisses the loading view.
            if (mHander != null) {
                mHander.post(new Runnable() {
                    @Override
                    public void run() {
                        if (MediaPlayBackFragment.this.isAdded()) {
                            showLoading(R.string.video_monitor_data_cache);
                        }
                    }
                });
            }
        }

        @Override
        public void onReceiveData(int winIndex, int len) {
            // Adds each received length to mTotalFlow, a running total of received data.
            mTotalFlow += len;
        }

        @Override
        public void onPlayerTime(int winIndex, Time time) {

            // Progress is the player time minus the record start, both in seconds. A record start
            // of 1,000,000 ms and a player time of 1,030 s give 1030 − 1000 = 30.
            long current = time.toSeconds();
            long startTime = recordInfo.getStartTime() / 1000;
            Log.e("当前current：", current + "");
            Log.e("当前startTime：", startTime + "");
            progress = (int) (current - startTime);
            Log.e("当前progress：", progress + "");
            if (mHander != null) {
                // The runnable reads the progress field when it runs, so a later callback or a
                // user drag may have replaced the value computed above. A release seeks to the
                // bar's own value, not to this field.
                mHander.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!MediaPlayBackFragment.this.isAdded()) {
                            return;
                        }
                        // Only the bar and label of the current orientation are updated. The other
                        // orientation's views catch up from progress and beginTime in resetViews.
                        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            playback_flow_seekbar.setProgress(progress);
                            beginTime = time.getFormatString("HH:mm:ss");
                            txt_flow_startTime.setText(beginTime);
                        } else if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            playback_seekbar.setProgress(progress);
                            beginTime = time.getFormatString("HH:mm:ss");
                            txt_startTime.setText(beginTime);
                        }
                    }
                });
            }
        }

        @Override
        public void onWindowSelected(int nWinIndex) {
            // A window selection is handled like a tap on the surface's parent view.
            onClick(mSurfaceParentView);
        }

        @Override
        public void onNetworkDisconnected(int winIndex) {

            // A lost connection stops playback with the record-play error message instead of the
            // generic play error.
            stop(R.string.video_monitor_record_play_error);
        }

        @Override
        public void onPlayFinished(int winIndex) {

            // A finished stream resets the bars and labels to the record's start before stopping.
            finish();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resolves the record and its channel from the record id in the arguments. The cloud
        // record number is kept separately because play passes it to queryGenerateRecordUrlById.
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            String recordId = mBundle.getString(MediaPlayActivity.MEDIA_PLAY_RECORD_ID);
            recordInfo = Business.getInstance().getRecord(recordId);
            if (recordInfo != null && recordInfo.getType() == RecordInfo.RecordType.PublicCloud) {
                cloudRecordID = recordInfo.getRecordID();
                System.out.println("cloudRecordID:" + cloudRecordID);
            }
            if (recordInfo != null) {
                channelInfo = Business.getInstance().getChannel(recordInfo.getChnlUuid());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The listeners are attached before play, so the window reports to this fragment from its
        // first event. play(-1) uses the default loading message. Without both record and channel,
        // the bars are left unset and nothing plays.
        setSeekBarListener();

        mBaseWindowListener = new MyBaseWindowListener();
        mPlayWin.setWindowListener(mBaseWindowListener);
        mPlayWin.setFreezeMode(true);
        if (recordInfo != null && channelInfo != null) {
            initSeekBarAndTime();
            play(-1);
        }
    }

    /**
     * Gives both bars the record length in seconds as their maximum and puts the current
     * orientation's bar back to 0. It shows the record's start and end as formatted by getDateHMS.
     * It runs at start-up and again from finish, so a finished recording is shown from its
     * beginning.
     */
    private void initSeekBarAndTime() {

        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The bar's maximum is the record length in seconds. A start of 0 and an end of
            // 3,600,000 ms give 3600. Both bars take it, so a rotation keeps it.
            playback_flow_seekbar.setMax((int) ((recordInfo.getEndTime() - recordInfo.getStartTime()) / 1000));
            playback_seekbar.setMax(playback_flow_seekbar.getMax());
            playback_flow_seekbar.setProgress(0);

            String mStartTime = getDateHMS(recordInfo.getStartTime());
            String mEndTime = getDateHMS(recordInfo.getEndTime());

            txt_flow_startTime.setText(mStartTime);
            txt_flow_endTime.setText(mEndTime);
        } else if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Same steps as the landscape branch, with the two bars' roles swapped.
            playback_seekbar.setMax((int) ((recordInfo.getEndTime() - recordInfo.getStartTime()) / 1000));
            playback_flow_seekbar.setMax(playback_seekbar.getMax());
            playback_seekbar.setProgress(0);

            // 设置开始时间和结束时间
            String mStartTime = getDateHMS(recordInfo.getStartTime());
            String mEndTime = getDateHMS(recordInfo.getEndTime());

            txt_startTime.setText(mStartTime);
            txt_endTime.setText(mEndTime);
        }

    }

    /**
     * Gives both bars the same behaviour, so a drag in either orientation ends in the same seek
     * call. Each bar's range comes from initSeekBarAndTime.
     */
    private void setSeekBarListener() {

        playback_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Seeking happens once, on release, to the bar's own value rather than every
            // intermediate position; the progress field is also written by the player's thread.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                seek(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {

                // Only user moves update progress. The setProgress calls from onPlayerTime pass
                // fromUser as false and are ignored here.
                if (fromUser) {
                    progress = value;

                }
            }
        });


        playback_flow_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                seek(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {

                if (fromUser) {
                    progress = value;

                }
            }
        });
    }

    /**
     * Runs on mHander so that views can be touched. It resets the bars and labels, then stops with
     * the restart message. Nothing happens when mHander is null or the fragment is no longer
     * added.
     */
    private void finish() {
        if (mHander != null) {
            mHander.post(new Runnable() {
                @Override
                public void run() {
                    if (MediaPlayBackFragment.this.isAdded()) {


                        initSeekBarAndTime();
                        stop(R.string.video_monitor_online_restart);
                    }
                }
            });
        }
    }

    /**
     * Receives the new configuration and sets which layout parts are visible. It restores icons,
     * bar position and start label from the fragment's fields, because callbacks only updated the
     * views of the orientation that was showing.
     */
    @Override
    protected void resetViews(Configuration mConfiguration) {
        super.resetViews(mConfiguration);

        if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            /** 横屏顶部部分gone*/
            topGap.setVisibility(View.GONE);
            layoutTopBanner.setVisibility(View.GONE);


            /** 横屏底部部分VISIBLE*/
            bottomGap.setVisibility(View.GONE);
            preview_gallery_layout.setVisibility(View.GONE);
            playback_seekLayout.setVisibility(View.GONE);
            menu.setVisibility(View.GONE);

            layoutFlowBottom.setVisibility(View.VISIBLE);
            playback_flow_seekLayout.setVisibility(View.VISIBLE);

            flow_menu.setVisibility(View.VISIBLE);

            // Mode and talk entries are hidden in both orientations. The sound, record and
            // play/pause icons follow isOpenSound, isRecord() and isPause.
            txt_flow_menu_mode.setVisibility(View.GONE);
            txt_flow_menu_talk.setVisibility(View.GONE);
            if (isOpenSound) {
                txt_flow_menu_sound.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.menu_soundon_hor), null, null);
            } else {
                txt_flow_menu_sound.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.menu_soundoff_hor), null, null);
            }
            if (isRecord()) {
                txt_flow_menu_record.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.menu_recording_hor), null, null);
            } else {
                txt_flow_menu_record.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.menu_record_hor), null, null);
            }

            if (isPause) {
                txt_flow_menu_play_pause.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.menu_play_hor), null, null);
            } else {
                txt_flow_menu_play_pause.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.menu_pause_hor), null, null);
            }


            playback_flow_seekbar.setProgress(progress);
            if (isPlaying) {
                txt_flow_startTime.setText(beginTime);
            } else if (recordInfo != null) {
                String mStartTime = getDateHMS(recordInfo.getStartTime());
                txt_flow_startTime.setText(mStartTime);
            }


        } else if (mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT) {

            /** 竖屏顶部部分VISIBLE*/
            topGap.setVisibility(View.VISIBLE);
            layoutTopBanner.setVisibility(View.VISIBLE);

            imgVi_record_fling.setVisibility(View.GONE);

            /** 竖屏底部部分VISIBLE*/
            bottomGap.setVisibility(View.VISIBLE);
            preview_gallery_layout.setVisibility(View.GONE);
            playback_seekLayout.setVisibility(View.VISIBLE);
            menu.setVisibility(View.VISIBLE);

            layoutFlowBottom.setVisibility(View.GONE);
            txt_menu_mode.setVisibility(View.GONE);
            txt_menu_talk.setVisibility(View.GONE);
            txt_menu_play_pause.setVisibility(View.VISIBLE);


        }

        // The portrait menu icons, bar and start label are refreshed whatever the orientation, so
        // they are already right when the user rotates back.
        if (isOpenSound) {
            txt_menu_sound.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.menu_soundon), null, null);
        } else {
            txt_menu_sound.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.menu_soundoff), null, null);
        }
        if (isRecord()) {
            txt_menu_record.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.menu_recording), null, null);
        } else {
            txt_menu_record.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.menu_record), null, null);
        }

        if (isPause) {
            txt_menu_play_pause.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.menu_play), null, null);
        } else {
            txt_menu_play_pause.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.menu_pause), null, null);
        }

        playback_seekbar.setProgress(progress);
        // Nothing is written to the label when the fragment is not playing and recordInfo is null.
        if (isPlaying) {
            txt_startTime.setText(beginTime);
        } else if (recordInfo != null) {
            String mStartTime = getDateHMS(recordInfo.getStartTime());
            txt_startTime.setText(mStartTime);
        }


    }

    /**
     * Resumes window 0 and shows the pause icon for the current orientation. Under any orientation
     * other than landscape or portrait, neither the window nor isPause changes.
     */
    @Override
    public void resume() {
        super.resume();

        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            mPlayWin.resumeAsync(0);
            isPause = false;
            txt_flow_menu_play_pause.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.menu_pause_hor), null, null);

        } else if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mPlayWin.resumeAsync(0);
            isPause = false;
            txt_menu_play_pause.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.menu_pause), null, null);
        }

    }

    @Override
    public void pause() {
        super.pause();

        // Mirror of resume: it pauses window 0, sets isPause and shows the play icon. An
        // orientation other than landscape or portrait leaves everything as it was.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mPlayWin.pauseAsync(0);
            isPause = true;
            txt_flow_menu_play_pause.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.menu_play_hor), null, null);
        } else if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mPlayWin.pauseAsync(0);
            isPause = true;
            txt_menu_play_pause.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.menu_play), null, null);
        }
    }

    @Override
    public void setCanSeekChanged(boolean canSeek) {
        super.setCanSeekChanged(canSeek);
    }


    /**
     * Leaving the stopped state is not handled here; stopping clears isPlaying and ends recording
     * and audio on window 0.
     */
    @Override
    public void onStop() {
        super.onStop();

        stop(R.string.video_monitor_online_restart);
    }

    @Override
    public boolean openAudio() {

        // The window reports success as 1; any other return value counts as failure.
        return mPlayWin.playAudio(0) == 1;
    }

    @Override
    public boolean closeAudio() {

        return mPlayWin.stopAudio(0) == 1;
    }

    @Override
    public String capture() {

        // The file name comes from the channel name with hyphens removed, and is empty when
        // channelInfo is null. The snapshot path is returned on success and null on failure, with
        // a toast either way.
        String channelName = "";
        if (channelInfo != null) {
            channelName = channelInfo.getName();
        }
        channelName = channelName.replace("-", "");
        // 单张图片抓拍存放地址
        String captureFilePath = getCaptureAndVideoPath("ztwyCamera", DHFilesType.DHImage, channelName);
        int ret = mPlayWin.snapShot(0, captureFilePath);
        if (ret == 1) {
            // 更新gallery图片
            MediaScannerConnection.scanFile(getActivity(), new String[]{captureFilePath}, null, null);

            Toast.makeText(getActivity(), R.string.video_monitor_image_capture_success, Toast.LENGTH_SHORT).show();

        } else {
            captureFilePath = null;
            Toast.makeText(getActivity(), R.string.video_monitor_image_capture_failed, Toast.LENGTH_SHORT).show();
        }
        return captureFilePath;
    }

    @Override
    public boolean startRecord() {
        // Recording only starts while isPlaying. Otherwise false is returned with no message. On
        // success the new file is handed to the media scanner at once.
        if (isPlaying) {
            String channelName = "";
            if (channelInfo != null) {
                channelName = channelInfo.getName();
            }
            channelName = channelName.replace("-", "");
            String path = getCaptureAndVideoPath("ztwyCamera", DHFilesType.DHVideo, channelName);
            int ret = mPlayWin.startRecord(0, path, 0);
            if (ret != 1) {
                toast(R.string.video_monitor_video_record_failed);
                return false;
            } else {
                MediaScannerConnection.scanFile(getActivity(), new String[]{path}, null, null);
                return true;
            }
        }
        return false;
    }

    @Override
    public void stopRecord() {
        // Stops the window's recorder before the base class updates its own recording state.
        mPlayWin.stopRecord(0);
        super.stopRecord();
    }

    @Override
    public void seek(int index) {
        // index is seconds from the record's start, as on the bars. For a device record, a start
        // of 1,000,000 ms and an index of 30 give seekTime 1030, so a new stream is requested from
        // 1,030,000 ms to the record's end. Public-cloud records instead seek the window to the
        // offset itself.
        System.out.println("index:" + index);
        if (recordInfo == null) {
            return;
        }
        long seekTime = recordInfo.getStartTime() / 1000 + index;
        if (recordInfo != null && (recordInfo.getType() == RecordInfo.RecordType.PublicCloud)) {
            if (!isPlaying) {
                // Before the download has begun the seek is kept for HLS_DOWNLOAD_BEGIN.
                mSeekQueue.offer((long) index);
                mPlayWin.playAsync(0);
            }
            // The seek is also issued immediately. When playback had not started, the queued copy
            // is applied again on HLS_DOWNLOAD_BEGIN.
            mPlayWin.seekAsync(0, new Time(index));
            System.out.println("MediaPlayBackFragment" + "TAG+" + "publicClound Seek to: " + index);

        } else {
            playSeek(seekTime * 1000, recordInfo.getEndTime());
            System.out.println("MediaPlayBackFragment" + "TAG+" + "device Record Seek to: " + index);
        }
    }

    /**
     * Shared by stop and playSeek to end recording and audio on window 0 before the stream
     * changes.
     */
    public void stop4PlayWindow() {

        stopRecord();
        closeAudio();

    }

    /**
     * Synchronized on the fragment, like play and playVideo. isPlaying is cleared first, so
     * startRecord, seek and resetViews see playback as stopped.
     */
    @Override
    public synchronized void stop(int res) {

        isPlaying = false;
        stop4PlayWindow();
    }

    @Override
    public void replay() {
        // After the base class's replay, a fresh play address is requested with the default
        // loading message.
        super.replay();

        play(-1);
    }

    @Override
    public synchronized void play(int strRes) {

        // Shows the given loading message, or the default one for zero or negative values. It then
        // asks Business for an address: by cloud record number for public-cloud records, or by
        // channel, record id and encrypt flag for others. Either answer reaches playVideo through
        // a Handler created on the calling thread.
        if (recordInfo == null || channelInfo == null) {
            toast(R.string.video_monitor_play_error);
            return;
        }
        if (strRes > 0) {
            showLoading(strRes);
        } else {
            showLoading(R.string.video_monitor_loading);
        }

        if (recordInfo.getType() == RecordInfo.RecordType.PublicCloud) {
            Business.getInstance().queryGenerateRecordUrlById(cloudRecordID, new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    playVideo(msg, true);
                }

            });

        } else {
            Business.getInstance().AsynGetRecordPlayAddress(recordInfo.getChnlUuid(), recordInfo.getId(), channelInfo.getEncrypt(), new Handler() {


                @Override
                public void handleMessage(Message msg) {
                    playVideo(msg, true);

                }

            });

        }


    }

    /**
     * Acts only while the fragment still has an activity and msg.what is 0, taking msg.obj as the
     * address; an empty address stops with a play error. Window 0's camera is removed before the
     * new one is added, so a replay replaces the stream rather than stacking a second one.
     * Afterwards the fragment itself is posted to mHander as a Runnable.
     */
    private synchronized void playVideo(Message msg, boolean isPublic) {

        if (getActivity() != null) {
            if (msg.what == 0) {

                String rtspAddress = msg.obj.toString();
                if (!TextUtils.isEmpty(rtspAddress)) {

                    Camera mCamera;
                    if (recordInfo.getType() == RecordInfo.RecordType.PublicCloud) {
                        //云录像回放
                        String mDeviceID = channelInfo.getDeviceCode();
                        String host = Business.getInstance().getHost();
                        // A fixed host is used when Business returns none.
                        if (host == null) {
                            host = "www.lechange.cn";
                        }
                        System.out.println("*******play pulbic clound rtsp:" + rtspAddress + " deviceId:" + mDeviceID + " host:" + host);
                        mCamera = new CloudCamera(rtspAddress, host, mDeviceID, true);
                    } else {
                        //其他录像回放
                        RTSPCamera camera = new RTSPCamera();
                        camera.setRtspURL(rtspAddress);
                        // Encryption is on only when the channel's flag equals 1, and the
                        // channel's device code is set as the stream's psk.
                        camera.setEncrypt(channelInfo.getEncrypt() == 1);
                        System.out.println("***********playback fragment rstp address:" + rtspAddress + " is encrypt:" + channelInfo.getEncrypt());
                        camera.setPlayBack(true);
                        camera.setPsk(channelInfo.getDeviceCode());
                        mCamera = camera;
                    }


                    mPlayWin.removeCamera(0);
                    mPlayWin.addCamera(0, mCamera);
                    mPlayWin.enablePTZ(0);
                    mPlayWin.playAsync(0);

                    if (mHander != null) {
                        mHander.post(this);
                    }
                } else {
                    stop(R.string.video_monitor_play_error);
                }
            }
        }
    }

    /**
     * Fetches an address for the range from startTime to endTime, both in milliseconds, and
     * restarts window 0 on it with a new RTSPCamera. Recording and audio are ended first if
     * playing. On success isPause is cleared and the current orientation's control shows the pause
     * icon, since the new stream starts playing.
     */
    private void playSeek(long startTime, long endTime) {
        if (isPlaying) {
            stop4PlayWindow();
        }
        Business.getInstance().AsynGetRecordPlayAddress(recordInfo.getChnlUuid(), startTime, endTime, channelInfo.getEncrypt(),new Handler(){

            @Override
            public void handleMessage(Message msg) {

                // As in playVideo, an answer that comes after the fragment has left its activity
                // is dropped.
                if (msg.what == 0 && getActivity() != null) {

                    String rtspAddress = msg.obj.toString();
                    if (!TextUtils.isEmpty(rtspAddress)) {
                        RTSPCamera camera = new RTSPCamera();
                        camera.setRtspURL(rtspAddress);
                        camera.setEncrypt(channelInfo.getEncrypt() == 1);
                        System.out.println("***********playback fragment seek rstp address:" + rtspAddress + " is encrypt:" + channelInfo.getEncrypt());
                        camera.setPlayBack(true);
                        camera.setPsk(channelInfo.getDeviceCode());


                        mPlayWin.removeCamera(0);
                        mPlayWin.addCamera(0, camera);
                        mPlayWin.enablePTZ(0);
                        mPlayWin.playAsync(0);


                        isPause = false;
                        // Only the landscape control also has its text reset to the pause label.
                        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            txt_flow_menu_play_pause.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.menu_pause_hor), null, null);
                            txt_flow_menu_play_pause.setText(getResources().getString(R.string.video_menu_pause));

                        } else if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            txt_menu_play_pause.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.menu_pause), null, null);
                        }
                        if (mHander != null) {
                            mHander.post(MediaPlayBackFragment.this);
                        }
                    } else {
                        stop(R.string.video_monitor_play_error);
                    }

                }



            }
        });

    }
}
