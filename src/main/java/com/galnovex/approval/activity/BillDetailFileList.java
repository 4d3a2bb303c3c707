/*
 * Shows the attachments of one approval bill and lets the user download, delete and preview them.
 * onCreate reads the workid, billid and billtype extras, then getListNet posts a gzipped request
 * and refills mListData, which the lazily created adapter shows. The "操作" title button switches
 * the list into multi-select mode with a bottom bar. In that mode, download calls getFileUrl for
 * each selected file, and each returned URL goes to DownloadApp under ncapproval/<encoded fileid>.
 * A broadcast receiver, registered in onCreate and unregistered in onDestroy, tracks progress
 * through a remaining-download count kept in shared preferences.
 */
package com.galnovex.approval.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvario.special.R;
import com.galnovex.approval.MyActivity;
import com.galnovex.approval.MyApplication;
import com.galnovex.approval.common.UtilData;
import com.galnovex.approval.model.BillFile;
import com.galnovex.approval.preferences.NCMobileApprovalSharedPreferences;
import com.galnovex.approval.server.BaseResp;
import com.galnovex.approval.server.UtilHttp;
import com.galnovex.approval.server.UtilReq;
import com.galnovex.approval.widget.adapter.BillFileListAdapter;
import com.galnovex.approval.xmlparser.BaseRespParser;
import com.galnovex.approval.xmlparser.FileListParser;
import com.galnovex.approval.xmlparser.FileUrlParser;
import com.galnovex.approval.xmlparser.XMLParser;
import com.galnovex.download.DownloadApp;
import com.galnovex.ma.platform.modul.analytics.MaMobclickAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.deepos.android.common.GZip;
import net.deepos.android.http.BinaryHttpResponseListener;
import net.deepos.android.http.HttpResponseListener;
import net.deepos.android.http.RequestParams;
import net.deepos.android.task.TaskItem;
import net.deepos.android.task.TaskListListener;
import net.deepos.android.task.TaskQueue;
import net.deepos.android.view.listener.DPOnListViewListener;
import net.deepos.android.view.pullview.PullListView;

/**
 * Activity for one bill's attachments, identified by the billid and billtype extras; the receiver
 * and adapter state below are shared across the click handlers and network callbacks.
 */
public class BillDetailFileList extends MyActivity {
    private static final String TAG = "BillDetailFileList";

    MyApplication mApp;
    Context mContext;
    String mWorkid;
    String mBillid;
    String mBilltype;
    PullListView mListView;
    Handler mHandler;
    /**
     * Backing list handed to the adapter; it is cleared and refilled in place so that
     * notifyDataSetChanged on the same adapter shows the new rows.
     */
    List<BillFile> mListData;
    /**
     * Stays null until a list load returns at least one file, because refreshListView is only
     * reached from that branch.
     */
    BillFileListAdapter mListAdapter;
    LinearLayout mBottomLayout;
    TaskQueue mTaskQueue = TaskQueue.getInstance();
    TextView mDelete;
    TextView mDownload;
    CheckBox mCheckBox;
    NCMobileApprovalSharedPreferences mNCMobileApprovalSharedPreferences;
    /**
     * Last list parsed by getListNet; the adapter's selection indices are looked up in this list
     * for toasts and download requests.
     */
    List<BillFile> list;
    /**
     * Set as a side effect of isOpenUrl when it finds a saved file; the delete handler reads it
     * right after a true result.
     */
    File mFile;
    /**
     * Download progress dialog, built once in initView and shown for a whole multi-file download.
     */
    Dialog mDialog;
    /**
     * Shows progress as "done/total", first set to "0/n" and then updated by the DOWNLOAD_DONE
     * broadcast.
     */
    TextView mPercentTV;
    View.OnClickListener onClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreen(this, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ma_bill_file_list);
        mContext = this;
        mNCMobileApprovalSharedPreferences = new NCMobileApprovalSharedPreferences(mContext);
        mApp = (MyApplication) getApplication();
        // initView must run before getListNet below, because getListNet calls
        // mListView.stopRefresh even when no request is built.
        initData();
        initView();
        initTitleBar();

