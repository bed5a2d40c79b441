/*
 * Lists IR orders, and labels each row with the name of the jd the order belongs to, followed by
 * the order's own name. On each bind it does two database reads: the jd_ID of the order from
 * order_Info, then that jd's name from jd_Info. Rows use the shared dimming-device layout with the
 * button and seek bar hidden, and widgets are cached in a Holder kept as the row's tag.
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
import com.galdaro.data.Sqlite.DatabaseOperate;
import com.galdaro.smarthome.Bean.IROrderBean;

import java.util.List;

public class OrderAdapter extends BaseAdapter {
	private Context mContext;
	private List<IROrderBean> mList;
	private App app;

	private LayoutInflater mInflater;

	public OrderAdapter(Context contex,List<IROrderBean> OrderList,App app) {
		this.mList = OrderList;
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
		// Returns 0 for every row, so callers must use positions rather than ids.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IROrderBean order = mList.get(position);
		DatabaseOperate dbOPerate = app.getDbOPerate();
		// Both lookups run before the recycled-view check, so they happen on every bind, including
		// for recycled rows. The second read is keyed by the result of the first.
		int jdID = dbOPerate.readIntData("order_Info", new String[] { "jd_ID" }, "jd_ID", "ID=?", new String[] { String.valueOf(order.getId()) });
		String jdName = dbOPerate.readStringData("jd_Info", new String[] { "name" }, "name", "ID=?", new String[] { String.valueOf(jdID) });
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
			// Hidden only at inflation; recycled rows keep them hidden since nothing here shows
			// them.
			holder.dimmSeekBar.setVisibility(View.GONE);
			holder.btnDevCtrl.setVisibility(View.GONE);
			convertView.setTag(holder);
			convertView.setBackgroundResource(R.drawable.background_listview);


		} else {
			holder = (Holder) convertView.getTag();
		}

		// Joins the two names with three spaces, e.g. "Kitchen" and "Power" give "Kitchen
		// Power".
		holder.jdName.setText(jdName+"   " +order.getName());

		return convertView;
	}

	/**
	 * Caches the row's label, button and seek bar, kept as the row's tag.
	 */
	private class Holder {
		TextView jdName;
		ImageButton btnDevCtrl;
		SeekBar dimmSeekBar;
	}
}
