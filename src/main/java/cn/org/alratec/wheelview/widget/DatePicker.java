/*
 * Builds a horizontal row of three equally wide NumberPicker wheels for year, month and day, and
 * starts them at the current date. Every wheel move goes through dateChanged, which rebuilds a
 * Calendar from the three wheels, fits the day wheel to the chosen month's length and passes the
 * date and its Calendar day of the week to the listener set with setOnChangeListener.
 * getDayOfWeekCN turns that day-of-week number into display text.
 */
package cn.org.alratec.wheelview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.ralnevex.SmartHomeiPhone.R;

import java.util.Calendar;

/**
 * Three wheels, year, month (1-12) and day, starting at today. Each change reports the date with
 * its Calendar day of the week.
 */
public class DatePicker extends LinearLayout {
	private static final String[] DAY_OF_WEEK_CN = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
	private NumberPicker yearWheel, monthWheel, dayWheel;
	private OnChangeListener onChangeListener;

	public interface OnChangeListener {
		void onChange(int year, int month, int day, int day_of_week);
	}

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		setBackgroundResource(R.drawable.wheel_bg);
		Calendar calendar = Calendar.getInstance();
		yearWheel = addWheel(context, 1970, 2100, calendar.get(Calendar.YEAR));
		monthWheel = addWheel(context, 1, 12, calendar.get(Calendar.MONTH) + 1);
		// The day wheel's first upper bound is the current month's length; dateChanged resets it
		// after any later wheel move.
		dayWheel = addWheel(context, 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), calendar.get(Calendar.DAY_OF_MONTH));
	}

	private NumberPicker addWheel(Context context, int min, int max, int value) {
		NumberPicker wheel = new NumberPicker(context);
		wheel.setMinValue(min);
		wheel.setMaxValue(max);
		wheel.setValue(value);
		wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				dateChanged();
			}
		});
		addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return wheel;
	}

	private void dateChanged() {
		Calendar calendar = Calendar.getInstance();
		// clear() drops the current time of day, so only the year, month and day set below decide
		// the result; the month wheel counts from 1 and Calendar months from 0, hence the minus
		// one.
		calendar.clear();
		calendar.set(yearWheel.getValue(), monthWheel.getValue() - 1, 1);
		// The day wheel follows the length of the chosen month.
		int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// The day is clamped before the wheel's range changes. For example, 31 January moved to
		// February 2023 gives maxDay 28, so 28 is shown and reported.
		int day = Math.min(dayWheel.getValue(), maxDay);
		dayWheel.setMaxValue(maxDay);
		dayWheel.setValue(day);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		if (onChangeListener != null) {
			onChangeListener.onChange(yearWheel.getValue(), monthWheel.getValue(), day, calendar.get(Calendar.DAY_OF_WEEK));
		}
	}

	public void setOnChangeListener(OnChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}

	/** The Chinese name of a Calendar.DAY_OF_WEEK value (1 Sunday to 7 Saturday), else "". */
	public static String getDayOfWeekCN(int day_of_week) {
		if (day_of_week < Calendar.SUNDAY || day_of_week > Calendar.SATURDAY) {
			return "";
		}
		// Calendar.SUNDAY is 1, so Sunday maps to index 0 and Saturday (7) to index 6.
		return DAY_OF_WEEK_CN[day_of_week - Calendar.SUNDAY];
	}
}
