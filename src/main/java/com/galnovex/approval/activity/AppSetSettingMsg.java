/*
 * Edits push notification settings: a spinner picks how messages are shown (no alert, status bar
 * or dialog), a checkbox marks all-day pushing, and two rows open 24-hour time pickers for the
 * start and end of the push window. initView loads the values from
 * NCMobileApprovalSharedPreferences, and writeSharedInfo writes them back when the save view is
 * tapped. Saving also acts on the push side. With alerts off, the notification service is stopped
 * through ServiceManager; otherwise the running services are queried. Analytics page tracking is
 * reported in onResume and onPause.
 */
package com.galnovex.approval.activity;

import android.app.ActivityManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galnovex.approval.SecondActivity;
import com.galnovex.approval.preferences.NCMobileApprovalSharedPreferences;
import com.galnovex.ma.platform.modul.analytics.MaMobclickAgent;
import com.galnovex.ma.push.ncapproval.service.SpiritNotificationService;
import com.galnovex.push.R;
import com.galnovex.push.service.ServiceManager;

import java.util.List;

/**
 * 推送消息设置
 *
 */
public class AppSetSettingMsg extends SecondActivity {

    private final static String TAG = "AppMsgSetting";
    Context mContext;
    /**
     * Spinner labels; a position here is the index stored as the ways setting and compared against
     * the WAYS_ constants.
     */
    final String[] ways = new String[]{"不提醒", "状态栏通知", "对话框提醒"};
    private Spinner mSpinner;
    private ArrayAdapter<String> mAdapter;
    /**
     * Holds the current spinner position; it is replaced by the stored index in initView and
     * updated on every selection.
     */
    private int waysIndex = 2;
    private CheckBox isfullday;
    private TextView startTime;
    private TextView endTime;

    private NCMobileApprovalSharedPreferences sharedata;
    private LinearLayout begin;
    private LinearLayout end;

    /**
     * Indexes into ways: 0 means no alert, and writeSharedInfo treats every other index as push
     * enabled.
     */
    public static final int WAYS_NO = 0; //不提醒
    public static final int WAYS_STATUS = 1;  //状态栏通知
    public static final int WAYS_DIALOG = 2;    //对话框提醒
    public static final int WAYS_NULL = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreen(this, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainitem);
        mContext = this;

