/*
 * Resends a scene action on its own java.util.Timer per scene id. inserttimmer starts a timer for
 * an id unless one is pending, and each tick calls CtrSenceoutside. After three sends, the fourth
 * tick posts a JSON message to the activity's push handler and tears the timer down. Three maps
 * keyed by the id as a string hold the shared state, and creattimmer must run first because it
 * allocates them.
 */
package com.ralnevex.SmartHomeiPhone.SYNC;

import android.os.Message;
import android.util.Log;

import com.ralnevex.SmartHomeiPhone.App;
import com.galdaro.smarthome.Bean.DevInfoBean;
import com.galdaro.smarthome.Ctrl.SmartCtrl;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Resendtimerimplsence implements Resendtimer {
	private   Map<String,TimerTask> TimerTask_map =null;
	private   Map<String,Integer> times_map =null;
	private   Map<String,Timer> Timer_map =null;
	App app;
	String TAG ="Resendtimer";
	boolean ISdebug = true;


/**
 * Replaces all three maps. A task still scheduled then finds no matching entry on its next run and
 * cancels itself; app is kept for posting the final message.
 */
@Override
public synchronized void creattimmer(App app,int num) {
	this.app=app;
	TimerTask_map=new HashMap<String, TimerTask>();
	times_map=new HashMap<String, Integer>();
	Timer_map=new HashMap<String, Timer>();
}



@Override
public synchronized boolean qureytimmer(int  id) {
	Log.i(TAG, "resengtscenetimmer qureytimmer");
	// An id counts as pending only while its task sits in the map; destroy and the fourth tick
	// both remove it.
	return TimerTask_map.get(id+"")!=null;
	
}

@Override
public synchronized void destroytimmer(final int sence_id) {
	Log.i(TAG, "resengtscenetimmer destroytimmer");
	// The task map alone decides whether an id is live; dotimer puts the matching Timer entry
	// alongside it.
	if(TimerTask_map.get(sence_id+"")!=null)
	{ 
		Timer_map.get(sence_id+"").cancel();
		TimerTask_map.get(sence_id+"").cancel();
		Timer_map.remove(sence_id+"");
		TimerTask_map.remove(sence_id+"");
		// The count is reset to 0 rather than removed, so the key stays in times_map.
		times_map.put(sence_id+"", 0);
		System.gc();
	}
	else
		Log.i(TAG, "timmer["+sence_id+"]==null");
}

@Override
public synchronized void inserttimmer(int id, int timing, SmartCtrl smartctrl, String ctrtype,
		String value) {
	// A pending id is left untouched, so a repeat insert neither restarts the count nor replaces
	// the control, type or value.
	if(!qureytimmer(id)){
		Log.i(TAG, "resengtscenetimmer inserttimmer");
		times_map.put(id+"", 0);
		 dotimer(id, smartctrl,ctrtype,value);
	}
}


/**
 * 初始化并开启定时器，完整工作
 * @param id
 * @param ctrl
 * @param ctrlType
 * @param action
 */
private void dotimer(int id, SmartCtrl ctrl,String ctrlType,String action) {
	
	
	TimerTask_map.put(id+"", new TimerTask() {
		@Override
		public void run() {
			// The maps are shared with the caller's threads and the other scenes' timers, so a run
			// holds the same lock as the methods above; a run whose timer was destroyed or dropped
			// by creattimmer meanwhile does nothing.
			synchronized (Resendtimerimplsence.this) {
			if(TimerTask_map.get(id+"")!=this){cancel();return;}
			Log.i(TAG, "resengtscenetimmer dotimer times["+id+"]="+times_map.get(id+""));
			
			// The count starts at 0, so ticks one to three each send once (count 1, 2, 3) and the
			// fourth tick takes the else branch.
			if(times_map.get(id+"")<3){
				ctrl.CtrSenceoutside(id,action);
				//更新次数
				times_map.put(id+"", times_map.get(id+"")+1);
			}
			else{
				//停止定时器
				try {
					// Builds {type, ID, value} from the arguments given to inserttimmer and posts
					// it through the app's activity handler.
					JSONObject sendData =new  JSONObject();
					sendData.put("type", ctrlType);
					sendData.put("ID", id);
					sendData.put("value",action);
					Message msg = new Message();
					msg.what =258;
					msg.obj = sendData;
					app.getmActivity().pushHandler.sendMessage(msg);
					Log.e("Resendtimer", "为同步而添加的场景选项动作发送成功");
				} catch (JSONException  e) {
					Log.e("Resendtimer", "为同步而添加的场景选项动作发送失败");
					e.printStackTrace();
				}
				// This is the same teardown as destroytimmer, done under the lock the run already
				// holds.
				Timer_map.get(id+"").cancel();
				TimerTask_map.get(id+"").cancel();
				Timer_map.remove(id+"");
				TimerTask_map.remove(id+"");
				times_map.put(id+"", 0);
				
			}
			}
		
		}});
			// inserttimmer has just set the count to 0, so the period is 0*100+1000 = 1000 ms
			// after a 10 ms first delay.
			Timer_map.put(id+"", new Timer());	
			if(TimerTask_map.get(id+"")!=null)
			Timer_map.get(id+"").schedule(TimerTask_map.get(id+""), 10,(times_map.get(id+"")*100+1000));
	}


@Override
public void destroyvaluedevtimmer(int id) {
	
}

 
@Override
public void insertvaluetimmer(int devid, int value,
		DevInfoBean dev) {
	
}



private void showDebug(String string){
	if(ISdebug){ Log.w(TAG, string);}
}


}