        Intent intent = getIntent();
        if (intent != null) {
            mWorkid = intent.getStringExtra("workid");
            mBillid = intent.getStringExtra("billid");
            mBilltype = intent.getStringExtra("billtype");

            // Runs only after the three extras are read, since the request body is built from
            // mBillid and mBilltype.
            getListNet();
        }
        // MUL_NOR and MUL_SEL set the header checkbox from outside; DOWNLOAD_DONE drives the
        // progress count; the receiver is registered even without an intent.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("MUL_NOR");
        mFilter.addAction("MUL_SEL");
        mFilter.addAction("DOWNLOAD_DONE");
        mContext.registerReceiver(mReceiver, mFilter);

    }

    @Override
    protected void onResume() {
        MaMobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Analytics pause uses a fixed page label; it is paired with the onResume call above.
        MaMobclickAgent.onPause(this, "审批-附件列表");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration from onCreate; the adapter's own receiver exists only once a
        // list has loaded, hence the null check.
        mContext.unregisterReceiver(mReceiver);
        if (mListAdapter != null) {
            mListAdapter.unregisterReceiver();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);

    }

    private void initData() {
        mListData = new ArrayList<BillFile>();
    }

    /**
     * Builds the download dialog, the pull-to-refresh list and the bottom action bar, and wires
     * the header checkbox to the adapter.
     */
    @SuppressLint("NewApi")
    private void initView() {

        // progressdialog
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; percentTV is then looked up through the dialog after
        // setContentView has attached the view.
        View v = inflater.inflate(R.layout.progressdialog, null);
        mDialog = new Dialog(mContext, com.galnovex.push.R.style.BodyStyle);
        mDialog.setContentView(v);
        mDialog.setTitle("下载提示");
        mPercentTV = (TextView) mDialog.findViewById(R.id.percentTV);
        Button cancel = (Button) v.findViewById(R.id.cancelBtn);
        // Cancel only hides the dialog; requests already posted and the stored remaining count are
        // left as they are.
        cancel.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ShowToast")
            @Override
            public void onClick(View v) {
                if (mDialog != null) {
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                }
            }
        });

        mListView = (PullListView) findViewById(R.id.listview);
        // Pulling down reloads the whole list through getListNet; load-more is off because each
        // response replaces the entire list.
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(false);
        mListView.getHeaderView().setHeaderProgressBarDrawable(
                getResources().getDrawable(R.drawable.progress_circular));
        mListView.getFooterView().setFooterProgressBarDrawable(
                getResources().getDrawable(R.drawable.progress_circular));

        mListView.setAbOnListViewListener(new DPOnListViewListener() {
            @Override
            public void onRefresh() {
                getListNet();
            }

            @Override
            public void onLoadMore() {
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A tapped row goes to startDownloadFile, which queues a task whose work is a 500
                // ms sleep returning null.
                BillFile file = (BillFile) (parent.getAdapter().getItem(position));
                startDownloadFile(file);
            }

        });

        mBottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        // Hidden until the "操作" title button turns on multi-select mode.
        mBottomLayout.setVisibility(View.GONE);

        mDelete = (TextView) findViewById(R.id.delete);
        mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection list holds positions into the loaded list; an empty selection only
                // shows a toast.
                if (mListAdapter.getSelectList().size() == 0) {
                    showToast("请选择删除文件");
                } else {
                    new AlertDialog.Builder(mContext)
                            .setTitle("提示")
                            .setMessage("确定要删除选中文件吗？")
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            // j indexes the selection list, not the data; for
                                            // example, with selection [0, 3], j=1 checks the row
                                            // at data position 3, and isOpenUrl stores the
                                            // matching saved file in mFile for the delete.
                                            for (int j = 0; j < mListAdapter
                                                    .getSelectList().size(); j++) {
                                                if (isOpenUrl(j)) {
                                                    getFile().delete();
                                                    mListAdapter
                                                            .notifyDataSetChanged();
                                                    showToast(list
                                                            .get(mListAdapter
                                                                    .getSelectList()
                                                                    .get(j))
                                                            .getFilename()
                                                            + "删除成功！");
                                                    // Each successful delete also hides the bottom bar
                                                    // and leaves check mode, while the loop carries on
                                                    // with the next selected index.
                                                    mBottomLayout
                                                            .setVisibility(View.GONE);
                                                    mListAdapter
                                                            .isCheck(false);
                                                } else {
                                                    showToast(list
                                                            .get(mListAdapter
                                                                    .getSelectList()
                                                                    .get(j))
                                                            .getFilename()
                                                            + "删除失败！");
                                                }
                                            }
                                        }
                                    })
                            .setNegativeButton("取消",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                        }
                                    }).show();

                }
            }
        });
        mDownload = (TextView) findViewById(R.id.download);
        mDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListAdapter.getSelectList().size() == 0) {
                    showToast("请选择下载文件");
                } else {
                    new AlertDialog.Builder(mContext)
                            .setTitle("提示")
                            .setMessage("确定要下载选中文件吗？")
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            // Records the number of selected files as the
                                            // remaining count; for 3 selected files the dialog
                                            // starts at "0/3".
                                            mDialog.show();
                                            mNCMobileApprovalSharedPreferences
                                                    .putDownloadCount(mListAdapter
                                                            .getSelectList()
                                                            .size());
                                            mPercentTV
                                                    .setText("0/"
                                                            + mListAdapter
                                                            .getSelectList()
                                                            .size());

                                            // Fires one URL request per selected file; each reply
                                            // starts its own download, and DOWNLOAD_DONE
                                            // broadcasts advance the counter.
                                            for (int i = 0; i < mListAdapter
                                                    .getSelectList().size(); i++) {
                                                getFileUrl(list
                                                        .get(mListAdapter
                                                                .getSelectList()
                                                                .get(i)));
                                            }
                                        }
                                    })
                            .setNegativeButton("取消",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                        }
                                    }).show();

                }
            }
        });
        mCheckBox = (CheckBox) findViewById(R.id.check_box);
        // Passes the checkbox state to the adapter; because the receiver calls setChecked, an
        // external MUL_SEL or MUL_NOR also triggers this listener when the state changes.
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    mListAdapter.setSelectIcon(true);
                } else {
                    mListAdapter.setSelectIcon(false);
                }
            }
        });
    }

    /**
     * position is an index into the adapter's selection list. For selection [2] with row 2 having
     * fileid abc and filename a.pdf, it looks in download/ncapproval/abc/ for a.pdf. It returns
     * false when that folder is missing or holds no such name, and sets mFile only on a match.
     */
    private boolean isOpenUrl(int position) {
        boolean isOpenUrl = false;
        String fileid = mListData.get(mListAdapter.getSelectList()
                .get(position)).getFileid();
        File f = new File(Environment.getExternalStorageDirectory()
                + "/download/ncapproval/" + fileid + "/");
        if (f.exists() && f.isDirectory()) {
            File[] flist = f.listFiles();
            for (File ff : flist) {
                String fName = ff.toString().trim();
                // Keeps only the part after the last slash, so the saved file's bare name is
                // compared.
                String fileName = fName.substring(fName.lastIndexOf("/") + 1);
                // Saved files are matched by the file name, the name the download saves them under.
                if (fileName.equals(list.get(mListAdapter.getSelectList()
                        .get(position)).getFilename())) {
                    setFile(ff);
                    isOpenUrl = true;
                    break;
                } else {
                    isOpenUrl = false;
                }
            }
        }
        return isOpenUrl;
    }

    private void setFile(File file) {
        this.mFile = file;
    }

    private File getFile() {
        return this.mFile;
    }

    /**
     * Back arrow finishes the activity; the right-hand buttons are set up in initTitleRightLayout.
     */
    private void initTitleBar() {

        TextView left = (TextView) findViewById(R.id.left);
        left.setVisibility(View.VISIBLE);
        left.setBackgroundResource(R.drawable.title_back_selector);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.titlelayout).setBackgroundResource(R.drawable.title_bg);
        initTitleRightLayout();
    }

    private void initToolBar() {
    }

    private void initTitleRightLayout() {
        // right1 starts hidden here, but refreshTitleView makes all three right buttons visible
        // once a load returns files.
        TextView btn1 = (TextView) findViewById(R.id.right1);
        btn1.setVisibility(View.GONE);
        TextView btn2 = (TextView) findViewById(R.id.right2);
        btn2.setVisibility(View.VISIBLE);
        btn2.setBackgroundResource(R.drawable.title_right_selector);
        btn2.setText("操作");
        btn2.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // Toggles the bottom action bar and the adapter's checkbox mode as a pair; nothing
                // while no attachment has loaded.
                if (mListAdapter == null) {
                    return;
                }
                if (mBottomLayout.getVisibility() == View.VISIBLE) {
                    mBottomLayout.setVisibility(View.GONE);
                    mListAdapter.isCheck(false);
                } else {
                    mBottomLayout.setVisibility(View.VISIBLE);
                    mListAdapter.isCheck(true);
                }
            }
        });
        TextView btn3 = (TextView) findViewById(R.id.right3);
        btn3.setVisibility(View.VISIBLE);
        btn3.setBackgroundResource(R.drawable.title_right_selector);
        btn3.setText("预览图片");
        btn3.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // Collects the saved image-type attachments, each under its own folder
                // download/ncapproval/<encoded fileid>/ with its filename.
                List<String> imageurlsList = new ArrayList<String>();
                // Every subfolder is compared with every list entry; a fileid "a b" URL-encodes to
                // folder name "a+b". A missing file has length 0, so it is skipped.
                File f = new File(Environment.getExternalStorageDirectory()
                        + "/download//ncapproval/");
                if (f.isDirectory()) {
                    File[] flist = f.listFiles();
                    for (File ff : flist) {
                        String fName = ff.toString().trim();
                        String fileName = fName.substring(fName.lastIndexOf("/") + 1);
                        for (int j = 0; j < mListData.size(); j++) {
                            try {
                                File image = new File(ff, mListData.get(j).getFilename());
                                if (isImage(mListData.get(j).getFiletype())
                                        && fileName.equals(URLEncoder.encode(mListData
                                        .get(j).getFileid(), "utf-8")) && image.length() > 0) {
                                    imageurlsList.add(image.toString());
                                }
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // The matched paths are copied into a String[] because that is the form passed as
                // the "imageurls" extra to AppImageActivity.
                String[] imageurls = new String[imageurlsList.size()];
                for (int i = 0; i < imageurlsList.size(); i++) {
                    imageurls[i] = imageurlsList.get(i);
                }
                if (imageurls.length != 0) {
                    Intent mIntent = new Intent(mContext, AppImageActivity.class);
                    mIntent.putExtra("imageurls", imageurls);
                    mContext.startActivity(mIntent);
                } else {
                    showToast("无可预览的图片！");
                }
            }
        });
    }

    /**
     * Called after each non-empty load to rebind the rows and show the title buttons.
     */
    private void refreshView() {
        refreshListView();
        refreshTitleView();
    }

    /**
     * INVISIBLE rather than GONE, so the title bar keeps its layout when the list is empty.
     */
    private void refreshTitleView() {
        if (mListData.size() > 0) {
            findViewById(R.id.right1).setVisibility(View.VISIBLE);
            findViewById(R.id.right2).setVisibility(View.VISIBLE);
            findViewById(R.id.right3).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.right1).setVisibility(View.INVISIBLE);
            findViewById(R.id.right2).setVisibility(View.INVISIBLE);
            findViewById(R.id.right3).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The first call binds a new adapter to mListData; later calls only notify it, since the same
     * list object was refilled.
     */
    private void refreshListView() {
        if (mListAdapter == null) {
            mListAdapter = new BillFileListAdapter(mContext,
                    R.layout.ma_bill_file_list_item, mListData);
            mListView.setAdapter(mListAdapter);
        } else {
            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the request from the bill id and type; a null body means no request is sent, and only
     * the refresh indicator is stopped.
     */
    private void getListNet() {
        String url = UtilData.getHostServer(mContext)
                + "/UF_MERP_PADPLUGIN_SERVICE/XpadBizSrv";

        mNCMobileApprovalSharedPreferences.getDatetype();
        String json = UtilReq.fileList(mBillid, mBilltype);
        if (json == null) {
            mListView.stopRefresh();
        } else {
            log(url);
            log(json);
            RequestParams params = new RequestParams();
            try {
                // Request body is the UTF-8 JSON compressed with GZip, sent with an MAVersion
                // header; the reply is unzipped, decoded from UTF-8 and then URL-decoded.
                params.setEntityByte(GZip.gZip(json.getBytes("utf-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            params.addHeader("MAVersion", "3.0");
            HttpResponseListener responseListener = new BinaryHttpResponseListener() {
                @Override
                public void onSuccess(int statusCode, byte[] content) {
                    byte[] data = GZip.unGZip(content);
                    String resp;
                    try {
                        resp = URLDecoder.decode(new String(data, "utf-8"),
                                "utf-8").trim();
                        log("suc:" + statusCode + "\n" + resp);
                        // The same decoded XML is SAX-parsed twice, once for the status and once
                        // for the file rows.
                        BaseResp baseResp = FileListParser.getBaseResp(XMLParser
                                .getSaxData(resp));
                        if (baseResp.isSuc()) {
                            // The field is assigned even when the parsed list is empty, and the
                            // selection lookups in the delete and download handlers read from it.
                            list = FileListParser.getData(XMLParser
                                    .getSaxData(resp));
                            addExInfo(list);
                            // Only a non-empty result replaces the rows; an empty one keeps the
                            // previous rows and just shows a toast.
                            if (list != null && list.size() > 0) {
                                mListData.clear();
                                mListData.addAll(list);
                                refreshView();
                                showToast("成功更新" + list.size() + "个附件！");
                            } else {
                                showToast("暂无更新，休息一下吧！");
                            }
                        } else {
                            // A server-reported failure shows its code and description in a
                            // dialog.
                            showDialog(baseResp.code, baseResp.desc);
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        // "-100" labels a local decoding failure, as opposed to a server-supplied
                        // code.
                        showDialog("-100", e.getMessage());
                    }

                }

                @Override
                public void onStart() {
                    // The progress dialog opened here is removed in onFinish, which also stops the
                    // pull-to-refresh animation.
                    showProgressDialog("加载中...");
                }

                @Override
                public void onFailure(int statusCode, String content,
                                      Throwable error) {
                    log("error:" + statusCode + "\n" + content);
                    showDialog(statusCode + "", content);

                }

                @Override
                public void onFinish() {
                    mListView.stopRefresh();
                    removeProgressDialog();
                }
            };
            UtilHttp.post(mContext, url, params, responseListener);
        }
    }

    /**
     * Sends the same request as getFileUrl, but parses the reply as a file list and replaces
     * mListData through a local list, leaving the list field unchanged.
     */
    private void getUrlListNet(BillFile f) {
        String url = UtilData.getHostServer(mContext)
                + "/UF_MERP_PADPLUGIN_SERVICE/XpadBizSrv";
        String json = UtilReq.fileUrl(f.getFilename(), f.getFilepath(),
                f.getFileid(), f.getBillid(), f.getBilltype());
        if (json != null) {
            log(url);
            log(json);
            RequestParams params = new RequestParams();
            try {
                params.setEntityByte(GZip.gZip(json.getBytes("utf-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            params.addHeader("MAVersion", "3.0");
            HttpResponseListener responseListener = new BinaryHttpResponseListener() {
                @Override
                public void onSuccess(int statusCode, byte[] content) {
                    byte[] data = GZip.unGZip(content);
                    String resp;
                    try {
                        resp = URLDecoder.decode(new String(data, "utf-8"),
                                "utf-8").trim();
                        BaseResp baseResp = FileListParser.getBaseResp(XMLParser
                                .getSaxData(resp));
                        if (baseResp.isSuc()) {
                            List<BillFile> list = FileListParser
                                    .getData(XMLParser.getSaxData(resp));
                            addExInfo(list);
                            if (list != null && list.size() > 0) {
                                mListData.clear();
                                mListData.addAll(list);
                                refreshView();
                                showToast("成功更新" + list.size() + "个附件！");
                            } else {
                                showToast("暂无更新，休息一下吧！");
                            }
                        } else {
                            showDialog(baseResp.code, baseResp.desc);
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        showDialog("-100", e.getMessage());
                    }

                }

                @Override
                public void onStart() {
                    showProgressDialog("加载中...");
                }

                @Override
                public void onFailure(int statusCode, String content,
                                      Throwable error) {
                    log("error:" + statusCode + "\n" + content);
                    showDialog(statusCode + "", content);

                }

                @Override
                public void onFinish() {
                    mListView.stopRefresh();
                    removeProgressDialog();
                }
            };
            UtilHttp.post(mContext, url, params, responseListener);
        }
    }

    /**
     * Asks the server for one attachment's download URL. Its onStart and onFinish are empty,
     * because the shared download dialog already shows progress, and errors appear as toasts
     * instead of dialogs.
     */
    private void getFileUrl(final BillFile f) {
        String url = UtilData.getHostServer(mContext)
                + "/UF_MERP_PADPLUGIN_SERVICE/XpadBizSrv";
        String json = UtilReq.fileUrl(f.getFilename(), f.getFilepath(),
                f.getFileid(), f.getBillid(), f.getBilltype());

        if (json != null) {
            log(url);
            log(json);
            RequestParams params = new RequestParams();
            try {
                params.setEntityByte(GZip.gZip(json.getBytes("utf-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            params.addHeader("MAVersion", "3.0");
            HttpResponseListener responseListener = new BinaryHttpResponseListener() {
                @Override
                public void onSuccess(int statusCode, byte[] content) {
                    byte[] data = GZip.unGZip(content);
                    String resp;
                    try {
                        resp = URLDecoder.decode(new String(data, "utf-8"),
                                "utf-8").trim();
                        log("suc:" + statusCode + "\n" + resp);
                        // Only the generic status is parsed here, and FileUrlParser extracts the
                        // single URL.
                        BaseResp baseResp = BaseRespParser.getBaseResp(XMLParser
                                .getSaxData(resp));
                        if (baseResp.isSuc()) {
                            String url = FileUrlParser.getData(XMLParser
                                    .getSaxData(resp));
                            if (url != null && url.length() > 0) {
                                // The folder is named by the URL-encoded fileid, which is the form
                                // the image preview compares with folder names.
                                String foldername = "ncapproval/"
                                        + URLEncoder.encode(f.getFileid(), "utf-8");
                                downloadUrl(url, foldername);
                            } else {
                                // An empty or missing URL gets a per-file toast naming the
                                // attachment.
                                showToast(f.getFilename() + "下载失败，请重试！");
                            }
                        } else {
                            showToast(baseResp.code + "\n" + baseResp.desc);
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        showDialog("-100", e.getMessage());
                    }
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onFailure(int statusCode, String content,
                                      Throwable error) {
                    log("error:" + statusCode + "\n" + content);
                    showToast(statusCode + "\n" + content);
                }

                @Override
                public void onFinish() {

                }
            };
            UtilHttp.post(mContext, url, params, responseListener);
        }
    }

    private void addExInfo(List<BillFile> list) {
        if (list != null && list.size() != 0) {
            for (BillFile file : list) {
            }
        }
    }

    private void log(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * Queues a TaskItem on the shared TaskQueue; its listener sleeps 500 ms, returns null and has
     * an empty update.
     */
    private void startDownloadFile(BillFile file) {
        TaskItem localTask = new TaskItem();
        localTask.setListener(new TaskListListener() {
            @Override
            public List<?> getList() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void update(List<?> list) {
            }
        });
        mTaskQueue.execute(localTask);
    }

    /**
     * Reacts to the three actions registered in onCreate; the download branch reads the remaining
     * count that the download handler stored in preferences.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("MUL_NOR".equals(action)) {
                mCheckBox.setChecked(false);
            } else if ("MUL_SEL".equals(action)) {
                mCheckBox.setChecked(true);
            } else if ("DOWNLOAD_DONE".equals(action)) {
                // Done count equals selected minus remaining; with 4 selected and 1 remaining, the
                // dialog shows "3/4".
                int download = mListAdapter.getSelectList().size() - mNCMobileApprovalSharedPreferences.getDownloadCount();
                mPercentTV.setText(download + "/"
                        + mListAdapter.getSelectList().size());
                // Only when the remaining count reaches 0 while the dialog is still up does it
                // close, show a toast and leave multi-select mode; otherwise it just refreshes the
                // rows.
                if (mDialog != null && mDialog.isShowing() && mNCMobileApprovalSharedPreferences.getDownloadCount() == 0) {
                    mDialog.dismiss();
                    mListAdapter.notifyDataSetChanged();
                    showToast("下载完成");
                    mBottomLayout.setVisibility(View.GONE);
                    mListAdapter.isCheck(false);
                } else {
                    mListAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Each URL gets a new DownloadApp with the context, the URL, an empty string and the folder,
     * and the same folder is passed again to startLogoDownload.
     */
    private void downloadUrl(String url, String foldername) {
        DownloadApp da = new DownloadApp(mContext, url, "", foldername);
        da.startLogoDownload(foldername);
    }

    /**
     * Matches exact lowercase extensions only, so "JPG", "gif" or a null type return false.
     */
    private boolean isImage(String fileType) {
        return "jpg".equals(fileType) || "png".equals(fileType)
                || "bmp".equals(fileType) || "jpeg".equals(fileType);
    }
}
