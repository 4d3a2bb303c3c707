/*
 * Loads the HTML detail of one approval item from the server and renders it in a WebView. The work
 * type decides which request is built: the two task types use a task-detail query, and every other
 * type uses a bill query. The request is gzipped and posted, and the reply is gunzipped,
 * URL-decoded and parsed as XML. On success, the bill's info string is loaded into the WebView as
 * a page. The work type and id come from the constructor or from the saved bundle, and both are
 * settled before getListNet runs in onCreateView.
 */
package com.galnovex.approval.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jalvario.special.R;
import com.galnovex.approval.MyActivity;
import com.galnovex.approval.MyApplication;
import com.galnovex.approval.MyFragment;
import com.galnovex.approval.common.UtilData;
import com.galnovex.approval.model.Bill;
import com.galnovex.approval.server.BaseResp;
import com.galnovex.approval.server.UtilHttp;
import com.galnovex.approval.server.UtilReq;
import com.galnovex.approval.xmlparser.BillDetailParser;
import com.galnovex.approval.xmlparser.XMLParser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import net.deepos.android.common.GZip;
import net.deepos.android.http.BinaryHttpResponseListener;
import net.deepos.android.http.HttpResponseListener;
import net.deepos.android.http.RequestParams;
import net.deepos.android.task.TaskItem;
import net.deepos.android.task.TaskQueue;

@SuppressLint("ValidFragment")
public class BillDetailFragment extends MyFragment {
	private static final String TAG = "WorkListFragment";

	/**
	 * Values stored in WORK_TYPE and saved under the key "WORK_TYPE"; only isTask() reads them.
	 */
	public static final int WORK_TYPE_NONE = 0;
	public static final int WORK_TYPE_TASK_UNDO = 1;
	public static final int WORK_TYPE_TASK_DONE = 2;
	public static final int WORK_TYPE_BILL_UNDO = 3;
	public static final int WORK_TYPE_BILL_DONE = 4;

	/**
	 * Stays WORK_TYPE_NONE when the empty constructor is used, so that case goes down the
	 * bill-query path.
	 */
	private int WORK_TYPE = WORK_TYPE_NONE;

	MyApplication mApp;

	Context mContext;

	Handler mHandler;

	WebView mWebView;

	View.OnClickListener onClickListener;

	TaskQueue mTaskQueue = TaskQueue.getInstance();

	final TaskItem localTask = new TaskItem();

	String mWorkid;

	public BillDetailFragment() {

	}

	/**
	 * Every workType other than the two task types is queried as a bill, including WORK_TYPE_NONE.
	 * Values given here take precedence over saved state.
	 */
	public BillDetailFragment(int workType, String workid) {
		WORK_TYPE = workType;
		mWorkid = workid;
	}

	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mContext = getActivity();
		mApp = (MyApplication) getActivity().getApplication();

		View view = inflater.inflate(R.layout.ma_bill_detail, null);

		initView(view);
		initData();
		initTitleBar();

