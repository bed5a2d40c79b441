/*
 * Shows one row per curtain device, with open, stop and close buttons and the device name. On each
 * bind it reads the device's stored value from the device_Info table and marks one button with its
 * "_1" background: 0 marks close, 1 marks open and 2 marks stop. Tapping a button sets the same
 * marking at once and sends the matching command through the App's SmartCtrl. Nothing here writes
 * the stored value, so a rebind shows whatever the database holds at that time.
 */
package com.galdaro.smarthome.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralnevex.SmartHomeiPhone.App;
import com.ralnevex.SmartHomeiPhone.R;
import com.galdaro.data.Sqlite.DatabaseOperate;
import com.galdaro.smarthome.Bean.DevInfoBean;
import com.galdaro.smarthome.Ctrl.SmartCtrl;

import java.util.List;

import org.json.JSONObject;

public class CurtainAdapter extends BaseAdapter {
	private Context mContext;
	private List<DevInfoBean> mList;
	private SmartCtrl ctrl;
	private App app;

	private LayoutInflater mInflater;

	public CurtainAdapter(Context contex,List<DevInfoBean> devList,App app) {
		this.mList = devList;
		this.mContext = contex;
		this.app = app;
		// The controller is fetched once at construction and shared by every row's click handlers.
		ctrl = app.getCtrl();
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int tag = position;
		Holder holder = null;
		final DevInfoBean device = mList.get(position);

		if (convertView == null) {
			holder = new Holder();
			mInflater = LayoutInflater.from(mContext);
			convertView = mInflater.inflate(R.layout.adapter_curtain_device, null);

			holder.btnCurtainOn = (ImageButton) convertView.findViewById(R.id.btn_curtain_on);
			// Set only when the row is inflated, from the device bound then. For device id 7 the
			// tags are 7000, 7001 and 7002. A recycled row keeps the tags of the device it was
			// first inflated for.
			holder.btnCurtainOn.setTag(device.getId()*1000);
			holder.btnCurtainOff = (ImageButton) convertView.findViewById(R.id.btn_curtain_off);
			holder.btnCurtainOff.setTag(device.getId()*1000+1);
			holder.btnCurtainStop = (ImageButton)convertView.findViewById(R.id.btn_curtain_stop);
			holder.btnCurtainStop.setTag(device.getId()*1000+2);
			holder.devName = (TextView)convertView.findViewById(R.id.device_name);
			convertView.setTag(holder);
			
			convertView.setBackgroundResource(R.drawable.background_listview);

		} else {
			holder = (Holder) convertView.getTag();
		}

		DatabaseOperate dbOperate = app.getDbOPerate();
		// This is a database read on every bind, keyed by the device id as a string, e.g. "7".
		final int value = dbOperate.readIntData("device_Info", new String[] { "value" }, "value", "ID=?", new String[] { String.valueOf(device.getId()) });


		holder.devName.setText(mList.get(position).getName());
		// Any value other than 0, 1 or 2 leaves the button backgrounds as the recycled row last
		// had them.
		if(value == 0){
			holder.btnCurtainOn.setBackgroundResource(R.drawable.btn_curtain_on);
			holder.btnCurtainStop.setBackgroundResource(R.drawable.btn_curtain_stop);
			holder.btnCurtainOff.setBackgroundResource(R.drawable.btn_curtain_off_1);
		}else if(value == 1){
			holder.btnCurtainOn.setBackgroundResource(R.drawable.btn_curtain_on_1);
			holder.btnCurtainStop.setBackgroundResource(R.drawable.btn_curtain_stop);
			holder.btnCurtainOff.setBackgroundResource(R.drawable.btn_curtain_off);
		}else if(value == 2){
			holder.btnCurtainOn.setBackgroundResource(R.drawable.btn_curtain_on);
			holder.btnCurtainStop.setBackgroundResource(R.drawable.btn_curtain_stop_1);
			holder.btnCurtainOff.setBackgroundResource(R.drawable.btn_curtain_off);
		}

		final JSONObject sendData = new JSONObject();
		// A final copy is needed because the anonymous listeners below capture it.
		final Holder holder1 = holder;
		// Listeners are replaced on every bind, so a recycled row's buttons act for its current
		// position. mList.get(tag) is read when the button is clicked, so it uses whatever device
		// is at that index then.
		holder.btnCurtainOn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				holder1.btnCurtainOn.setBackgroundResource(R.drawable.btn_curtain_on_1);
				holder1.btnCurtainStop.setBackgroundResource(R.drawable.btn_curtain_stop);
				holder1.btnCurtainOff.setBackgroundResource(R.drawable.btn_curtain_off);

				// The button backgrounds change before the command is sent, so the row shows the
				// chosen command whether or not it takes effect.
				ctrl.CurtainOpen(mList.get(tag));


				Log.i("tracer", sendData.toString());
				Log.i("tracer", "控制第 "+tag+" 个窗帘开");

			}
		});


		holder.btnCurtainStop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				holder1.btnCurtainOn.setBackgroundResource(R.drawable.btn_curtain_on);
				holder1.btnCurtainStop.setBackgroundResource(R.drawable.btn_curtain_stop_1);
				holder1.btnCurtainOff.setBackgroundResource(R.drawable.btn_curtain_off);

				// Stop marks only the stop button, matching the stored value 2 case in the bind.
				ctrl.CurtainStop(mList.get(tag));

				Log.i("tracer", sendData.toString());
				Log.i("tracer", "控制第 "+tag+" 个窗帘停");

			}
		});

		holder.btnCurtainOff.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				holder1.btnCurtainOn.setBackgroundResource(R.drawable.btn_curtain_on);
				holder1.btnCurtainStop.setBackgroundResource(R.drawable.btn_curtain_stop);
				holder1.btnCurtainOff.setBackgroundResource(R.drawable.btn_curtain_off_1);

				// Close marks only the close button, matching the stored value 0 case in the bind.
				ctrl.CurtainClose(mList.get(tag));

				Log.i("tracer", sendData.toString());
				Log.i("tracer", "控制第 "+tag+" 个窗帘关");

			}
		});

		return convertView;
	}

	/**
	 * Holds the three command buttons and the name label of one inflated row, kept as the row's
	 * tag.
	 */
	private class Holder {
		ImageButton btnCurtainOn;
		ImageButton btnCurtainOff;
		ImageButton btnCurtainStop;
		TextView devName;
	}
}
