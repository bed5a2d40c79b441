/*
 * A splash screen that shows activity_guide, then after one second starts Main_Activity and
 * finishes itself.
 */
package com.ralnevex.SmartHomeiPhone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import java.util.Timer;
import java.util.TimerTask;

public class Guide_Activity extends Activity{
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guide);
		Inittimer();
	}
	// Opens the main screen after one second
	private void Inittimer(){			    	
    	// The task runs on the Timer's background thread. Finishing here removes the guide, so
    	// Back from the main screen does not return to it.
    	TimerTask timertask=new TimerTask() {		    		
			@Override
			public void run() {
						Intent intent=new Intent(Guide_Activity.this,Main_Activity.class);
						Guide_Activity.this.startActivity(intent);	
						Guide_Activity.this.finish();
					
			}
		}; 	
		// A single delay argument runs the task once.
		timer=new Timer();
		timer.schedule(timertask, 1000);	    
    }
    @Override
	protected void onDestroy() {
		super.onDestroy();	    
		// Leaving the guide within the second keeps the main screen from opening.
		timer.cancel();
	}

	
}
