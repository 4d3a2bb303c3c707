/*
 * Shows a screen where the user picks one of two rejection types for a bill, with the choice kept
 * in mRejectType as "R" or "R2". Intent extras supply the work, bill and operation data.
 * Characters 4 and 5 of the "opertypelist" extra decide which of the two radio buttons are shown.
 */
package com.galnovex.approval.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalvario.special.R;
import com.galnovex.approval.SecondActivity;

public class RejectActivity extends SecondActivity {
	private static final String TAG = "RejectActivity";
	Context mContext;
	private RadioGroup mGroup;
	private RadioButton mReject;
	private RadioButton mNoReject;
	private Button mButton;
	/**
	 * Holds "R" while mReject is checked and "R2" while mNoReject is checked; the checked-change
	 * listeners in initView keep it current.
	 */
	private String mRejectType;
	private String mAction;
	private String mWorkid;
	private String mBillid;
	private String mBilltype;
	private String mOpertypelist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setFullScreen(this, true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reject);
		mContext = this;
		initData();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initData() {
		// Starts as "R" to match mReject, which initView checks by default.
		mRejectType = "R";
		mAction = getIntent().getStringExtra("action");
		mWorkid = getIntent().getStringExtra("workid");
		mBillid = getIntent().getStringExtra("billid");
		mBilltype = getIntent().getStringExtra("billtype");
		mOpertypelist = getIntent().getStringExtra("opertypelist");
	}

	@Override
	protected void initView() {
		super.initView();
		mTitleCenterText.setText(mContext.getResources().getString(R.string.app_about));
		mSubmitView.setVisibility(View.GONE);
		mTitleCenterText.setText(mContext.getResources().getString(R.string.reject_title));

		mGroup = (RadioGroup) findViewById(R.id.radio_group);
		mReject = (RadioButton) findViewById(R.id.reject);
		mReject.setChecked(true);
		mReject.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mRejectType="R";
				}
			}
		});
		mNoReject = (RadioButton) findViewById(R.id.no_reject);
		mNoReject.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mRejectType="R2";
				}
			}
		});
		// Each option is shown only if its flag character is "1" and the string has at least six
		// characters. For example, "000011" shows both options, "000010" shows only mReject, and a
		// five-character string hides both.
		if(mOpertypelist.length() >= 6 && "1".equals(mOpertypelist.substring(4, 5))){
			mReject.setVisibility(View.VISIBLE);
		} else {
			mReject.setVisibility(View.GONE);
		}
		if(mOpertypelist.length() >= 6 && "1".equals(mOpertypelist.substring(5, 6))){
			mNoReject.setVisibility(View.VISIBLE);
		} else {
			mNoReject.setVisibility(View.GONE);
		}
		mButton = (Button) findViewById(R.id.button);
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}
}
