/*
 * Fetches the approval-flow picture for one bill from the server and shows it as an image in a
 * WebView. getListNet builds a request from the bill id and type, gzips it and posts it. The
 * response is gunzipped, URL-decoded and parsed as XML, and its base64 picture is written to a
 * cache file that the WebView then loads. The id and type come from the two-argument constructor
 * or, when the system recreates the fragment, from the saved bundle; either way they are set
 * before onCreateView sends the request.
 */
package com.galnovex.approval.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalvario.special.R;
import com.galnovex.approval.MyActivity;
import com.galnovex.approval.MyApplication;
import com.galnovex.approval.MyFragment;
import com.galnovex.approval.common.UtilData;
import com.galnovex.approval.server.BaseResp;
import com.galnovex.approval.server.UtilHttp;
import com.galnovex.approval.server.UtilReq;
import com.galnovex.approval.xmlparser.BillDetailParser;
import com.galnovex.approval.xmlparser.FlowPictureParser;
import com.galnovex.approval.xmlparser.XMLParser;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import net.deepos.android.common.GZip;
import net.deepos.android.common.UtilFile;
import net.deepos.android.common.base64.BASE64Decoder;
import net.deepos.android.http.BinaryHttpResponseListener;
import net.deepos.android.http.HttpResponseListener;
import net.deepos.android.http.RequestParams;
import net.deepos.android.task.TaskItem;
import net.deepos.android.task.TaskQueue;

/**
 * The lint check is silenced because of the argument constructor; the system recreates the
 * fragment through the empty constructor, so the bill id and type must also survive in the
 * saved-state bundle.
 */
@SuppressLint("ValidFragment")
public class BillDetailFlowFragment extends MyFragment {
	private static final String TAG = "BillDetailFlowFragment";

	MyApplication mApp;

	Context mContext;

	Handler mHandler;

	WebView mWebView;

	View.OnClickListener onClickListener;

	TaskQueue mTaskQueue = TaskQueue.getInstance();

	final TaskItem localTask = new TaskItem();
	
	String mBillid;
	String mBilltype;

	public BillDetailFlowFragment(){
		
	}
	/**
	 * Normal entry point; the values given here win over any saved state, because onCreateView
	 * only fills fields that are still null.
	 */
	public BillDetailFlowFragment(String billid, String billtype){
		mBillid = billid;
		mBilltype = billtype;
	}
	
	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mContext = getActivity();
		mApp = (MyApplication) getActivity().getApplication();

		View view = inflater.inflate(R.layout.ma_bill_flow, null);

		initView(view);
		initData();
		initTitleBar(view);

		// Restores each field separately and only when it is null, so a value from the constructor
		// is never overwritten.
		if (savedInstanceState != null){
			if (mBillid == null){
				mBillid = savedInstanceState.getString("mBillid");
			}
			if (mBilltype == null){
				mBilltype = savedInstanceState.getString("mBilltype");
			}	
		}
		// Runs on every view creation, so the picture is fetched again after rotation or
		// recreation.
		getListNet();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// These keys must match the ones read back in onCreateView.
		outState.putString("mBillid", mBillid);
		outState.putString("mBilltype", mBilltype);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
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

		// Bypasses the WebView cache on every load; loadData(byte[]) writes each picture to the
		// same file path.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

	}

	private void initTitleBar(View v) {
		TextView btn1 = (TextView) v.findViewById(R.id.left);
		btn1.setVisibility(View.VISIBLE);
		btn1.setBackgroundResource(R.drawable.title_back_about_selector);
		btn1.setOnClickListener(new View.OnClickListener() {

			// Closing goes through the host activity, which must be a BillDetail or the cast
			// throws.
			@Override
			public void onClick(View v) {
				((BillDetail) getActivity()).hideFlow();
			}
		});

		initTitleRightLayout(v);
	}

	private void initToolBar() {

	}

	private void initTitleRightLayout(View v) {
	}

	private void refreshView() {
		refreshListView();
	}

	private void refreshListView() {
	}

	private void loadUrl(String url){
		mWebView.loadUrl(url);
	}
	private void loadData(String data){
		mWebView.loadDataWithBaseURL(null, data,  "text/html",  "utf-8",  null);
	}
	/**
	 * Each call overwrites cacheDir/flow.png with the new picture and points the WebView at it
	 * through a file URL, so the WebView renders the image file directly rather than HTML.
	 */
	private void loadData(byte[] data){
		String path = mContext.getCacheDir().getAbsolutePath() + File.separator + "flow.png";
		UtilFile.writeByteArrayToFile(path, data, true);
		loadUrl("file://" + path);
	}
	
	
	/**
	 * Posts to a fixed service path under the configured host and fills the WebView from the
	 * response callbacks.
	 */
	private void getListNet() {
		String url = UtilData.getHostServer(mContext) + "/"
				+ "UF_MERP_PADPLUGIN_SERVICE" + "/" + "XpadBizSrv";
		String jsonData = null;
		jsonData = UtilReq.flowPicture(mBillid,mBilltype );

		// When UtilReq builds no request (null), nothing is posted, no progress dialog appears and
		// the WebView stays empty.
		if (jsonData != null) {

			log(url);
			log(jsonData);
			
			RequestParams params = new RequestParams();
			try {
				// The body is the gzip of the UTF-8 request text; onSuccess reverses this on the
				// reply.
				params.setEntityByte(GZip.gZip(jsonData.getBytes("utf-8")));
			} catch (UnsupportedEncodingException e2) {
				e2.printStackTrace();
			}
			params.addHeader("MAVersion", "3.0");

			HttpResponseListener responseListener = new BinaryHttpResponseListener() {

				@Override
				public void onSuccess(int statusCode, byte[] content) {
					byte[] data = null;
					data = GZip.unGZip(content);
					try {
						String response = new String(data, "utf-8");
						response = URLDecoder.decode(response, "utf-8").trim();
						log("suc:" + statusCode + "\n" + response);

						// The same response text is parsed twice: once here for the status, then
						// again for the picture payload.
						BaseResp baseResp = BillDetailParser
								.getBaseResp(XMLParser.getSaxData(response));
						if (baseResp.isSuc()) {
							String picture = FlowPictureParser.getData(XMLParser.getSaxData(response));
							
							// The picture arrives as base64 text inside the XML and becomes the
							// raw image bytes written by loadData.
							BASE64Decoder decoder = new BASE64Decoder(); 
						    byte[] b = decoder.decodeBuffer(picture);   
						    for (int i = 0; i < b.length; i++) {
					            if (b[i] < 0) {
					                b[i] += 256;
					            }
					        }
						    loadData(b);
	
							refreshView();
						} else {
							// A server-side failure shows the server's code as the dialog title
							// and its description as the message.
							showDialog(baseResp.code, baseResp.desc);
						}

					} catch (Exception e1) {
						// Any decoding or parsing error ends here and is shown with title "-1000"
						// and the exception text.
						e1.printStackTrace();
						showDialog("-1000", e1.getMessage());
					}
				}

				@Override
				public void onStart() {
					// The progress dialog is shown only while the fragment is attached; onFinish
					// removes it under the same check.
					if (getActivity() != null) {
						((MyActivity) getActivity()).showProgressDialog("加载中...");
					}
				}

				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					log("error:" + statusCode + "\n" + content);
					// An HTTP failure shows the status code as the title and the response body as
					// the message.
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

	private void log(String msg) {
		Log.i(TAG, msg);
	}

	/**
	 * Does nothing once the fragment is detached, so a late callback after leaving the page shows
	 * no dialog.
	 */
	@SuppressLint("NewApi")
	private void showDialog(String title, String msg) {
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
