/*
 * A list screen for approval work items of one kind (task or bill, pending or done), chosen by the
 * int given to the constructor. getListNet posts a gzip-compressed XML query and parses the reply
 * into allOfListData. The local TaskItem then copies a growing prefix of that cache into
 * mListData, which the BillListAdapter shows, and each load-more adds one more page. For pending
 * tasks, and only when the user's batch flag allows it, a batch mode lets the user tick rows and
 * approve, disapprove or reject them with one request. A successful batch sends the
 * "com.galnovex.approval.ncapp" broadcast, and every fragment with a registered receiver answers
 * it by reloading from the server.
 */
package com.galnovex.approval.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvario.special.R;
import com.galnovex.approval.MyActivity;
import com.galnovex.approval.MyApplication;
import com.galnovex.approval.MyFragment;
import com.galnovex.approval.common.UtilData;
import com.galnovex.approval.model.Work;
import com.galnovex.approval.model.WorkBill;
import com.galnovex.approval.preferences.NCMobileApprovalSharedPreferences;
import com.galnovex.approval.server.BaseResp;
import com.galnovex.approval.server.UtilHttp;
import com.galnovex.approval.server.UtilReq;
import com.galnovex.approval.widget.adapter.BillListAdapter;
import com.galnovex.approval.xmlparser.BaseRespParser;
import com.galnovex.approval.xmlparser.BatchApprovalParser;
import com.galnovex.approval.xmlparser.BillDetailParser;
import com.galnovex.approval.xmlparser.WorkParser;
import com.galnovex.approval.xmlparser.XMLParser;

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
import net.deepos.android.task.TaskItem;
import net.deepos.android.task.TaskListListener;
import net.deepos.android.task.TaskQueue;
import net.deepos.android.view.listener.DPOnListViewListener;
import net.deepos.android.view.pullview.PullListView;
import net.deepos.android.xml.XMLSaxParser;

/**
 * 单据列表
 */
@SuppressLint("ValidFragment")
public class BillListFragment extends MyFragment {
	private static final String TAG = "WorkListFragment";

	/**
	 * Kinds of list: 1 and 2 are tasks (pending, done) and 3 and 4 are bills (pending, done);
	 * isTask and getQueryType derive their request values from these numbers.
	 */
	public static final int WORK_TYPE_BILL_DONE = 4;
	public static final int WORK_TYPE_BILL_UNDO = 3;
	public static final int WORK_TYPE_NONE = 0;
	public static final int WORK_TYPE_TASK_DONE = 2;
	public static final int WORK_TYPE_TASK_UNDO = 1;

	Context mContext;
	MyApplication mApp;
	Handler mHandler;

	PullListView mListView;
	BillListAdapter mListAdapter;
    
    TextView mEmTip;

    View.OnClickListener onClickListener;

    /**
     * Fixed by the constructor and read by isTask, getQueryType, addExInfo, the adapter and the
     * cache key of the time version.
     */
    private int WORK_TYPE = WORK_TYPE_NONE;

    private NCMobileApprovalSharedPreferences mNCMobileApprovalSharedPreferences;
    // 列表刷新广播的接收器，视图销毁时注销
    private BillListBroadcastReciver mReceiver;
    
    /**
     * The list kind comes in through the constructor and not through arguments, so a system
     * re-creation of the fragment does not carry it.
     */
    public BillListFragment(int wt){
    	super();
    	WORK_TYPE = wt;
    }
    
    @SuppressLint("NewApi")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	mContext = getActivity();
    	mApp = (MyApplication) getActivity().getApplication();
    	View v = inflater.inflate(R.layout.ma_bill_list, null);
    	// initView only installs listeners, and those touch mListData only when they fire, so
    	// creating the list in initData after it is enough. getListNet needs the preferences
    	// object that initData creates.
    	initView(v);
    	initData();
    	initTitleBar();
    	getListNet();
    	
    	// initBatchView sets mTitleLeftTV, which clearIdeaStr writes on every refreshView, so it
    	// has to run before the first list refresh.
    	initBatchView(v);

    	IntentFilter intentFilter = new IntentFilter();
    	intentFilter.addAction("com.galnovex.approval.ncapp");
    	intentFilter.addAction("com.galnovex.approval.ncapp.local");
    	// Any "com.galnovex.approval.ncapp" broadcast reloads this list from the server. Batch
    	// approval sends this broadcast, so every registered list reloads after a batch.
    	mContext.registerReceiver(mReceiver = new BillListBroadcastReciver(), intentFilter);
    	
