/*
 * Fragment hosted by BillDetail, where the user submits an agree, disagree or reject action on a
 * bill. The "action" argument chooses the labels and, for Y or N, which bill users can be assigned
 * next. The user picks assignees through the host activity, edits a comment and commits. App users
 * then enter a password, and others confirm in a dialog. Either way, a gzipped request is posted
 * and the gzipped XML reply is parsed. On success the fragment deletes the local work record,
 * broadcasts an intent unless it was opened from a push, closes the panel and finishes the
 * activity. The host must be both a BillDetail and a MyActivity, since the code casts it to each.
 */
package com.galnovex.approval.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvario.special.R;
import com.galnovex.approval.MyActivity;
import com.galnovex.approval.MyApplication;
import com.galnovex.approval.MyFragment;
import com.galnovex.approval.common.UtilData;
import com.galnovex.approval.db.dao.WorkDao;
import com.galnovex.approval.model.BillUser;
import com.galnovex.approval.server.BaseResp;
import com.galnovex.approval.server.UtilHttp;
import com.galnovex.approval.server.UtilReq;
import com.galnovex.approval.xmlparser.BillDetailParser;
import com.galnovex.approval.xmlparser.XMLParser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import net.deepos.android.common.GZip;
import net.deepos.android.common.UtilStr;
import net.deepos.android.http.BinaryHttpResponseListener;
import net.deepos.android.http.HttpResponseListener;
import net.deepos.android.http.RequestParams;
import net.deepos.android.task.TaskItem;
import net.deepos.android.task.TaskQueue;

/**
 * 审批
 * 
 */
public class BillDetailApprovalFragment extends MyFragment {
    private static final String TAG = "BillDetailApprovalFragment";

    /**
     * Codes expected in the "action" argument. They choose the labels, the assignee filter and the
     * starting mRejectType.
     */
    public static final String OPTION_AGREE = "Y";
    public static final String OPTION_DISAGREE = "N";
    public static final String OPTION_REJECT = "R";
    Context mContext;

    TextView mTextET, mPersonET, mClickET;
    Button mCommitBtn;
    EditText mIdeaET;
    String mCurWorkId;
    MyApplication mApp;
    RelativeLayout mPersons;
    /**
     * Candidate assignees, filtered in initData. openPersonList hands this same list to the host
     * activity. loadPersonList, commit and the request all read each user's selected flag from it.
     */
    List<BillUser> mPersonList;
    String mBillid;
    String mBilltype;
    View.OnClickListener onClickListener;

    Handler mHandler;
    TextView mBack;
    /*
     * 任务队列
     */
    TaskQueue mTaskQueue = TaskQueue.getInstance();
    /*
     * 任务内容
     */
    final TaskItem localTask = new TaskItem();
    /*
     * 单据中的标题
     */
    String mTitle, mApprovalOption, mText;

    /**
     * True when the bill was opened from a push; on success the broadcast is then skipped.
     */
    boolean mIspushed;

