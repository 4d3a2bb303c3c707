/*
 * Base screen with a shared title bar. After a subclass sets its layout, it calls initView, which
 * makes the back button finish the screen and exposes the title views as public fields.
 */
package com.galnovex.approval;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvario.special.R;

public class SecondActivity extends MyActivity {
	public ImageView mBack;
	public TextView mSubmitView;
	public ImageView mSubmitSaveView;
	public ImageView mRegisterView;
	public TextView mTitleCenterText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sencond_title);
	}
	/**
	 * findViewById searches the layout that was set last, so subclasses must call this after their
	 * own setContentView.
	 */
	protected void initView(){//返回键
		mBack = (ImageView) findViewById(R.id.back);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mSubmitView = (TextView) findViewById(R.id.submit_text);//确定
		mSubmitSaveView = (ImageView)findViewById(R.id.submit_save);//保存
		mRegisterView = (ImageView)findViewById(R.id.register);//注册
		mTitleCenterText = (TextView) findViewById(R.id.title_center);
	}

}
