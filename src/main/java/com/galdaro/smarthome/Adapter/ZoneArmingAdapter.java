/*
 * Lists security zones, each with a name and three radio buttons that arm, disarm or close it.
 * getView binds a zone's name and attaches a group listener; when a button is checked, the
 * listener calls the matching controller method for that zone and records the new mode in the
 * bean's value as "1" armed, "0" disarmed or "2" closed. The controller is taken from the app once
 * at construction, and the list given to the constructor is used directly, so getCount throws if
 * it is null.
 */
package com.galdaro.smarthome.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralnevex.SmartHomeiPhone.App;
import com.ralnevex.SmartHomeiPhone.R;
import com.galdaro.smarthome.Bean.DevInfoBean;
import com.galdaro.smarthome.Ctrl.SmartCtrl;

import java.util.List;

public class ZoneArmingAdapter extends BaseAdapter{
	
	private List<DevInfoBean> mList;
	private Context mContext;
	private LayoutInflater mInflater;
	private App app;
	private SmartCtrl ctrl;
	/**
	 * Set on each bind to the holder of the row being bound; the radio listener reads this field,
	 * not a per-row copy, when an event fires.
	 */
	Holder holder;
	boolean armingState = false;
	
	public ZoneArmingAdapter(Context contex, List<DevInfoBean> devList, App app) {
		mList = devList;
		mContext = contex;
		this.app = app;
		this.ctrl =  app.getCtrl();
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
		// Final so the listener keeps this row's zone; the controller call and value update go to
		// the bean bound here.
		final DevInfoBean device = mList.get(position);
				
		if(convertView == null){  
			holder = new Holder();  
        	mInflater = LayoutInflater.from(mContext);
            convertView = mInflater.inflate(R.layout.adapter_zone_arming, null);  
            holder.zone_arming_group = (RadioGroup)convertView.findViewById(R.id.zone_arming_group);
            holder.btn_Set_Arming = (RadioButton)convertView.findViewById(R.id.btn_set_arming);
            holder.btn_Set_Disarming = (RadioButton)convertView.findViewById(R.id.btn_set_disarming);
            holder.btn_Set_Close = (RadioButton)convertView.findViewById(R.id.btn_set_close);
            holder.devName = (TextView)convertView.findViewById(R.id.device_name);
            
            convertView.setTag(holder);  
            convertView.setBackgroundResource(R.drawable.background_listview);
        }
		else {
			holder = (Holder)convertView.getTag();
		}
		
		// All three buttons are cleared on each bind so a recycled row shows no earlier zone's
		// choice, with the earlier zone's listener taken off first so clearing sends nothing. The
		// stored value is not shown back.
		holder.zone_arming_group.setOnCheckedChangeListener(null);
		holder.btn_Set_Arming.setChecked(false);
		holder.btn_Set_Disarming.setChecked(false);
		holder.btn_Set_Close.setChecked(false);
		holder.devName.setText(mList.get(position).getName());
		holder.zone_arming_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {  
            @Override  
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            	Log.i("liubin", "checkedId = " +checkedId);
            	// Matched against the button IDs from the layout; a checkedId matching none of
            	// them, such as -1 when the group has no selection, does nothing.
            	if(checkedId == holder.btn_Set_Arming.getId()){
            		ctrl.Zone_Arming(device);
            		device.setValue("1");
            	}else if(checkedId == holder.btn_Set_Disarming.getId()){
            		ctrl.Zone_Disarming(device);
            		device.setValue("0");
            	}else if(checkedId == holder.btn_Set_Close.getId()){
            		ctrl.Zone_Close(device);
            		device.setValue("2");
            	}
            }  
        });  
		
		return convertView;
	}
	
	private class Holder{  
		RadioGroup zone_arming_group;
		RadioButton btn_Set_Arming;
		RadioButton btn_Set_Disarming;
		RadioButton btn_Set_Close;
		TextView devName;
    }
	
}
