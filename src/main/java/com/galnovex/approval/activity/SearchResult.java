/*
 * Shows the result list of a search over approval work items, either tasks or bills depending on
 * the WORK_TYPE extra, together with the date type and bill type extras it was started with.
 * onCreate reads those extras, sets up the list and title, then calls getListNet, which posts a
 * gzip-compressed query and, on a successful reply, parses the XML into Work items. addExInfo
 * fills in user and display fields, drops items flagged for deletion and replaces the contents of
 * mListData. refreshListView then creates or notifies the adapter and toggles the empty tip.
 * Pull-to-refresh repeats the same request, and tapping a row opens BillDetail.
 */
package com.galnovex.approval.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jalvario.special.R;
import com.galnovex.approval.MyActivity;
import com.galnovex.approval.MyApplication;
import com.galnovex.approval.common.UtilData;
import com.galnovex.approval.model.Work;
import com.galnovex.approval.server.BaseResp;
import com.galnovex.approval.server.UtilHttp;
import com.galnovex.approval.server.UtilReq;
import com.galnovex.approval.widget.adapter.BillListAdapter;
import com.galnovex.approval.xmlparser.WorkParser;
import com.galnovex.approval.xmlparser.XMLParser;
import com.galnovex.ma.platform.modul.analytics.MaMobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.deepos.android.common.AppIO;
import net.deepos.android.common.GZip;
import net.deepos.android.common.UtilDate;
import net.deepos.android.common.UtilStr;
import net.deepos.android.http.BinaryHttpResponseListener;
import net.deepos.android.http.HttpResponseListener;
import net.deepos.android.http.RequestParams;
import net.deepos.android.task.TaskQueue;
import net.deepos.android.view.listener.DPOnListViewListener;
import net.deepos.android.view.pullview.PullListView;

public class SearchResult extends MyActivity {
	private static final String TAG = "SearchResultFragment";
	//列表上下文
	Context mContext;
	//全局变量
	MyApplication mApp;
	//列表相关
	PullListView mListView;
	List<Work> mListData;
	BillListAdapter mListAdapter;
	//回调
	Handler mHandler;
	View.OnClickListener onClickListener;
	
	//工作类型
	public final static int WORK_TYPE_NONE = 0;
	/**
	 * The undone types are odd and the done types even; getQueryType depends on this parity, so
	 * any new value must keep it.
	 */
	public final static int WORK_TYPE_TASK_UNDO = 1;
	public final static int WORK_TYPE_TASK_DONE = 2;
	public final static int WORK_TYPE_BILL_UNDO = 3;
	public final static int WORK_TYPE_BILL_DONE = 4;
	/**
	 * Set once from the intent and read by isTask, getQueryType, the title, the adapter, each
	 * Work's sign and the BillDetail extra; values outside 1 to 4 take the bill branch of isTask
	 * and get no title text.
	 */
	private int WORK_TYPE = WORK_TYPE_NONE;
	
	//任务与单据相关
	String mDateType;//日期类型
	String mBillType;//单据类型
	//小功能
	int total = 0;
	final int PageSize = 10;
	//无数据提显示
	TextView mEmTip;
	
