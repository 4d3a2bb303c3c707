/*
 * About screen that sets the title, hides the submit button and fills in the app version and a
 * barcode image chosen by UtilData.
 */
package com.galnovex.approval.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.approval.SecondActivity;
import com.galnovex.approval.common.UtilData;
import com.galnovex.ma.platform.modul.analytics.MaMobclickAgent;
import com.galnovex.push.R;

import net.deepos.android.model.App;

/**
 * 关于
 */
public class AppSetAbout extends SecondActivity{
	Context mContext;
	private static final String TAG = "AppAbout";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setFullScreen(this, true);
		super.onCreate(savedInstanceState);
		// Replaces the title layout from SecondActivity before initView binds its ids.
		setContentView(R.layout.file);
		mContext = AppSetAbout.this;
		initData();
		initView();
	}
	protected void onResume() {
		MaMobclickAgent.onResume(mContext);
		super.onResume();
	}

	protected void onPause() {
		// Reports this page's label when the user leaves it.
		MaMobclickAgent.onPause(mContext, "设置-关于我们");
		super.onPause();
	}
	
	private void initData() {

	}
	
	@Override
	protected void initView() {
		super.initView();
		//修改title
		mTitleCenterText.setText(mContext.getResources().getString(com.jalvario.special.R.string.app_about));
		
		//去掉保存按钮
		mSubmitView.setVisibility(View.GONE);
		
		TextView mTextView = (TextView) findViewById(com.jalvario.special.R.id.version);
		String version = App.getVersion(mContext);
		// The text shown is the UtilData prefix followed directly by the version string, with no
		// separator added.
		mTextView.setText(UtilData.getVersionFix(mContext)+version);
		
		ImageView mBarcode = (ImageView) findViewById(com.jalvario.special.R.id.barcode);
		// UtilData returns a drawable resource id, which is set straight onto the image.
		int resId = UtilData.getAppBarcode(mContext);
		mBarcode.setImageResource(resId);
	}
}
