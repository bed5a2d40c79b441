/*
 * Slides two static image views of the capture screen apart: the top one moves up and the bottom
 * one moves down by 720 pixels over the same duration. Only the top animation has a listener, and
 * when it ends it hides both views. The bottom view therefore needs the same duration so that it
 * finishes before it is hidden.
 */
package com.galdaro.qrcode.lib.bitmap;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.galdaro.qrcode.lib.CaptureActivity;

public class MyAnima {
	
	public static void startAnimations(int delay) {
		startAnimationsTranIn(CaptureActivity.imagetop,delay);
		startAnimationsTranOut(CaptureActivity.imagebottom,delay);
	}
	
	public static void startAnimationsTranIn(final View viewgroup,int delay) {       
        
        // Absolute pixel offsets: x stays at 1 and y goes from 1 to -720. Fill-after is not set,
        // so the view would snap back at the end; hiding it in onAnimationEnd prevents that.
        Animation trans = new TranslateAnimation(1f, 1f, 1f, -720f);
        
        trans.setDuration(delay);  
        trans.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Hides the bottom view too, because its own animation has no listener.
				CaptureActivity.imagetop.setVisibility(View.GONE);
				CaptureActivity.imagebottom.setVisibility(View.GONE);
			}
		}); 
        viewgroup.startAnimation(trans);  
    }
	
	public static void startAnimationsTranOut(final View viewgroup,int delay) {       
		
		// This mirrors the top animation with y going from 1 to +720. It relies on the top
		// animation's listener to hide the view.
		Animation trans=new TranslateAnimation(1f, 1f, 1f, 720f);
		
		trans.setDuration(delay);  
		viewgroup.startAnimation(trans);  
	}
	
	
}