        initData();
        initView();

    }

    @Override
    protected void onResume() {
        // Page start and stop are reported to the analytics agent; onPause passes this screen's
        // page label.
        MaMobclickAgent.onResume(mContext);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MaMobclickAgent.onPause(mContext, "设置-推送消息设置");
        super.onPause();
    }

    private void initData() {
        this.sharedata = new NCMobileApprovalSharedPreferences(mContext);
    }

    @Override
    protected void initView() {
        super.initView();

        mSubmitView.setVisibility(View.GONE);
        mSubmitSaveView.setVisibility(View.VISIBLE);
        mSubmitSaveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                writeSharedInfo();
            }
        });
        mTitleCenterText.setText(mContext.getResources().getString(com.jalvario.special.R.string.push_message_setting));

        mSpinner = (Spinner) findViewById(com.jalvario.special.R.id.msgways);
        mAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, ways);
        mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(mAdapter);
        waysIndex = sharedata.getAppMsgSettingWaysIndex();
        mSpinner.setSelection(waysIndex);
        mSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                waysIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        isfullday = (CheckBox) findViewById(com.jalvario.special.R.id.ispushed);
        startTime = (TextView) findViewById(com.jalvario.special.R.id.Edit1);
        endTime = (TextView) findViewById(com.jalvario.special.R.id.Edit2);
        begin = (LinearLayout) findViewById(com.jalvario.special.R.id.begin);
        end = (LinearLayout) findViewById(com.jalvario.special.R.id.end);

        // The listener is set before setChecked below, so a stored true fires it and hides the
        // time rows. A stored false on an unchecked box fires nothing, and the layout's own
        // visibility stays.
        isfullday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    begin.setVisibility(View.VISIBLE);
                    end.setVisibility(View.VISIBLE);

                } else {
                    begin.setVisibility(View.GONE);
                    end.setVisibility(View.GONE);
                }
            }
        });
        isfullday.setChecked(sharedata.getIsfullday());


        startTime.setText(sharedata.getStartTime());
        endTime.setText(sharedata.getEndTime());
        // Stored times must contain a colon, since index 1 of the split is read. These defaults
        // are captured once, so a picker always opens at the time loaded here, not at a time
        // picked since.
        final String startHourDefault = startTime.getText().toString().split(":")[0];
        final String startMinuteDefault = startTime.getText().toString().split(":")[1];
        final String endHourDefault = endTime.getText().toString().split(":")[0];
        final String endMinuteDefault = endTime.getText().toString().split(":")[1];

        begin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                TimePickerDialog timePickerDialog = new TimePickerDialog(
                        mContext, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Pads hour and minute to two digits, so a pick of hour 9 and minute 5
                        // becomes "09:05"; writeSharedInfo relies on this fixed HH:mm form for its
                        // string comparison.
                        startTime.setText((hourOfDay <= 9 ? "0" : "") + hourOfDay + ":" + (minute <= 9 ? "0" : "") + minute);
                    }
                }, Integer.parseInt(startHourDefault), Integer.parseInt(startMinuteDefault), true);
                timePickerDialog.show();
            }
        });
        end.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                TimePickerDialog timePickerDialog = new TimePickerDialog(
                        mContext, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        endTime.setText((hourOfDay <= 9 ? "0" : "") + hourOfDay + ":" + (minute <= 9 ? "0" : "") + minute);
                    }
                }, Integer.parseInt(endHourDefault), Integer.parseInt(endMinuteDefault), true);
                timePickerDialog.show();
            }
        });

    }

    private void writeSharedInfo() {
        // Plain string comparison orders zero-padded HH:mm times correctly, e.g. "08:30" before
        // "17:00"; equal times are rejected too. The check runs even when the all-day box is
        // checked. On failure nothing is stored and the screen stays open.
        if (startTime.getText().toString().compareTo(endTime.getText().toString()) >= 0) {
            showToast("结束时间 应大于 开始时间！");
        } else {
            // Push is on for the status bar and dialog indexes and off only for WAYS_NO.
            boolean isOrNoPushed = false;
            if (waysIndex == WAYS_NO) {
                isOrNoPushed = false;
            } else {
                isOrNoPushed = true;
            }

            sharedata.putStartTime(startTime.getText().toString());
            sharedata.putEndTime(endTime.getText().toString());
            sharedata.putIsfullday(isfullday.isChecked());
            sharedata.putIspushed(isOrNoPushed);
            sharedata.putAppMsgSettingWaysIndex(waysIndex);

            if (isOrNoPushed) {
                // Lists up to 80 running services and scans them for the given class name.
                ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                List<ActivityManager.RunningServiceInfo> mServiceList = mActivityManager.getRunningServices(80);
                isServiceStarted(mServiceList, "com.galnovex.shenpi.service.NotificationService");
            } else {
                // With push off, the notification service is stopped; the icon is set on the
                // manager before stopService is called.
                Intent intent = new Intent(mContext, SpiritNotificationService.class);
                ServiceManager serviceManager = new ServiceManager(mContext, intent);
                serviceManager.setNotificationIcon(com.jalvario.special.R.drawable.notification);//通知栏图标
                serviceManager.stopService(); //服务停止推送
            }

            showToast("保存成功！注意：设置生效需重新登陆");
            // Closes the screen only after a successful save.
            finish();
        }
    }

    /**
     * Linear scan that returns true at the first service whose component class name equals
     * className; an empty list or no match returns false.
     */
    private boolean isServiceStarted(List<ActivityManager.RunningServiceInfo> mServiceList, String className) {
        boolean flag = false;
        for (int i = 0; i < mServiceList.size(); i++) {
            if (className.equals(mServiceList.get(i).service.getClassName())) {
                flag = true;
                break;
            }
        }
        return flag;
    }
}
