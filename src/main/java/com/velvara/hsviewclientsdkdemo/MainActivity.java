/*
 * onCreate wires the buttons and inflates the list into the content frame. Each onResume asks
 * Business for the channel list, whose handler swaps in the new list and refreshes ChannelAdapter,
 * which always reads mChannels. Row clicks and the two row buttons pass the row's channel to the
 * live view, record and alarm plan screens.
 */
package com.velvara.hsviewclientsdkdemo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import business.Business;
import business.ChannelInfo;
import business.LogHelper;

import com.ralnevex.SmartHomeiPhone.R;
import com.velvara.hsviewclientsdkdemo.mediaplay.MediaPlayActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The channels of the signed-in cloud account. A row opens the channel's live view; its buttons open
 * the channel's cloud records and alarm plans. The bar adds a device or a child user. The list is
 * reloaded whenever the screen comes back, so a device added or removed meanwhile shows.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
	public static final String TAG = "MainActivity";
	private ListView mListview;
	/**
	 * Replaced, not changed in place, by each load; it starts empty so the adapter has zero rows
	 * before the first answer.
	 */
	private List<ChannelInfo> mChannels = new ArrayList<ChannelInfo>();
	private ChannelAdapter mChannelAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		findViewById(R.id.dahua_btn_back).setOnClickListener(this);
		findViewById(R.id.button1).setOnClickListener(this);
		findViewById(R.id.button2).setOnClickListener(this);

		ViewGroup frame = (ViewGroup) findViewById(R.id.frame_content);
		// Attaches the list layout to the frame, so the ListView is looked up inside it.
		getLayoutInflater().inflate(R.layout.list_view, frame, true);
		mListview = (ListView) frame.findViewById(R.id.dahua_listView);
		mChannelAdapter = new ChannelAdapter(this);
		mListview.setAdapter(mChannelAdapter);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position matches mChannels because the adapter serves the same list.
				ChannelInfo channel = mChannels.get(position);
				Intent intent = new Intent(MainActivity.this, MediaPlayActivity.class);
				// Marks the play as live for the channel's uuid; MEDIA_TITLE supplies the screen
				// title.
				intent.putExtra(MediaPlayActivity.IS_VIDEO_ONLINE, true);
				intent.putExtra(MediaPlayActivity.MEDIA_PLAY_CHANNEL_ID, channel.getUuid());
				intent.putExtra(MediaPlayActivity.MEDIA_TITLE, channel.getName());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadChannelList();
	}

	private void loadChannelList() {
		// The Handler is created on the main thread, so handleMessage runs there and may touch
		// views.
		Business.getInstance().getChannelList(new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				// what 0 means success with the list in obj; anything else carries the error code
				// in arg1, which the toast shows.
				if (msg.what == 0) {
					mChannels = (List<ChannelInfo>) msg.obj;
					LogHelper.d(TAG, "channels:" + mChannels.size());
					// Assigning mChannels alone is not enough: the ListView redraws only after
					// this notification.
					mChannelAdapter.notifyDataSetChanged();
					if (mChannels.isEmpty()) {
						toast("没有设备");
					}
				} else {
					toast("获取设备列表失败，错误码：" + msg.arg1);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dahua_btn_back:
			finish();
			break;
		case R.id.button1:
			startActivity(new Intent(this, AddDevice1Activity.class));
			break;
		case R.id.button2:
			startActivity(new Intent(this, AddChildUserActivity.class));
			break;
		default:
			break;
		}
	}

	protected void toast(String content) {
		Toast.makeText(getApplicationContext(), content, Toast.LENGTH_SHORT).show();
	}

	private class ChannelAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ChannelAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mChannels.size();
		}

		@Override
		public ChannelInfo getItem(int position) {
			return mChannels.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they are not stable across reloads.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled; the text and both listeners are set again every time, so a reused
			// row never acts for its old channel.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_view_item, parent, false);
			}
			final ChannelInfo channel = getItem(position);
			((TextView) convertView.findViewById(R.id.textView1)).setText(channel.getName());
			convertView.findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MainActivity.this, RecordList.class);
					// The record screen gets the channel's uuid under "UUID" and a flag that
					// selects cloud record playback.
					intent.putExtra("UUID", channel.getUuid());
					intent.putExtra(MediaPlayActivity.MEDIA_TITLE, "云录像回放");
					intent.putExtra(MediaPlayActivity.IS_VIDEO_REMOTE_CLOUD_RECORD, true);
					startActivity(intent);
				}
			});
			convertView.findViewById(R.id.button4).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MainActivity.this, AlarmPlanConfig.class);
					// The alarm plan screen identifies the channel by its device code ("sn") and
					// channel index.
					intent.putExtra("sn", channel.getDeviceCode());
					intent.putExtra("index", channel.getIndex());
					startActivity(intent);
				}
			});
			return convertView;
		}
	}
}
