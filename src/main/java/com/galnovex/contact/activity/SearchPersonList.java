/*
 * Runs a person search screen. The title edit box takes a typed or spoken key. getListData posts
 * that key to a directory service and shows the matching people in a flat list, while an
 * expandable list shows grouped contacts from a bundled asset whenever the box is empty. onCreate
 * reads the key and the asset before building views. It also logs in to the speech SDK while a
 * background thread uploads a user word list. The search-key action and the final voice result
 * both set key and call getListData, whose callback fills the result list and stores the first
 * person in a local table.
 */
package com.galnovex.contact.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.iflytek.cloud.speech.DataUploader;
import com.iflytek.cloud.speech.RecognizerResult;
import com.iflytek.cloud.speech.SpeechError;
import com.iflytek.cloud.speech.SpeechListener;
import com.iflytek.cloud.speech.SpeechRecognizer;
import com.iflytek.cloud.speech.SpeechUser;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.iflytek.cloud.util.UserWords;
import com.jalvario.special.R;
import com.galnovex.approval.common.UtilData;
import com.galnovex.approval.db.dao.PopScreenDao;
import com.galnovex.approval.model.PopScreen;
import com.galnovex.contact.MyActivity;
import com.galnovex.contact.model.Group;
import com.galnovex.contact.model.GroupPerson;
import com.galnovex.contact.model.GalnovexPerson;
import com.galnovex.contact.server.BaseResp;
import com.galnovex.contact.server.UtilHttp;
import com.galnovex.contact.widget.adapter.ExListAdapter;
import com.galnovex.contact.widget.adapter.GalnovexPersonListAdapter;
import com.galnovex.download.DownloadApp;
import com.galnovex.ma.platform.modul.analytics.MaMobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.deepos.android.common.AppShow;
import net.deepos.android.common.Base64;
import net.deepos.android.http.HttpResponseListener;
import net.deepos.android.http.RequestParams;
import net.deepos.android.http.StringHttpResponseListener;
import net.deepos.android.model.App;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SearchPersonList extends MyActivity {
	private Context mContext;

	/**
	 * Grouped contacts parsed from the asset; the expandable list's adapter is built on this same
	 * list, so it must be filled before initView runs.
	 */
	private List<Group> mExListData;

	/**
	 * Replaced on every successful search; stays null until the first results arrive.
	 */
	private GalnovexPersonListAdapter mListAdapter;

	private ListView mListView;
	private ExListAdapter mExListAdapter;
	private ExpandableListView mExListView;

	private TextView mTitleRightTV;
	private EditText mTitleCenterTV;

	private DataUploader dataUploader;

	private SpeechRecognizer iatRecognizer;

	/**
	 * Current search term, set from the launching intent, the keyboard search action or the last
	 * voice result, and sent as the request body.
	 */
	private String key;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate, as it is here.
		setFullScreen(this, true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v_list_searchperson);
		mContext = this;
		// initData must run first: initView hands mExListData to its adapter and writes key into
		// the title box.
		initData();
		initView();
	}

	@Override
	protected void onResume() {
		// Paired with the onPause call below so the analytics agent can bracket time spent on this
		// screen.
		MaMobclickAgent.onResume(mContext);
		super.onResume();
	}

	@Override
	protected void onPause() {
		// The string names this page in analytics.
		MaMobclickAgent.onPause(mContext, "找人");
		super.onPause();
	}

	private void initData() {
		key = getIntent().getStringExtra("key");
		initExListData();
		// Login and word upload start together; nothing here waits for the login to finish before
		// uploading.
		voiceSearchLogin();
	}

	private void voiceSearchLogin() {
		// The speech app id comes from the manifest meta-data; the outcome is reported to
		// listener.
		SpeechUser.getUser()
				.login(this, null, null, "appid=" + App.getMetaDataValue(mContext, "XUNFEI_APPID"),
						listener);
		dataUploader = new DataUploader(this);
		// Asset reading and the upload run off the UI thread; errors there are only printed.
		new Thread(new Runnable() {

			@Override
			public void run() {
				uploadWords();
			};
		}).start();
	}

	private SpeechListener listener = new SpeechListener() {
		@Override
		public void onData(byte[] arg0) {
		}

		@Override
		public void onCompleted(SpeechError error) {
			// Only a failed login is reported, as a short toast; success is silent.
			if (error != null) {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.login_fail),
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onEvent(int arg0, Bundle arg1) {
		}
	};

	/**
	 * Upload outcomes are ignored: all callbacks are empty.
	 */
	SpeechListener uploadListener = new SpeechListener() {

		@Override
		public void onCompleted(SpeechError error) {
		}

		@Override
		public void onData(byte[] data) {

		}

		@Override
		public void onEvent(int paramInt, Bundle paramBundle) {

		}
	};

	/**
	 * 初始化联系人列表数据
	 */
	private void initExListData() {
		// Clearing on reuse keeps a repeated load from duplicating groups.
		if (mExListData == null) {
			mExListData = new ArrayList<Group>();
		} else {
			mExListData.clear();
		}
		try {
			// The asset holds {"contactlist":[{"group":…,
			// "data":[{"function","name","phone"}…]}…]}; optString yields "" for a missing field.
			InputStream inputStream = getAssets().open("groupperson");
			String contents = readStringFromInputStream(inputStream);
			JSONTokener jsonParser = new JSONTokener(contents);
			JSONObject jsonRoot = (JSONObject) jsonParser.nextValue();
			JSONArray contactlist = jsonRoot.optJSONArray("contactlist");
			for (int i = 0, len = contactlist.length(); i < len; i++) {
				JSONObject o = contactlist.optJSONObject(i);
				String group = o.optString("group");
				JSONArray list = o.optJSONArray("data");
				List<GroupPerson> lists = new ArrayList<GroupPerson>();
				for (int j = 0, l = list.length(); j < l; j++) {
					JSONObject oo = list.optJSONObject(j);
					String function = oo.optString("function");
					String name = oo.optString("name");
					String phone = oo.optString("phone");
					lists.add(new GroupPerson(name, function, phone));
				}
				mExListData.add(new Group(group, lists));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initView() {
		mTitleCenterTV = (EditText) findViewById(R.id.title);
		mTitleCenterTV.setVisibility(View.VISIBLE);
		mTitleCenterTV.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		mTitleCenterTV.setTextColor(Color.BLACK);
		mTitleCenterTV.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		mTitleCenterTV.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// 收起软键盘
				InputMethodManager inputMethodManager = (InputMethodManager) SearchPersonList.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden for every editor action, but only the search action
				// starts a search.
				inputMethodManager.hideSoftInputFromWindow(mTitleCenterTV.getWindowToken(), 0);
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					key = mTitleCenterTV.getText().toString().trim();
					getListData();
				}
				// Returning false lets the default editor handling run as well.
				return false;
			}
		});
		mTitleCenterTV.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any text shows the result list and hides the grouped contacts; clearing the box
				// switches back, so deleting a search restores the contact tree.
				if (s.toString().length() > 0) {
					mListView.setVisibility(View.VISIBLE);
					mExListView.setVisibility(View.GONE);
				} else {
					mListView.setVisibility(View.GONE);
					mExListView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mTitleRightTV = (TextView) findViewById(R.id.right);
		mTitleRightTV.setBackgroundResource(R.drawable.title_voice_selector);
		mTitleRightTV.setVisibility(View.VISIBLE);
		mTitleRightTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pressStartVoice();
			}
		});
		mListView = (ListView) findViewById(R.id.listview);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Items exist only after setSearchPersonList has set mListAdapter, so it is
				// non-null whenever a row can be clicked.
				mListAdapter.open(position);
			}
		});

		mExListView = (ExpandableListView) findViewById(R.id.exlistview);
		mExListAdapter = new ExListAdapter(mContext, mExListData, R.layout.v_list_contact_group_item,
				R.layout.v_list_contact_child_item);
		mExListView.setAdapter(mExListAdapter);
		// Guarded because a failed or empty asset load leaves no groups to expand.
		if (mExListData.size() > 0) {
			mExListView.expandGroup(0);// 初始展开第一组
		}
		mListView.setVisibility(View.GONE);
		mExListView.setVisibility(View.VISIBLE);
		// Set after the text watcher is attached so a non-empty key from the intent switches the
		// view to the result list; this only shows the list and does not start a request.
		mTitleCenterTV.setText(key);// 放在文本监听之后：有传入的key时显示结果列表
	}

	private RecognizerDialog iatDialog;
	/**
	 * 获取返回数据
	 */
	private void getListData() {
		String ip = UtilData.getHostInput(mContext);
		// Searching is allowed only when the configured host matches one of a fixed set of
		// internal host suffixes or address prefixes; otherwise a closable notice is shown and no
		// request is sent.
		if (!(ip.endsWith(".corp.example") || ip.startsWith("10.10.5.")
				|| ip.startsWith("10.10.70.") || ip.startsWith("203.0.113.22") || ip
					.startsWith("203.0.113.154"))) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("非公司内部服务，找人功能不可用。");
			builder.setTitle("提示");
			builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog mAlertDialog = builder.create();
			mAlertDialog.setCancelable(true);
			mAlertDialog.setCanceledOnTouchOutside(true);
			mAlertDialog.show();
			return;
		}
		// The request body is {"key": key}.
		JSONObject jsonRoot = new JSONObject();
		try {
			jsonRoot.put("key", key);
		} catch (JSONException e) {
		}
		String json = jsonRoot.toString();
		if (null != json) {
			RequestParams mRequestParams = new RequestParams();
			mRequestParams.setDesGZip(false, false, true);
			mRequestParams.setEntityString(json);
			HttpResponseListener responseListener = new StringHttpResponseListener() {

				@Override
				public void onSuccess(int statusCode, String content) {
					// The response body arrives Base64-encoded and is decoded as UTF-8 before
					// parsing.
					String s = Base64.decode(content, "UTF-8");
					BaseResp baseResp = personInfoResp(s);
					if (baseResp.isSuc()) {
					   List<GalnovexPerson> result = (List<GalnovexPerson>) baseResp.data;
						if (null != result && result.size() > 0) {
							// An empty success result leaves the previous adapter in place.
							setSearchPersonList(result);
							PopScreenDao dao = new PopScreenDao(mContext);
							dao.startReadableDatabase(false);
							// Only the first person is stored: a row is inserted, and the photo
							// download keyed by that person's employee number starts, only when no
							// stored row already has the same telephone number.
							List<PopScreen> popscreen = dao.queryList(null, " phonenum = ? ",
									new String[] { result.get(0).telephone }, null, null, null, null);
							List<PopScreen> mPopScreenList = new ArrayList<PopScreen>();
							if (popscreen.size() == 0) {
								PopScreen entity = new PopScreen();
								entity.crpname = result.get(0).company;
								entity.sectionname = result.get(0).dept;
								entity.name = result.get(0).name;
								entity.empnum = result.get(0).empnum;
								entity.phonenum = result.get(0).telephone;
								entity.phone = result.get(0).phone;
								mPopScreenList.add(entity);
								dao.insertList(mPopScreenList);
								DownloadApp mDownloadApp = new DownloadApp(mContext,"https://files.corp.example/personicon/"+result.get(0).empnum+".jpg",result.get(0).empnum,"");
								mDownloadApp.startToCacheLogoDownload();
							}
							dao.closeDatabase(false);
						}
					} else {
						// Covers both server error codes and the "-1" parse failure from
						// personInfoResp.
						showDialog(baseResp.code, baseResp.desc);
					}
				}

				@Override
				public void onStart() {
				}

				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) { 
					// Transport failures show the HTTP status code with the response content.
					showDialog(statusCode + "", content);
				}

				@Override
				public void onFinish() {
				}
			};
			UtilHttp.post(mContext, "http://mob.corp.example:8080/UFService/findman2/list", mRequestParams,
					responseListener);
		}
	}
	/** 
	 * 将输入流转换成字符串 
	 */
	private String readStringFromInputStream(InputStream inputStream)	throws UnsupportedEncodingException, IOException {
		// readLine drops line breaks, so the lines are joined directly; this is harmless for the
		// JSON assets read here.
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
		StringBuilder builder = new StringBuilder();
		while (true) {
			String line = reader.readLine();
			if (line != null) {
				builder.append(line);
			} else {
				break;
			}
		}
		reader.close();
		return builder.toString();
	}

	/**
	 * 设置查询人员列表
	 */
	private void setSearchPersonList(List<GalnovexPerson> personList) {
		// A new adapter per search replaces the old results rather than appending to them.
		mListAdapter = new GalnovexPersonListAdapter(mContext, personList,
				R.layout.v_list_searchperson_item);
		mListView.setAdapter(mListAdapter);
	}

	/**
	 * 上传用户词表
	 * 
	 */
	private void uploadWords() {
		try {
			InputStream inputStream = getAssets().open("userwords");
			String contents = readStringFromInputStream(inputStream);
			// The raw asset text goes through UserWords and is re-serialized before being sent as
			// UTF-8 bytes.
			UserWords userwords = new UserWords(contents);
			byte[] datas = userwords.toString().getBytes("utf-8");

			dataUploader.setParameter("subject", "uup");

			// data_type字段表示数据类型,userword表示用户词表
			dataUploader.setParameter("data_type", "userword");

			// 上传用户词表,返回结果在uploadListener内监听
			dataUploader.uploadData(uploadListener, "userwords", datas);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 右侧语音按钮的点击事件
	 */
	private void pressStartVoice() {
		showIatDialog();
	}

	public void showIatDialog() {
		/** 
		 * UI听写器
		 */
		if (null == iatDialog) {
			// The dialog is created once and reused on later presses.
			iatDialog = new RecognizerDialog(this);
		}
		String mEngineType = "iat";
		iatDialog.setParameter("cloud_grammar", null);
		iatDialog.setParameter("domain", mEngineType);
		String rate = "rate8k";
		if (rate.equals("rate8k")) {
			iatDialog.setParameter("sample_rate", "8000");
		} else {
			iatDialog.setParameter("sample_rate", "16000");
		}
		// Clearing the box first means the appended voice results replace the old text rather than
		// extending it; this also switches the view back to the contact tree until text arrives.
		mTitleCenterTV.setText("");
		iatDialog.setListener(recognizerDialogListener);
		iatDialog.show();
		AppShow.showToast(mContext, mContext.getResources().getString(R.string.begin_speak), 3000);
	}

	RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
		public void onResult(RecognizerResult results, boolean isLast) {
			String text = parseIatResult(results.getResultString());
			String temp = format(text);
			// Partial results are appended as they arrive, and the cursor is moved to the end so
			// later text follows them.
			mTitleCenterTV.append(temp);
			mTitleCenterTV.setSelection(mTitleCenterTV.length());
			// A search is sent only once, after the final chunk, using the whole accumulated text.
			if (isLast) {
				key = mTitleCenterTV.getText().toString().trim();
				getListData();
			}
		}

		/**
		 * 识别回调错误.
		 */
		public void onError(SpeechError error) {
		}

	};

	/**
	 * Joins the first candidate word of each "ws" entry; for example, ws
	 * [{cw:[{w:"张"}]},{cw:[{w:"三"}]}] gives "张三". On a malformed entry it returns the words
	 * gathered so far.
	 */
	private String parseIatResult(String json) {
		if (TextUtils.isEmpty(json)) {
			return "";
		} else {
			StringBuffer ret = new StringBuffer();
			try {
				JSONTokener tokener = new JSONTokener(json);
				JSONObject joResult = new JSONObject(tokener);
				JSONArray words = joResult.getJSONArray("ws");
				for (int i = 0; i < words.length(); i++) {
					// 转写结果词，默认使用第一个结果
					JSONArray items = words.getJSONObject(i).getJSONArray("cw");
					JSONObject obj = items.getJSONObject(0);
					ret.append(obj.getString("w"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret.toString();
		}
	}

	private String format(String s) {
		// 去除标点符号和空格
		s = s.replaceAll("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……& amp;*（）——+|{}【】‘；：”“’。，、？|-]", "");
		return s;
	}

	/**
	 * Expects {"result":[code, desc], "list":[[seven strings]…]}. Only the code "E000" marks
	 * success and attaches the person list; any other code returns the code and desc with data
	 * unset. Any exception, such as a missing "result", or a row with fewer than seven entries,
	 * which makes get(6) throw, turns the whole reply into code "-1" and drops the rows already
	 * parsed.
	 */
	public static BaseResp personInfoResp(String resp) {
		BaseResp baseResp = null;
		try {
			JSONTokener jsonParser = new JSONTokener(resp);
			JSONObject jsonRoot = (JSONObject) jsonParser.nextValue();
			JSONArray result = jsonRoot.optJSONArray("result");

			baseResp = new BaseResp(result.optString(0), result.optString(1));

			if ("E000".equals(baseResp.code)) {
				List<GalnovexPerson> mList = new ArrayList<GalnovexPerson>();
				baseResp.setSuc();
				JSONArray list = jsonRoot.optJSONArray("list");
				
				for(int i = 0; i< list.length(); i++){
					JSONArray mArray = list.getJSONArray(i);
					List<String> personList = new ArrayList<String>();
					for(int j = 0; j<mArray.length(); j++){
						personList.add(mArray.optString(j));
					}
					// The row's positions 0 to 6 map to the constructor's arguments in order;
					// entries after the seventh are ignored.
					GalnovexPerson contact = new GalnovexPerson(personList.get(0), personList.get(1), personList.get(2),
							personList.get(3), personList.get(4), personList.get(5), personList.get(6));
					mList.add(contact);
				}
				
				
				baseResp.data = mList;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// 不是预期的JSON（如错误页、缺少结果或字段）：按失败返回
			baseResp = new BaseResp("-1", "解析错误");
		}
		return baseResp;
	}

}
