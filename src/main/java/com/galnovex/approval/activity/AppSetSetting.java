/*
 * Shows the general settings screen: it loads stored limits, a bill date range choice and an
 * attachment keep-time choice from NCMobileApprovalSharedPreferences into the widgets, and writes
 * them back when the save view is tapped. onCreate must run initData before initView, since
 * initView reads sharedata to fill the fields. Two rows open the push message and timer alert
 * settings screens. A button deletes the downloaded attachment folder after a confirmation dialog.
 * Saved values are passed to the preferences as strings and, per the toast, take effect only after
 * logging in again.
 */
package com.galnovex.approval.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lele.drag.util.FileUtils;
import com.galnovex.approval.SecondActivity;
import com.galnovex.approval.preferences.NCMobileApprovalSharedPreferences;
import com.galnovex.push.R;

import java.io.File;

/**
 * 设置-设置界面
 */
public class AppSetSetting extends SecondActivity {

    private final static String TAG = "Setting";
    Context mContext;

    /**
     * Preference wrapper created in initData; every load and save on this screen goes through it.
     */
    private NCMobileApprovalSharedPreferences sharedata;
    private RadioGroup radioGroup;
    private RadioGroup radioGroupFileSave;
    private EditText taskMaxNum;
    private EditText billMaxNum;
    private Button mDelAllFile;
    private RelativeLayout mMsgsetLayout;
    private RelativeLayout mTimeralertsetLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreen(this, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        mContext = this;

        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Must run before initView, which reads sharedata immediately.
     */
    private void initData() {
        this.sharedata = new NCMobileApprovalSharedPreferences(mContext);
    }

    @Override
    protected void initView() {
        super.initView();

        // Hides the inherited submit view and shows the save view instead; tapping it validates
        // and stores the form through writeSharedInfo.
        mSubmitView.setVisibility(View.GONE);
        mSubmitSaveView.setVisibility(View.VISIBLE);
        mSubmitSaveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                writeSharedInfo();
            }
        });
        mTitleCenterText.setText(mContext.getResources().getString(com.jalvario.special.R.string.setting));

        mMsgsetLayout = (RelativeLayout) findViewById(com.jalvario.special.R.id.msgset);
        mMsgsetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(mContext, AppSetSettingMsg.class);
                mContext.startActivity(mIntent);
            }
        });
        mTimeralertsetLayout = (RelativeLayout) findViewById(com.jalvario.special.R.id.timeralertset);
        mTimeralertsetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(mContext, AppSetSettingTimerAlert.class);
                mContext.startActivity(mIntent);
            }
        });

        taskMaxNum = (EditText) findViewById(com.jalvario.special.R.id.Edit1);
        billMaxNum = (EditText) findViewById(com.jalvario.special.R.id.Edit2);

        radioGroup = (RadioGroup) findViewById(com.jalvario.special.R.id.billdate);
        taskMaxNum.setText(sharedata.getMaxJobNum());
        billMaxNum.setText(sharedata.getMaxBillNum());

        // The date range is stored as "1", "2" or "3" for the one-, two- and three-month buttons.
        // Any other stored value leaves no button in this group checked by this code.
        // writeSharedInfo uses the same mapping in reverse.
        String billdate = sharedata.getDatetype();

        if ("1".equals(billdate)) {
            ((RadioButton) findViewById(com.jalvario.special.R.id.onemonth)).setChecked(true);
        }
        if ("2".equals(billdate)) {
            ((RadioButton) findViewById(com.jalvario.special.R.id.twomonth)).setChecked(true);
        }
        if ("3".equals(billdate)) {
            ((RadioButton) findViewById(com.jalvario.special.R.id.threemonth)).setChecked(true);
        }

        radioGroupFileSave = (RadioGroup) findViewById(com.jalvario.special.R.id.filesave);
        // The attachment keep time uses "0", "1" and "2" for the zero-week, one-week and forever
        // buttons, mirrored in writeSharedInfo.
        String savetime = sharedata.getSavetime();
        if ("0".equals(savetime)) {
            ((RadioButton) findViewById(com.jalvario.special.R.id.zeroweek)).setChecked(true);
        }
        if ("1".equals(savetime)) {
            ((RadioButton) findViewById(com.jalvario.special.R.id.oneweek)).setChecked(true);
        }
        if ("2".equals(savetime)) {
            ((RadioButton) findViewById(com.jalvario.special.R.id.forever)).setChecked(true);
        }

        mDelAllFile = (Button) findViewById(com.jalvario.special.R.id.delfiles);
        mDelAllFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion only happens on the positive button; the negative button has no
                // listener, so it just dismisses the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("提示").setMessage("是否删除本地已保存的所有附件？")
                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                File f = new File(Environment.getExternalStorageDirectory()+"/download//ncapproval/");
                                // rename first so the folder can be recreated right away while the old one is deleted
                                File to = new File(f.getAbsolutePath() + System.currentTimeMillis());
                                // The target is a sibling path: the current millisecond count is
                                // appended to the folder's absolute path, so the old contents are
                                // deleted under a new name.
                                f.renameTo(to);
                                boolean result = FileUtils.deleteQuietly(to);
                                // The toast appears only when deleteQuietly reports success;
                                // otherwise nothing is shown.
                                if (result) {
                                    Log.d("附件删除", "附件删除成功");
                                    Toast.makeText(mContext, "附件删除成功", Toast.LENGTH_SHORT).show();
                                }

                            }
                        })
                        .setNegativeButton("否", null)
                        .show();

            }
        });
    }

    /**
     * Checks run in order, and the first failure shows a toast and returns without storing
     * anything: empty job limit, job limit above the MaxJobNum string resource, empty bill limit,
     * then bill limit above MaxBillNum. For example, if MaxJobNum held 100, entering 150 stops at
     * the second check. The limits are read with Integer.parseInt, so the fields are expected to
     * hold digits only.
     */
    private void writeSharedInfo() {

        if ("".equals(taskMaxNum.getText().toString())) {  //任务保存最大数量不允许为空
            showToast("任务保存最大数量不允许为空");
        } else if (
                Integer.parseInt(taskMaxNum.getText().toString()) > Integer.parseInt(getResources().getString(com.jalvario.special.R.string.MaxJobNum))) {
            showToast("任务保存最大数量不允许大于" + getResources().getString(com.jalvario.special.R.string.MaxJobNum));
        } else if ("".equals(billMaxNum.getText().toString())) { //单据保存最大数量不允许为空
            showToast("单据保存最大数量不允许为空");
        } else if (Integer.parseInt(billMaxNum.getText().toString()) > Integer.parseInt(getResources().getString(com.jalvario.special.R.string.MaxBillNum))) {
            showToast("单据保存最大数量不允许大于" + getResources().getString(com.jalvario.special.R.string.MaxBillNum));
        } else {
            // Stays empty if no date button is checked, and the empty string is then stored.
            String date = "";
            int id = radioGroup.getCheckedRadioButtonId();
            switch (id) {
                case com.jalvario.special.R.id.onemonth:
                    date = "1";
                    break;
                case com.jalvario.special.R.id.twomonth:
                    date = "2";
                    break;
                case com.jalvario.special.R.id.threemonth:
                    date = "3";
                    break;
            }
            // Defaults to "1", the one-week value, when no keep-time button is checked.
            String savetime = "1";
            int saveid = radioGroupFileSave.getCheckedRadioButtonId();
            switch (saveid) {
                case com.jalvario.special.R.id.zeroweek:
                    savetime = "0";
                    break;
                case com.jalvario.special.R.id.oneweek:
                    savetime = "1";
                    break;
                case com.jalvario.special.R.id.forever:
                    savetime = "2";
                    break;
            }
            //保存最大数量
            sharedata.putMaxJobNum(taskMaxNum.getText().toString());
            sharedata.putMaxBillNum(billMaxNum.getText().toString());

            sharedata.putDatetype(date);
            sharedata.putSavetime(savetime);

            showToast("保存成功！注意：设置生效需重新登陆");
        }
    }
}
