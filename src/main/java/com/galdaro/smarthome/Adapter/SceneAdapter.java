/*
 * Lists scenes as rows with an on/off image button and toggles a scene when its button is pressed.
 * The row layout is shared with dimmable devices, so its slider is hidden. Each click flips the
 * bean's state first, hands the scene ID and new value (1 on, 0 off) to the app's resend helper
 * together with the controller taken at construction, then repaints the button; the bean keeps the
 * state, so later binds draw what was last chosen.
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
import com.galdaro.smarthome.Bean.SceneInfoBean;
import com.galdaro.smarthome.Ctrl.SmartCtrl;

import java.util.List;

public class SceneAdapter extends BaseAdapter{

	private List<SceneInfoBean> mList;
	private Context mContext;
	private LayoutInflater mInflater;
	private App app;
	private SmartCtrl ctrl;
	
	public SceneAdapter(Context contex, List<SceneInfoBean> sceneList, App app) {
		mList = sceneList;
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
		// Every row reports ID 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		final SceneInfoBean data = mList.get(position);
		
		if(convertView == null){  
			holder = new Holder();  
        	mInflater = LayoutInflater.from(mContext);
            convertView = mInflater.inflate(R.layout.adapter_dimming_device, null);  
            holder.btnSceneCtrl = (ImageButton)convertView.findViewById(R.id.btn_light_ctrl); 
            holder.sceneName = (TextView)convertView.findViewById(R.id.device_name); 
            holder.dimmSeekBar = (SeekBar)convertView.findViewById(R.id.dimming_seekbar);
            
            holder.dimmSeekBar.setVisibility(View.GONE);
            
            convertView.setTag(holder);  
            convertView.setBackgroundResource(R.drawable.background_listview);
        }
		else {
			holder = (Holder)convertView.getTag();  
		}
		
		holder.sceneName.setText(data.getName());
		// Drawn on each bind from the bean, since a recycled row may still show another scene's
		// image.
		if(data.getState() == false){
			holder.btnSceneCtrl.setBackgroundResource(R.drawable.btn_light_off);
		}else{
			holder.btnSceneCtrl.setBackgroundResource(R.drawable.btn_light_on);
		}
		// A final copy lets the listener repaint this row's own button; the listener is replaced
		// on every bind, so a recycled row only acts on its current scene.
		final Holder holderRef = holder;
		holder.btnSceneCtrl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(data.getState() == false)
				{
					data.setState(true);
					int devID = data.getId();
					int devValue = 1;
					// Both branches pass the same ID, 0, controller and "30"; only the value
					// string differs.
					app.getResendsence().inserttimmer(devID, 0, ctrl, "30", String.valueOf(devValue));
					holderRef.btnSceneCtrl.setBackgroundResource(R.drawable.btn_light_on);
				}
				else{
					data.setState(false);
					int devID = data.getId();
					int devValue = 0;
					app.getResendsence().inserttimmer(devID, 0, ctrl, "30", String.valueOf(devValue));
					holderRef.btnSceneCtrl.setBackgroundResource(R.drawable.btn_light_off);
				}
			}
		});
		
		return convertView;
	}
	
	private class Holder{  
        ImageButton btnSceneCtrl;
        TextView sceneName;
        SeekBar dimmSeekBar;
    }  

}
