/*
 * Sets up a full-screen guide screen on top of SecondActivity. onCreate requests full screen
 * before calling super.onCreate, then runs initData, which does nothing, and initView, which only
 * defers to the parent's initView. The screen's content therefore comes from SecondActivity.
 */
package com.galnovex.approval.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.galnovex.approval.SecondActivity;

/**
 * 引导页
 */
public class AppWelcomeActivity extends SecondActivity {
	private static final String TAG = "AppWelcomeActivity";

	Context mContext;

	private EditText mContentEdit, mContactEdit;

	private TextView mCommit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setFullScreen(this, true);
		super.onCreate(savedInstanceState);
		mContext = this;

		initData();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initData() {
	}

	protected void initView() {
		super.initView();
	
	}
}
