/*
 * Shows one row per infrared command bean, labelling each with its room and appliance names and
 * sending the command when the row's button is pressed. Setdata installs the list and refreshes
 * the view; until it runs, getCount reports 0. On each bind getView resolves names through a chain
 * of database reads, and the click handler asks the database for the command's ID before passing
 * it to the app's controller.
 */
package com.galdaro.smarthome.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ralnevex.SmartHomeiPhone.App;
import com.ralnevex.SmartHomeiPhone.R;
import com.galdaro.data.Sqlite.DatabaseOperate;
import com.galdaro.smarthome.Bean.IROrderBean;

import java.util.List;

public class OthersJD_Adapter extends BaseAdapter{
	
	private List<IROrderBean> mList;
	private Context mContext;
	private LayoutInflater mInflater;
	private App app;
	
	public OthersJD_Adapter(Context contex, App app) {
		mContext = contex;
		this.app = app;
	}
	
	public void Setdata(List<IROrderBean> OrderList) {
		mList = OrderList;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the bean, so callers read the bean through their
		// own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		IROrderBean data = mList.get(position);
				
		DatabaseOperate dbOPerate = app.getDbOPerate();
		// Names come from four reads in turn: the command's row gives the appliance ID, which
		// gives the appliance name and room ID, and the room ID gives the room name; these run on
		// every bind, recycled row or not.
		int jd_ID = dbOPerate.readIntData("order_Info", new String[]{"jd_ID"}, "jd_ID", "ID=?", new String[]{String.valueOf(data.getId())});
		String jd_Name = dbOPerate.readStringData("jd_Info", new String[]{"name"}, "name", "ID=?", new String[]{String.valueOf(jd_ID)});
		int roomID = dbOPerate.readIntData("jd_Info", new String[]{"room_ID"}, "room_ID", "ID=?", new String[]{String.valueOf(jd_ID)});
		String room_Name = dbOPerate.readStringData("room_Info", new String[]{"name"}, "name", "ID=?", new String[]{String.valueOf(roomID)});
		
		if(convertView == null){  
			holder = new Holder();  
        	mInflater = LayoutInflater.from(mContext);
            convertView = mInflater.inflate(R.layout.adapter_other_jd_ctrl, null);  
            holder.jdName = (TextView)convertView.findViewById(R.id.item_otherjd_fir); 
            holder.btnDevCtrl = (Button)convertView.findViewById(R.id.item_otherjd_commit);
            
            convertView.setTag(holder);  
            convertView.setBackgroundResource(R.drawable.background_listview);
        }
		else {
			holder = (Holder)convertView.getTag();  
		}
		
		holder.jdName.setText(room_Name+" "+jd_Name);
		holder.btnDevCtrl.setText(data.getName()+" ");
		holder.btnDevCtrl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The bean is read from mList at click time, so a list swapped in by Setdata
				// afterwards supplies the bean at that position; the command ID is looked up by
				// appliance ID and command name.
				int dev_ID = mList.get(position).getJdID();
				int sub_ID = app.getDbOPerate().queryOrderID(dev_ID, mList.get(position).getName());
				app.getCtrl().IRControl(22, sub_ID, dev_ID);
			}
		});
		
		return convertView;
	}
	
	private class Holder{  
		TextView jdName;
        Button btnDevCtrl;  
    }  

}