	//任务队列
	TaskQueue mTaskQueue = TaskQueue.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//全屏
		setFullScreen(this, true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ma_search_result);
		//设置上下文
		mContext = this;
		//获得全局变量
		mApp = (MyApplication) this.getApplication();
		//获得传递——任务类型
		Intent intent = getIntent();
		// The extras are read before the title bar and the request are built, since both depend on
		// WORK_TYPE, mDateType and mBillType.
		if (intent != null) {
			WORK_TYPE = intent.getIntExtra("WORK_TYPE", WORK_TYPE_NONE);
			mDateType = intent.getStringExtra("datetype");
			mBillType = intent.getStringExtra("billtype");
		}
		//初始化数据和视图
		initData();
		initView();
		//初始化UI组件
		initTitleBar();
		//调用联网接口
		getListNet();
	}
	@Override
	protected void onResume() {
		MaMobclickAgent.onResume(this);
		super.onResume();
	}
	@Override
	protected void onPause() {
		// The analytics page name depends on whether this screen lists tasks or bills.
		if(isTask()){
			MaMobclickAgent.onPause(this, "查询-任务");
		}else{
			MaMobclickAgent.onPause(this, "查询-单据");
		}
		super.onPause();
	}
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * @Title: initData
	 * @return void 返回类型
	 * @Description: 初始化本页面的数据
	 */
	private void initData() {
		//初始list
		mListData = new ArrayList<Work>();
	}
	

	/**
	 * @Title: initView
	 * @return void 返回类型
	 * @Description: 初始化本页面的视图
	 */
	@SuppressLint("NewApi")
	private void initView() {
		//列表初始
		mListView = (PullListView) findViewById(R.id.listview);
		mListView.setPullRefreshEnable(true);
		// Only pull-down refresh is enabled, so onLoadMore below does nothing and each refresh
		// reloads the whole result.
		mListView.setPullLoadEnable(false);
		mListView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		mListView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
		//设置listener
		mListView.setAbOnListViewListener(new DPOnListViewListener() {
			
			@Override
			public void onRefresh() {
				
				//联网刷新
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
				//item
				Work work = (Work) parent.getAdapter().getItem(position);
				String workid = work.getWorkid();
				//intent
				Intent intent = new Intent();
				intent.setClass(mContext, BillDetail.class);
				intent.putExtra("workid", workid);
				intent.putExtra("billtype", work.getBilltype());
				intent.putExtra("WORK_TYPE", WORK_TYPE);
				startActivity(intent);
			}
		});
		mEmTip = (TextView) findViewById(R.id.emtip);
	}


	/**
	 * @Title: initTitleBar
	 * @return void 返回类型
	 * @Description: 初始化本页面的标题栏
	 */
	private void initTitleBar() {
		//backButton
		TextView leftButton = (TextView) findViewById(R.id.left);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setBackgroundResource(R.drawable.title_back_selector);
		leftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//title
		findViewById(R.id.titlelayout).setBackgroundResource(R.drawable.title_bg);
		// WORK_TYPE_NONE matches neither branch, so the title keeps whatever text the layout gives
		// it.
		if (WORK_TYPE == WORK_TYPE_TASK_UNDO || WORK_TYPE == WORK_TYPE_TASK_DONE) {
			((TextView)findViewById(R.id.center)).setText("任务结果列表");
		}else if (WORK_TYPE == WORK_TYPE_BILL_UNDO || WORK_TYPE == WORK_TYPE_BILL_DONE) {
			((TextView)findViewById(R.id.center)).setText("单据结果列表");
		}
		//右侧菜单
		initTitleRightLayout();
	}
	
	private void initToolBar() {
	}
	
	/**
	 * @Title: initTitleRightLayout
	 * @return void 返回类型
	 * @Description: 初始化标题栏右侧布局
	 */
	private void initTitleRightLayout() {
	}
	
	private void refreshView(){
		refreshListView();
	}

	private void refreshListView() {
		// The adapter is created on the first refresh, which only follows a reply, and reused
		// afterwards; later refreshes only notify it because mListData is changed in place.
		if (mListAdapter == null) {
			mListAdapter = new BillListAdapter(mContext, R.layout.ma_bill_list_item, mListData, WORK_TYPE);
			mListView.setAdapter(mListAdapter);
		}else {
			mListAdapter.notifyDataSetChanged();
		}
		// The empty tip also shows after a successful reply with no items, since addExInfo clears
		// the list in that case.
		if (mListData != null && mListData.size() != 0) {
			mEmTip.setVisibility(View.GONE);
		}else {
			mEmTip.setVisibility(View.VISIBLE);
			
		}
	}
	
	/**
	 * @Title: getListNet
	 * @return void 返回类型
	 * @Description: 联网获取数据
	 */
	private void getListNet(){
		String mUrl = UtilData.getHostServer(mContext) + "/UF_MERP_PADPLUGIN_SERVICE/XpadBizSrv";
		String mPostBody = null;
		// isTask picks the request builder; both builders get the user id, date type, the "0" or
		// "1" query type and the bill type.
		if (isTask()) {//任务
			mPostBody = UtilReq.taskQuery("", mApp.User.getUserid(), mDateType, getQueryType(), mBillType, "");
		}else {//单据
			mPostBody = UtilReq.billQuery(mApp.User.getUserid(), mDateType, getQueryType(), mBillType, "");
		}
		// With no body there is nothing to send, so the pull-refresh spinner is stopped here
		// directly.
		if(mPostBody == null){
			mListView.stopRefresh();
		} else {			
			log(mUrl);
			log(mPostBody);
			RequestParams params = new RequestParams();
			// The UTF-8 bytes of the body are gzip-compressed and set as the raw request entity.
			try {
				//post数据压缩gzip
				params.setEntityByte(GZip.gZip(mPostBody.getBytes("utf-8")));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			//新增Header
			params.addHeader("MAVersion", "3.0");
			HttpResponseListener responseListener = 
					new BinaryHttpResponseListener() {
					
					@Override
					public void onSuccess(int statusCode, byte[] content) {
						// The reply is undone in the opposite order: gunzip, UTF-8 text, then
						// URL-decoding and trimming before any XML parsing.
						byte[] unGZip = GZip.unGZip(content);
						try {
							String ret = new String(unGZip, "utf-8");

							//解码
							ret = URLDecoder.decode(ret, "utf-8").trim();
							log("suc:" + statusCode + "\n" + ret);
							
							// The same text goes through XMLParser.getSaxData three times, once
							// each for the status, the version and the items.
							BaseResp base = WorkParser.getBaseResp(XMLParser.getSaxData(ret));
							
							// The version is written through AppIO.write together with WORK_TYPE
							// as text ("3" for undone bills) before the status is checked, so it
							// is stored even when base reports a failure.
							String version = WorkParser.getVersion(XMLParser.getSaxData(ret));
							//写入本地
							AppIO.write(mContext, "LOCAL_FILE_TIMEVERSION", WORK_TYPE+"", version);

							if (base.isSuc()) {
								List<Work> data = WorkParser.getData(XMLParser.getSaxData(ret));
								//添加补充信息
								addExInfo(data);	
								// size is read from mListData after addExInfo has refilled it, so
								// it counts items left after filtering; e.g. 12 parsed items with
								// 2 flagged for deletion give a toast of 10.
								int size = mListData.size();
								if (size > 0) {
									showToast("成功更新"+size+"条单据！");
									total = size;
								} else {
									showToast("暂无更新，休息一下吧！");
								}
							} else {
								// On a failed status the reply's code and description go to a
								// dialog and mListData is left as it was.
								showDialog(base.code, base.desc);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							showDialog("-100", e.getMessage());
						}
						// refreshView runs after success, server failure and decoding errors
						// alike, so the adapter and empty tip match mListData in each case.
						refreshView();
					}
					
					@Override
					public void onStart() {
						showProgressDialog("加载中...");
					}
					
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						log("error:" + statusCode + "\n" + content);
						// Transport failures show the status code and body in a dialog without
						// touching the list.
						showDialog(""+statusCode, content);
					}
					
					@Override
					public void onFinish() {
						// Both the pull-refresh header and the progress dialog opened in onStart
						// are cleared here.
						mListView.stopRefresh();
						removeProgressDialog();
					}
				};
				UtilHttp.post(mContext, mUrl, params, responseListener);
		}
	}
	/**
	 * @Title: addExInfo
	 * @param list 返回的数据列表
	 * @Description: 补充额外数据
	 */
	private void addExInfo(List<Work> list) {
		// An empty or null reply clears the previous results rather than leaving old rows on
		// screen.
		if (list == null || list.size() == 0) {
			mListData.clear(); // 没有结果：清空旧的列表
			return;
		}
		String loginName = null;
		// The login name is only needed for bills, where it fills a missing sender.
		if (!isTask()) {//单据
			loginName = mApp.User.getUsername();
		}
		Date curDate = new Date();
		// Every item's send time, parsed as yyyy-MM-dd HH:mm:ss, is compared with the same
		// curDate; an unparsable time leaves that item's title unchanged.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		for (Work obj : list) {
			obj.setAccountcode(mApp.User.getAccountcode());
			obj.setUserid(mApp.User.getUserid());
			// The sign carries WORK_TYPE as text, e.g. "2" for done tasks.
			obj.setSign(WORK_TYPE + "");
			//日期title
			try {
				obj.title = UtilDate.getDayTitle(curDate, sf.parse(obj.sendtime));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Tasks get their four display slots filled from sender, bill code, bill type name and
			// send time only when all four arrived empty; if any one is set, none is overwritten.
			if (isTask()) {//任务
				//任务--显示项全为空时用发送人、单据编码、单据类型、发送时间填充
				if (UtilStr.isEmpty(obj.show1) && UtilStr.isEmpty(obj.show2) && UtilStr.isEmpty(obj.show3)
						&& UtilStr.isEmpty(obj.show4)) {
					obj.setShow1(obj.sendman);
					obj.setShow2(obj.billcode);
					obj.setShow3(obj.billtypename);
					obj.setShow4(obj.sendtime);
				}
			} else {
				//单据--发送人为空时用登录名
				if (UtilStr.isEmpty(obj.sendman)) {
					obj.setSendman(loginName);
				}
				//单据--单据编码为空时
				if (UtilStr.isEmpty(obj.billcode)) {
					// A missing bill code is taken from the segment after the first full-width
					// colon in approvalinfo, e.g. "X：B001" gives "B001"; without that colon the
					// code stays empty.
					String[] split = obj.getApprovalinfo().split("：");
					if (split != null && split.length > 1) {
						obj.setBillcode(split[1]);
					}
				}
			}
		}
		//列表过滤
		List<Work> temp = new ArrayList<Work>();
		// Filtering runs after enrichment, so items are filled in even when isNeedDelete then
		// drops them.
		for (Work obj : list) {
			if (!obj.isNeedDelete()) {
				temp.add(obj);
			}
		}
		//更新
		mListData.clear();
		// The list is cleared and refilled instead of reassigned, so mListData stays the object
		// handed to the adapter.
		mListData.addAll(temp);
	}
	private String getQueryType() {
		// Worked values: undone task 1 gives (1+1)%2 = 0, done task 2 gives 3%2 = 1, undone bill 3
		// gives 0, done bill 4 gives 1, and WORK_TYPE_NONE gives 1.
		return (WORK_TYPE + 1) % 2 + ""; // 未处理类型得"0"，已处理类型得"1"
	}
	private boolean isTask(){
		return (WORK_TYPE == WORK_TYPE_TASK_UNDO || WORK_TYPE == WORK_TYPE_TASK_DONE);
	}
	private void log(String msg){
		Log.i(TAG, msg);
	}
}
