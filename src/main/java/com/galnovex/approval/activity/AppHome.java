package com.galnovex.approval.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;

import com.jalvario.special.R;
import com.galnovex.approval.common.UtilData;
import com.galnovex.approval.menu.MenuManager;
import com.galnovex.approval.menu.Menu;
import com.galnovex.approval.preferences.NCMobileApprovalSharedPreferences;
import com.galnovex.approval.server.UtilHttp;
import com.galnovex.approval.server.UtilReq;
import com.galnovex.approval.xmlparser.WelcomepageParser;
import com.galnovex.approval.xmlparser.XMLParser;
import com.galnovex.contact.activity.SearchPersonList;
import com.galnovex.download.Download;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import net.deepos.android.common.GZip;
import net.deepos.android.http.BinaryHttpResponseListener;
import net.deepos.android.http.RequestParams;
import net.deepos.android.xml.XMLSaxParser.Doc;

/**
 * 主界面：底部标签页，按个性化菜单的顺序放任务、单据、查询、找人，设置固定在最后
 */
public class AppHome extends TabActivity {
	private static final String TAG = "AppHome";
	private Context mContext;
	private NCMobileApprovalSharedPreferences mNCMobileApprovalSharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_home);
		mContext = this;
		mNCMobileApprovalSharedPreferences = new NCMobileApprovalSharedPreferences(mContext);
		TabHost mTabHost = getTabHost();
		for (Menu m : MenuManager.queryMyMenu(mContext)) {
			addTab(mTabHost, m.getId());
		}
		addTab(mTabHost, 4);
		getWelcomeImageNet();
	}

	/**
	 * 按菜单编号加一个标签页：1任务 2单据 3查询 4设置 5找人
	 */
	private void addTab(TabHost tabHost, int menuid) {
		int layout;
		Class<?> cls;
		switch (menuid) {
		case 1:
			layout = R.layout.tab_myjob;
			cls = TaskList.class;
			break;
		case 2:
			layout = R.layout.tab_mybill;
			cls = BillList.class;
			break;
		case 3:
			layout = R.layout.tab_searchbill;
			cls = Search.class;
			break;
		case 4:
			layout = R.layout.tab_setting;
			cls = AppSet.class;
			break;
		case 5:
			layout = R.layout.tab_searchman;
			cls = SearchPersonList.class;
			break;
		default:
			return;
		}
		View indicator = LayoutInflater.from(mContext).inflate(layout, null);
		tabHost.addTab(tabHost.newTabSpec(String.valueOf(menuid)).setIndicator(indicator)
				.setContent(new Intent(mContext, cls)));
	}

	/**
	 * 向服务器取欢迎页图片，版本有变时下载到缓存目录，下次启动欢迎页显示
	 */
	private void getWelcomeImageNet() {
		String url = UtilData.getHostServer(mContext) + "/UF_MERP_PADPLUGIN_SERVICE/XpadBizSrv";
		String xml = UtilReq.welcomeImageUrl(mNCMobileApprovalSharedPreferences.getWelcomeImageVersion());
		RequestParams params = new RequestParams();
		try {
			params.setEntityByte(GZip.gZip(xml.getBytes("utf-8")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.addHeader("MAVersion", "3.0");
		UtilHttp.post(mContext, url, params, new BinaryHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, byte[] content) {
				try {
					String resp = URLDecoder.decode(new String(GZip.unGZip(content), "utf-8"), "utf-8").trim();
					Log.i(TAG, resp);
					Doc doc = XMLParser.getSaxData(resp);
					if (WelcomepageParser.getBaseResp(doc).isSuc()) {
						List<com.galnovex.approval.model.WelcomePage> list = WelcomepageParser.getData(doc);
						// 没有图片表示版本未变，保留现有图片
						if (list.size() > 0) {
							downloadWelcomeImage(list, WelcomepageParser.getVersion(doc));
						}
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// 欢迎页图片不影响使用，失败时只记日志
				Log.i(TAG, "error:" + statusCode + "\n" + content);
			}
		});
	}

	/**
	 * 后台下载图片到缓存目录（文件名取服务器给的名字），全部下载成功后才记下名字和版本
	 */
	private void downloadWelcomeImage(final List<com.galnovex.approval.model.WelcomePage> list, final String version) {
		new Thread(new Runnable() {
			public void run() {
				StringBuilder names = new StringBuilder();
				for (com.galnovex.approval.model.WelcomePage page : list) {
					FileOutputStream out = null;
					try {
						out = new FileOutputStream(new File(mContext.getCacheDir(), page.getWelcomeName()));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					if (!new Download(mContext).downLoad(page.getWelcomeUrl(), out)) {
						return;
					}
					names.append(page.getWelcomeName()).append(",");
				}
				mNCMobileApprovalSharedPreferences.putWelcomeName(names.toString());
				mNCMobileApprovalSharedPreferences.putWelcomeImageVersion(version);
			}
		}).start();
	}
}