    private RadioButton mReject, mNoReject;
    /**
     * Option sent to the server. It starts as the action argument and becomes "R" or "R2" only
     * when one of the radio buttons changes to checked.
     */
    private String mRejectType;

    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity();
        mApp = (MyApplication) getActivity().getApplication();
        View view = inflater.inflate(R.layout.ma_bill_detail_approval, null);
        // initData must run before initView, because initView shows or hides the assignee row
        // based on mPersonList.
        initData();
        initView(view);
        initTitleBar(view);
        loadPersonList();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("mBillid", mBillid);
        outState.putString("mBilltype", mBilltype);
        outState.putBoolean("ispushed", mIspushed);
        super.onSaveInstanceState(outState);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void initData() {
        mRejectType = getArguments().getString("action");

        mIspushed = getArguments().getBoolean("ispushed");
        mPersonList = new ArrayList<BillUser>();
        // A bill with no users leaves the list empty. The assignee row is then hidden, and commit
        // skips the assignee check.
        List<BillUser> us = ((BillDetail) getActivity()).getBill().getUsers();
        if (us == null || us.size() == 0)
            return;
        String action = getArguments().getString("action");
        // Example: with action Y and users typed Y, N and NotGiven, the Y and NotGiven users are
        // kept. For action R, nobody is added.
        if (OPTION_AGREE.equals(action) || OPTION_DISAGREE.equals(action)) {
            for (BillUser o : us) {
                if (action.equals(o.getUsertype())
                        || "NotGiven".equals(o.getUsertype())
                        || UtilStr.isEmpty(o.getUsertype()))
                    mPersonList.add(o);
            }
        }
    }

    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    private void initView(View v) {
        // The whole assignee row and each text inside it open the same picker.
        onClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.persons:
                    case R.id.text:
                    case R.id.person:
                    case R.id.click: // 处理审批人
                        openPersonList();
                        break;
                    case R.id.commitBtn: // 提交
                        // App users go straight to the password dialog, which sends the request
                        // without commit's assignee check or confirmation. Other users go through
                        // commit.
                        if (MyApplication.User.isAppUser()) {// 需要输入密码的
                            // 用户名密码控件
                            openPasswordDialog(mContext);
                        } else
                            commit();
                        break;
                }
            }
        };

        mPersons = (RelativeLayout) v.findViewById(R.id.persons);
        mTextET = (TextView) v.findViewById(R.id.text);
        mPersonET = (TextView) v.findViewById(R.id.person);
        mClickET = (TextView) v.findViewById(R.id.click);
        mIdeaET = (EditText) v.findViewById(R.id.ideaET);
        mCommitBtn = (Button) v.findViewById(R.id.commitBtn);

        mPersons.setOnClickListener(onClickListener);
        mTextET.setOnClickListener(onClickListener);
        mPersonET.setOnClickListener(onClickListener);
        mClickET.setOnClickListener(onClickListener);
        mCommitBtn.setOnClickListener(onClickListener);

        String action = getArguments().getString("action");
        ((TextView) v.findViewById(R.id.center)).setText(getActionName(action));
        mTextET.setText(getPersonTip(action));
        mCommitBtn.setText(getActionName(action));
        // The comment box is prefilled with the action label, and the cursor is placed at its end.
        mIdeaET.setText(getActionName(action));
        mIdeaET.setSelection(mIdeaET.getText().length());
        mIdeaET.requestFocusFromTouch();
        if (mPersonList.size() > 0)
            mPersons.setVisibility(View.VISIBLE);
        else
            mPersons.setVisibility(View.GONE);

        mReject = (RadioButton) v.findViewById(R.id.reject);
        // The button is checked before its listener is attached, so this does not change
        // mRejectType.
        mReject.setChecked(true);
        mReject.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    mRejectType = "R";
                }
            }
        });
        mNoReject = (RadioButton) v.findViewById(R.id.no_reject);
        mNoReject.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    mRejectType = "R2";
                }
            }
        });

        try {
            // Character 4 of opertypelist controls mReject and character 5 controls mNoReject; "1"
            // shows the button. Example: "000011" shows both. A null or too-short string throws,
            // and every button not yet set keeps its layout visibility.
            if ("1".equals(getArguments().getString("opertypelist").substring(4, 5))) {
                mReject.setVisibility(View.VISIBLE);
            } else {
                mReject.setVisibility(View.GONE);
            }

            if ("1".equals(getArguments().getString("opertypelist").substring(5, 6))) {
                mNoReject.setVisibility(View.VISIBLE);
            } else {
                mNoReject.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void initTitleBar(View v) {
        TextView left = (TextView) v.findViewById(R.id.left);

        left.setVisibility(View.VISIBLE);
        left.setBackgroundResource(R.drawable.title_back_selector);
        // Back returns to the bill detail through the host's removeApproval.
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((BillDetail) getActivity()).removeApproval();
            }
        });
        initTitleRightLayout(v);
    }

    /**
     * 初始化单据列表的顶栏
     */
    private void initToolBar() {
    }

    private void initTitleRightLayout(View v) {
    }

    private void refreshView() {
        refreshListView();

    }

    private void refreshListView() {
    }

    /*
     * 处理审批人
     */
    private void openPersonList() {
        ((BillDetail) getActivity()).showPersonList(mPersonList);
    }

    public void loadPersonList() {
        // Example: with users A and C selected, the field shows "A; C; ".
        StringBuffer sb = new StringBuffer();
        for (BillUser u : mPersonList) {
            if (u.isSelected())
                sb.append(u.getUsername() + "; ");
        }
        mPersonET.setText(sb.toString());
    }

    private void getListNet(String password) {
        String url = UtilData.getHostServer(mContext)
                + "/UF_MERP_PADPLUGIN_SERVICE/XpadBizSrv";
        Bundle b = getArguments();

        String billid = b.getString("billid");
        String billtype = b.getString("billtype");
        MyApplication mApp = ((BillDetail) getActivity()).mApp;
        // billid and billtype come from the arguments. The password is "" when the request is sent
        // from commit. A null json sends nothing at all.
        String json = UtilReq.billApproval(billid, billtype,
                MyApplication.User.getUserid(), mPersonList, mRejectType, mIdeaET
                        .getText().toString().trim(), password);
        if (json != null) {
            log(url);
            RequestParams params = new RequestParams();
            try {
                // 因为json转化成的实体后，字节各种变化，所以取UTF-8的字节
                params.setEntityByte(GZip.gZip(json.getBytes("utf-8")));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            // Every request carries the MAVersion header set to "3.0".
            params.addHeader("MAVersion", "3.0");
            HttpResponseListener responseListener = new BinaryHttpResponseListener() {

                @Override
                public void onSuccess(int statusCode, byte[] binaryData) {
                    // 返回的是GZip数据
                    byte[] data = GZip.unGZip(binaryData);
                    try {
                        String encodeResult = new String(data, "utf-8");
                        // 还原编码过程
                        String result = URLDecoder.decode(encodeResult, "utf-8").trim();
                        log("suc:" + statusCode + "\n" + result);
                        BaseResp baseResp = BillDetailParser.getBaseResp(XMLParser.getSaxData(result));
                        if (baseResp.isSuc()) {
                            onApprovalSuc();
                        } else {
                            // A reply the server marks as failed is shown with its own code and
                            // description.
                            showDialog(baseResp.code, baseResp.desc);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any decode or parse error is shown with the code "-1000".
                        showDialog("-1000", e.getMessage());
                    }
                }

                @Override
                public void onStart() {
                    ((MyActivity)getActivity()).showProgressDialog("提交审批单据中...");
                }

                @Override
                public void onFailure(int statusCode, String responseString,
                                      Throwable error) {
                    log("error:" + statusCode + "\n" + responseString);
                    // An HTTP failure shows its status code as the dialog title.
                    showDialog(statusCode + "", responseString);
                }

                @Override
                public void onFinish() {
                    ((MyActivity)getActivity()).removeProgressDialog();
                }

            };
            UtilHttp.post(mContext, url, params, responseListener);
        }
    }

    private void log(String msg) {
        Log.i(TAG, msg);
    }

    @SuppressLint("NewApi")
    private void showDialog(String title, String msg) {
        ((MyActivity) getActivity()).showDialog(title, msg);
    }

    private void showToast(String text) {
        ((MyActivity) getActivity()).showToast(text);
    }

    private void showToast(int resId) {
        ((MyActivity) getActivity()).showToast(resId);
    }

    public static String getActionName(String action) {
        // Y, N and R map to their labels; any other value, including null, gives "".
        return OPTION_AGREE.equals(action) ? "批准" : OPTION_DISAGREE
                .equals(action) ? "不批准" : OPTION_REJECT.equals(action) ? "驳回" : "";
    }

    private String getPersonTip(String action) {
        // Only Y and N have assignees, so only they get the "assign to" prompt.
        return OPTION_AGREE.equals(action)
                || OPTION_DISAGREE.equals(action) ? "指派给：" : "";
    }

    private void commit() {
        // The assignee check applies only when there are candidates. In that case at least one
        // must be selected.
        if (mPersonList.size() > 0) {
            boolean isSelected = false;
            for (BillUser u : mPersonList) {
                if (u.isSelected()) {
                    isSelected = true;
                    break;
                }
            }
            if (!isSelected) {
                showToast("请先选择指派人!");
                return;
            }
        }
        DialogInterface.OnClickListener okOnClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirmed commits send an empty password.
                getListNet("");
            }
        };
        String action = getArguments().getString("action");
        ((MyActivity) getActivity()).showDialog(getActionName(action), "确认提交审批结果？",
                "确认", "取消", okOnClickListener);
    }

    private void onApprovalSuc() {
        // The local work row with the argument's workid is removed.
        dbDelete(getArguments().getString("workid"));
        showToast("单据审批成功!");
        if (!mIspushed) {
            Intent listIntent = new Intent();
            listIntent.setAction("com.galnovex.approval.ncapp");
            mContext.sendBroadcast(listIntent);
        }
        ((BillDetail) getActivity()).removeApproval();
        getActivity().finish();
    }

    private void dbDelete(String workid) {
        WorkDao dao = new WorkDao(mContext);
        // The database is opened writable, then the delete runs, then it is closed; the delete
        // needs the open connection.
        dao.startWritableDatabase(false);
        dao.delete(" workid=? ", new String[]{workid});
        dao.closeDatabase(false);
    }
    /**
     * 打开密码输入框
     *
     * @param c
     */
    private void openPasswordDialog(final Context c) {
        final EditText et = new EditText(c);
        // A text password field, so the input is masked.
        et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        try {
            InputMethodManager imm = (InputMethodManager) c
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new AlertDialog.Builder(c).setTitle("请输入登录密码：").setView(et)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String pwd = et.getText().toString().trim();
                        // An empty password only shows a toast. The dialog still closes when the
                        // button is pressed, so the user must tap submit again.
                        if (UtilStr.isEmpty(pwd)) {
                            Toast.makeText(c, "密码不能为空", 2000).show();
                        } else {
                            getListNet(pwd);
                            InputMethodManager imm = (InputMethodManager) c
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            // The keyboard is hidden after the request is started, and again on
                            // cancel.
                            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        InputMethodManager imm = (InputMethodManager) c
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                    }
                }).show();
    }
}
