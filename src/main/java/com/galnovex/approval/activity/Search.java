/*
 * Builds a filter screen where the user picks tasks or bills, their processed state, a date range
 * and a bill type, then hands these choices to SearchResult. onCreate reads WORK_TYPE from the
 * launching intent, fills the date lookup, wires the search button and date spinner, sets up the
 * tab and radio widgets, and last requests the bill type list from the server. WORK_TYPE is the
 * shared state: the tabs pick the task or bill family, the radio buttons pick the undone or done
 * variant within it, and search() forwards its current value. The type spinner stays empty until
 * the server reply fills BILL_TYPE_ARRAY and BILL_TYPE_MAP.
 */
package com.galnovex.approval.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvario.special.R;
import com.galnovex.approval.MyActivity;
import com.galnovex.approval.MyApplication;
import com.galnovex.approval.common.UtilData;
import com.galnovex.approval.model.BillType;
import com.galnovex.approval.server.BaseResp;
import com.galnovex.approval.server.UtilHttp;
import com.galnovex.approval.server.UtilReq;
import com.galnovex.approval.xmlparser.BaseRespParser;
import com.galnovex.approval.xmlparser.BillTypeQueryParser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

import net.deepos.android.common.GZip;
import net.deepos.android.http.BinaryHttpResponseListener;
import net.deepos.android.http.HttpResponseListener;
import net.deepos.android.http.RequestParams;
import net.deepos.android.task.TaskQueue;
import net.deepos.android.xml.XMLSaxParser;

/**
 * @Description 生成任务单据筛选条件选择界面
 */
public class Search extends MyActivity {

	private static final String TAG = "SearchBill";
	public static final int WORK_TYPE_NONE = 0;
	public static final int WORK_TYPE_TASK_UNDO = 1;// 任务查询
	public static final int WORK_TYPE_TASK_DONE = 2; // 任务查询
	public static final int WORK_TYPE_BILL_UNDO = 3;// 单据查询
	public static final int WORK_TYPE_BILL_DONE = 4; // 单据查询
	/**
	 * Holds one of the WORK_TYPE_* codes; WORK_TYPE_NONE lasts only until initSearchWidget runs,
	 * and marks a launch with no caller-supplied type.
	 */
	private int WORK_TYPE = WORK_TYPE_NONE;
	TaskQueue mTaskQueue = TaskQueue.getInstance();

	Context mContext;
	String mWorkid;

	Handler mHandler;
	MyApplication mApp;
	TextView mCloseTV;

	Spinner mTypeSpinner, mDateSpinner;

	/**
	 * BILL_TYPE_MAP maps a displayed bill type name to its pk_billtype code, and DATE_TYPE_MAP
	 * maps a date label to its index as a string; both are keyed by the spinner's text, so two
	 * types with the same name share one entry.
	 */
	HashMap<String, String> BILL_TYPE_MAP, DATE_TYPE_MAP;
	String[] BILL_TYPE_ARRAY;
	/**
	 * Order matters, because initData turns each position into the datetype code that search()
	 * sends.
	 */
	private final String[] DATE_TYPE_ARRAY = { "一周内", "一个月内", "两个月内",
			"三个月内" };
	ArrayAdapter mTypeAdapter, mDateAdapter;

	TextView mCenter1, mCenter2;
	LinearLayout mTitleLL;

	WebView mWebView;

