/*
 * Shows one row per device, with a toggle button and a dimming seek bar whose use depends on the
 * device type. Dimmable types show both controls, while switch and general light types show only
 * the button. Any other type hides both controls and shows the name followed by the value as text.
 * Drags on the seek bar send levels through the App's SmartCtrl, with small changes throttled and
 * sends delayed through a shared TimerTask. While the user drags, the App's current dimming id is
 * set to the device, and it is cleared a second after release.
 */
package com.galdaro.smarthome.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralnevex.SmartHomeiPhone.App;
import com.ralnevex.SmartHomeiPhone.R;
import com.galdaro.smarthome.Bean.DevInfoBean;
import com.galdaro.smarthome.Bean.DevTypeEnum;
import com.galdaro.smarthome.Ctrl.SmartCtrl;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceAdapter extends BaseAdapter {
	private Context mContext;
	private List<DevInfoBean> mList;
	private SmartCtrl ctrl;
	private App app;

	private LayoutInflater mInflater;
	/**
	 * Shared by every row, so a new drag or a release on any row cancels a send still pending from
	 * another row.
	 */
	private TimerTask task = null;

	/**
	 * Shared by every row. A dimmable device that is on with a stored value of 0 shows the level
	 * last stored by whichever row set it.
	 */
	int lastDimming;

	public DeviceAdapter(Context contex, List<DevInfoBean> devList,App app) {
		this.mList = devList;
		this.mContext = contex;
		this.app = app;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int tag = position;
		final DevInfoBean device = mList.get(position);
		Holder holder = null;

		if (convertView == null) {
			holder = new Holder();
			mInflater = LayoutInflater.from(mContext);
			convertView = mInflater.inflate(
					R.layout.adapter_dimming_device, null);
			holder.btnDevCtrl = (ImageButton) convertView
					.findViewById(R.id.btn_light_ctrl);

			holder.dimmSeekBar = (SeekBar) convertView
					.findViewById(R.id.dimming_seekbar);

			holder.devName = (TextView) convertView.findViewById(R.id.device_name);
			convertView.setTag(holder);

			convertView.setBackgroundResource(R.drawable.background_listview);

		} else {
			holder = (Holder) convertView.getTag();
		}
		final Holder holder1 = holder;
		// A new listener is created on each bind, so startProgress and queuedLevel reset whenever
		// the row is rebound.
		holder.dimmSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					// startProgress records the progress when the drag starts. queuedLevel holds the level
					// last queued for sending.
					int startProgress = 0;
					int queuedLevel = 0;

					// Sends the exact release position, because steps smaller than 20 are not sent
					// while dragging; below 20 that is 0 (off), as while dragging. A send still
					// pending from the drag is dropped, so it cannot follow the release level.
					public void onStopTrackingTouch(SeekBar seekBar) {  
						if(task != null){
							task.cancel();
							task = null;
						}
						ctrl.SetLightDimming(device, seekBar.getProgress() < 20 ? 0 : seekBar.getProgress());

						// clear the dimming device id one second after the user lets go
						Thread receiveDelay = new Thread(new Runnable() {
							@Override
						    public void run() {   
								try {   
									Thread.sleep(1000);  
									app.setCurrentDimmID(-1); 
								} catch (InterruptedException e) {   
									e.printStackTrace();   
								}   
						    }   
						});
						receiveDelay.start();   
					} 

				    public void onStartTrackingTouch(SeekBar seekBar) {      
				    	startProgress = seekBar.getProgress();
				    	queuedLevel = startProgress;
				    } 
				    
				    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {   
				    	// Only user drags act here. setProgress calls made while binding or
				    	// toggling pass false, so they send nothing.
				    	if(fromUser == true){
				    		app.setCurrentDimmID(device.getId());  
				    		
				    		// Below 20 the light is treated as off and 0 is sent at once, without
				    		// the delay or the throttle.
				    		if(progress < 20){
				    			queuedLevel = 0;
				    			device.setState(false);
				    			holder1.btnDevCtrl.setBackgroundResource(R.drawable.btn_light_off);
				    			ctrl.SetLightDimming(device, 0);
				    		}else{
				    			device.setState(true);
				    			holder1.btnDevCtrl.setBackgroundResource(R.drawable.btn_light_on);
				    			Log.e("devonProgressChanged", "progress="+progress);
				    			Log.e("devonProgressChanged", "Changevalue="+queuedLevel);
				    			// Throttles the sends. With 40 queued, progress 55 differs by 15
				    			// and is not sent. Progress 60 differs by 20, so 60 is queued and
				    			// scheduled.
				    			if(Math.abs(progress - queuedLevel) >= 20){
				    				Log.e("devonProgressChanged", "progressvalue="+progress);
				    				queuedLevel = progress;
				    				if(progress < 20){
				    					queuedLevel = 0;
				    				}
					    			if(task != null){
										task.cancel();
										task = null;
									}
					    			
					    			// send the new level after a short delay, replacing any pending one
					    			task = new TimerTask() {
										
										@Override
										public void run() {
											// Reads queuedLevel when the task runs, so it sends the
											// latest queued level rather than the one current at
											// scheduling.
											ctrl.SetLightDimming(device, queuedLevel);
										}
									};
									Timer t = new Timer();
									
									// The send runs 100 ms later on the Timer's thread, not on the
									// UI thread.
									t.schedule(task, 100);
				    			}

				    		}
				    	}
				    } 
				});
		holder.devName.setText(device.getName());
		// Shown again here: a recycled row may come from a device type that hid it.
		holder.btnDevCtrl.setVisibility(View.VISIBLE);
		// Dimmable types show the seek bar at the stored level when the light is on, and at 0 when
		// it is off.
		if(device.getDevType() == DevTypeEnum.LightDimmable || device.getDevType() == DevTypeEnum.SINGLE_fire_LIGHT_VALUE){
			if(device.getState()){
				holder.btnDevCtrl.setBackgroundResource(R.drawable.btn_light_on);
				// A stored value of 0 keeps the previous lastDimming, so an on light with no
				// stored level shows the last nonzero level.
				if(Integer.valueOf(device.getValue()) != 0){
					lastDimming = Integer.valueOf(device.getValue());
				}
				holder.dimmSeekBar.setProgress(lastDimming);
			}else{
				holder.btnDevCtrl.setBackgroundResource(R.drawable.btn_light_off);
				holder.dimmSeekBar.setProgress(0);
			}

			holder.dimmSeekBar.setVisibility(View.VISIBLE);
		}else if(device.getDevType() == DevTypeEnum.Switch || device.getDevType() == DevTypeEnum.LightGeneral || device.getDevType() == DevTypeEnum.SINGLE_fire_LIGHT){
			if(device.getState()){
				holder.btnDevCtrl.setBackgroundResource(R.drawable.btn_light_on);
			}else{
				holder.btnDevCtrl.setBackgroundResource(R.drawable.btn_light_off);
			}
			holder.dimmSeekBar.setVisibility(View.GONE);

		}else{
			holder.dimmSeekBar.setVisibility(View.GONE);
			holder.btnDevCtrl.setVisibility(View.GONE);
			// Other types show their reading as text instead. A name "Hall " with value 5 becomes
			// "Hall: 5".
			holder.devName.setText((device.getName()).trim() + ": " +device.getValue());
		}

		// Replaced on every bind. The device type and state are checked at click time, and the
		// device object's state is flipped here before the command is sent.
		holder.btnDevCtrl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(device.getDevType() == DevTypeEnum.LightDimmable || device.getDevType() == DevTypeEnum.SINGLE_fire_LIGHT_VALUE){
					if(!device.getState()){
						device.setState(true);
						lastDimming = Integer.valueOf(device.getValue());
						// Turning a dimmable light on with a stored level from 0 to 80 jumps to
						// 100. For example, 50 sends 100, while 90 sends 90.
						if(lastDimming >= 0 && lastDimming <= 80){
							lastDimming = 100;
							holder1.dimmSeekBar.setProgress(100);
						}else{
							holder1.dimmSeekBar.setProgress(lastDimming);
						}
						ctrl.SetLightDimming(device, lastDimming);
						holder1.btnDevCtrl.setBackgroundResource(R.drawable.btn_light_on);
					}else{
						device.setState(false);
						// Set in code, so the seek bar listener sees fromUser false and sends
						// nothing; LightClose alone turns the light off.
						holder1.dimmSeekBar.setProgress(0);
						ctrl.LightClose(device);
						holder1.btnDevCtrl.setBackgroundResource(R.drawable.btn_light_off);
					}


				}else{
					if(!device.getState()){
						device.setState(true);
						ctrl.LightOpen(device);

						Log.i("tracer", "控制第 "+tag+" 个设备开");
						holder1.btnDevCtrl.setBackgroundResource(R.drawable.btn_light_on);
					}else{
						device.setState(false);
						ctrl.LightClose(device);

						Log.i("tracer", "控制第 "+tag+" 个设备关");
						holder1.btnDevCtrl.setBackgroundResource(R.drawable.btn_light_off);
					}
				}
			}
		});

		return convertView;
	}


	/**
	 * Caches the row's name label, toggle button and seek bar, kept as the row's tag.
	 */
	private class Holder {
		TextView devName;
		ImageButton btnDevCtrl;
		SeekBar dimmSeekBar;
	}
}
