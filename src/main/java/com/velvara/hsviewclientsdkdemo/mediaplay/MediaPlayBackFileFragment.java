/*
 * Plays a local video file in window 0 of the PlayWindow that MediaPlayFragment provides. onCreate
 * reads the file path from the arguments. onActivityCreated then attaches a FileCamera, installs
 * the listener and starts playback, in that order. The listener's callbacks keep the shared time
 * state up to date through runOnUiThread: onFileTime records the file's start second and sets the
 * seek bar maximum, and onPlayerTime turns the current time into a progress offset. A user drag on
 * either the portrait or the landscape bar writes that same offset, and seek adds it back to the
 * start second. resetViews reads the shared fields to redraw whichever layout a rotation brings
 * in.
 */
package com.velvara.hsviewclientsdkdemo.mediaplay;

import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Toast;

import com.ralnevex.SmartHomeiPhone.R;
import com.mm.Api.FileCamera;
import com.mm.Api.Time;
import com.mm.uc.BaseWindowListener;
import com.mm.uc.PlayWindow;

public class MediaPlayBackFileFragment extends MediaPlayFragment {

	/**
	 * Every player call uses this single window index.
	 */
	private static final int DEFAULF_INDEX = 0;

	private String filePath;
	private Time currentTime;
	/**
	 * The file's start time in seconds. It stays 0 until onFileTime runs, and both progress and
	 * seek positions are measured from it.
	 */
	private int nStartTime;
	/**
	 * A position in seconds from the file start. The two bars share it, so rotating keeps the
	 * position.
	 */
	private int progress;
	/**
	 * Set by onFileTime and null before then. While nothing plays, it serves as the time label.
	 */
	private Time nStartTime4Time;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Without arguments, filePath stays null and the FileCamera gets a null path.
		if (bundle != null)
			filePath = bundle.getString(MediaPlayActivity.MEDIA_PLAY_BACK_FILE_URL);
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
		// The listeners are in place before playback starts, so the first drag already updates
		// progress.
		setSeekBarListener();
		FileCamera mFileCamera = new FileCamera();
		mFileCamera.setFilePath(filePath);
		// The camera has to sit in window 0 before play, which plays that index.
		mPlayWin.addCamera(DEFAULF_INDEX, mFileCamera);
		mBaseWindowListener = new MyWindowListener();
		mPlayWin.setWindowListener(mBaseWindowListener);
		// This override ignores the argument of play, so -1 carries no meaning here.
		play(-1);
	}

	@Override
	protected void resetViews(Configuration mConfiguration) {
		super.resetViews(mConfiguration);
		// Landscape hides the portrait controls and shows the overlay bar and menu. The mode, talk
		// and record buttons stay hidden for file playback.
		if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			topGap.setVisibility(View.GONE);
			layoutTopBanner.setVisibility(View.GONE);
			bottomGap.setVisibility(View.GONE);
			preview_gallery_layout.setVisibility(View.GONE);
			playback_seekLayout.setVisibility(View.GONE);
			menu.setVisibility(View.GONE);

			txt_flow_rate_white.setVisibility(View.GONE);
			layoutFlowBottom.setVisibility(View.VISIBLE);
			playback_flow_seekLayout.setVisibility(View.VISIBLE);
			flow_menu.setVisibility(View.VISIBLE);

			txt_flow_menu_mode.setVisibility(View.GONE);
			txt_flow_menu_talk.setVisibility(View.GONE);
			txt_flow_menu_record.setVisibility(View.GONE);

			if (isOpenSound) {
				txt_flow_menu_sound.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.menu_soundon_hor), null, null);
			} else {
				txt_flow_menu_sound.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.menu_soundoff_hor), null, null);
			}
			if (isPause) {
				txt_flow_menu_play_pause.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.menu_play_hor), null, null);
				txt_flow_menu_play_pause.setText(getResources().getString(R.string.video_menu_play));
			} else {
				txt_flow_menu_play_pause.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.menu_pause_hor), null, null);
				txt_flow_menu_play_pause.setText(getResources().getString(R.string.video_menu_pause));
			}
			
			// The newly shown bar takes the shared progress, so it shows the position from before
			// the rotation.
			playback_flow_seekbar.setProgress(progress);
			if (isPlaying) {
				txt_flow_startTime.setText(currentTime.getFormatString("HH:mm:ss"));
			}
			else {
				if (nStartTime4Time != null) {
					String mStartTime = nStartTime4Time.getFormatString("HH:mm:ss");
					txt_flow_startTime.setText(mStartTime);
				}
			}
		} else if (mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			topGap.setVisibility(View.VISIBLE);
			layoutTopBanner.setVisibility(View.VISIBLE);
			txt_flow_rate_green.setVisibility(View.GONE);
			// onFileTime set the max of both bars, so rotating keeps it.
			imgVi_record_fling.setVisibility(View.GONE);
			bottomGap.setVisibility(View.VISIBLE);
			preview_gallery_layout.setVisibility(View.GONE);
			playback_seekLayout.setVisibility(View.VISIBLE);
			menu.setVisibility(View.VISIBLE);

			layoutFlowBottom.setVisibility(View.GONE);

			txt_menu_mode.setVisibility(View.GONE);
			txt_menu_talk.setVisibility(View.GONE);
			txt_menu_record.setVisibility(View.GONE);

			if (isOpenSound) {
				txt_menu_sound.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.menu_soundon), null, null);
			} else {
				txt_menu_sound.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.menu_soundoff), null, null);
			}
			
			// Portrait gets the same restore, into its own bar and label.
			playback_seekbar.setProgress(progress);
			if (isPlaying) {
				txt_startTime.setText(currentTime.getFormatString("HH:mm:ss"));
			}
			else
			{
				if (nStartTime4Time != null) {
					String mStartTime = nStartTime4Time.getFormatString("HH:mm:ss");
					txt_startTime.setText(mStartTime);
				}
			}
		}
	}

	private void setSeekBarListener() {
		playback_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Uses the field, not seekBar.getProgress(). onProgressChanged updates the field
				// only for user changes, so the release seeks to where the user dragged.
				seek(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					// The parameter hides the field, hence the qualified name.
					MediaPlayBackFileFragment.this.progress = progress;
				}
			}
		});

		playback_flow_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				seek(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					MediaPlayBackFileFragment.this.progress = progress;
				}
			}
		});
	}

	@Override
	public void onStop() {
		super.onStop();
		// Leaving the screen pauses playback and sets isPause, so the next resume continues in
		// place.
		pause();
	}

	@Override
	public String capture() {
		String captureFilePath = getCaptureAndVideoPath("dhDemo", DHFilesType.DHImage, "local");
		int ret = mPlayWin.snapShot(DEFAULF_INDEX, captureFilePath);
		// snapShot returns 1 on success. The media scan makes the new image visible to other apps.
		// On failure the method returns null.
		if (1 == ret) {
			MediaScannerConnection.scanFile(getActivity(), new String[] {
				captureFilePath
			}, null, null);
			Toast.makeText(getActivity(), R.string.video_monitor_image_capture_success, Toast.LENGTH_SHORT).show();
		} else {
			captureFilePath = null;
			Toast.makeText(getActivity(), R.string.video_monitor_image_capture_failed, Toast.LENGTH_SHORT).show();
		}
		return captureFilePath;
	}

	@Override
	public void play(int strRes) {
		// Stopping first makes every play call start the file over, including the call made from
		// resume.
		mPlayWin.stop(DEFAULF_INDEX);
		int ret = mPlayWin.play(DEFAULF_INDEX);
		if (1 != ret) {
			toast("文件播放失败");
		} else {
			isPlaying = true;
			mPlayWin.enableEZoom(DEFAULF_INDEX);
			// Sound follows isOpenSound, so a restart keeps the user's sound choice.
			if (isOpenSound)
				openAudio();
			mPlayWin.resume(DEFAULF_INDEX);
		}
	}

	@Override
	public void stop(int strRes) {
		// Resets the display to the file start: the label shows the begin time and the bar shows
		// 0. Only the bar of the current orientation is reset.
		isPlaying = false;
		mPlayWin.stop(DEFAULF_INDEX);
		mPlayWin.setBackgroundColor(Color.BLACK);
		if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (nStartTime4Time != null)
				txt_flow_startTime.setText(nStartTime4Time.getFormatString("HH:mm:ss"));
			playback_flow_seekbar.setProgress(0);
		} else if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (nStartTime4Time != null)
				txt_startTime.setText(nStartTime4Time.getFormatString("HH:mm:ss"));
			playback_seekbar.setProgress(0);
		}
	}

	@Override
	public void resume() {
		super.resume();
		isPause = false;
		// A paused player resumes in place. Any other status restarts the file through play.
		if (mPlayWin.getPlayerStatus(DEFAULF_INDEX) == PlayWindow.STATUS_PAUSED) {
			mPlayWin.resume(DEFAULF_INDEX);
		} else {
			play(-1);
		}
		// Only the landscape button is redrawn here. The portrait menu has no play or pause button
		// in this fragment.
		if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			txt_flow_menu_play_pause.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.menu_pause_hor), null, null);
			txt_flow_menu_play_pause.setText(getResources().getString(R.string.video_menu_pause));
		}
	}

	@Override
	public void pause() {
		super.pause();
		isPause = true;
		// The player is paused only while it plays. The flag and the button still change in
		// every case.
		if (mPlayWin.getPlayerStatus(DEFAULF_INDEX) == PlayWindow.STATUS_PLAYING) {
			mPlayWin.pause(DEFAULF_INDEX);
		}

		if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			txt_flow_menu_play_pause.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.menu_play_hor), null, null);
			txt_flow_menu_play_pause.setText(getResources().getString(R.string.video_menu_play));
		}
	}

	@Override
	public void seek(int index) {
		super.seek(index);
		// Converts the bar offset to an absolute time. Example: nStartTime 36000 (10:00:00) and
		// index 90 give 36090, which is 10:01:30.
		int seekSeconds = nStartTime + index;
		mPlayWin.seek(DEFAULF_INDEX, new Time(seekSeconds));
	}

	@Override
	public boolean openAudio() {
		// The player signals success with 1. Any other value gives false.
		return mPlayWin.playAudio(DEFAULF_INDEX) == 1;
	}

	@Override
	public boolean closeAudio() {
		return mPlayWin.stopAudio(DEFAULF_INDEX) == 1;
	}
	
	private class MyWindowListener extends BaseWindowListener {
		@Override
		public void onPlayFinished(int winIndex) {
			// Each callback posts its work with runOnUiThread, so stop and the view updates run on
			// the UI thread whatever thread calls back.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					stop(0);
				}
			});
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
		public void onFileTime(int winIndex, final Time begineTime, final Time endTime) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Example: a file from 10:00:00 to 10:05:00 gives nStartTime 36000, and
					// onPlayerTime then measures progress from it.
					nStartTime4Time = begineTime;
					nStartTime = (int) begineTime.toSeconds();
					if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						txt_flow_startTime.setText(begineTime.getFormatString("HH:mm:ss"));
						txt_flow_endTime.setText(endTime.getFormatString("HH:mm:ss"));
						// The bar's max is the file length in seconds. For example, 10:00:00 to
						// 10:05:00 gives 300. Both bars take it, so a rotation keeps it.
						int max = (int) (endTime.toSeconds() - begineTime.toSeconds());
						playback_flow_seekbar.setMax(max);
						playback_seekbar.setMax(max);
					} else if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						txt_startTime.setText(begineTime.getFormatString("HH:mm:ss"));
						txt_endTime.setText(endTime.getFormatString("HH:mm:ss"));
						int max = (int) (endTime.toSeconds() - begineTime.toSeconds());
						playback_seekbar.setMax(max);
						playback_flow_seekbar.setMax(max);
					}
				}
			});
		}

		@Override
		public void onBadFile(int winIndex) {
			toast("文件格式不支持");
		}

		@Override
		public void onPlayerTime(int winIndex, final Time time) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					currentTime = time;
					// Example: a time of 10:02:00 with nStartTime 36000 gives 36120 minus 36000,
					// so progress is 120, two minutes into the file.
					progress = (int) (time.toSeconds() - nStartTime);
					if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						txt_flow_startTime.setText(currentTime.getFormatString("HH:mm:ss"));
						playback_flow_seekbar.setProgress(progress);
					} else if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						txt_startTime.setText(currentTime.getFormatString("HH:mm:ss"));
						playback_seekbar.setProgress(progress);
					}
				}
			});
		}

		@Override
		public void onWindowSelected(int nWinIndex) {
			// Selecting the window is handled like a click on the surface's parent view, so it
			// goes through the fragment's own onClick.
			onClick(mSurfaceParentView);
		}
	}
}
