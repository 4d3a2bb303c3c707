/*
 * Shows the detail of one approval work item and lets the user act on it. onCreate reads the work
 * id, bill type and work type from the launching intent, then posts a gzip-compressed XML query
 * whose parsed reply becomes mBill; the bill's HTML is rendered in the WebView. The work type and
 * the user's option digit string decide whether the approve/disagree/reject toolbar or the
 * anti-approval (reverse) toolbar is shown. Action buttons pack an action code and ids into a
 * Bundle for an approval fragment, which is stacked with the flow-chart and person-list fragments
 * in one container that the back key unwinds one at a time. mBill stays null until the detail
 * request succeeds, and a successful reversal deletes the local work row, broadcasts list
 * refreshes and finishes.
 */
package com.galnovex.approval.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvario.special.R;
import com.galnovex.approval.MyActivity;
import com.galnovex.approval.MyApplication;
import com.galnovex.approval.common.UtilData;
import com.galnovex.approval.db.dao.WorkDao;
import com.galnovex.approval.model.Bill;
import com.galnovex.approval.model.BillUser;
import com.galnovex.approval.server.BaseResp;
import com.galnovex.approval.server.UtilHttp;
import com.galnovex.approval.server.UtilReq;
import com.galnovex.approval.xmlparser.BaseRespParser;
import com.galnovex.approval.xmlparser.BillDetailParser;
import com.galnovex.ma.platform.modul.analytics.MaMobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import net.deepos.android.common.GZip;
import net.deepos.android.common.UtilStr;
import net.deepos.android.http.BinaryHttpResponseListener;
import net.deepos.android.http.HttpResponseListener;
import net.deepos.android.http.RequestParams;
import net.deepos.android.task.TaskQueue;
import net.deepos.android.xml.XMLSaxParser;

@SuppressLint("NewApi")
public class BillDetail extends MyActivity {
	Context mContext;
	TaskQueue mTaskQueue = TaskQueue.getInstance();
	MyApplication mApp;
	Bill mBill;
	/**
	 * Holds one of the five WORK_TYPE_* constants, set once in onCreate; onPause reads it for the
	 * analytics page name, isTask for the request kind, and exitFullScreen for the toolbar.
	 */
	private int WORK_TYPE = WORK_TYPE_NONE;
	public static final int WORK_TYPE_NONE = 0;
	public static final int WORK_TYPE_TASK_UNDO = 1;
	public static final int WORK_TYPE_TASK_DONE = 2;
	public static final int WORK_TYPE_BILL_UNDO = 3;
	public static final int WORK_TYPE_BILL_DONE = 4;

	/**
	 * Work id and bill type come from the intent; mWorkid is also sent with every action bundle
	 * and used as the key when a reversal deletes the local row.
	 */
	String mWorkid;
	String mBillType;
	/**
	 * Copied into each action bundle and used by onPause to name the pushed variant of the page.
	 */
	boolean ispushed;

	WebView mWebView;
	/**
	 * These fragment fields are null until first shown; the approval and person-list ones are set
	 * back to null on removal, while the flow fragment is kept and only hidden.
	 */
	BillDetailFlowFragment mFlowFragment;
	BillDetailApprovalFragment mApprovalFragment;
	BillDetailPersonListFragment mPersonListFragment;
	TextView mCloseTV;
	LinearLayout mTitleLL;
	LinearLayout mToolbarLL;
	LinearLayout mToolbarLeftRightLL;
	LinearLayout mToolbarLeftLL;
	LinearLayout mToolbarRightLL;
	LinearLayout mToolbarAntiLL;
	Button mAntiBtn;
	Button mCenterBtn;
	TextView mDisagreeTV;
	TextView mRejectTV;
	TextView mAgreeTV;

	Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setFullScreen(this, true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ma_bill_detail);

		mContext = this;
		mApp = (MyApplication) getApplication();

		// initView must run before dealOptions and the toolbar calls below, because those touch
		// the views it looks up.
		initData();
		initView();
		initTitleBar();

