package com.velvara.hsviewclientsdkdemo.mediaplay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar that can be made to ignore touch, so the user cannot drag it while seeking is not
 * possible (for example during recording).
 */
public class RecoderSeekBar extends SeekBar {

	private boolean canTouchAble = true;

	public RecoderSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCanTouchAble(boolean canTouchAble) {
		this.canTouchAble = canTouchAble;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return canTouchAble && super.onTouchEvent(event);
	}
}
