/*
 * Lets the user register this device with a mobile application server by typing or scanning its
 * address, then saves that address once the server accepts it. Startup runs initData before
 * initView: initData creates the preferences object and registers a local receiver, and initView
 * reads those preferences, fills the address field and shows a history arrow. Pressing register,
 * or receiving a scan result, calls getListNet. getListNet posts a gzipped registration request,
 * and a successful reply runs insertDao and then writeSharedInfo, which closes the activity. All
 * of these read the trimmed text of mInputIP as the server address.
 */
package com.galnovex.approval.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvario.special.R;
import com.galnovex.approval.SecondActivity;
import com.galnovex.approval.common.UtilData;
import com.galnovex.approval.db.dao.RegisterDao;
import com.galnovex.approval.model.Registers;
import com.galnovex.approval.preferences.NCMobileApprovalSharedPreferences;
import com.galnovex.approval.server.BaseResp;
import com.galnovex.approval.server.UtilHttp;
import com.galnovex.approval.server.UtilReq;
import com.galnovex.approval.xmlparser.UserAuthParser;
import com.galnovex.approval.xmlparser.XMLParser;
import com.galnovex.barcode.CamerScanActivity;
import com.galnovex.view.RegisterPopupWindow;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import net.deepos.android.common.GZip;
import net.deepos.android.http.BinaryHttpResponseListener;
import net.deepos.android.http.HttpResponseListener;
import net.deepos.android.http.RequestParams;
import net.deepos.android.model.App;

public class Register extends SecondActivity {
	private static final String TAG = "Register";
	/**
	 * Set to this activity in onCreate, before initData and initView, which both depend on it.
	 */
	Context mContext;
	private EditText mInputIP;
	private Button mRegisterBtn;
	private TextView mDefaultServerIPStr;
	private ImageView mArrow;
	private NCMobileApprovalSharedPreferences sharedata;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setFullScreen(this, true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		mContext = this;
		// initData must come first because initView reads sharedata, which only initData creates.
		initData();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initData, so scanner and history broadcasts stop reaching
		// this destroyed activity.
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
	}