		Intent intent = getIntent();
		if (intent != null) {
			// Pushed intents carry different extra keys ("pk_work", "pk_billtype") and are always
			// treated as an undone task, ignoring any WORK_TYPE extra.
			ispushed = intent.getBooleanExtra("ispushed", false);
			if (ispushed) {
				mWorkid = intent.getStringExtra("pk_work");
				mBillType = intent.getStringExtra("pk_billtype");
				WORK_TYPE = WORK_TYPE_TASK_UNDO;
			}else {					
				mWorkid = intent.getStringExtra("workid");
				mBillType = intent.getStringExtra("billtype");
				WORK_TYPE = intent.getIntExtra("WORK_TYPE", WORK_TYPE_NONE);
			}
			// The request is asynchronous, so the toolbar setup below always runs while mBill is
			// still null; with a null intent no request is made and WORK_TYPE stays NONE, hiding
			// the toolbar.
			getListNet();
		}

		if (WORK_TYPE == WORK_TYPE_TASK_UNDO) {//未处理单据可审批
			// The option string is a run of digits, one per action, parsed by dealOptions;
			// dealAntiOptions reads its seventh digit.
			dealOptions(mApp.User.getOpertype());
			showToolbar();
		}else if (WORK_TYPE == WORK_TYPE_TASK_DONE){//已处理单据可反审
			hideToolbar();
			dealAntiOptions(mApp.User.getOpertype());
		}else {
			hideToolbar();
		}
	}

	@Override
	protected void onResume() {
		MaMobclickAgent.onResume(mContext);
		super.onResume();
	}

	@Override
	protected void onPause() {
		String viewname = null;
		// WORK_TYPE_NONE has no case, so viewname stays null and is passed as null to the
		// analytics agent.
		switch (WORK_TYPE) {
		case WORK_TYPE_TASK_UNDO:
			if (ispushed) {
				viewname = "详情-未处理任务（消息推送）";
			} else {				
				viewname = "详情-未处理任务";
			}
			break;
		case WORK_TYPE_TASK_DONE:
			viewname = "详情-已处理任务";
			break;
		case WORK_TYPE_BILL_UNDO:
			viewname = "详情-待审批单据";
			break;
		case WORK_TYPE_BILL_DONE:
			viewname = "详情-已审批单据";
			break;
		}
		
		MaMobclickAgent.onPause(mContext, viewname);
		super.onPause();
	}

	@Override
	public void finish() {
		// Reads the extra from the intent again; the broadcast is sent before super.finish for
		// each path that finishes, including the back key, the title back button and a successful
		// reversal.
		Intent intent = getIntent();
		if (intent!=null) {
			boolean ispushed = intent.getBooleanExtra("ispushed", false);
			if (ispushed) {
				Intent billlist = new Intent();
				billlist.setAction("com.galnovex.approval.ncapp");  
				mContext.sendBroadcast(billlist);
			}
		}
		super.finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returns true only when clickBackKey finished the activity; closing a fragment
			// returns false.
			return clickBackKey();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initData() {

	}

	@SuppressLint("NewApi")
	private void initView() {
		// Fills the shared field declared further down before any view gets it as its listener.
		onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				// The close view is only visible in full screen, so this path is the way back out
				// of it.
				case R.id.close:
					exitFullScreen();
					break;
				case R.id.tool_left1:
					clickDisagree();
					break;
				case R.id.tool_left2:
					clickReject();
					break;
				case R.id.tool_right1:
					clickAgree();
					break;
				case R.id.tool_centerBtn:
					clickCenter();
					break;
				default:

					break;
				}
			}
		};

		mTitleLL = (LinearLayout) findViewById(R.id.titlelayout);
		mCloseTV = (TextView) findViewById(R.id.close);
		mCloseTV.setBackgroundResource(R.drawable.title_back_about_selector);
		mCloseTV.setOnClickListener(onClickListener);

		mToolbarLL = (LinearLayout) findViewById(R.id.toolbarLL);
		mToolbarAntiLL = (LinearLayout) findViewById(R.id.antiToolbarLL);
		mToolbarLeftRightLL = (LinearLayout) findViewById(R.id.toolbarLeftRightLL);
		mToolbarLeftLL = (LinearLayout) findViewById(R.id.toolbarLeftLL);
		mToolbarRightLL = (LinearLayout) findViewById(R.id.toolbarRightLL);
		mCenterBtn = (Button) findViewById(R.id.tool_centerBtn);
		mAntiBtn = (Button) findViewById(R.id.anti_approval);

		mAntiBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				getAntiApprovalListNet();
			}
		});
		mDisagreeTV = (TextView) findViewById(R.id.tool_left1);
		mRejectTV = (TextView) findViewById(R.id.tool_left2);
		mAgreeTV = (TextView) findViewById(R.id.tool_right1);

		mCenterBtn.setOnClickListener(onClickListener);
		mRejectTV.setOnClickListener(onClickListener);
		mDisagreeTV.setOnClickListener(onClickListener);
		mAgreeTV.setOnClickListener(onClickListener);

		// Returning false leaves the long press unconsumed, so releasing can still deliver the
		// normal click to clickCenter as well.
		mCenterBtn.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				intoFullScreen();
				return false;
			}
		});

		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.setInitialScale(57);
		// Wide viewport plus overview mode fits the page width to the screen, with zoom enabled on
		// top of that.
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.setScrollBarStyle(android.view.View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setSupportZoom(true);

		/*
		 * 隐藏webview缩放按钮
		 */
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {// Android
																							// 3.0
																							// 版本后支持隐藏
																							// WebView
																							// 控件上的缩放按钮
			mWebView.getSettings().setDisplayZoomControls(false);
		}
		// Resources the bill HTML references are fetched without using the WebView cache.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

	}

	private void initTitleBar() {
		View.OnClickListener clickListener = null;
		clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.left:
					finish();
					break;
				default:
					break;
				}
			}
		};
		TextView tv = null;
		tv = (TextView) findViewById(R.id.left);
		tv.setVisibility(View.VISIBLE);
		tv.setBackgroundResource(R.drawable.title_back_selector);
		tv.setOnClickListener(clickListener);
		findViewById(R.id.titlelayout).setBackgroundResource(R.drawable.title_bg);

		initTitleRightLayout();
	}

	private void initToolBar() {
	}

	private void initTitleRightLayout() {
		View.OnClickListener clickListener = null;
		clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.right1:
					Intent intent = new Intent();
					intent.setClass(mContext, BillDetailFileList.class);

					Bundle bundle = new Bundle();
					bundle.putString("workid", mWorkid);
					// mBill is dereferenced here; this button only becomes visible through
					// refreshView after a bill is loaded.
					bundle.putString("billid", mBill.getBillid());
					bundle.putString("billtype", mBill.getBilltype());
					intent.putExtras(bundle);

					startActivity(intent);
					break;
				case R.id.right2:

					showFlow();

					break;
				case R.id.right3:
					intoFullScreen();
					break;
				default:
					break;
				}
			}
		};
		TextView tv = null;
		tv = (TextView) findViewById(R.id.right1);
		// INVISIBLE rather than GONE keeps the button's space in the title bar until refreshView
		// decides whether to show it.
		tv.setVisibility(View.INVISIBLE);
		tv.setBackgroundResource(R.drawable.title_right_selector);
		tv.setText("附件");
		tv.setOnClickListener(clickListener);

		tv = (TextView) findViewById(R.id.right2);
		tv.setVisibility(View.VISIBLE);
		tv.setBackgroundResource(R.drawable.title_right_selector);
		tv.setText("流程图");
		tv.setOnClickListener(clickListener);

		tv = (TextView) findViewById(R.id.right3);
		tv.setVisibility(View.VISIBLE);
		tv.setBackgroundResource(R.drawable.title_right_selector);
		tv.setText("全屏");
		tv.setOnClickListener(clickListener);
	}

	private void refreshView() {
		TextView btn = null;
		btn = (TextView) findViewById(R.id.right1);
		// Example: file number "3" shows "附件(3)"; an empty string, null bill or "0" keeps the
		// button hidden.
		if (mBill != null && !UtilStr.isEmpty(mBill.getFileNum()) && !"0".equals(mBill.getFileNum())) {
			btn.setVisibility(View.VISIBLE);
			btn.setBackgroundResource(R.drawable.title_right_selector);
			btn.setText("附件(" + mBill.getFileNum() + ")");
		} else {
			btn.setVisibility(View.INVISIBLE);
			btn.setText("附件");
		}
		refreshListView();
	}

	private void refreshListView() {

	}

	private void loadData(String data) {
		// A null base URL renders the bill HTML string directly, decoded as UTF-8.
		mWebView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
	}

	public void hideFlow() {
		// Expects mFlowFragment to exist; clickBackKey checks it for null first. Hiding instead of
		// removing lets showFlow reuse the same instance.
		if (mFlowFragment.isHidden() == false) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
			ft.hide(mFlowFragment);
			ft.commit();
			MaMobclickAgent.onPageEnd(mContext, "审批-流程图");
		}
	}

	/**
	 * Does nothing until mBill is loaded. The fragment is built once from the bill id and type it
	 * first sees.
	 */
	public void showFlow() {
		if (mBill == null) {
			return;
		}
		if (mFlowFragment == null) {
			mFlowFragment = new BillDetailFlowFragment(mBill.getBillid(), mBill.getBilltype());
		}

		// The first call adds the fragment to the back stack; it is not hidden then, so the show
		// branch below does not also run, and the page start is logged once per display.
		if (mFlowFragment.isAdded() == false) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			ft.add(R.id.ll, mFlowFragment);
			ft.addToBackStack(null);
			ft.commit();
			MaMobclickAgent.onPageStart(mContext, "审批-流程图");
		}

		if (mFlowFragment.isHidden()) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			ft.show(mFlowFragment);
			ft.commit();
			MaMobclickAgent.onPageStart(mContext, "审批-流程图");
		}
	}

	/**
	 * Removing the fragment and nulling the field makes the next showApproval build a fresh one
	 * from its new bundle. The bill's users are then unselected so a later approval starts with
	 * none picked; mBill must already be loaded.
	 */
	public void removeApproval() {
		if (mApprovalFragment != null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
			ft.remove(mApprovalFragment);
			ft.commit();
			mApprovalFragment = null;
		}
		if ((mBill.getUsers() != null) && (mBill.getUsers().size() > 0)) {
			for (BillUser user : mBill.getUsers()) {
				user.setSelected(false);
			}
		}
	}

	public void showApproval(Bundle bundle) {
		// While an approval fragment is open, a later bundle is ignored: tapping reject after
		// agree keeps the agree action.
		if (mApprovalFragment == null) {
			mApprovalFragment = new BillDetailApprovalFragment();
			mApprovalFragment.setArguments(bundle);

			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			ft.add(R.id.ll, mApprovalFragment);
			ft.addToBackStack(null);
			ft.commit();
		}
	}

	public void removePersonList() {
		if (mPersonListFragment != null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
			ft.remove(mPersonListFragment);
			ft.commit();
			mPersonListFragment = null;
		}
	}

	public void showPersonList(List<BillUser> userlist) {
		// Same rule as showApproval: an open person list is kept and the new userlist ignored.
		if (mPersonListFragment == null) {
			mPersonListFragment = new BillDetailPersonListFragment(userlist);

			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			ft.add(R.id.ll, mPersonListFragment);
			ft.addToBackStack(null);
			ft.commit();
		}
	}

	public void loadPersonList() {
		// Does nothing when no approval fragment is open.
		if ((mApprovalFragment!=null)) {
			mApprovalFragment.loadPersonList();
		}
	}

	private void intoFullScreen() {
		mToolbarLL.setVisibility(LinearLayout.GONE);
		mTitleLL.setVisibility(LinearLayout.GONE);
		mCloseTV.setVisibility(LinearLayout.VISIBLE);
	}

	private void exitFullScreen() {
		mTitleLL.setVisibility(LinearLayout.VISIBLE);
		mCloseTV.setVisibility(LinearLayout.GONE);
		// Only undone tasks get the approval toolbar back, matching onCreate; other types stay
		// hidden.
		if (WORK_TYPE == WORK_TYPE_TASK_UNDO) {//未处理单据可审批
			showToolbar();
		}else {
			hideToolbar();
		}
	}

	private void hideToolbar() {
		mToolbarLL.setVisibility(LinearLayout.GONE);
	}

	private void showToolbar() {
		mToolbarLL.setVisibility(LinearLayout.VISIBLE);
	}

	private void showAntiToolbar(){
		// The anti-approval bar is a separate layout, so the approval toolbar is hidden to leave
		// only it.
		mToolbarLL.setVisibility(LinearLayout.GONE);
		mToolbarAntiLL.setVisibility(LinearLayout.VISIBLE);
	}

	/**
	 * 获取列表 网络请求
	 */
	private void getListNet() {
		String taburl = UtilData.getHostServer(mContext) + "/UF_MERP_PADPLUGIN_SERVICE/XpadBizSrv";
		String xml = null;
		// Task types query by work id, corp name and bill type; bill types query by work id and
		// corp name only.
		if (isTask()) {
			xml = UtilReq.taskDetailQuery(mWorkid, UtilData.getCorpName(mContext), mBillType);
		} else {
			xml = UtilReq.billDetailQuery(mWorkid, UtilData.getCorpName(mContext));
		}
		if (xml != null) {
			log(taburl);
			log(xml);
			RequestParams params = new RequestParams();
			try {
				byte[] compressData = null;
				// The body is the UTF-8 XML, gzip-compressed; UTF-8 is a charset every Java
				// platform must support, so the catch is not expected to run.
				compressData = GZip.gZip(xml.getBytes("utf-8"));
				params.setEntityByte(compressData);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			params.addHeader("MAVersion", "3.0");
			// The detail request adds a "type" header of "billinfo"; the reversal request sends
			// only the version header.
			params.addHeader("type", "billinfo");
			HttpResponseListener responseListener = new BinaryHttpResponseListener() {

				@Override
				public void onSuccess(int statusCode, byte[] content) {
					byte[] unGzipData = null;
					// The reply is unpacked in this order: gunzip, UTF-8 string, URL-decode, trim,
					// then SAX-parse; it is parsed once for the status and again for the bill.
					unGzipData = GZip.unGZip(content);
					try {
						String resp = new String(unGzipData, "utf-8");
						String xmlNew = URLDecoder.decode(resp, "utf-8").trim();
						log("suc:" + statusCode + "\n" + xmlNew);
						BaseResp baseResp = BaseRespParser.getBaseResp(XMLSaxParser.getSaxData(xmlNew));
						if (baseResp.isSuc()) {
							// Each successful reply replaces mBill, then the HTML is loaded and
							// the attachment button refreshed.
							mBill = BillDetailParser.getData(XMLSaxParser.getSaxData(xmlNew));
							loadData(mBill.getBillinfo());
							refreshView();
						} else {
							showDialog(baseResp.code, baseResp.desc);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Any exception while decoding or parsing surfaces as a dialog with code
						// "-100" and the exception message.
						showDialog("-100", e.getMessage());
					}
				}

				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					log("error:" + statusCode + "\n" + content);
					showDialog("" + statusCode, content);
				}

				@Override
				public void onFinish() {
					// onStart shows the progress dialog and onFinish removes it, so it spans the
					// whole request.
					removeProgressDialog();
				}

				@Override
				public void onStart() {
					showProgressDialog("加载中...");
				}
			};
			UtilHttp.post(mContext, taburl, params, responseListener);
		}
	}

	private void log(String msg) {
		Log.i(TAG, msg);
	}

	private void dealOptions(String appoption) {
		if (appoption != null) {
			// Every flag defaults to 1, so missing digits enable their action: "1" alone leaves
			// all four at 1.
			int agree = 1, disagree = 1, reject = 1, delegate = 1;
			try {
				if (appoption.length() >= 4) {
					// A non-digit stops parsing at that position; earlier values are kept and
					// later ones stay 1, e.g. "1x0" gives agree 1, disagree 1, reject 1.
					agree = Integer.parseInt(appoption.substring(0, 1));
					disagree = Integer.parseInt(appoption.substring(1, 2));
					reject = Integer.parseInt(appoption.substring(2, 3));
					delegate = Integer.parseInt(appoption.substring(3, 4));
				} else if (appoption.length() == 3) {
					agree = Integer.parseInt(appoption.substring(0, 1));
					disagree = Integer.parseInt(appoption.substring(1, 2));
					reject = Integer.parseInt(appoption.substring(2, 3));
				} else if (appoption.length() == 2) {
					agree = Integer.parseInt(appoption.substring(0, 1));
					disagree = Integer.parseInt(appoption.substring(1, 2));
				} else if (appoption.length() == 1) {
					agree = Integer.parseInt(appoption.substring(0, 1));
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try {
				// Only an exact 0 hides agree; any other digit shows it.
				if (agree == 0) {
					mAgreeTV.setVisibility(View.GONE);
				} else {
					mAgreeTV.setVisibility(View.VISIBLE);
				}

				// The sum picks the layout: 2 shows both buttons, 1 shows only the enabled one
				// with its own style, and anything else, including digits above 1 such as "12",
				// hides both. Example: "101" gives sum 1, so reject is shown alone with centered
				// text.
				if ((disagree + reject) == 2) {
					mDisagreeTV.setVisibility(View.VISIBLE);
					mRejectTV.setVisibility(View.VISIBLE);
					mDisagreeTV.setBackgroundResource(com.galnovex.push.R.drawable.later_unpress);
					mRejectTV.setBackgroundResource(com.galnovex.push.R.drawable.list_item_effect);
				} else if ((disagree + reject) == 1) {
					if (disagree == 1) {
						mDisagreeTV.setVisibility(View.VISIBLE);
						mDisagreeTV.setBackgroundResource(com.galnovex.push.R.drawable.later_pressed);
						mRejectTV.setTextSize(18);
					} else {
						mDisagreeTV.setVisibility(View.GONE);
					}

					if (reject == 1) {
						mRejectTV.setVisibility(View.VISIBLE);
						mRejectTV.setBackgroundResource(com.galnovex.push.R.drawable.later_pressed);
						mRejectTV.setPadding(0, 0, 0, 0);
						mRejectTV.setGravity(Gravity.CENTER);
						mRejectTV.setText("驳 回");
						mRejectTV.setTextSize(18);
					} else {
						mRejectTV.setVisibility(View.GONE);
					}
				} else {
					mDisagreeTV.setVisibility(View.GONE);
					mRejectTV.setVisibility(View.GONE);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	private void dealAntiOptions(String appoption){
		if (appoption != null) {
			try {
				// The flag is the seventh character, so the string needs at least seven
				// characters; "1110001" shows the anti toolbar, while anything but "1" there
				// leaves it hidden.
				if (appoption.length() > 6) {
					String antiApproval = appoption.substring(6, 7);
					Log.d("dxm", "n7为"+antiApproval);
					if (antiApproval.equals("1")) {
						showAntiToolbar();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private boolean isTask() {
		// The two task types are queried with taskDetailQuery; the two bill types and NONE use
		// billDetailQuery.
		return ((WORK_TYPE == WORK_TYPE_TASK_UNDO)||(WORK_TYPE==WORK_TYPE_TASK_DONE));
	}

	private boolean clickBackKey() {
		// Each back press closes one overlay, checked in stacking order: person list, then
		// approval, then flow chart; only when none is showing does the activity finish.
		if ((mPersonListFragment != null) && (!mPersonListFragment.isHidden())) {
			removePersonList();
		} else if ((mApprovalFragment != null) && (!mApprovalFragment.isHidden())) {
			removeApproval();
		} else if ((mFlowFragment != null) && (!mFlowFragment.isHidden())) {

			hideFlow();
		} else {
			finish();
			return true;
		}
		return false;
	}

	View.OnClickListener onClickListener;

	private void clickCenter() {
		// Toggles between VISIBLE and INVISIBLE, so the group keeps its space while hidden.
		if (mToolbarLeftRightLL.getVisibility() == LinearLayout.VISIBLE) {
			mToolbarLeftRightLL.setVisibility(LinearLayout.INVISIBLE);
		} else {
			mToolbarLeftRightLL.setVisibility(LinearLayout.VISIBLE);
		}
	}

	private void clickAgree() {
		// Each action needs the loaded bill's id and type, so it is ignored until the detail
		// request succeeds.
		if (mBill == null) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("action", OPTION_AGREE);
		bundle.putString("workid", mWorkid);
		bundle.putString("billid", mBill.getBillid());
		bundle.putString("billtype", mBill.getBilltype());

		bundle.putBoolean("ispushed", ispushed);

		clickOption(bundle);
	}

	private void clickDisagree() {
		if (mBill == null) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("action", OPTION_DISAGREE);
		bundle.putString("workid", mWorkid);
		bundle.putString("billid", mBill.getBillid());
		bundle.putString("billtype", mBill.getBilltype());

		bundle.putBoolean("ispushed", ispushed);

		clickOption(bundle);
	}

	private void clickReject() {
		if (mBill == null) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("action", OPTION_REJECT);
		bundle.putString("workid", mWorkid);
		bundle.putString("billid", mBill.getBillid());
		bundle.putString("billtype", mBill.getBilltype());
		// Only reject also passes the bill's opertypelist to the approval fragment.
		bundle.putString("opertypelist", mBill.getOpertypelist());

		bundle.putBoolean("ispushed", ispushed);

		clickOption(bundle);
	}

	private void clickOption(Bundle bundle) {
		this.showApproval(bundle);
	}

	/**
	 * Action codes put under "action" in the bundle for the approval fragment.
	 */
	private static final String OPTION_AGREE = "Y";
	private static final String OPTION_DISAGREE = "N";
	private static final String OPTION_REJECT = "R";

	private static final String TAG = "WorkListFragment";

	public Bill getBill() {
		return mBill;
	}
	/**
	 * Does nothing until mBill is loaded, since the request uses its id and type plus the current
	 * user id.
	 */
	private void getAntiApprovalListNet() {
		if (mBill == null) {
			return;
		}
		showProgressDialog();
		String url = UtilData.getHostServer(mContext) + "/UF_MERP_PADPLUGIN_SERVICE/XpadBizSrv";
		String xml = null;
		String billid = mBill.getBillid();
		String billtype = mBill.getBilltype();
		// The reversal request is built from the bill id, the bill type and the logged-in user's
		// id.
		xml = UtilReq.billAntiApproval(billid,billtype,mApp.User.getUserid());
		if (xml != null) {		
			log(url);			
			log(xml);
			RequestParams params = new RequestParams();
			try {
				byte[] compressData = null;
				compressData = GZip.gZip(xml.getBytes("utf-8"));
				params.setEntityByte(compressData);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			params.addHeader("MAVersion", "3.0");
			HttpResponseListener responseListener = new BinaryHttpResponseListener() {

				@Override
				public void onSuccess(int statusCode, byte[] content) {
					byte[] unGzipData = null;
					unGzipData = GZip.unGZip(content);

					try {
						String resp = new String(unGzipData, "utf-8");
						String xmlNew = URLDecoder.decode(resp, "utf-8")
								.trim();
						log("suc:" + statusCode + "\n" + xmlNew);
						BaseResp baseResp = BaseRespParser
								.getBaseResp(XMLSaxParser.getSaxData(xmlNew));
						if (baseResp.isSuc()) {
							// Only a successful status reverses locally; a failed one shows the
							// server's code and description and leaves the screen open.
							onAntiApprovalSuc();
						} else {
							showDialog(baseResp.code, baseResp.desc);
						}
					} catch (Exception e) {
						e.printStackTrace();
						showDialog("-100", e.getMessage());
					}

				}

				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
					log("error:" + statusCode + "\n" + content);
					showDialog("" + statusCode, content);
				}

				@Override
				public void onFinish() {
					removeProgressDialog();
				}

				@Override
				public void onStart() {
					showProgressDialog("加载中...");
				}
			};

			UtilHttp.post(mContext, url, params, responseListener);
		}
	}
	private void onAntiApprovalSuc() {
		dbDelete(mWorkid);	
		showToast("单据反审成功!");	
		// Non-pushed details broadcast both list refreshes here. Pushed ones get the
		// "com.galnovex.approval.ncapp" broadcast from finish.
		if (!ispushed) {
			Intent billlist = new Intent();
			billlist.setAction("com.galnovex.approval.ncapp");  
			mContext.sendBroadcast(billlist);
			
			Intent billlistLocal = new Intent();
			billlistLocal.setAction("com.galnovex.approval.ncapp.local");  
			mContext.sendBroadcast(billlistLocal);
		}
		// Clears any open approval fragment and the users' selection before finishing.
		removeApproval();
		finish();
	}
	
	private void dbDelete(String workid) {
		// Deletes every local work row whose workid matches, binding it as a query argument, and
		// closes the database after.
		WorkDao dao = new WorkDao(mContext);
		dao.startWritableDatabase(false);
		dao.delete(" workid=? ", new String[] { workid });
		dao.closeDatabase(false);
	}
}
