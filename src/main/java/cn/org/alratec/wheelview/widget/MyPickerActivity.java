/*
 * Lets the user pick a query time range in two steps with custom date and time wheels, and stores
 * each end as a millisecond timestamp in static fields of RecordList. The picker listeners copy
 * every change into the select* fields. The OK button zero-pads those fields into
 * "yyyy-MM-dd-HH-mm-ss" text and converts it with dataOne. The flag field tracks the step: the
 * first press stores startTime, and the second stores endTime and closes the screen, unless the
 * end is earlier than the start, which sends the user back to step one.
 */
package cn.org.alratec.wheelview.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnevex.SmartHomeiPhone.R;
import com.velvara.hsviewclientsdkdemo.RecordList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MyPickerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popupwindow);
		// 当前时间
		calendar = Calendar.getInstance();
		/** 设置日期 **/
		selectDate = (new StringBuilder().append(calendar.get(Calendar.YEAR))
				.append("年").append(calendar.get(Calendar.MONTH))
				.append("月").append(calendar.get(Calendar.DAY_OF_MONTH))
				.append("日").append(
				DatePicker.getDayOfWeekCN(calendar
						.get(Calendar.DAY_OF_WEEK)))).toString();
		/** 设置时间 **/
		// 获得当前日期 :
		selectDay = currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		// 得到当前分
		selectMinute = currentMinute = calendar.get(Calendar.MINUTE);
		// 得到当前小时
		selectHour = currentHour = calendar.get(Calendar.HOUR_OF_DAY);
		// 得到当前年
		selectYear = calendar.get(Calendar.YEAR);
		// 得到当前月
		selectMonth = calendar.get(Calendar.MONTH) + 1;
		// 24小时制
		selectTime = new StringBuilder().append(currentHour).append("点")
				.append(currentMinute < 10 ? "0" + currentMinute : currentMinute)
				.append("分").toString();
		// 日期选择器
		dp_test = (DatePicker) findViewById(R.id.dp_test);
		// 时间选择器
		tp_test = (TimePicker) findViewById(R.id.tp_test);
		tv_ok = (Button) findViewById(R.id.tv_ok);
		tv_cancel = (Button) findViewById(R.id.tv_cancel);
		text_info = (TextView) findViewById(R.id.text_info);
		// 时间日期改变监听
		dp_test.setOnChangeListener(dp_onchanghelistener);
		tp_test.setOnChangeListener(tp_onchanghelistener);
		// 确定按钮
		tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String year = String.valueOf(selectYear);
				String month = "";
				// Padding keeps each field two digits wide, so month 3 becomes "03" in the
				// dash-separated text passed to dataOne.
				if (selectMonth < 10) {
					month = "0" + selectMonth;
				} else {
					month = String.valueOf(selectMonth);
				}

				String day = "";
				if (selectDay < 10) {
					day = "0" + selectDay;
				} else {
					day = String.valueOf(selectDay);
				}

				String hour = "";
				if (selectHour < 10) {
					hour = "0" + selectHour;
				} else {
					hour = String.valueOf(selectHour);
				}

				String minute = "";
				if (selectMinute < 10) {

					minute = "0" + selectMinute;
				} else {
					minute = String.valueOf(selectMinute);
				}
				// A true flag means startTime is already stored and this press sets the end of the
				// range.
				if(flag){
					RecordList.endTime=Long.parseLong(dataOne(year+"-"+month+"-"+day+"-"+hour+"-"+minute+"-"+"00"));
					// Only a strictly earlier end is rejected, so an end equal to the start is
					// accepted and closes the screen.
					if(RecordList.endTime < RecordList.startTime){
						Toast.makeText(getApplicationContext(), "亲，你选择的开始时间大于结束时间，请重新选择", Toast.LENGTH_SHORT).show();
						// Clearing flag makes the next press overwrite startTime, restarting the
						// two-step entry.
						flag=false;
						text_info.setText("第一步：请设置查询开始时间，并点击确定");
						text_info.setTextColor(getResources().getColor(R.color.red));
					}else{
						MyPickerActivity.this.finish();
					}
				}else{
					// Switching flag here means the next OK press goes to the end-time branch.
					flag=true;
					text_info.setText("第二步：请设置查询结束时间，并点击确定");
					text_info.setTextColor(getResources().getColor(R.color.blue));
					RecordList.startTime=Long.parseLong(dataOne(year+"-"+month+"-"+day+"-"+hour+"-"+minute+"-"+"00"));
				}
			}
		});
		
		//取消按钮
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyPickerActivity.this.finish();
			}
		});
	}

	/** 日历 **/
	private Calendar calendar;
	/** 当前日时分 **/
	private int currentDay, currentMinute, currentHour;
	private String selectDate;
	private String selectTime;
	private int selectDay, selectMinute, selectHour, selectYear, selectMonth;
	/**
	 * false means step one (choose start), true means step two (choose end).
	 */
	private boolean flag=false;
	private String datatime;
	// 自定义的日期控件.
	private DatePicker dp_test;
	// 自定义的时间控件
	private TimePicker tp_test;
	// 确定、取消按钮
	private Button tv_ok,tv_cancel;
	// 提示信息
	private TextView text_info;
	DatePicker.OnChangeListener dp_onchanghelistener = new DatePicker.OnChangeListener() {

		@Override
		public void onChange(int year, int month, int day, int day_of_week) {
			// These values feed the OK handler; they change only when the user moves the date
			// wheels.
			selectDay = day;
			selectYear = year;
			selectMonth = month;

			selectDate = new StringBuilder().append(year).append("年")
					.append(month).append("月").append(day).append("日")
					.append(DatePicker.getDayOfWeekCN(day_of_week)).toString();
		}
	};
	TimePicker.OnChangeListener tp_onchanghelistener = new TimePicker.OnChangeListener() {

		@Override
		public void onChange(int hour, int minute) {
			selectTime = new StringBuilder().append(hour).append("点")
					.append(minute < 10 ? "0" + minute : minute).append("分")
					.toString();

			selectHour = hour;
			selectMinute = minute;
		}
	};
	/*
	 * 将时间转换为时间戳
	 */
	public String dataOne(String time) {
		// The text is parsed in the device's default time zone, and Date.getTime gives
		// milliseconds since the epoch.
		SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss",
				Locale.CHINA);
		Date date;
		String times = null;
		try {
			date = sdr.parse(time);
			String stf = String.valueOf(date.getTime());
			// Keeping the first ten digits and appending "000" truncates to whole seconds for a
			// 13-digit value, e.g. 1700000000123 becomes "1700000000000".
			times = stf.substring(0, 10);
			times=times+"000";
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Returns null when parsing fails, because times keeps its initial value.
		return times;
	}
}
