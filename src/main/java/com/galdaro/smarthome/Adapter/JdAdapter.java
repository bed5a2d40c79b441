/*
 * Shows one row per JDInfoBean with only its name. Each row uses the shared dimming-device row
 * layout, with the control button and seek bar hidden when it is first inflated. The row's widgets
 * are cached in a Holder kept as the view's tag, so recycled rows skip the lookups.
 */
package com.galdaro.smarthome.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralnevex.SmartHomeiPhone.App;
import com.ralnevex.SmartHomeiPhone.R;
import com.galdaro.smarthome.Bean.JDInfoBean;

import java.util.List;

public class JdAdapter extends BaseAdapter {
	private Context mContext;
	private List<JDInfoBean> mList;
	private App app;

	private LayoutInflater mInflater;


	public JdAdapter(Context contex,List<JDInfoBean> jdList,App app) {
		this.mList = jdList;
		this.mContext = contex;
		this.app = app;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns 0 for every row, so the position is the only way to tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JDInfoBean jd = mList.get(position);

		Holder holder = null;

		if (convertView == null) {
			holder = new Holder();
			mInflater = LayoutInflater.from(mContext);
			convertView = mInflater.inflate(R.layout.adapter_dimming_device, null);

			holder.jdName = (TextView) convertView
					.findViewById(R.id.device_name);
			holder.btnDevCtrl = (ImageButton) convertView
					.findViewById(R.id.btn_light_ctrl);

			holder.dimmSeekBar = (SeekBar) convertView
					.findViewById(R.id.dimming_seekbar);
			// Hidden only at inflation. Nothing here shows them again, so recycled rows keep them
			// hidden.
			holder.dimmSeekBar.setVisibility(View.GONE);
			holder.btnDevCtrl.setVisibility(View.GONE);
			convertView.setTag(holder);
			convertView.setBackgroundResource(R.drawable.background_listview);

		} else {
			holder = (Holder) convertView.getTag();
		}


		// The only per-bind update, so a recycled row changes only its name text.
		holder.jdName.setText(jd.getName());

		return convertView;
	}

	/**
	 * Caches the row's widgets so they are looked up once per inflated view.
	 */
	private class Holder {
		TextView jdName;
		ImageButton btnDevCtrl;
		SeekBar dimmSeekBar;
	}
}
