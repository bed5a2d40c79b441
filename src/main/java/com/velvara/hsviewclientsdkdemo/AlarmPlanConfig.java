/*
 * Lists the alarm plan rules of one channel of a device, named by the "sn" and "index" extras, and
 * lets the user toggle, delete, edit or add rules. Rules loaded through
 * Business.getAlarmPlanConfig go into mAlarmPlans, which the adapter draws, and are copied into
 * requestChannels. Toggles and deletes change requestChannels, and commitEdit sends it whole to
 * setAlarmPlanConfig. Every commit reply and every RESULT_OK from AlarmPlanEdit reloads the list,
 * bringing both lists back to the device's copy. Adding and editing happen in AlarmPlanEdit, which
 * receives type, sn, index and, for an edit, the row position.
 */
package com.velvara.hsviewclientsdkdemo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import business.Business;
import business.LogHelper;

import com.ralnevex.SmartHomeiPhone.R;
import com.telberen.client.api.civil.device.GetAlarmPlanConfig;
import com.telberen.client.api.civil.device.SetAlarmPlanConfig;

import java.util.ArrayList;
import java.util.List;

public class AlarmPlanConfig extends FragmentActivity implements View.OnClickListener {
	public static final String TAG="AlarmPlanConfig";
    private ListView mListview=null;
    private  String deviceID=null;
    /**
     * Null until the first load reply arrives. Rows and requestChannels rules share positions,
     * which the toggle and delete handlers rely on.
     */
    private  List<GetAlarmPlanConfig.ResponseData.ChannelsElement.RulesElement> mAlarmPlans=null;
    /**
     * Channel number, sent as a string in both get and set calls and passed to AlarmPlanEdit. It
     * is 0 when the extra is missing.
     */
    private  int index=0;
    /**
     * The edited copy of the loaded rules that commits send. It holds one channel after each load.
     */
    private List<SetAlarmPlanConfig.RequestData.ChannelsElement> requestChannels = new ArrayList<SetAlarmPlanConfig.RequestData.ChannelsElement>();
    private AlarmPlanAdapter mAlarmAdapt=null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_plan);
        
        Intent intent = getIntent();
        deviceID = intent.getStringExtra("sn");
        index =  intent.getIntExtra("index", 0);
        
        LogHelper.d(TAG, "deviceID:" + deviceID);
        LogHelper.d(TAG, "index:" + index);
        
        mListview = (ListView)findViewById(R.id.listView1);
        mAlarmAdapt = new AlarmPlanAdapter(this);
        mListview.setAdapter(mAlarmAdapt);

		loadAlarmPlanList();    
        
        Button buttonAdd = (Button)findViewById(R.id.button1);
        buttonAdd.setOnClickListener(this);
    }
    

	@Override
	public void onClick(View v) {
		
		int viewId = v.getId();
		switch (viewId) {
		case R.id.button1:
			   Intent intent = new Intent(this,AlarmPlanEdit.class);
			   System.out.println("AlarmPlanEdit");
			   intent.putExtra("type", "add");
			   intent.putExtra("sn", deviceID);
			   intent.putExtra("index", index);
			   startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The switch is on the result code, so any activity started here that returns RESULT_OK
		// triggers a reload, whatever its request code. Other results are ignored.
		switch(resultCode){
		case RESULT_OK:
			loadAlarmPlanList();
			toast("刷新完成");
			break;
		}
	}
	
	private void loadAlarmPlanList() {
		Business.getInstance().getAlarmPlanConfig(deviceID, String.valueOf(index), 
				new Handler()
				{
				    @Override 
				    public void handleMessage(Message msg) { 
				        switch (msg.what) { 
				        case 0:
				        {
				        	// Only the first channel of the reply is used. With index 2 the call
				        	// is sent "2", and whatever the reply's first channel holds becomes
				        	// the list.
				        	List<GetAlarmPlanConfig.ResponseData.ChannelsElement> channels = (List<GetAlarmPlanConfig.ResponseData.ChannelsElement>)msg.obj;
				        	mAlarmPlans = channels.get(0).rules;
				        	// updateRequestData must follow the assignment, because it iterates
				        	// mAlarmPlans and would throw on null.
				        	mAlarmAdapt.notifyDataSetChanged();
				        	updateRequestData();
				        }
				            break;
				        default:
				        	break;
				        } 
				    } 

				});
	}
	
	/**
	 * 刷新请求参数
	 */
	public void updateRequestData(){
		
		// Clearing keeps exactly one channel in the request. The rules are field copies, so
		// toggles change only requestChannels until the next reload.
		requestChannels.clear();
		{
			SetAlarmPlanConfig.RequestData.ChannelsElement requestChannel = 
					new SetAlarmPlanConfig.RequestData.ChannelsElement();
			// One channel tagged with the current index. For example, three loaded rules give one
			// channel holding three rule copies in the same order.
			requestChannel.channelId = String.valueOf(index);
			
	
			for (GetAlarmPlanConfig.ResponseData.ChannelsElement.RulesElement rule : mAlarmPlans) {
				SetAlarmPlanConfig.RequestData.ChannelsElement.RulesElement requestRule = 
						new SetAlarmPlanConfig.RequestData.ChannelsElement.RulesElement();
				
				System.out.println(rule.beginTime);
				System.out.println(rule.endTime);
				System.out.println(rule.enable);
				System.out.println(rule.period);
				
				requestRule.beginTime = rule.beginTime;
				requestRule.endTime = rule.endTime;
				requestRule.enable = rule.enable;
				requestRule.period = rule.period;
				requestChannel.rules.add(requestRule);
			}
	
			requestChannels.add(requestChannel);
		}
	}
	
	public void commitEdit(){
		// Sends every rule in requestChannels, so a single toggle or delete resubmits the whole
		// channel.
		setAlarmPlanConfig(deviceID, requestChannels);
	}

	/**
	 * 设置报警计划配置信息
	 * @param deviceID
	 * @param channels
	 */
	public void setAlarmPlanConfig(String deviceID, List<SetAlarmPlanConfig.RequestData.ChannelsElement> channels){

		// Any non-zero reply code counts as failure.
		Business.getInstance().setAlarmPlanConfig(deviceID, channels,
				new Handler()
				{
				    @Override 
				    public void handleMessage(Message msg) { 
				        switch (msg.what) { 
				        case 0:
				            {	
				            	toast("计划更新成功");
				            	// Reloading brings mAlarmPlans and requestChannels back to what
				            	// the device holds, after a success and after a failure alike.
				            	loadAlarmPlanList();
				        	}
				            break;
				        default:
				        	toast("计划更新失败");
				        	loadAlarmPlanList();
				        	break;
				        } 
				    } 

				});
	}
	
	protected void toast(String content){
		Toast.makeText(getApplicationContext(), content, Toast.LENGTH_SHORT).show();
	}
	
	private class AlarmPlanAdapter extends BaseAdapter {
	    
	    private LayoutInflater mInflater;
	    
	    public AlarmPlanAdapter(Context context) {
	        mInflater = LayoutInflater.from(context);
	    }
	    
	    @Override
	    public int getCount() {
	        // Zero before the first reply sets mAlarmPlans, so the list starts empty.
	        return mAlarmPlans!=null?mAlarmPlans.size():0;
	    }
	    
	    @Override
	    public GetAlarmPlanConfig.ResponseData.ChannelsElement.RulesElement getItem(int position) {
	        return mAlarmPlans.get(position);
	    }
	    
	    @Override
	    public long getItemId(int position) {
	        // The position doubles as the id, so ids shift when a row above is deleted.
	        return position;
	    }

	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {

	    	final GetAlarmPlanConfig.ResponseData.ChannelsElement.RulesElement info = getItem(position);
	        
	        ViewHolder holder = null;
	        
	        // Views are recycled. A new row is inflated once with its ViewHolder stored as the
	        // tag, and later reuse reads the holder back.
	        if(convertView == null) {
	        	
	            convertView = mInflater.inflate(R.layout.alarm_plan_item, null);
		        
	            holder = new ViewHolder();
	            
	            holder.textViewTime = (TextView)convertView.findViewById(R.id.textView1);
	            holder.textViewDay = (TextView)convertView.findViewById(R.id.textView2);
	            
	            holder.buttonEnable = (Button)convertView.findViewById(R.id.button1);	            
	            holder.buttonDel = (Button)convertView.findViewById(R.id.button2);
	            holder.buttonEdit = (Button)convertView.findViewById(R.id.button3);
	            
	            convertView.setTag(holder);
	            
	        } else
	            holder =  (ViewHolder)convertView.getTag();
	        
	        holder.textViewTime.setText(info.beginTime+"~"+info.endTime);
	        holder.textViewDay.setText(info.period);
	        
	        // Listeners are set on every bind, not only at inflation, because a recycled view may
	        // now show a different position.
	        holder.buttonDel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					remind(position);
				}
			});
	        
	        if(info.enable){
	        	holder.buttonEnable.setBackgroundResource(R.drawable.switch_on);
	        } else {
	        	holder.buttonEnable.setBackgroundResource(R.drawable.switch_off);
	        }
	        
	        holder.buttonEnable.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The state is read from requestChannels, not from info, because toggles since
					// the last load change only the request copy. The background flips before the
					// commit, so the switch shows the new state at once.
					if(requestChannels.get(0).rules.get(position).enable){
						v.setBackgroundResource(R.drawable.switch_off);
					} else {
						v.setBackgroundResource(R.drawable.switch_on);
					}
					requestChannels.get(0).rules.get(position).enable = !requestChannels.get(0).rules.get(position).enable;
					commitEdit();
				}
			});
	        
	        // Edit sends the same extras as Add, but with type "edit" and the row position added.
	        holder.buttonEdit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AlarmPlanConfig.this,AlarmPlanEdit.class);
					System.out.println("AlarmPlanEdit");
					intent.putExtra("type", "edit");
					intent.putExtra("sn", deviceID);
		  			intent.putExtra("index", index);
		  			intent.putExtra("position", position);
					startActivityForResult(intent, 0);
				}
			});

	        return convertView;
	    }
	    
	    class ViewHolder {
	    	TextView textViewTime;
	        TextView textViewDay;
	        
	        Button buttonEnable;
	        Button buttonDel;
	        Button buttonEdit;
	    }
	}
	
	/**
	 * position is final so the dialog listener, which runs only once the dialog is answered, can
	 * use it.
	 */
	public void remind(final int position) {
		DialogInterface.OnClickListener dialogOnclicListener = new DialogInterface.OnClickListener(){
		    public void onClick(DialogInterface dialog, int which){
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		        {
		        	// The row goes with the rule at once, so rows and request keep the same
		        	// positions until the reload answers.
		        	requestChannels.get(0).rules.remove(position);
		        	// Removing position 1 from three rules leaves two, and the former third row
		        	// becomes position 1 in both lists.
		        	mAlarmPlans.remove(position);
		        	mAlarmAdapt.notifyDataSetChanged();
		        	// commitEdit sends the whole shortened rule list, not just the removal.
		        	commitEdit();
		        }
		            break;
		        default:	
		        	break;
		        }
		    }
		};
		 
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确定删除此条计划?");
		builder.setPositiveButton("确认",dialogOnclicListener);
		builder.setNegativeButton("取消",dialogOnclicListener);
		builder.create().show();
	}
}
