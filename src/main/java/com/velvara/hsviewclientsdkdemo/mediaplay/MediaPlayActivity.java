/*
 * Shows one of three player fragments for a video, picked by boolean intent extras, under a shared
 * title bar. onCreate tests the extras in a fixed order and the first true one wins: online, cloud
 * record, device record, alarm record, local file. If none is true, no fragment is added. Each
 * branch sets up the title through chanageTitle, copies the needed extras into the fragment's
 * arguments, and shows the fragment with changeFragment. chanageTitle stores a state for each
 * title button, and onClick later reads these states to decide what a tap does.
 */
package com.velvara.hsviewclientsdkdemo.mediaplay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnevex.SmartHomeiPhone.R;
import com.velvara.hsviewclientsdkdemo.RecordList;

public class MediaPlayActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * 当前是在线预览播放器
	 */
	public static final String IS_VIDEO_ONLINE = "IS_VIDEO_ONLINE";

	/**
	 * 当前设备是本地存储远程回放播放器
	 */
	public static final String IS_VIDEO_REMOTE_RECORD = "IS_VIDEO_REMOTE_RECORD";

	/**
	 * 当前是云视讯远程回放播放器
	 */
	public static final String IS_VIDEO_REMOTE_CLOUD_RECORD = "IS_VIDEO_REMOTE_CLOUD_RECORD";
	
	/**
	 * 当前是报警录像回放播放器
	 */
	public static final String IS_VIDEO_ALARM_RECORD = "IS_VIDEO_ALARM_RECORD";

	/**
	 * 当前是本地文件播放器
	 */
	public static final String IS_VIDEO_LOCAL_FILE = "IS_VIDEO_LOCAL_FILE";
	/**
	 * Used as a key in three places: in the incoming intent, in the fragment arguments, and in the
	 * intent sent to RecordList.
	 */
	public static final String MEDIA_TITLE = "MEDIA_TITLE";

	/**
	 * The same key names are reused as fragment argument keys, so the fragments read their values
	 * under the keys the activity received.
	 */
	public static final String MEDIA_PLAY_CHANNEL_ID = "MEDIA_PLAY_CHANNEL_ID";
	public static final String MEDIA_PLAY_RECORD_ID = "MEDIA_PLAY_RECORD_ID";
	public static final String MEDIA_PLAY_CLOUD_RECORD_ID = "MEDIA_PLAY_CLOUD_RECORD_ID";
	public static final String MEDIA_PLAY_BACK_FILE_URL = "MEDIA_PLAY_BACK_FILE_URL";

	/**
	 * Both stay null until chanageTitle runs, and onClick ignores taps while they are null.
	 */
	private Integer iLeftTitleState = null;
	private Integer iRightTitleState = null;
	private RelativeLayout layout_title;
	private ImageView imgVi_left;
	private ImageView imgVi_right;
	private TextView txt_title;
	private TextView txt_history;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_video_play);
		// Must run before any chanageTitle call, because chanageTitle uses the title views bound
		// here.
		findViewById();
		
		if (getIntent() != null) {
			if (getIntent().getBooleanExtra(IS_VIDEO_ONLINE, false)) {
				// Only the online and alarm views store MESSAGE_RIGHT_SWITCH_IMAGE for the right
				// button, which is the state onClick turns into opening the record list.
				chanageTitle(TitleConstant.MESSAGE_LEFT_BACK, R.drawable.dahua_back, TitleConstant.MESSAGE_RIGHT_SWITCH_IMAGE, R.drawable.dahua_config, getIntent().getStringExtra(MEDIA_TITLE));
				txt_history.setVisibility(View.VISIBLE);
				
				MediaPlayFragment mMediaPlayFragment = new MediaPlayOnlineFragment();
				
				String mStrChannelID = getIntent().getStringExtra(MEDIA_PLAY_CHANNEL_ID);
				Bundle mBundle = new Bundle();
				mBundle.putString(MEDIA_PLAY_CHANNEL_ID, mStrChannelID);
				mMediaPlayFragment.setArguments(mBundle);
				// Passing false keeps the first fragment off the back stack, so Back leaves the
				// activity instead of showing an empty frame.
				changeFragment(mMediaPlayFragment, false);
			} else if (getIntent().getBooleanExtra(IS_VIDEO_REMOTE_CLOUD_RECORD, false)) {	// 设备云录像回放界面
				// A right drawable of 0 hides the right button, and the null state makes onClick
				// ignore it.
				chanageTitle(TitleConstant.MESSAGE_LEFT_BACK, R.drawable.title_back, null, 0, getIntent().getStringExtra(MEDIA_TITLE));
				txt_history.setVisibility(View.GONE);
				
				MediaPlayFragment mMediaPlayFragment = new MediaPlayBackFragment();
				
				String mStrRecordID = getIntent().getStringExtra(MEDIA_PLAY_RECORD_ID);
				String strTitle = getIntent().getStringExtra(MEDIA_TITLE);

				Bundle mBundle = new Bundle();
				mBundle.putString(MEDIA_PLAY_RECORD_ID, mStrRecordID);
				mBundle.putString(MEDIA_TITLE, strTitle);
				mMediaPlayFragment.setArguments(mBundle);
				changeFragment(mMediaPlayFragment, false);
			} else if (getIntent().getBooleanExtra(IS_VIDEO_REMOTE_RECORD, false)) {	// 设备本地录像回放界面
				chanageTitle(TitleConstant.MESSAGE_LEFT_BACK, R.drawable.title_back, null, 0, getIntent().getStringExtra(MEDIA_TITLE));
				txt_history.setVisibility(View.GONE);
				
				MediaPlayFragment mMediaPlayFragment = new MediaPlayBackFragment();

				String mStrRecordID = getIntent().getStringExtra(MEDIA_PLAY_RECORD_ID);
				String strTitle = getIntent().getStringExtra(MEDIA_TITLE);
				Bundle mBundle = new Bundle();
				mBundle.putString(MEDIA_PLAY_RECORD_ID, mStrRecordID);
				mBundle.putString(MEDIA_TITLE, strTitle);
				mMediaPlayFragment.setArguments(mBundle);
				changeFragment(mMediaPlayFragment, false);
			} else if (getIntent().getBooleanExtra(IS_VIDEO_ALARM_RECORD, false)) {
				// The alarm view keeps the right button, so it can also open the cloud record
				// list.
				chanageTitle(TitleConstant.MESSAGE_LEFT_BACK, R.drawable.title_back, TitleConstant.MESSAGE_RIGHT_SWITCH_IMAGE, R.drawable.title_alarm_image, getIntent().getStringExtra(MEDIA_TITLE));
				txt_history.setVisibility(View.GONE);
				
				MediaPlayFragment mMediaPlayFragment = new MediaPlayBackFragment();
				
				String mStrRecordID = getIntent().getStringExtra(MEDIA_PLAY_RECORD_ID);
				Bundle mBundle = new Bundle();
				mBundle.putString(MEDIA_PLAY_RECORD_ID, mStrRecordID);
				mBundle.putString(MEDIA_TITLE, getIntent().getStringExtra(MEDIA_TITLE));
				mMediaPlayFragment.setArguments(mBundle);
				changeFragment(mMediaPlayFragment, false);
			} else if (getIntent().getBooleanExtra(IS_VIDEO_LOCAL_FILE, false)) {
				chanageTitle(TitleConstant.MESSAGE_LEFT_BACK, R.drawable.title_back, null, 0, getIntent().getStringExtra(MEDIA_TITLE));
				txt_history.setVisibility(View.GONE);
				
				// The local-file branch passes only the file URL and no title to a different
				// fragment class.
				MediaPlayFragment mMediaPlayFragment = new MediaPlayBackFileFragment();
				
				String mStrFilePath = getIntent().getStringExtra(MEDIA_PLAY_BACK_FILE_URL);
				Bundle mBundle = new Bundle();
				mBundle.putString(MEDIA_PLAY_BACK_FILE_URL, mStrFilePath);
				mMediaPlayFragment.setArguments(mBundle);
				changeFragment(mMediaPlayFragment, false);
			}
		}
	}

	/**
	 * This no-argument overload sits beside Activity's findViewById(int). It binds the title views
	 * and registers this activity as the click listener for both buttons.
	 */
	private void findViewById() {
		layout_title = (RelativeLayout) findViewById(R.id.layout_title1);
		imgVi_left = (ImageView) findViewById(R.id.imgVi_left);
		imgVi_right = (ImageView) findViewById(R.id.imgVi_right);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_history = (TextView) findViewById(R.id.txt_history);
		
		imgVi_left.setOnClickListener(this);
		imgVi_right.setOnClickListener(this);
	}

	/**
	 * 更新标题的图标和显示标题的内容
	 * 
	 * @param sLeftDrawable
	 *            左侧的图标
	 * @param sRightDrawable
	 *            右侧的图标
	 * @param mstrContent
	 *            中间显示标题的内容
	 */
	@SuppressWarnings("deprecation")
	public void chanageTitle(Integer iLeftState, int sLeftDrawable, Integer iRightState, int sRightDrawable, String mstrContent) {
		// The states are stored even when a drawable of 0 hides the button, so a hidden button
		// keeps a state that could act once it is shown again.
		iLeftTitleState = iLeftState;
		iRightTitleState = iRightState;

		// 0 stands for "no resource" and hides the button instead of loading a drawable.
		if (sLeftDrawable != 0) {
			imgVi_left.setVisibility(View.VISIBLE);
			imgVi_left.setImageDrawable(getResources().getDrawable(sLeftDrawable));
		} else {
			imgVi_left.setVisibility(View.GONE);
		}
		if (sRightDrawable != 0) {
			imgVi_right.setVisibility(View.VISIBLE);
			imgVi_right.setImageDrawable(getResources().getDrawable(sRightDrawable));
		} else {
			imgVi_right.setVisibility(View.GONE);
		}
		txt_title.setText(mstrContent);
	}

	// 更改Fragment
	public void changeFragment(Fragment targetFragment, boolean isAddToStack) {
		// commitAllowingStateLoss lets the replace go through after the state has been saved. In
		// that case the change may be missing when the activity is restored.
		if (isAddToStack) {
			getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, targetFragment).addToBackStack(null).commitAllowingStateLoss();
		} else {
			getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, targetFragment).commitAllowingStateLoss();
		}
	}

	/**
	 * 显示或隐藏标题栏
	 * 
	 * @param isShow
	 */
	public void toggleTitle(boolean isShow) {
		// GONE, not INVISIBLE, so the player layout can take the freed space.
		layout_title.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	/**
	 * Of these values, onClick acts only on MESSAGE_LEFT_BACK and MESSAGE_RIGHT_SWITCH_IMAGE.
	 */
	public static class TitleConstant {
		/**
		 * 左侧按钮显示隐藏
		 */
		public static final Integer MESSAGE_LEFT_TOGGLE = 0;

		/**
		 * 左侧按钮返回
		 */
		public static final Integer MESSAGE_LEFT_BACK = 1;

		/**
		 * 右侧按钮进入
		 */
		public static final Integer MESSAGE_RIGHT_MANAGER = 2;

		/**
		 * 右侧按钮切换图片
		 */
		public static final Integer MESSAGE_RIGHT_SWITCH_IMAGE = 3;

		/**
		 * 右侧按钮编辑
		 */
		public static final Integer MESSAGE_RIGHT_EDIT = 4;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgVi_left:
			// Any other left state, MESSAGE_LEFT_TOGGLE for example, makes the tap do nothing.
			if (iLeftTitleState != null && iLeftTitleState == TitleConstant.MESSAGE_LEFT_BACK)
				finish();
			break;
		case R.id.imgVi_right:
			if (iRightTitleState != null && iRightTitleState == TitleConstant.MESSAGE_RIGHT_SWITCH_IMAGE) {
				Intent mIntent = new Intent(this, RecordList.class);
				// The channel ID this activity received goes out under "UUID". When the intent has
				// no such extra, getStringExtra gives null.
				mIntent.putExtra("UUID", getIntent().getStringExtra(MEDIA_PLAY_CHANNEL_ID));
				mIntent.putExtra(MEDIA_TITLE, "云录像回放");
				// The flag makes the new screen's intent follow the cloud-record branch of the
				// checks in onCreate.
				mIntent.putExtra(IS_VIDEO_REMOTE_CLOUD_RECORD, true);
				startActivity(mIntent);
			}
			break;
		default:
			break;
		}
	}
}
