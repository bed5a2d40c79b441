/*
 * Builds a horizontal row of two equally wide wheels, hour 0-23 and minute 0-59, that start at the
 * current time and show two digits each. Every move of either wheel reads both wheels and passes
 * hour and minute to the listener set with setOnChangeListener. Moves made before a listener is
 * set are not reported.
 */
package cn.org.alratec.wheelview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.ralnevex.SmartHomeiPhone.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Two wheels, hour (0-23) and minute (0-59), starting at the current time. Each change reports
 * the time.
 */
public class TimePicker extends LinearLayout {
	private NumberPicker hourWheel, minuteWheel;
	private OnChangeListener onChangeListener;

	public interface OnChangeListener {
		void onChange(int hour, int minute);
	}

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		setBackgroundResource(R.drawable.wheel_bg);
		Calendar calendar = Calendar.getInstance();
		hourWheel = addWheel(context, 23, calendar.get(Calendar.HOUR_OF_DAY));
		minuteWheel = addWheel(context, 59, calendar.get(Calendar.MINUTE));
	}

	private NumberPicker addWheel(Context context, int max, int value) {
		NumberPicker wheel = new NumberPicker(context);
		wheel.setMinValue(0);
		wheel.setMaxValue(max);
		wheel.setValue(value);
		wheel.setFormatter(new NumberPicker.Formatter() {
			@Override
			public String format(int v) {
				// Pads to two digits, so 7 is shown as "07"; the fixed locale keeps the output
				// independent of the device language.
				return String.format(Locale.CHINA, "%02d", v);
			}
		});
		wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if (onChangeListener != null) {
					// Both wheels are read here, so the full time is reported whichever wheel
					// moved.
					onChangeListener.onChange(hourWheel.getValue(), minuteWheel.getValue());
				}
			}
		});
		addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return wheel;
	}

	public void setOnChangeListener(OnChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}
}