	private void initData() {
		sharedata = new NCMobileApprovalSharedPreferences(mContext);
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("CAMERSCAN");
		mIntentFilter.addAction("REGISTER_USER");
		// In-app broadcasts only (the scanner's, the history list's): no other app can send them.
		LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, mIntentFilter);
	}

	@Override
	protected void initView() {
		super.initView();
		mSubmitView.setVisibility(View.VISIBLE);
		mSubmitView.setText(mContext.getResources().getString(R.string.scan));
		mSubmitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(mContext, CamerScanActivity.class);
				mContext.startActivity(mIntent);
			}
		});
		mSubmitSaveView.setVisibility(View.GONE);
		mTitleCenterText.setText(mContext.getResources().getString(R.string.register));
		mInputIP = (EditText) findViewById(R.id.inputIP);
		mInputIP.setText(sharedata.getIpPort());
		mRegisterBtn = (Button) findViewById(R.id.registerBtn);
		mRegisterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty or whitespace-only address is rejected here, before any network call.
				if ("".equals(mInputIP.getText().toString().trim())) {
					Toast.makeText(mContext, "移动应用服务器地址不能为空", 2000).show();
				} else {
					// The Wi-Fi MAC becomes the first value passed to UtilReq.devRegister in
					// getListNet, so a null or empty MAC stops registration and shows instructions
					// instead.
					if (UtilData.getWifiMac(mContext) == null || "".equals(UtilData.getWifiMac(mContext))) {
						showDialog("错误提示", "Mac地址不合法，请进入系统设置->应用程序管理->已安装(已下载)-> " + App.getApplicationName(mContext) + " ，点击，选择清除数据，重新启动应用进行注册。", "确定", true, null);
					} else {
						getListNet();
					}
				}
			}
		});
		mDefaultServerIPStr = (TextView) findViewById(R.id.DefaultServerIPStr);
		mDefaultServerIPStr.setText(UtilData.getIPTip(mContext));
		// A previously saved address takes priority; only when none is stored does the field fall
		// back to UtilData's default.
		if (sharedata.getIpPort() != null && !"".equals(sharedata.getIpPort())) {
			mInputIP.setText(sharedata.getIpPort());
		} else {
			mInputIP.setText(UtilData.getDefaultIP(mContext));
		}
		mArrow = (ImageView) findViewById(R.id.arrow);
		// The history table only decides whether the arrow appears: with zero stored addresses the
		// arrow is hidden and its popup can't be opened.
		RegisterDao dao = new RegisterDao(mContext);
		dao.startReadableDatabase(false);
		List<Registers> mUsersList = dao.queryList();
		dao.closeDatabase(false);
		
		if (mUsersList.size() == 0) {
			mArrow.setVisibility(View.GONE);
		} else {
			mArrow.setVisibility(View.VISIBLE);
		}
		mArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				RegisterPopupWindow mRegisterPopupWindow = new RegisterPopupWindow(mContext);
				mRegisterPopupWindow.showAsDropDown(v, 0, 12);
			}
		});
	}

	private void getListNet() {
		showProgressDialog();
		// The field is expected to hold host:port, which becomes the authority of a fixed service
		// path.
		String url = "http://" + mInputIP.getText().toString().trim() + "/UF_MERP_PADPLUGIN_SERVICE/XpadBizSrv";
		String param = UtilReq.devRegister(UtilData.getWifiMac(mContext), UtilData.getImei(mContext), UtilData.getSim(mContext), App.getVersion(mContext),
				App.getMetaDataValue(mContext, "CLOUD_APPKEY"));
		// When devRegister returns null, no request is posted.
		if (param != null) {
			log(param);
			RequestParams params = new RequestParams();
			try {
				// The body is the UTF-8 bytes of the request, gzipped; the reply is undone in
				// reverse order: unGZip, UTF-8 string, URL-decode, then XML parse.
				params.setEntityByte(GZip.gZip(param.getBytes("utf-8")));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			params.addHeader("MAVersion", "3.0");
			HttpResponseListener responseListener = new BinaryHttpResponseListener() {
				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(int statusCode, byte[] content) {
					byte[] data = GZip.unGZip(content);
					try {
						String result = URLDecoder.decode(new String(data, "utf-8"), "utf-8").trim();
						log(result);
						BaseResp baseResp = UserAuthParser.getBaseResp(XMLParser.getSaxData(result));
						// The address is stored before the preferences are written, because
						// writeSharedInfo finishes the activity.
						if (baseResp.isSuc()) {
							insertDao();
							writeSharedInfo();
						} else {
							// A refused registration leaves all stored data untouched and shows
							// the server's code and description.
							showDialog(baseResp.code, baseResp.desc);
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					// Connection failures show the HTTP status code as the dialog title.
					showDialog(statusCode + "", "服务器连接失败");
				}

				@Override
				public void onFinish() {
					removeProgressDialog();
				}
			};
			UtilHttp.post(mContext, url, params, responseListener);
		}
	}

	private void insertDao() {
		Registers mUsers = new Registers();
		mUsers.user = mInputIP.getText().toString().trim();
		RegisterDao dao = new RegisterDao(mContext);
		dao.startReadableDatabase(false);
		List<Registers> mUsersList = dao.queryList();
		boolean isExsit=false;
		// A linear scan compares the trimmed field text with each stored address; on a match,
		// nothing is inserted, so this path never adds a duplicate.
		for (int i = 0; i < mUsersList.size(); i++) {
			if(mInputIP.getText().toString().trim().equals(mUsersList.get(i).user)){
				isExsit=true;
				break;
			}
		}
		if(!isExsit){
			dao.insert(mUsers);
		}
		dao.closeDatabase(false);
	}

	private void writeSharedInfo() {
		sharedata.putIpPort(mInputIP.getText().toString().trim());
		// The registered flag and the saved address are written together just before the activity
		// closes.
		sharedata.putIsRegister(true);
		finish();
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String mUrl = intent.getStringExtra("url");
			if ("CAMERSCAN".equals(action)) {
				// A CAMERSCAN broadcast with no "url" extra is ignored.
				if (mUrl != null) {
					// A scan of "NCMA:host:80" splits into ["NCMA", "host", "80"]: three parts
					// with the right prefix, so the field becomes "host:80" and registration
					// starts at once. Anything with fewer parts or another prefix shows an error
					// toast.
					String url[] = mUrl.split(":");
					if (url.length > 2 && "NCMA".equals(url[0])) {
						mInputIP.setText(url[1] + ":" + url[2]);
						getListNet();
					} else {
						showToast("标识错误");
					}
				}
			} else if ("REGISTER_USER".equals(action)) {
				// A chosen history entry only fills the field; the user must still press register.
				mInputIP.setText(intent.getStringExtra("registeruser"));
			}
		}
	};

	private void log(final String msg) {
		Log.i(TAG, msg);
	}
}
