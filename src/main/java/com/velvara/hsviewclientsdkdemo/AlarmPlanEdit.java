/*
 * Screen for adding one alarm-plan rule to a device channel or editing an existing one, chosen by
 * the launching intent's "type" extra. On start it asks Business for the channel's current rules.
 * The reply handler copies them into requestChannels and, in edit mode, loads the selected rule
 * into four time spinners and seven weekday check boxes. Spinner listeners keep the two time
 * labels in "HH:MM:00" form, and the check-box listener keeps repeatDay in step with the boxes.
 * Confirming reads the labels and repeatDay back into a rule, then sends the channel's whole rule
 * list through Business and reports the outcome in a toast.
 */
package com.velvara.hsviewclientsdkdemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import business.Business;
import business.LogHelper;

import com.ralnevex.SmartHomeiPhone.R;
import com.telberen.client.api.civil.device.GetAlarmPlanConfig.ResponseData;
import com.telberen.client.api.civil.device.SetAlarmPlanConfig.RequestData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlarmPlanEdit extends FragmentActivity implements OnClickListener {

    public static final String TAG = "AlarmPlanEdit";
    /**
     * Weekday names sit at indices 3 to 9, Monday first, so check box i matches Period[i + 3] in
     * both setCheckBox and getPeriod; indices 0 to 2 hold the special period values.
     */
    public String[] Period = { "once", "everyday", "workday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday",
            "Saturday", "Sunday" };

    TextView endTime;
    TextView startTime;

    private String deviceID;
    /**
     * Channel number on the device, sent to the service as a string and used as the channelId of
     * the single request channel.
     */
    private int index;
    /**
     * Index of the rule being edited in the loaded list; it stays 0 in add mode and is only read
     * in edit mode.
     */
    private int position;
    /**
     * Either "add" or "edit"; decides whether confirming appends a new rule or overwrites the one
     * at position, and whether the loaded rule is shown on screen.
     */
    private String dialogType;

    // Response Data
    private List<ResponseData.ChannelsElement.RulesElement> mAlarmPlans = null;
    /**
     * Rule at position, kept by setViewData so that setCheckBox can read its period.
     */
    private ResponseData.ChannelsElement.RulesElement responseRule = null;
    // Request Data
    private List<RequestData.ChannelsElement> requestChannels = new ArrayList<RequestData.ChannelsElement>();

    private Spinner beginHourSpinner;
    private Spinner beginMinuteSpinner;
    private Spinner endHourSpinner;
    private Spinner endMinuteSpinner;

    /**
     * Monday is at index 0 through Sunday at index 6; repeatDay is what getPeriod reads, so it
     * must track the boxes.
     */
    private CheckBox[] myCb = new CheckBox[7];
    private boolean[] repeatDay = new boolean[7];

    private ArrayAdapter<CharSequence> begMinuterDataAdapt = null;
    private ArrayAdapter<CharSequence> endHourDataAdapt = null;
    private ArrayAdapter<CharSequence> endMinuterDataAdapt = null;

    private List<CharSequence> listEndHour = new ArrayList<CharSequence>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_plan_edit);
        Intent intent = getIntent();
        // Device serial number; together with index it identifies which channel's rules are loaded
        // and saved.
        deviceID = intent.getStringExtra("sn");
        index = intent.getIntExtra("index", 0);
        // The reply comes back through a Handler, so setViewData is expected to run after the
        // views below have been found.
        loadAlarmPlanList();

        Button button1 = (Button) findViewById(R.id.button1);
        button1.setOnClickListener(this);
        Button button2 = (Button) findViewById(R.id.button2);
        button2.setOnClickListener(this);

        // 弹出对话框是添加还是修改
        if (intent.getStringExtra("type").equals("add")) {
            button1.setText("确定添加");
            dialogType = "add";
        }
        else {
            button1.setText("确定修改");
            dialogType = "edit";
            position = intent.getIntExtra("position", 0);
        }

        // 显示开始时间、结束时间
        startTime = (TextView) findViewById(R.id.textView1);
        endTime = (TextView) findViewById(R.id.textView2);

        // checkbox设置
        int checkBoxId = R.id.checkBox1;
        // Walks seven ids upward from checkBox1, so box i stands for Monday plus i days.
        for (int i = 0; i < 7; i++) {
            myCb[i] = (CheckBox) findViewById(checkBoxId++);
            myCb[i].setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // 复选框ID连续，按ID偏移定位对应的星期
                    repeatDay[buttonView.getId() - R.id.checkBox1] = isChecked;
                }
            });
        }

        // spinner初始化设置
        beginHourSpinner = (Spinner) findViewById(R.id.spinner1);
        // This reads beginMinuteSpinner, which is assigned further down. Selection callbacks
        // arrive after onCreate returns, so it is set by then.
        beginHourSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String str = parent.getItemAtPosition(position).toString();
                // Seconds are fixed at 00; hour "08" with minute "30" gives the label
                // 开始时间-08:30:00, and onClick strips the prefix to get 08:30:00.
                startTime.setText("开始时间-" + str + ":" + beginMinuteSpinner.getSelectedItem().toString() + ":" + "00");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        beginMinuteSpinner = (Spinner) findViewById(R.id.spinner2);// 添加分钟
        // Both minute spinners use the minuterdata array resource, and setViewData selects by
        // index, so the item at index n must stand for minute n.
        begMinuterDataAdapt = ArrayAdapter.createFromResource(this, R.array.minuterdata,
                android.R.layout.simple_spinner_item);
        beginMinuteSpinner.setAdapter(begMinuterDataAdapt);
        beginMinuteSpinner.setPrompt("开始时间-分：");
        begMinuterDataAdapt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        beginMinuteSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String str = parent.getItemAtPosition(position).toString();
                startTime.setText("开始时间-" + beginHourSpinner.getSelectedItem().toString() + ":" + str + ":00");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        endHourSpinner = (Spinner) findViewById(R.id.spinner3);// 添加小时
        endHourSpinner.setPrompt("结束时间-小时:");
        // End hours are built in code as 00 to 23, so index h shows hour h, matching how
        // setViewData selects it.
        listEndHour = Arrays.<CharSequence>asList("00" , "01" , "02" , "03" , "04" , "05" , "06" , "07" , "08" , "09" , "10" , "11" , "12" , "13" , "14" , "15" , "16" , "17" , "18" , "19" , "20" , "21" , "22" , "23");
        endHourDataAdapt = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, listEndHour);
        endHourDataAdapt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        endHourSpinner.setAdapter(endHourDataAdapt);
        endHourSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String str = parent.getItemAtPosition(position).toString();
                endTime.setText("结束时间-" + str + ":" + endMinuteSpinner.getSelectedItem().toString() + ":00");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        endMinuteSpinner = (Spinner) findViewById(R.id.spinner4);// 添加分钟
        endMinuterDataAdapt = ArrayAdapter.createFromResource(this, R.array.minuterdata,
                android.R.layout.simple_spinner_item);
        endMinuteSpinner.setAdapter(endMinuterDataAdapt);
        endMinuteSpinner.setPrompt("结束时间-分：");
        endMinuterDataAdapt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        endMinuteSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String str = parent.getItemAtPosition(position).toString();
                endTime.setText("结束时间-" + endHourSpinner.getSelectedItem().toString() + ":" + str + ":00");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * 加载报警计划数据
     */
    private void loadAlarmPlanList() {
        // The channel index is sent as a string. Only what == 0 is handled, so a failed load
        // leaves requestChannels empty and button1 then saves nothing.
        Business.getInstance().getAlarmPlanConfig(deviceID, String.valueOf(index), new Handler() {

            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(android.os.Message msg) {
                // Only what == 0 counts as success; msg.obj is then expected to be a list of
                // channels, and only the first one is used.
                if (msg.what == 0) {
                    List<ResponseData.ChannelsElement> channels = (List<ResponseData.ChannelsElement>) msg.obj;
                    mAlarmPlans = channels.get(0).rules;
                    // The request copy is built before setViewData, so both modes have the full
                    // list to change.
                    updateRequestData();
                    // In add mode the views keep their defaults; only edit mode loads the rule at
                    // position.
                    if (dialogType.equals("edit"))
                        setViewData();
                }
            }
        });
    }

    /**
     * Rebuilds requestChannels as one channel holding a field-by-field copy of every loaded rule,
     * so later edits change the request objects and leave mAlarmPlans as loaded.
     */
    public void updateRequestData() {
        // Clearing first keeps a single channel in the list however often this runs, which is what
        // get(0) in onClick relies on.
        requestChannels.clear();
        RequestData.ChannelsElement requestChannel = new RequestData.ChannelsElement();
        requestChannel.channelId = String.valueOf(index);
        for (ResponseData.ChannelsElement.RulesElement rule : mAlarmPlans) {
            RequestData.ChannelsElement.RulesElement requestRule = new RequestData.ChannelsElement.RulesElement();
            
            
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

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button1:
                // Until the rules have loaded there is no list to save into.
                if (requestChannels.isEmpty()) {
                    toast("计划未加载");
                    break;
                }
                if (dialogType.equals("add")) {
                    // The request is rebuilt from the loaded rules, so confirming again saves the
                    // new rule once, with the values shown.
                    updateRequestData();
                    RequestData.ChannelsElement.RulesElement ele = new RequestData.ChannelsElement.RulesElement();
                    // Strips the label prefix to leave the time text; for example 开始时间-07:05:00
                    // becomes 07:05:00.
                    ele.beginTime = startTime.getText().toString().replace("开始时间-", "");
                    ele.endTime = endTime.getText().toString().replace("结束时间-", "");
                    // New rules are always saved enabled.
                    ele.enable = true;
                    ele.period = getPeriod();
                    requestChannels.get(0).rules.add(ele);
                }
                else {
                    // Edit mode changes the copied rule in place and does not rebuild the list, so
                    // confirming twice writes the same rule again rather than adding one. The
                    // edited rule is also set to enabled.
                    requestChannels.get(0).rules.get(position).beginTime = startTime.getText().toString()
                            .replace("开始时间-", "");
                    requestChannels.get(0).rules.get(position).endTime = endTime.getText().toString()
                            .replace("结束时间-", "");
                    requestChannels.get(0).rules.get(position).enable = true;
                    requestChannels.get(0).rules.get(position).period = getPeriod();
                }
                // Sends the channel's full rule list, not just the changed rule, so every rule the
                // device should keep must be in requestChannels.
                commitEdit();
                break;
            case R.id.button2:
                // onBackPressed sets RESULT_OK for the caller before the activity closes.
                onBackPressed();
                finish();
            default:
                break;
        }
    }

    public void commitEdit() {
        setAlarmPlanConfig(deviceID, requestChannels);
    }

    /**
     * Sends the channel list for the device and shows a success toast when the reply's what is 0,
     * or a failure toast otherwise; the screen stays open in both cases.
     */
    public void setAlarmPlanConfig(String deviceID, List<RequestData.ChannelsElement> channels) {

        Business.getInstance().setAlarmPlanConfig(deviceID, channels, new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                if (msg.what == 0) {
                    toast("计划更新成功");
                } else {
                    toast("计划更新失败");
                }
            };
        });
    }

    /**
     * Shows the rule at position. A time such as "08:30:00" splits into "08" and "30", which
     * Integer.valueOf turns into spinner indices 8 and 30. The period then fills the check boxes.
     * Times need hour and minute parts that parse as integers.
     */
    public void setViewData() {
        responseRule = mAlarmPlans.get(position);
        LogHelper.d(TAG, position + "-" + responseRule.beginTime + ":" + responseRule.endTime);
        String[] begin = responseRule.beginTime.split(":");
        // Changing the selections triggers the spinner listeners, which rewrite both time labels
        // from the new values.
        beginHourSpinner.setSelection(Integer.valueOf(begin[0]));
        beginMinuteSpinner.setSelection(Integer.valueOf(begin[1]));

        String[] end = responseRule.endTime.split(":");
        endHourSpinner.setSelection(Integer.valueOf(end[0]));
        endMinuteSpinner.setSelection(Integer.valueOf(end[1]));
        setCheckBox();
    }

    /**
     * Checks boxes to match the period list. "once" checks nothing, "everyday" checks all seven,
     * "workday" checks the first five (Monday to Friday), and each listed day name checks its own
     * box; "Monday,Friday" checks boxes 0 and 4. Boxes are only ever checked here, never cleared.
     */
    public void setCheckBox() {
        String str[] = responseRule.period.split(",");
        if (!str[0].equals(Period[0])) {// 非执行一次
            if (str[0].equals(Period[1])) {// 每日
                for (int j = 0; j < 7; j++) {
                    myCb[j].setChecked(true);
                    // repeatDay is set directly as well, because setChecked on a box that is
                    // already checked raises no change callback.
                    repeatDay[j] = true;
                }
            }
            if (str[0].equals(Period[2])) {// 每周五个工作日
                for (int j = 0; j < 5; j++) {
                    myCb[j].setChecked(true);
                    repeatDay[j] = true;
                }
            }
            // Each comma-separated entry is matched against the day names, so the order of days in
            // the string does not matter.
            for (int i = 0; i < str.length; i++) {
                for (int k = 3; k < Period.length; k++) {
                    if (str[i].equals(Period[k])) {
                        myCb[k - 3].setChecked(true);
                        repeatDay[k - 3] = true;
                    }
                }
            }
        }
    }

    /**
     * PERIOD 格式:
     * 
     * 执行一次: once, 
     * 
     * 每日: everyday, 
     * 
     * 每周五个工作日：workday
     * 
     * 每周某天： Sunday或者Sunday,Monday(每周可同时设置多天)
     * 
     */
    private String getPeriod() {
        // Builds the list from the checked days. For example, Monday and Wednesday give
        // "Monday,Wednesday". No day checked gives "once"; "everyday" or "workday" are never
        // produced here.
        String ret = "";
        for (int j = 0; j < 7; j++) {
            if (repeatDay[j]) {
                ret += Period[j + 3];
                ret += ",";
            }
        }
        // Drops the trailing comma left by the loop.
        if (!ret.equals(""))
            ret = ret.substring(0, ret.length() - 1);
        return ret.equals("") ? Period[0] : ret;
    }

    @Override
    public void onBackPressed() {
    	LogHelper.d(TAG, "onBackPressed");
        // Marks the result as OK before closing, so the launching activity receives a result.
        setResult(Activity.RESULT_OK);
    	super.onBackPressed();
    }

    /**
     * Uses the application context, so the message can still show after this screen has closed.
     */
    protected void toast(String content) {
        Toast.makeText(getApplicationContext(), content, Toast.LENGTH_SHORT).show();
    }

}