    	return v;
    }

	/**
	 * 单据列表刷新广播接收
	 */
	private class BillListBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The ".local" action is registered but does nothing when it arrives.
			if(action.equals("com.galnovex.approval.ncapp")){
				/*
	             * 重新从服务器加载
	             */
				System.out.println("broadcast:" + WORK_TYPE);
				getListNet();
	        }else if(action.equals("com.galnovex.approval.ncapp.local")){
	        	
	        }
	        
		}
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
    public void onStart() {
        super.onStart();
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	// Pairs with the registerReceiver in onCreateView, so each created view holds exactly one
    	// live receiver.
    	mContext.unregisterReceiver(mReceiver);
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    }

	private void initData() {
		mNCMobileApprovalSharedPreferences = new NCMobileApprovalSharedPreferences(mContext);
		mListData = new ArrayList<Work>();
		// The shared localTask loads through getList and shows the result through update. Both
		// pull refresh (through getListNet) and load-more run it.
		localTask.setListener(new TaskListListener() {
			@Override
			public List<?> getList() {
				try {
					// Waits half a second before the slice is taken.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Passing the current row count asks getListLocal for those rows plus one page.
				// With 10 rows shown and 25 cached, 20 rows come back.
				return getListLocal(mListData.size());
			}
			@Override
			public void update(List<?> paramList) {
				List<Work> ls = (List<Work>)paramList;
				mListData.clear();
				mListData.addAll(ls);
				refreshView();
				mListView.stopLoadMore();
				// total holds the row count after the last load (0 after a pull refresh). If a load
				// returns the same count, nothing new was added and the "all loaded" toast is shown.
				// total only moves when the count changes.
				if(total==ls.size()){
					showToast("已全部加载，休息一下吧！");
				}else{
					showToast("成功加载"+ls.size()+"条单据");
					total = ls.size();
		    	}	
			}
		});
	}

    @SuppressLint("NewApi")
	private void initView(View v) {
        mListView = (PullListView) v.findViewById(R.id.listview);
        // Pull-down calls onRefresh below, and pull-up calls onLoadMore.
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
        mListView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
        mListView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
        mListView.setAbOnListViewListener(new DPOnListViewListener() {
        	@Override
        	public void onRefresh() {
        		// 清空旧数据
        		mListData.clear();
        		// The list and total are reset before the reload, so getListLocal starts from 0
        		// and returns only the first page, and the toast logic in update sees the count as
        		// new.
        		total = 0;
        		if(mListAdapter!=null){
    				mListAdapter.notifyDataSetChanged();
    			}
        		getListNet();
        	}
        	@Override
        	public void onLoadMore() {
        		// Load-more never goes to the server; it only takes one more page from the cached
        		// allOfListData.
        		mTaskQueue.execute(localTask);
        	}
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// The adapter's item at the tapped position supplies the work id and bill type.
            	// The list kind is passed too, so BillDetail knows which list it came from.
            	String workid = ((Work)parent.getAdapter().getItem(position)).getWorkid();
            	String billtype = ((Work)parent.getAdapter().getItem(position)).getBilltype();
            	
				Intent intent = new Intent();
            	intent.setClass(mContext, BillDetail.class);
    			intent.putExtra("workid", workid);
    			intent.putExtra("billtype", billtype);
    			intent.putExtra("WORK_TYPE", WORK_TYPE);
    			startActivity(intent);
            	
            }
        });

        mEmTip = (TextView) v.findViewById(R.id.emtip);
	}

    private void initTitleBar() {
        initTitleRightLayout();
    }
    
    private void initToolBar(){
    }
	
	private void initTitleRightLayout(){
	}

	
	private void refreshView(){
		refreshListView();
		clearIdeaStr();
	}
	
	private void refreshListView() {
		if (mListAdapter == null) {
        	// The adapter is built once with mListData and WORK_TYPE. Later calls only hand the
        	// list over again and notify, because mListData is cleared and refilled in place.
        	mListAdapter = new BillListAdapter(mContext, R.layout.ma_bill_list_item, mListData, WORK_TYPE);
        	mListView.setAdapter(mListAdapter);
		} else {
			mListAdapter.setAdapter(mListData);
			mListAdapter.notifyDataSetChanged();
		}
		// The empty tip shows whenever no rows are displayed, including after a reload that
		// returned nothing.
		if (mListData == null || mListData.size() == 0) {
			mEmTip.setVisibility(View.VISIBLE);
		} else {
			mEmTip.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Rebuilds the shown rows from the cache using total as the loaded count, so it shows total
	 * rows plus one page, capped by the cache size.
	 */
	private void refreshLocal() {
		List<Work> ls = getListLocal(total);
		mListData.clear();
		mListData.addAll(ls);
		refreshView();
	}

	/**
     * 远程加载
     */
	private void getListNet() {
		AppIO.read(mContext, "LOCAL_FILE_TIMEVERSION", WORK_TYPE+"");
		String url = UtilData.getHostServer(mContext) + "/UF_MERP_PADPLUGIN_SERVICE/XpadBizSrv";
		String xml = "";
		// An empty date type in preferences falls back to "3" in both the task and the bill query.
		String datetype = mNCMobileApprovalSharedPreferences.getDatetype();
		// Task lists and bill lists use different request builders but share the same query type
		// from getQueryType. A null request body ends the pull-refresh at once and sends nothing.
		if(isTask()){
			xml = UtilReq.taskQuery("", MyApplication.User.getUserid(), datetype.length()==0?"3":datetype, getQueryType(), "", null);
		}else{
			xml = UtilReq.billQuery(MyApplication.User.getUserid(), datetype.length()==0?"3":datetype, getQueryType(), "", null);
		}
		if(xml==null){
			mListView.stopRefresh();
		}else{
			log(url);
			log(xml);
			RequestParams entity = new RequestParams();
			try {
				// The UTF-8 bytes of the request are gzip-compressed and sent as the raw entity,
				// with the MAVersion header set to 3.0. batchApproval uses the same envelope.
				entity.setEntityByte(GZip.gZip(xml.getBytes("utf-8")));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			entity.addHeader("MAVersion", "3.0");
			HttpResponseListener callback = new BinaryHttpResponseListener(){
				@Override
				public void onSuccess(int statusCode, byte[] bytes) {
					// The reply is gunzipped, decoded as UTF-8, URL-decoded and trimmed before any
					// XML parsing.
					byte[] unGZip = GZip.unGZip(bytes);
					String content;
					try {
						content = URLDecoder.decode(new String(unGZip,"utf-8"),"utf-8").trim();
						log("suc:"+statusCode+"\n"+content);
						// 编译返回报文
						BaseResp base = BaseRespParser.getBaseResp(XMLSaxParser.getSaxData(content));
						// 获取返回报文的时间戳
						String version = BaseRespParser.getVersion(XMLSaxParser.getSaxData(content));
						/**
						 * 缓存时间戳
						 */
						AppIO.write(mContext, "LOCAL_FILE_TIMEVERSION", WORK_TYPE+"", version);
						// The time version from the reply is written under this list kind's key
						// before success is checked, so it is stored even for an error reply.
						if(base.isSuc()){
							// Parsed rows get login and display fields from addExInfo. Rows
							// flagged for deletion are then removed, walking from the end so that
							// a removal does not shift rows not yet visited.
							List<Work> list = WorkParser.getData(XMLSaxParser.getSaxData(content));
							/**
							 * 补充逻辑处理字段
							 */
							addExInfo(list);
							// 已收回的任务（operatype为delete）不显示
							for(int i=list.size()-1;i>=0;i--){
								if(list.get(i).isNeedDelete()){
									list.remove(i);
								}
							}
							// A non-empty result replaces the whole cache and lets localTask slice
							// it. When a broadcast triggers the reload, mListData is not cleared
							// first, so the same number of rows plus one page are shown again.
							if(list.size()>0){
								Date today = new Date();
								SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
								for(Work obj:list){
									try {
										// The title is a day label worked out from today and the
										// send time. A send time that does not match yyyy-MM-dd
										// HH:mm:ss leaves the title unchanged.
										obj.title = UtilDate.getDayTitle(today, sf.parse(obj.sendtime));
									} catch (ParseException e) {
										e.printStackTrace();
									}
								}
								allOfListData.clear();
								allOfListData.addAll(list);
								// 本地加载
								mTaskQueue.execute(localTask);
							}else{
								// The empty-result path empties the shown list (and its cache) and
								// stops the refresh header and progress dialog here, because no local
								// load follows to do it.
								allOfListData.clear();
								mListData.clear();
								refreshView();
								try {
									mListView.stopRefresh();
								} catch (Exception e) {
									e.printStackTrace();
								}
								try {
									((MyActivity)getActivity()).removeProgressDialog();
								} catch (Exception e) {
									e.printStackTrace();
								}
								showToast("暂无更新，休息一下吧！");
							}
						}else{
							// A reply that is not successful shows its code as the title and its
							// description as the message, and leaves the list as it was.
							showDialog(base.code, "错误信息编码3: "+base.desc);
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						showDialog("-100", e.getMessage());
					}
				}
				@Override
				public void onStart() {
					try {
						((MyActivity)getActivity()).showProgressDialog("加载中...");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					log("error:"+statusCode+"\n"+content);
					showDialog(statusCode+"", "错误信息编码4: "+content);
				}
				@Override
				public void onFinish() {
					try {
						// Runs after success or failure. It stops the refresh header and removes
						// the progress dialog that onStart showed.
						mListView.stopRefresh();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (getActivity() != null) { // 请求返回前已离开此页
						((MyActivity)getActivity()).removeProgressDialog();
					}
				}
            };
            UtilHttp.post(mContext, url, entity, callback);
		}
	}
	/**
	 * 补充业务处理字段
	 */
	private void addExInfo(List<Work> list){
		// Returns at once for a null or empty list; otherwise it changes each Work in place.
		if(list==null||list.size()==0)return;
		
		// The user name is read only for bill lists, where it fills an empty sender.
		String username = null;
		if(!isTask()){
			username = MyApplication.User.getUsername();
		}
		
		for(Work obj:list){
			/**
			 * 登陆人信息
			 */
			obj.setAccountcode(MyApplication.User.getAccountcode());
			obj.setUserid(MyApplication.User.getUserid());
			/**
			 * 待办待阅标识
			 */
			obj.setSign(WORK_TYPE+"");
			
			if(isTask()){
				// The task display fields are filled only when all four are empty, so a server
				// value in any one of them keeps all four as the server sent them.
				if(UtilStr.isEmpty(obj.show1)&&UtilStr.isEmpty(obj.show2)&&UtilStr.isEmpty(obj.show3)&&UtilStr.isEmpty(obj.show4)){
					obj.setShow1(obj.sendman);  // 标题
	    			obj.setShow2(obj.billcode);  // 单据号
	    			obj.setShow3(obj.billtypename); // 单据类型
	    			obj.setShow4(obj.sendtime); // 接收日期
    			}
			}else{
				if(UtilStr.isEmpty(obj.sendman)){
					obj.setSendman(username);
				}
	    		/**
	    		 * 单据号为空时从审批信息中取出
	    		 */
	    		if(UtilStr.isEmpty(obj.billcode)){
		    		// 格式 "进行中：单据号"
		    		String[] array = obj.getApprovalinfo().split("：");
		    		// The bill code is taken only when the approval info has text after a
		    		// full-width colon; "进行中：A12" gives "A12", and info without that colon leaves
		    		// the code empty.
		    		if(array!=null&&array.length>1){
		    			obj.setBillcode(array[1]);
		    		}
	    		}
			}
		}
	}
	
	/**
	 * 获取本地数据：从全部数据中取出已加载的条数再加一页
	 */
	private List<Work> getListLocal(int updateCount){
		// Returns the first updateCount plus one page of cached rows, never more than the cache
		// holds. It is a growing prefix, not just the next page.
		int totalsize = allOfListData.size();
    	int startline = updateCount;
    	int pagesize = PageSize;
    	int forsize = 0;
    	// With 23 cached rows and updateCount 20: 20+10 exceeds 23, so forsize is 3 and rows 0 to
    	// 22 are returned. With updateCount 0 it is 10 and rows 0 to 9.
    	if(startline+pagesize>totalsize){
    		forsize = totalsize -startline;
    	}else{
    		forsize = pagesize;
    	}
    	List<Work> list = new ArrayList<Work>();
    	for(int i=0;i<startline+forsize;i++){
    		list.add(allOfListData.get(i));
    	}
    	// The day titles are worked out again on each slice, so labels such as today follow the
    	// current date and not the moment the list was fetched.
    	Date today = new Date();
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
		for(Work obj:list){
			try {
				obj.title = UtilDate.getDayTitle(today, sf.parse(obj.sendtime));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	private void dbDelete(Work entity) {
	}
	
	private List<Work> dbQuery(int limit){
		return null;
	}
	
	private void dbDeleteRepeatWork(Work entity) {
	}
	private void dbClearWork() {
	}

	private void dbInsertList(List<Work> list) {
	}
	private void dbInsert(Work entity) {
	}

	/**
	 * The rows on screen, a prefix of allOfListData; the adapter and the batch selection both use
	 * this list.
	 */
	List<Work> mListData;
	/**
	 * Rows added per local load.
	 */
	final int PageSize = 10;
    /**
     * Row count after the last local load, or 0 after a pull refresh; the update callback compares
     * it with the next result to choose its toast.
     */
    int total = 0;
    /**
     * One queue taken from TaskQueue.getInstance runs localTask for both the first load and
     * load-more.
     */
    TaskQueue mTaskQueue = TaskQueue.getInstance();
    /**
     * A single TaskItem reused for every local load, with its listener installed once in initData.
     */
    final TaskItem localTask = new TaskItem();
    List<Work> mInsertList;
    /**
     * Every row of the last non-empty server reply after filtering, kept so load-more can page
     * without another request.
     */
    List<Work> allOfListData = new ArrayList<Work>();
    // 以下是批量审批涉及的变量和方法
    RelativeLayout mTitleLayout;
    RelativeLayout mOpenned;
    TextView mTitleLeftTV;
    TextView mTitleCenterTV;
    TextView mTitleRightTV;
    ImageView mClosed;
    TextView mMode; // 批量模式切换
    
    /*
     * 初始化一些批量审批组件
     */
	private void initBatchView(View v) {
		// The listener must exist before the views below are given it; otherwise they would get a
		// null listener.
		initBatchListener();
		
		mClosed = (ImageView) v.findViewById(R.id.closed);
		mMode = (TextView) v.findViewById(R.id.mode);
		mOpenned = (RelativeLayout) v.findViewById(R.id.openned);
		
		mClosed.setOnClickListener(onModeClickListener);
		mMode.setOnClickListener(onModeClickListener);
		mOpenned.setOnClickListener(onModeClickListener);
		
		mTitleLayout = (RelativeLayout) v.findViewById(R.id.titlelayout);
		mTitleLayout.setVisibility(View.GONE);
		
		mTitleLeftTV = (TextView) v.findViewById(R.id.left);
		mTitleLeftTV.setBackgroundResource(R.drawable.title_leftt_selector);
		mTitleLeftTV.setText("全选");
		mTitleLeftTV.setVisibility(View.VISIBLE);
	    mTitleLeftTV.setGravity(Gravity.CENTER);
	    mTitleLeftTV.setTextColor(Color.BLACK);
	    mTitleLeftTV.setOnClickListener(onModeClickListener);
	    
	    mTitleCenterTV = (TextView) v.findViewById(R.id.center);
		mTitleCenterTV.setText("批量审批");
		mTitleCenterTV.setVisibility(View.VISIBLE);
	    mTitleCenterTV.setGravity(Gravity.CENTER);
	    mTitleCenterTV.setTextColor(Color.BLACK);
	    
	    mTitleRightTV = (TextView) v.findViewById(R.id.right);
		mTitleRightTV.setBackgroundResource(R.drawable.title_right_selector);
		mTitleRightTV.setText("审批");
	    mTitleRightTV.setGravity(Gravity.CENTER);
	    mTitleRightTV.setTextColor(Color.BLACK);
	    mTitleRightTV.setTextSize(14);
	    mTitleRightTV.setVisibility(View.VISIBLE);
	    mTitleRightTV.setOnClickListener(onModeClickListener);
	    
	    // The batch toggle is offered only on the pending task list and only when the logged-in
	    // user allows batch; in every other case its three views are hidden.
	    if(WORK_TYPE == WORK_TYPE_TASK_UNDO&&MyApplication.User.isBatch()){
	    	/*
	    	 * 显示批量模式的收缩按钮
	    	 */
	    	clickModeSelector(false);
	    }else{
	    	hideBatch();
	    }
	}
	
	/*
	 * 隐藏批量mode
	 */
	private void hideBatch(){
		mClosed.setVisibility(View.GONE);
		mMode.setVisibility(View.GONE);
		mOpenned.setVisibility(View.GONE);
	}
    
    /*
     * 打开批量mode的收缩按钮响应
     */
	private void clickModeSelector(boolean isOpen) {
		// Swaps the collapsed icon and the expanded panel; only one of the two is visible at a
		// time.
		if(isOpen){
			mClosed.setVisibility(View.GONE);
			mOpenned.setVisibility(View.VISIBLE);
		}else{
			mClosed.setVisibility(View.VISIBLE);
			mOpenned.setVisibility(View.GONE);
		}
		
	}
    View.OnClickListener onModeClickListener;
	/**
	 * 批量审批模式下各组件响应
	 */
	private void initBatchListener() {
		// One listener serves all five batch views and picks the action by view id.
		onModeClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.left:
						selectAll();
						break;
					case R.id.closed:
						clickModeSelector(true);
						break;
					case R.id.openned:
						clickModeSelector(false);
						break;
					case R.id.mode:
						selectMode();
						break;
					case R.id.right:
						commitBatch();
						break;
				}
			}
		};
	}
	
	/**
	 * Rebuilt from the ticked rows on each commit and sent by batchApproval; onBatchApprovalSuc
	 * uses its size as the number of bills sent.
	 */
	List<WorkBill> mBatchBill = new ArrayList<WorkBill>();
	/**
	 * 提交批量审批
	 */
	private void commitBatch() {
		/**
		 * 获取所有选中审批单据
		 */
		mBatchBill.clear();
		boolean isselected = false;
		for(Work d : mListData){
			if(d.isChecked()){
				// Each ticked row becomes a WorkBill built from its bill id, bill type, work id
				// and user id, with an empty last argument.
				mBatchBill.add(new WorkBill(d.billid, d.billtype, d.workid, d.userid, ""));
				isselected = true;
			}
		}
		// The opinion dialog opens only when at least one row is ticked; otherwise the user is
		// asked to pick bills first.
		if(isselected){
			clickBatchApproval(); // 操作选择
		}else{
			showToast("请先选择单据！");
		}
	}
	/**
	 * 点击批量模式选择
	 */
	private void selectMode() {
		/*
		 * 收起选择模式
		 */
		clickModeSelector(false);
		/*
		 * 展示Title栏和改变模式
		 */
		boolean isBatch = false;
		// The visibility of the title bar is the batch-mode state. The mode label shows the mode
		// you would switch to, and the adapter's checkbox flag follows the same state.
		if(mTitleLayout.getVisibility()==View.VISIBLE){
			mTitleLayout.setVisibility(View.GONE);
			mMode.setText("批量模式");
		}else{
			mTitleLayout.setVisibility(View.VISIBLE);
			mMode.setText("普通模式");
			isBatch = true;
		}
		/*
		 * 改变adapter的showBox
		 */
		if(mListAdapter!=null){
			mListAdapter.setBatch(isBatch);
			refreshListView();
		}
	}
	
	/*
     * 全选
     */
	private void selectAll() {
		// The button's own text decides the direction: "全选" ticks every shown row and switches to
		// "取消全选", and the reverse clears every tick.
		if("全选".equals(mTitleLeftTV.getText())){
			for(Work work : mListData){
				work.setChecked(true);
			}
			mTitleLeftTV.setText("取消全选");
			showToast("您选择了"+mListData.size()+"条数据");
		}else if("取消全选".equals(mTitleLeftTV.getText())){
			for(Work work : mListData){
				work.setChecked(false);
			}
			mTitleLeftTV.setText("全选");
		}
		refreshListView();
	}
	
	/*
	 * 弹出批量审批意见对话框
	 */
	private void clickBatchApproval() {
		EditText view = new EditText(mContext);
	    view.setHint("请输入审批意见");
	    view.setMaxLines(5);
	    view.setMinLines(3);
	    view.setPadding(30, 30, 30, 30);
	    view.setSaveEnabled(true);
	    view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	    view.setVerticalScrollBarEnabled(true);
	    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(10, 10, 10, 10);
        view.setLayoutParams(lp);
        
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setView(view);
		String title = "批量审批";
		builder.setTitle(title+"  ["+mBatchBill.size()+"条单据]");
		
		// The opinion typed in an earlier, cancelled dialog comes back, and the cursor is placed
		// after it.
		view.setText(mIdeaStr); // 设置之前可能还输入的意见文字
		view.setSelection(view.getText().toString().length());
		/*
		 * 记录edittext里面内容
		 */
		view.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each edit is stored in mIdeaStr, so reopening the dialog keeps the text until
				// clearIdeaStr resets it.
				mIdeaStr = s;
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		/**
		 * 获得当前审批权限
		 */
		String appoption = MyApplication.User.getOpertype();
		try {
			// Each permission defaults to 1 (shown). Each digit of the user's option string
			// overrides one of them in order: "101" shows approve and reject but not disapprove,
			// and a fourth digit is parsed but not used.
			int agree = 1; // 批准
			int disagree = 1; // 不批准
			int reject = 1; // 驳回
			try {
				// If a digit fails to parse, the inner catch keeps the values already parsed, and
				// the ones not yet reached stay at 1.
				if(appoption!=null){
					if(appoption.length()>=4){
						agree = Integer.parseInt(appoption.substring(0, 1));
						disagree = Integer.parseInt(appoption.substring(1, 2));
						reject = Integer.parseInt(appoption.substring(2, 3));
						Integer.parseInt(appoption.substring(3, 4));
					}else if(appoption.length()==3){
						agree = Integer.parseInt(appoption.substring(0, 1));
						disagree = Integer.parseInt(appoption.substring(1, 2));
						reject = Integer.parseInt(appoption.substring(2, 3));
					}else if(appoption.length()==2){
						agree = Integer.parseInt(appoption.substring(0, 1));
						disagree = Integer.parseInt(appoption.substring(1, 2));
					}else if(appoption.length()==1){
						agree = Integer.parseInt(appoption.substring(0, 1));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Approve, disapprove and reject go to the positive, negative and neutral buttons, so
			// each of the three can appear at most once.
			if(agree==1) addAgree(builder, view);
			if(disagree==1) addDisagree(builder, view);
			if(reject==1) addReject(builder, view);
		} catch (Exception e) {
			e.printStackTrace();
			// The close button is added only when an exception escapes the permission block.
			builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		AlertDialog alert = builder.create();
		alert.show();
	}


	/**
	 * All three button helpers read the opinion from the EditText when clicked and pass it
	 * trimmed, with a one-letter action code of Y, N or R.
	 */
	private void addAgree(AlertDialog.Builder builder, final EditText idea) {
		builder.setPositiveButton("批准", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				commitBatch("Y", idea.getText().toString().trim());
				dialog.dismiss();
			}
		});
	}

	private void addDisagree(AlertDialog.Builder builder, final EditText idea) {
		builder.setNegativeButton("不批准", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				commitBatch("N", idea.getText().toString().trim());
				dialog.dismiss();
			}
		});
	}

	private void addReject(AlertDialog.Builder builder, final EditText idea) {
		builder.setNeutralButton("驳回", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				commitBatch("R", idea.getText().toString().trim());
				dialog.dismiss();
			}
		});
	}

	/**
	 * The action code and opinion pass on unchanged. Only the app-user branch asks for a password;
	 * the other branch confirms and sends an empty password.
	 */
	private void commitBatch(final String action, final String idea) {

		if(MyApplication.User.isAppUser()){
			/*
			 * 批准、不批准、驳回的密码验证
			 */
			openPasswordDialog(mContext, action,idea);
		}else{
			((MyActivity)getActivity()).showDialog(BillDetailApprovalFragment.getActionName(action), "确认提交审批结果？", "确认", "取消", false, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					batchApproval(action, idea, "");
				}
			});
		}
	}
	private void batchApproval(final String action, final String idea, String password) {
		String url = UtilData.getHostServer(mContext)+"/UF_MERP_PADPLUGIN_SERVICE/XpadBizSrv";
		// The request lists every bill in mBatchBill with one action and one opinion for all of
		// them; a null body sends nothing.
		String xml = UtilReq.billApprovalBatch(MyApplication.User.getUserid(), mBatchBill, action, idea, password);
		if(xml!=null){
			log(url);
			log(xml);
			RequestParams entity = new RequestParams();
			try {
				entity.setEntityByte(GZip.gZip(xml.getBytes("utf-8")));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			entity.addHeader("MAVersion", "3.0");
			HttpResponseListener callback = new BinaryHttpResponseListener(){
				@Override
				public void onSuccess(int statusCode, byte[] bytes) {
					byte[] unGZip = GZip.unGZip(bytes);
					String content;
					try {
						content = URLDecoder.decode(new String(unGZip,"utf-8"),"utf-8").trim();
						log("suc:"+statusCode+"\n"+content);
						// The same gunzip and URL-decode steps as the list query are used, but the
						// status and data come from the bill-detail and batch-approval parsers.
						BaseResp base = BillDetailParser.getBaseResp(XMLParser.getSaxData(content));
						if(base.isSuc()){
							// The batch data is a ";"-separated list of work ids, which
							// onBatchApprovalSuc counts as approved.
							String data = BatchApprovalParser.getData(XMLParser.getSaxData(content));
							// 处理批量审批结果
							onBatchApprovalSuc(data);
							/**
							 * 清空批量审批意见
							 */
							clearIdeaStr();
							/*
							 * 刷新需要加载一下网络
							 */
							Intent billlist = new Intent();
			    			// This is the action the list receiver reloads on, so every list
			    			// fragment that is registered then fetches again.
			    			billlist.setAction("com.galnovex.approval.ncapp");
							mContext.sendBroadcast(billlist);
						}else{
							showDialog(base.code, "错误信息编码5: "+base.desc);
						}
					} catch (Exception e) {
						e.printStackTrace();
						showDialog("-1000", e.getMessage());
					}
				}
				@Override
				public void onStart() {
					((MyActivity)getActivity()).showProgressDialog("提交批量审批单据中...");
				}
				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					log("error:"+statusCode+"\n"+content);
					showDialog(statusCode+"", "错误信息编码6: "+content);
				}
				@Override
				public void onFinish() {
					((MyActivity)getActivity()).removeProgressDialog();
				}
            };
            UtilHttp.post(mContext, url, entity, callback);
		}
	}
	
	/*
	 * 批量审批后的处理
	 */
	private void onBatchApprovalSuc(String data){
		// Empty pieces are skipped when each work id is handed to dbDelete.
		String[] array = data.split(";");
		for(String workid:array){
			if(workid!=null && workid.length()>0){
				dbDelete(workid);
			}
		}
		// The success count is the number of ";"-separated pieces. With 3 bills sent and "a;b"
		// returned, success is 2, failure is 1, and a dialog replaces the toast.
		int suc = array.length;
		int all = mBatchBill.size();
		if(suc<all){
			String des = "此次批量审批 " +all+" 张单据，成功 "+suc+" 张，失败 "+(all-suc)
					+" 张，审核失败单据请切换到普通模式重新审批。";
			showDialog("信息提示", des);
		}else{
			showToast("成功审批 "+suc+" 张单据!");
			
		}
	}
	
	private void dbDelete(String workid) {
	}

	CharSequence mIdeaStr;
	/**
	 * Resets the saved opinion and the select-all label. refreshView calls it on every list
	 * refresh, and a successful batch calls it too.
	 */
	private void clearIdeaStr() {
		mIdeaStr = "";
		mTitleLeftTV.setText("全选");
	}
    
    /**
     * 获取本地加载个数
     */
    private int getLimit(int updateCount) {
    	int num;
        // A positive updateCount gives total plus updateCount, or one page when total is 0 (0
        // gives 10, and 20 with 5 gives 25). Otherwise it rounds total up: 20 gives 30 and 23
        // gives 40.
        if (updateCount > 0) {
        	if(total==0){
        		num = total + PageSize;
        	}else{
        		num = total + updateCount;
        	}
        } else {
            if (total % PageSize == 0) { // 已整除
            	num = (total/PageSize+1)*PageSize;
            } else {
            	num = (total/PageSize+2)*PageSize;
            }
        }
        return num;
    }
    /**
     * 传输类型
     */
    private String getQueryType(){
    	// Maps the list kind to a parity string: kinds 1 and 3 give "0", and kinds 2 and 4 (and 0)
    	// give "1".
    	return ((WORK_TYPE+1)%2)+"";
    }
    
    /**
     * 是否是待办
     * true 是待办 ：待办未办，待办已办
     * false 不是待办 ： 待阅未阅，待阅已阅
     */
    private boolean isTask(){
    	// Only kinds 1 and 2 are tasks; kind 0 counts as a bill list here.
    	return WORK_TYPE==WORK_TYPE_TASK_UNDO||WORK_TYPE==WORK_TYPE_TASK_DONE;
    }
    
    
    private void log(String msg) {
            Log.i(TAG, msg);
    }
    @SuppressLint("NewApi")
	private void showDialog(String title, String msg) {
		// Both this helper and the string toast do nothing once the fragment is detached, so late
		// network callbacks do not reach a missing activity.
		if (getActivity() != null) {
			((MyActivity)getActivity()).showDialog(title, msg);
		}
    }
    private void showToast(String message) {
		if (getActivity() != null) {
			((MyActivity)getActivity()).showToast(message);
		}
    }
    private void showToast(int stringId) {
    	((MyActivity)getActivity()).showToast(stringId);
    }
    /*
     * 批量审批前输入登录密码
     */
    private void openPasswordDialog(final Context c, final String action, final String idea) {
    	// The field is a password-type text input; the soft keyboard is requested for it, and a
    	// failure there is only logged.
    	final EditText et = new EditText(c);
        et.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        try {
        	InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);   
	        // 得到InputMethodManager的实例   
	        imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);   
        } catch (Exception e) {
			e.printStackTrace();
		}
        new AlertDialog.Builder(c).setTitle("请输入登录密码：").setView(et)
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //按下确定键后的事件
                String apppassword = et.getText().toString().trim();
                // An empty password shows a short toast and sends nothing. A non-empty one sends
                // the batch with it, then hides the keyboard.
                if(UtilStr.isEmpty(apppassword)){
                	Toast.makeText(c, "密码不能为空", 2000).show();
                }else{
                	batchApproval(action, idea, apppassword);
                	//获取InputMethodManager  
                    InputMethodManager imm =   
                        (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);   
                    // 隐藏软键盘  
                    imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                }
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	//获取InputMethodManager  
                InputMethodManager imm =   
                    (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);   
                // 隐藏软键盘  
                imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
            }
        }).show();
    }
}
