/*
 * Edits the timed reminder for unhandled tasks: a spinner picks the alert way and a row opens a
 * 24-hour time picker for the reminder time. initView loads both from
 * NCMobileApprovalSharedPreferences. writeSharedInfo stores them without any checks, then closes
 * the screen.
 */
package com.galnovex.approval.activity;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galnovex.approval.SecondActivity;
import com.galnovex.approval.preferences.NCMobileApprovalSharedPreferences;
import com.galnovex.ma.platform.modul.analytics.MaMobclickAgent;
import com.galnovex.push.R;

/**
 * 定时提醒设置
 *
 */
public class AppSetSettingTimerAlert extends SecondActivity {

    private final static String TAG = "AppTimerAlertSetting";
    Context mContext;
    NCMobileApprovalSharedPreferences sharedata;
    Spinner mSpinner;
    ArrayAdapter<String> mAdapter;
    CheckBox isfullday;
    TextView startTime;
    TextView mTitleLeftTV;
    TextView endTime;
    /**
     * Spinner position; replaced by getAlertWaysIndex in initView and kept in step by the
     * selection listener, so writeSharedInfo stores the last selection.
     */
    int waysIndex = 2;
    TextView mType;

    /**
     * Indexes into ways, matching the spinner positions.
     */
    public static final int WAYS_NO = 0; //不提醒
    public static final int WAYS_STATUS = 1;  //状态栏通知
    public static final int WAYS_DIALOG = 2;    //对话框提醒
    public static final int WAYS_NULL = 2;

    LinearLayout bg;

    /**
     * Same labels and order as the push message screen, so an index means the same alert way in
     * both.
     */
    private final String[] ways = new String[]{"不提醒", "状态栏通知", "对话框提醒"};
    LinearLayout begin;
    LinearLayout end;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreen(this, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainlist);
        mContext = this;

        initData();
        initView();
    }

    @Override
    protected void onResume() {
        MaMobclickAgent.onResume(mContext);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MaMobclickAgent.onPause(mContext, "设置-未处理任务定时提醒设置");
        super.onPause();
    }

    /**
     * Runs before initView, which reads sharedata at once.
     */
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
        mTitleCenterText.setText(mContext.getResources().getString(com.jalvario.special.R.string.undo_task_notify));

        mSpinner = (Spinner) findViewById(com.jalvario.special.R.id.msgways);
        mAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, ways);
        mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(mAdapter);
        // The stored index selects the spinner position directly, so it must be 0 to 2 for the
        // three labels.
        waysIndex = sharedata.getAlertWaysIndex();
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

        startTime = (TextView) findViewById(com.jalvario.special.R.id.Edit1);
        begin = (LinearLayout) findViewById(com.jalvario.special.R.id.begin);
        startTime.setText(sharedata.getAlertStartTime());

        // The stored alert time must contain a colon, or reading index 1 fails. The default is
        // captured once, so reopening the picker starts at the loaded time, not at the last picked
        // one.
        final String startHourDefault = startTime.getText().toString().split(":")[0];
        final String startMinuteDefault = startTime.getText().toString().split(":")[1];

        begin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                TimePickerDialog timePickerDialog = new TimePickerDialog(
                        mContext, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Zero-pads to HH:mm, so hour 7 and minute 0 become "07:00", the same form
                        // that is later split on the colon.
                        startTime.setText((hourOfDay <= 9 ? "0" : "") + hourOfDay + ":" + (minute <= 9 ? "0" : "") + minute);
                    }
                }, Integer.parseInt(startHourDefault), Integer.parseInt(startMinuteDefault), true);
                timePickerDialog.show();
            }
        });

    }

    /**
     * Stores the time text and spinner index as they are, with no range or order check.
     */
    private void writeSharedInfo() {
        sharedata.putAlertStartTime(startTime.getText().toString());
        sharedata.putAlertWaysIndex(waysIndex);

        showToast("保存成功！注意：设置生效需重新登陆");
        finish();
    }
}