	RadioGroup mIsDoneRG;
	Button mSearchBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setFullScreen(this, true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ma_search);
		this.mContext = this;
		mApp = (MyApplication) getApplication();

		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra falls back to WORK_TYPE_NONE, which initSearchWidget treats as a
			// top-level launch.
			WORK_TYPE = intent.getIntExtra("WORK_TYPE", WORK_TYPE_NONE);
		}
		// initView must run before getListNet because it looks up mTypeSpinner, which
		// refreshListView needs when the reply arrives.
		initData();
		initView();
		initSearchWidget();

		// Runs asynchronously, so the search button can be used before the reply, while the type
		// spinner is still empty.
		getListNet();
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onPause() {
		super.onPause();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The back key finishes the screen through clickBackKey and is reported as handled, so the
	 * superclass never receives it.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return clickBackKey();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initData() {

		DATE_TYPE_MAP = new HashMap<>();
		BILL_TYPE_MAP = new HashMap<>();
		int len = DATE_TYPE_ARRAY.length;
		for (int i = 0; i < len; i++) {
			// Trace: "一周内" at index 0 maps to "0", and "三个月内" at index 3 maps to "3".
			DATE_TYPE_MAP.put(DATE_TYPE_ARRAY[i], "" + (i));
		}
	}

	View.OnClickListener onClickListener;

	@SuppressLint("NewApi")
	private void initView() {
		onClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.search:
					search();
					break;
				}
			}
		};

		mSearchBtn = (Button) findViewById(R.id.search);
		mSearchBtn.setOnClickListener(onClickListener);

		mDateSpinner = (Spinner) findViewById(R.id.billdate);

		// This field is null on each fresh onCreate, and initView is only called from there, so
		// the adapter is built here over the fixed array.
		if (mDateAdapter == null) {
			mDateAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, DATE_TYPE_ARRAY);
			mDateAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mDateSpinner.setAdapter(mDateAdapter);
		}

		// Only looked up here; its adapter is attached in refreshListView once the bill types have
		// loaded.
		mTypeSpinner = (Spinner) findViewById(R.id.billtype);
	}

	private void initSearchWidget() {

		findViewById(R.id.titlelayout).setBackgroundResource(
				R.drawable.title_bg);
		mCenter1 = (TextView) findViewById(R.id.center1);
		mCenter2 = (TextView) findViewById(R.id.center2);
		mCenter1.setText("任务");
		mCenter2.setText("单据");
		View.OnClickListener tabOnClickListener = new View.OnClickListener() {

			public void onClick(View v) {
				// A tab acts only when it switches family, so tapping the task tab while a task
				// type is active changes nothing; a switch resets to the undone variant of the new
				// family.
				if (v.getId() == mCenter1.getId() && !isTask()) {
					mCenter1.setBackgroundResource(R.drawable.title_tab_center1_effect);
					mCenter2.setBackgroundResource(R.drawable.title_tab_center2_normal);
					WORK_TYPE = WORK_TYPE_TASK_UNDO;
					refreshWidget();
				} else if (v.getId() == mCenter2.getId() && isTask()) {
					mCenter1.setBackgroundResource(R.drawable.title_tab_center1_normal);
					mCenter2.setBackgroundResource(R.drawable.title_tab_center2_effect);
					WORK_TYPE = WORK_TYPE_BILL_UNDO;
					refreshWidget();
				}
			}
		};
		mCenter1.setOnClickListener(tabOnClickListener);
		mCenter2.setOnClickListener(tabOnClickListener);
		// With no type supplied, the screen starts on undone tasks and hides the back button; with
		// any supplied type, the back button is shown and finishes this activity.
		if (WORK_TYPE == WORK_TYPE_NONE) {
			WORK_TYPE = WORK_TYPE_TASK_UNDO;
			TextView left = (TextView) findViewById(R.id.left);
			left.setVisibility(View.GONE);
		} else {
			TextView left = (TextView) findViewById(R.id.left);
			left.setVisibility(View.VISIBLE);
			left.setBackgroundResource(R.drawable.title_back_selector);

			left.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					finish();
				}
			});
		}
		// The tab highlight matches the family of the starting WORK_TYPE, using the same drawable
		// pairs as the tab listener.
		if (isTask()) {
			mCenter1.setBackgroundResource(R.drawable.title_tab_center1_effect);
			mCenter2.setBackgroundResource(R.drawable.title_tab_center2_normal);
		} else {
			mCenter1.setBackgroundResource(R.drawable.title_tab_center1_normal);
			mCenter2.setBackgroundResource(R.drawable.title_tab_center2_effect);
		}
		RadioButton mUndo = (RadioButton) findViewById(R.id.no);
		mUndo.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Only the button being checked acts, and it keeps the current family: from
				// WORK_TYPE_BILL_DONE, checking this button gives WORK_TYPE_BILL_UNDO.
				if (isChecked) {
					if (WORK_TYPE == WORK_TYPE_TASK_UNDO
							|| WORK_TYPE == WORK_TYPE_TASK_DONE) {
						WORK_TYPE = WORK_TYPE_TASK_UNDO;
					} else {
						WORK_TYPE = WORK_TYPE_BILL_UNDO;
					}
				}
			}
		});
		RadioButton mDo = (RadioButton) findViewById(R.id.yes);
		mDo.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {// 已处理
					if (WORK_TYPE == WORK_TYPE_TASK_UNDO
							|| WORK_TYPE == WORK_TYPE_TASK_DONE) {
						WORK_TYPE = WORK_TYPE_TASK_DONE;
					} else {
						WORK_TYPE = WORK_TYPE_BILL_DONE;
					}
				}
			}
		});
		// Runs after the listeners are attached, so any onCheckedChanged fired by its setChecked
		// calls sees the WORK_TYPE just chosen.
		refreshWidget();
	}

	private void refreshWidget() {
		mIsDoneRG = (RadioGroup) findViewById(R.id.isDone);
		RadioButton rb1 = (RadioButton) mIsDoneRG.getChildAt(0);
		RadioButton rb2 = (RadioButton) mIsDoneRG.getChildAt(1);
		if (WORK_TYPE == WORK_TYPE_NONE) {
			WORK_TYPE = WORK_TYPE_TASK_UNDO;
		}
		// Child 0 is the undone option and child 1 the done option; the labels use task wording or
		// approval wording depending on the family. A code outside the four constants matches no
		// branch here.
		if (WORK_TYPE == WORK_TYPE_TASK_UNDO) {
			rb1.setChecked(true);
			rb1.setText("未处理");
			rb2.setText("已处理");
		} else if (WORK_TYPE == WORK_TYPE_TASK_DONE) {
			rb2.setChecked(true);
			rb1.setText("未处理");
			rb2.setText("已处理");
		} else if (WORK_TYPE == WORK_TYPE_BILL_UNDO) {
			rb1.setChecked(true);
			rb1.setText("待审批");
			rb2.setText("已审批");
		} else if (WORK_TYPE == WORK_TYPE_BILL_DONE) {
			rb2.setChecked(true);
			rb1.setText("待审批");
			rb2.setText("已审批");
		}
	}

	private void refreshView() {
		refreshListView();
	}

	/**
	 * The first call creates and attaches the type adapter; later calls only ask the existing
	 * adapter to redraw.
	 */
	private void refreshListView() {
		if (mTypeAdapter == null) {
			mTypeAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, BILL_TYPE_ARRAY);
			mTypeAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mTypeSpinner.setAdapter(mTypeAdapter);
		} else {
			mTypeAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Example: choosing "一个月内" and "全部" sends datetype "1" and billtype "".
	 */
	private void search() {
		Intent intent = new Intent();
		intent.setClass(mContext, SearchResult.class);
		intent.putExtra("WORK_TYPE", WORK_TYPE);
		intent.putExtra("datetype",
				DATE_TYPE_MAP.get(mDateSpinner.getSelectedItem().toString()));
		// The bill type code comes from BILL_TYPE_MAP, which is filled only after the type list
		// request succeeds; until then the search covers all types, as "全部" does.
		intent.putExtra("billtype", mTypeSpinner.getSelectedItem() == null ? ""
				: BILL_TYPE_MAP.get(mTypeSpinner.getSelectedItem().toString()));
		startActivity(intent);
	}

	private void getListNet() {
		String url = UtilData.getHostServer(mContext)
				+ "/UF_MERP_PADPLUGIN_SERVICE/XpadBizSrv";
		String json = UtilReq.billTypeQuery();
		// A null request body skips the call, and the type spinner then stays empty.
		if (json != null) {
			log(url);
			log(json);
			RequestParams params = new RequestParams();

			// do gzip compress and encoding
			try {
				params.setEntityByte(GZip.gZip(json.getBytes("utf-8")));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			params.addHeader("MAVersion", "3.0");

			HttpResponseListener responseListener = new BinaryHttpResponseListener() {

				public void onSuccess(int statusCode, byte[] content) {
					// The reply is unpacked in reverse order of the request: gunzip, read as
					// UTF-8, then URL-decode, and trim before XML parsing.
					byte[] data = GZip.unGZip(content);
					try {
						String resp = URLDecoder.decode(
								new String(data, "utf-8"), "utf-8").trim();
						log("suc:" + statusCode + "\n" + resp);

						// The reply is parsed twice: first for the status envelope, then, only
						// when that reports success, for the bill type list.
						BaseResp baseResp = BaseRespParser
								.getBaseResp(XMLSaxParser.getSaxData(resp));
						if (baseResp.isSuc()) {
							List<BillType> list = BillTypeQueryParser
									.getData(XMLSaxParser.getSaxData(resp));
							if (list != null && list.size() >= 0) {
								// Index 0 holds "全部"; with three server types the array has length
								// 4 and their names fill indices 1 to 3.
								BILL_TYPE_ARRAY = new String[list.size() + 1];
								BILL_TYPE_ARRAY[0] = "全部";
								BILL_TYPE_MAP.put("全部", "");
								int i = 1;
								for (BillType model : list) {
									BILL_TYPE_MAP.put(model.getBilltypename(),
											model.getPk_billtype());
									BILL_TYPE_ARRAY[i++] = model
											.getBilltypename();
								}

								refreshView();
							}
						} else {
							showDialog(baseResp.code, baseResp.desc);
						}
					} catch (Exception e) {
						e.printStackTrace();
						showDialog("-100", e.getMessage());
					}
				}

				// Shows a loading dialog that onFinish removes.
				public void onStart() {
					showProgressDialog("加载中...");
				}

				public void onFailure(int statusCode, String content,
						Throwable error) {
					log("error:" + statusCode + "\n" + content);
					showDialog(statusCode + "", content);
				}

				public void onFinish() {
					removeProgressDialog();
				}
			};
			UtilHttp.post(mContext, url, params, responseListener);
		}
	}

	private void log(String msg) {
		Log.i(TAG, msg);
	}

	/**
	 * True for the two task codes only; every other value, including WORK_TYPE_NONE, counts as the
	 * bill family.
	 */
	private boolean isTask() {
		return WORK_TYPE == WORK_TYPE_TASK_UNDO
				|| WORK_TYPE == WORK_TYPE_TASK_DONE;
	}

	/**
	 * @Description 点击Back键处理方法
	 */
	private boolean clickBackKey() {
		// Returns true so that onKeyDown reports the back key as consumed.
		this.finish();
		return true;
	}
}
