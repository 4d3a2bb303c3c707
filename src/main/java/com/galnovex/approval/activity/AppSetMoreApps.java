/*
 * Shows a list of other products fetched from a server, each marked as download, open or update
 * for this device. onResume posts a fixed JSON request every time the screen comes to the front.
 * The Base64 response is decoded, parsed into Data items, marked by refreshPackageState against
 * installed packages, and bound to the list view. A progress dialog opened before the request is
 * closed in onFinish.
 */
package com.galnovex.approval.activity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.galnovex.approval.SecondActivity;
import com.galnovex.approval.common.Data;
import com.galnovex.approval.server.BaseResp;
import com.galnovex.approval.server.UtilHttp;
import com.galnovex.approval.server.UtilResp;
import com.galnovex.approval.xmlparser.AppMoreAdapter;
import com.galnovex.ma.platform.modul.analytics.MaMobclickAgent;
import com.galnovex.push.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.deepos.android.common.Base64;
import net.deepos.android.http.HttpResponseListener;
import net.deepos.android.http.RequestParams;
import net.deepos.android.http.StringHttpResponseListener;

public class AppSetMoreApps extends SecondActivity {

	private static final String TAG = "MoreApps";
	private ListView mListView;
	private AppMoreAdapter mAdapter;
	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setFullScreen(this, true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.head);
		mContext = this;
		initData();
		initView();
	}

	@Override
	protected void onResume() {
		// The list is reloaded on every resume, so the states reflect apps installed or updated
		// while the screen was away.
		getListNet();
		MaMobclickAgent.onResume(mContext);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MaMobclickAgent.onPause(mContext,"设置-更多产品");
		super.onPause();
	}

	private void initData() {

	}

	@Override
	protected void initView() {
		super.initView();
		mSubmitView.setVisibility(View.GONE);
		mSubmitSaveView.setVisibility(View.GONE);

		mTitleCenterText.setText(mContext.getResources().getString(
				com.jalvario.special.R.string.more_products));
	}


	private void getListNet() {
		showProgressDialog("提交中，请稍等...");
		// The request body is constant and carries no user input.
		String json = "{\"sysid\":\"" + "00002" + "\"}";
		if (json != null) {
			RequestParams params = new RequestParams();
			params.setDesGZip(false, false, true);
			params.setEntityString(json);

			HttpResponseListener responseListener = new StringHttpResponseListener() {
				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(int statusCode, String response) {
					// The response body is Base64 text, decoded as UTF-8 before UtilResp parses
					// it.
					String decodeD = Base64.decode(response, "UTF-8");
					BaseResp baseResp = UtilResp.morAppsResp(decodeD);
					if (baseResp.isSuc()) {
						@SuppressWarnings("unchecked")
						List<Data> mList = (List<Data>) baseResp.data;
						// States are filled in before the adapter is built, so each row shows its
						// state.
						refreshPackageState(mList);
						for (int i = 0; i < mList.size(); i++) {
							Data d = mList.get(i);
						}
						mAdapter = new AppMoreAdapter(mContext, mList);
						// On each successful load the list view is looked up and given a fresh
						// adapter.
						mListView = (ListView) findViewById(com.jalvario.special.R.id.listview);// 刷新列表
						mListView.setAdapter(mAdapter);
					} else {
						showToast(baseResp.desc);
					}
				}

				@Override
				public void onFailure(int errorNo, String strMsg, Throwable t) {
					// Shows the error number, as a string, together with the message.
					showDialog(errorNo + "", strMsg);
				}

				@Override
				public void onFinish() {
					// Closes the dialog opened at the start of getListNet.
					removeProgressDialog();
				}
			};
			UtilHttp.post(mContext,
					"https://app.vendor.example/uf_mob_platform/yyzxstore/moreplist",
					params, responseListener);
		}
	}

	private void refreshPackageState(List<Data> listdata) {
		if (listdata != null) {
			//获取所有已安装应用
			Map<String, String> installApp = new HashMap<String, String>();
			List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
			for (int i = 0; i < packages.size(); i++) {
				PackageInfo packageInfo = packages.get(i);
				// Only packages without FLAG_SYSTEM go into the map, so a listed product that is
				// installed as a system app shows as 下载.
				if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					//非系统应用
					installApp.put(packageInfo.packageName, packageInfo.versionName);
				}
			}
			for (int i = 0, len = listdata.size(); i < len; i++) {
				String ver = installApp.get(listdata.get(i).packagename);
				// A null versionName is stored in the map like a missing package, so such an app
				// also shows as 下载.
				if (ver == null) {
					listdata.get(i).state = "下载";
				} else {
					// Versions are compared as strings, character by character. For example,
					// installed "1.9" against listed "1.10" compares '9' with '1' and gives a
					// positive result, so the state is 打开. A result of zero or above gives 打开, and
					// a negative one gives 更新.
					int va = ver.compareTo(listdata.get(i).version);
					if (va == 0) {
						listdata.get(i).state = "打开";
					} else if (va < 0) {
						listdata.get(i).state = "更新";
					} else {
						listdata.get(i).state = "打开";
					}
				}
			}
		}
	}

}