		// Restored by the system (no-argument constructor): the saved work type and id.
		if (savedInstanceState != null && mWorkid == null) {
			// Bundle.getInt yields 0, which is WORK_TYPE_NONE, if the key is absent.
			WORK_TYPE = savedInstanceState.getInt("WORK_TYPE");
			mWorkid = savedInstanceState.getString("mWorkid");
		}
		getListNet();

		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Keys must match those read in onCreateView so a recreated fragment queries the same
		// item.
		outState.putInt("WORK_TYPE", WORK_TYPE);
		outState.putString("mWorkid", mWorkid);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	private void initData() {
		
	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void initView(View v) {
		mWebView = (WebView) v.findViewById(R.id.webview);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setSupportZoom(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mWebView.getSettings().setDisplayZoomControls(false);
		}

	}

	private void initTitleBar() {
		initTitleRightLayout();
	}

	private void initToolBar() {

	}

	private void initTitleRightLayout() {
	}

	private void refreshView() {
		refreshListView();
	}

	private void refreshListView() {
		
	}

	/**
	 * The string is the page markup itself, not a URL; it is rendered as UTF-8 HTML with no base
	 * URL.
	 */
	private void loadData(String data){
		mWebView.loadDataWithBaseURL(null, data,  "text/html",  "utf-8",  null);
	}
	/**
	 * Posts to the same fixed service path under the configured host for both query kinds; only
	 * the request body differs.
	 */
	private void getListNet() {
		String url = UtilData.getHostServer(mContext) + "/"
				+ "UF_MERP_PADPLUGIN_SERVICE" + "/" + "XpadBizSrv";
		String jsonData = null;
		if (isTask()) {
			// Task queries carry the company name from UtilData plus an empty third argument; bill
			// queries take only the id and company name.
			jsonData = UtilReq.taskDetailQuery(mWorkid,
					UtilData.getCorpName(mContext), "");

		} else {
			jsonData = UtilReq.billDetailQuery(mWorkid,
					UtilData.getCorpName(mContext));

		}
		// A null request from UtilReq means nothing is posted and the page stays blank.
		if (jsonData != null) {

			log(url);
			log(jsonData);
			
			RequestParams params = new RequestParams();
			try {
				// The body is the gzip of the UTF-8 request text, matching the unGZip in
				// onSuccess.
				params.setEntityByte(GZip.gZip(jsonData.getBytes("utf-8")));
			} catch (UnsupportedEncodingException e2) {
				e2.printStackTrace();
			}
			params.addHeader("MAVersion", "3.0");

			HttpResponseListener responseListener = new BinaryHttpResponseListener() {

				@Override
				public void onSuccess(int statusCode, byte[] content) {
					byte[] data = null;
					// Reverses the request encoding: unzip, decode as UTF-8, URL-decode, trim,
					// then parse.
					data = GZip.unGZip(content);
					try {
						String response = new String(data, "utf-8");
						response = URLDecoder.decode(response, "utf-8").trim();
						log("suc:" + statusCode + "\n" + response);

						// The first parse reads only the success flag and the code and description
						// used for the error dialog.
						BaseResp baseResp = BillDetailParser
								.getBaseResp(XMLParser.getSaxData(response));
						if (baseResp.isSuc()) {
							// A second parse of the same text yields the Bill, whose billinfo HTML
							// becomes the page.
							Bill bill = BillDetailParser.getData(XMLParser
									.getSaxData(response));
							loadData(bill.getBillinfo());

							refreshView();
						} else {
							showDialog(baseResp.code, baseResp.desc);
						}

					} catch (Exception e1) {
						e1.printStackTrace();
						// Parsing or decoding errors are reported with title "-100" and the
						// exception message.
						showDialog("-100", e1.getMessage());
					}
				}

				@Override
				public void onStart() {
					// The progress dialog is shown and later removed only while the fragment is
					// attached to an activity.
					if (getActivity() != null) {
						((MyActivity) getActivity()).showProgressDialog("加载中...");
					}
				}

				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					log("error:" + statusCode + "\n" + content);
					// The HTTP status code becomes the dialog title and the response body the
					// message.
					showDialog(statusCode + "", content);
				}

				@Override
				public void onFinish() {
					if (getActivity() != null) { // 请求返回前已离开此页
						((MyActivity) getActivity()).removeProgressDialog();
					}
				}
			};

			UtilHttp.post(mContext, url, params, responseListener);
		}

	}

	/**
	 * Example: WORK_TYPE 2 returns true and a task query is sent; 3, 4 or 0 return false and a
	 * bill query is sent.
	 */
	private boolean isTask() {
		return WORK_TYPE == WORK_TYPE_TASK_UNDO
				|| WORK_TYPE == WORK_TYPE_TASK_DONE;
	}

	private void log(String msg) {
		Log.i(TAG, msg);
	}

	@SuppressLint("NewApi")
	private void showDialog(String title, String msg) {
		// Skips the dialog once the fragment is detached, so callbacks that arrive late are
		// dropped.
		if (getActivity() != null) {
			((MyActivity) getActivity()).showDialog(title, msg);
		}
	}

	private void showToast(String text) {
		((MyActivity) getActivity()).showToast(text);
	}

	private void showToast(int resId) {
		((MyActivity) getActivity()).showToast(resId);
	}
}
