/*
 * Lists the recordings of one channel that a time-window query returns and opens the tapped one in
 * MediaPlayActivity. The channel comes from the launching intent's UUID extra. That intent's
 * cloud-record flag decides, on every query and every tap, whether the cloud list or the device's
 * own list is used. Each query answer arrives on a Handler bound to the main thread, replaces
 * mRecordList and re-attaches the adapter, which reads its rows from that field. The search window
 * is held in the static startTime and endTime, which onCreate sets to the last day and onResume
 * reads again.
 */
package com.velvara.hsviewclientsdkdemo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import business.Business;
import business.LogHelper;
import business.RecordInfo;

import cn.org.alratec.wheelview.widget.MyPickerActivity;

import com.ralnevex.SmartHomeiPhone.R;
import com.velvara.hsviewclientsdkdemo.mediaplay.MediaPlayActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecordList extends FragmentActivity implements View.OnClickListener {
	private final String TAG = "RecordList";
	private Button dahua_btn_back,button_find;
	private ListView mListview = null;
	/**
	 * Created once in onCreate and attached to the list again after each non-empty answer.
	 */
	private RecrodListAdapter mRecordListAdapt = null;
	private String ChannelUUID = null;
	/**
	 * Replaced as a whole by each successful answer and can become null if the answer carries no
	 * object; getCount treats null as zero rows.
	 */
	private List<RecordInfo> mRecordList = new ArrayList<RecordInfo>();
    
    /**
     * Runs after onCreate and whenever the activity returns to the front, so the list is queried
     * again with whatever startTime and endTime hold at that moment.
     */
    protected void onResume() {
    	super.onResume();
    	resfresh(startTime, endTime);
    	Log.e("fanhui", "fanhui");
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_list);
		ChannelUUID = getIntent().getStringExtra("UUID");
		LogHelper.d(TAG, "ChannelUUID:" + ChannelUUID);
		mListview = (ListView) findViewById(R.id.listView1);
		button_find=(Button)findViewById(R.id.button_find);
		dahua_btn_back = (Button)findViewById(R.id.dahua_btn_back);
		mRecordListAdapt = new RecrodListAdapter(this);
		button_find.setOnClickListener(this);
		dahua_btn_back.setOnClickListener(this);
		// 24*60*60*1000 = 86,400,000 ms, which is one day before now; the product still fits in an
		// int before it is subtracted from the long time.
		startTime=System.currentTimeMillis() - 24*60*60*1000;
		endTime=System.currentTimeMillis();
		resfresh(startTime, endTime);
		setItemClick();
	}
	
	public void setItemClick()
	{
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LogHelper.d(TAG, "click:" + position + "-" + id);
				// The IS_VIDEO_REMOTE_CLOUD_RECORD extra picks which flag MediaPlayActivity
				// receives. The id comes from mRecordList.get(position), so the row position must
				// match the list the adapter last showed.
				if (getIntent().getBooleanExtra(MediaPlayActivity.IS_VIDEO_REMOTE_CLOUD_RECORD,
						false)) {
					// 云视频回放
					Intent mIntent = new Intent(RecordList.this,
							MediaPlayActivity.class);
					mIntent.putExtra(MediaPlayActivity.IS_VIDEO_REMOTE_CLOUD_RECORD, true);
					mIntent.putExtra(MediaPlayActivity.MEDIA_PLAY_RECORD_ID,
							mRecordList.get(position).getId());
					mIntent.putExtra(MediaPlayActivity.MEDIA_TITLE,
							getIntent().getStringExtra(MediaPlayActivity.MEDIA_TITLE));
					startActivity(mIntent);
				} else {
					// 中心录像回放
					Intent mIntent = new Intent(RecordList.this,
							MediaPlayActivity.class);
					mIntent.putExtra(MediaPlayActivity.IS_VIDEO_REMOTE_RECORD, true);
					mIntent.putExtra(MediaPlayActivity.MEDIA_PLAY_RECORD_ID,
							mRecordList.get(position).getId());
					mIntent.putExtra(MediaPlayActivity.MEDIA_TITLE,
							getIntent().getStringExtra(MediaPlayActivity.MEDIA_TITLE));
					startActivity(mIntent);
				}
			}
		});
	}
	
	/**
	 * Always asks for the last 24 hours and ignores startTime and endTime; the cloud branch passes
	 * 0 and 20, the device branch 0 and 10.
	 */
	public void loadRecrodList() {
		
		if (getIntent().getBooleanExtra(MediaPlayActivity.IS_VIDEO_REMOTE_CLOUD_RECORD, false)) {
			Business.getInstance().queryCloudRecordList(ChannelUUID,
					System.currentTimeMillis() - 24 * 60 * 60 * 1000,
					System.currentTimeMillis(), 0, 20, new Handler() {
						public void handleMessage(android.os.Message msg) {
							// A non-zero what means the query failed, and arg1 carries the error
							// code shown to the user.
							if (msg.what != 0) {
								Toast.makeText(RecordList.this,
										"查询录像失败，错误码：" + msg.arg1,
										Toast.LENGTH_SHORT).show();
							} else if (msg.what == 0) {
								mRecordList = (List<RecordInfo>) msg.obj;
								if (null != mRecordList
										&& mRecordList.size() > 0) {
									LogHelper.d(TAG, "loadRecrodList mRecordList.size:" + mRecordList.size());
									mListview.setAdapter(mRecordListAdapt);
								} else {
									Toast.makeText(RecordList.this, "没有录像",
											Toast.LENGTH_SHORT).show();
								}
							}
						};
					});
		}else {//查询中心的录像
			Business.getInstance()
					.queryRecordList(ChannelUUID,
							System.currentTimeMillis() - 24 * 60 * 60 * 1000,
							System.currentTimeMillis(), 0, 10, new Handler() {
								public void handleMessage(android.os.Message msg) {
									if (msg.what != 0) {
										Toast.makeText(RecordList.this,
												"查询录像失败，错误码：" + msg.arg1,
												Toast.LENGTH_SHORT).show();
									} else if (msg.what == 0) {
										mRecordList = (List<RecordInfo>) msg.obj;
										if (null != mRecordList
												&& mRecordList.size() > 0) {
											LogHelper.d(TAG, "loadRecrodList mRecordList.size:" + mRecordList.size());
											mListview.setAdapter(mRecordListAdapt);
											mRecordListAdapt.notifyDataSetChanged();
										} else {
											Toast.makeText(RecordList.this, "没有录像",
													Toast.LENGTH_SHORT).show();
										}
									}
								};
							});
		}
		
	}
	
	/**
	 * Formats in the device's default time zone; getView relies on the single space and the '-'
	 * separators of this pattern.
	 */
	public String getDateHMS(long time) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatter.format(new Date(time));
	}

	/**
	 * Rows are read from the outer mRecordList field, so once that field is replaced the new list
	 * shows after setAdapter or notifyDataSetChanged.
	 */
	private class RecrodListAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		public RecrodListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return null != mRecordList ? mRecordList.size() : 0;
		}

		@Override
		public RecordInfo getItem(int position) {
			return mRecordList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the position, so the id passed to onItemClick equals the row position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			RecordInfo info = getItem(position);
			// Row views are inflated only when the ListView has none to recycle, and the holder
			// kept in the tag avoids repeated findViewById calls.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.record_item, null);
				holder = new ViewHolder();
				holder.item_title = (TextView) convertView
						.findViewById(R.id.item_title);
				holder.item_img = (ImageView) convertView
						.findViewById(R.id.item_img);
				holder.item_time = (TextView) convertView
						.findViewById(R.id.item_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Splitting at the space gives the date and the time, and splitting the date at '-'
			// gives year, month and day, which are joined with 年, 月 and 日 and then followed by the
			// time.
			String[] str = getDateHMS(info.getStartTime()).split(" ");
			String[]str_info=str[0].split("-");
			// Duration in whole seconds, for example 125,000 ms gives 125 s, which is more than 60
			// and shows as "2分5秒", while exactly 60 s shows as "60秒" because the test is strictly
			// greater.
			int time = (int) ((info.getEndTime() - info.getStartTime()) / 1000);
			String time_info = "";
			if (time > 60) {
				time_info = String.valueOf(time / 60) + "分"
						+ String.valueOf(time % 60) + "秒";
			} else {
				time_info = String.valueOf(time) + "秒";
			}
			holder.item_title.setText(str_info[0]+"年"+str_info[1]+"月"+str_info[2]+"日  "+str[1]);
			holder.item_time.setText(time_info);
			// Every row gets the same loading drawable, and no thumbnail is fetched for it.
			holder.item_img.setImageDrawable(getResources().getDrawable(R.drawable.progress_loading_orange));
			
			return convertView;
		}
		class ViewHolder {
			TextView item_title;
			ImageView item_img;
			TextView item_time;
		}
	}
	/**
	 * Decodes the whole response body as an image and returns null when the connection or the
	 * decoding fails; a connect timeout of 0 means it waits without limit, and because the network
	 * work blocks, it has to run off the Android main thread.
	 */
	public static Bitmap getHttpBitmap(String url) {
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setConnectTimeout(0);
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dahua_btn_back:
			finish();
			break;

		case R.id.button_find:
			// Opens the time picker, and when the user comes back, onResume queries again using
			// the static window.
			Intent intent=new Intent(getApplicationContext(), MyPickerActivity.class);
			startActivity(intent);
		default:
			break;
		}
	}
	/**
	 * Static, so the values are shared across every RecordList instance in the process; onCreate
	 * resets both to the last day.
	 */
	public static  long startTime;
	public static  long endTime;
	/**
	 * Queries the cloud list or, without the cloud-record extra, the device's own list, passing
	 * 100 as the fifth argument.
	 */
	public void resfresh(long starttime,long endtime) {
		// After a non-empty answer the adapter is set again, which rebuilds every row from the new
		// list; after an empty one, notifyDataSetChanged makes rows shown earlier disappear.
		Handler handler = new Handler() {
					public void handleMessage(android.os.Message msg) {
						if (msg.what != 0) {
							Toast.makeText(RecordList.this,
									"查询录像失败，错误码：" + msg.arg1,
									Toast.LENGTH_SHORT).show();
						} else if (msg.what == 0) {
							mRecordList = (List<RecordInfo>) msg.obj;
							if (null != mRecordList
									&& mRecordList.size() > 0) {
								LogHelper.d(TAG, "loadRecrodList mRecordList.size:" + mRecordList.size());
								mListview.setAdapter(mRecordListAdapt);
							} else {
								mRecordListAdapt.notifyDataSetChanged();
								Toast.makeText(RecordList.this,"没有录像",Toast.LENGTH_SHORT).show();
								
							}
						}
					};
				};
		// Uses the same intent flag as the item click, so rows are always opened with the kind of
		// playback that matches the list they came from.
		if (getIntent().getBooleanExtra(MediaPlayActivity.IS_VIDEO_REMOTE_CLOUD_RECORD, false))
			Business.getInstance().queryCloudRecordList(ChannelUUID, starttime, endtime, 0, 100, handler);
		else
			Business.getInstance().queryRecordList(ChannelUUID, starttime, endtime, 0, 100, handler);

}
}
