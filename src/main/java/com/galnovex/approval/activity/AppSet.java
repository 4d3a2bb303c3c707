/*
 * Main settings menu that sends taps on its rows to the matching settings screens, marks the
 * channel-management entry as seen and logs the user out. It extends MyActivity, so the Home-key
 * gesture lock applies here too. initView binds the rows to this activity's onClick, which
 * dispatches by view id; the logout button has its own listener.
 */
package com.galnovex.approval.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovex.approval.MyActivity;
import com.galnovex.approval.common.UtilData;
import com.galnovex.approval.preferences.NCMobileApprovalSharedPreferences;
import com.galnovex.push.R;

/**
 * 设置
 */
public class AppSet extends MyActivity implements View.OnClickListener{
	Context mContext;
	private static final String TAG = "AppSet";
	private LinearLayout mTitleCenterLayout;
	private TextView mTitleCenterText;
 	private NCMobileApprovalSharedPreferences mNCMobileApprovalSharedPreferences;	
	private ImageView mChannelChangeArrow, mChannelChangeNew;
	private Button mLogout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setFullScreen(this, true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog);
		mContext = AppSet.this;
		// initData must run first, because initView reads the preferences object it creates to
		// pick the channel-row badge and would fail on a null reference otherwise.
		initData();
		initView();
	}
	
	/**
	 * Only passes on to MyActivity, whose onResume may open the lock screen.
	 */
	protected void onResume() {
		super.onResume();
	}
	
	private void initData() {
		mNCMobileApprovalSharedPreferences = new NCMobileApprovalSharedPreferences(mContext);
	}
	
	private void initView() {
		//显示标题文字
		mTitleCenterLayout = (LinearLayout) findViewById(com.jalvario.special.R.id.title_center_layout);
		mTitleCenterText = (TextView) findViewById(com.jalvario.special.R.id.title_center_text);
		// The title shows plain text instead of the center layout.
		mTitleCenterLayout.setVisibility(View.GONE);
		mTitleCenterText.setVisibility(View.VISIBLE);
		
		//修改title
		mTitleCenterText.setText(mContext.getResources().getString(com.jalvario.special.R.string.setting));

		// 频道管理
		mChannelChangeArrow = (ImageView) findViewById(com.jalvario.special.R.id.channel_change_arrow);
		mChannelChangeNew = (ImageView) findViewById(com.jalvario.special.R.id.channel_change_new);
		// Once the channel row has been opened, the plain arrow shows; until then, the new marker
		// shows in its place.
		if (mNCMobileApprovalSharedPreferences.getChannelOrderIsClicked()) {
			mChannelChangeArrow.setVisibility(View.VISIBLE);
			mChannelChangeNew.setVisibility(View.GONE);
		} else {
			mChannelChangeArrow.setVisibility(View.GONE);
			mChannelChangeNew.setVisibility(View.VISIBLE);
		}
		
		// Every row uses this activity as its listener, and onClick below maps each id to its
		// target screen.
		findViewById(com.jalvario.special.R.id.feedback_layout).setOnClickListener(this);//用户反馈
		findViewById(com.jalvario.special.R.id.system_setting_layout).setOnClickListener(this);//通用
		findViewById(com.jalvario.special.R.id.more_products_layout).setOnClickListener(this);//友荐应用
		findViewById(com.jalvario.special.R.id.welcome_page_layout).setOnClickListener(this);//欢迎页
		findViewById(com.jalvario.special.R.id.function_introduce_layout).setOnClickListener(this);//功能介绍
		findViewById(com.jalvario.special.R.id.about_layout).setOnClickListener(this);//关于
        findViewById(com.jalvario.special.R.id.gesture_layout).setOnClickListener(this);//手势密码
		findViewById(com.jalvario.special.R.id.checkversion_layout).setOnClickListener(this);//检查新版本
		findViewById(com.jalvario.special.R.id.channel_change_layout).setOnClickListener(this);//频道管理
		
		//退出
		mLogout=(Button) findViewById(com.jalvario.special.R.id.logout);
		mLogout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing auto-login also stops MyActivity.onResume from showing the gesture lock
				// until the flag is set true again; this screen then finishes, so Back does not
				// return to it.
				mNCMobileApprovalSharedPreferences.putAutoLogin(false);//改设置
		    	Intent intent=new Intent(AppSet.this,AppLogin.class);
		    	startActivity(intent);
		    	AppSet.this.finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Ids without a case fall to default and do nothing.
		switch (v.getId()) {
		case com.jalvario.special.R.id.feedback_layout:
			//用户反馈
            startActivity(new Intent(this, AppSetFeedbackActivity.class));
			break;
		case com.jalvario.special.R.id.system_setting_layout://通用
			Intent settingIntent = new Intent(this,AppSetSetting.class);
			startActivity(settingIntent);
			break;
		case com.jalvario.special.R.id.gesture_layout://手势密码
			Intent lockIntent = new Intent(this,AppLockSetting.class);
			startActivity(lockIntent);
			break;
		case com.jalvario.special.R.id.channel_change_layout://频道管理
			// Saves the seen state and swaps the badge right away, so the menu shows the arrow
			// when the user comes back, without reading the preferences again.
			mNCMobileApprovalSharedPreferences.putChannelOrderIsClicked(true);
			mChannelChangeArrow.setVisibility(View.VISIBLE);
			mChannelChangeNew.setVisibility(View.GONE);
			Intent menuIntent = new Intent(this, AppSetMenuActivity.class);
			startActivity(menuIntent);
			break;
		
		case com.jalvario.special.R.id.more_products_layout://友荐应用
			Intent moreAppsIntent = new Intent(this,AppSetMoreApps.class);
            startActivity(moreAppsIntent);
			break;
		case com.jalvario.special.R.id.welcome_page_layout://欢迎页
			Intent welcomeIntent = new Intent(this,AppSetWelcome.class);
			mContext.startActivity(welcomeIntent);
			break;
		case com.jalvario.special.R.id.function_introduce_layout://功能介绍
			Intent introduceIntent = new Intent(this,MAWebView.class);
			startActivity(introduceIntent);
			break;
		case com.jalvario.special.R.id.about_layout://关于
			Intent aboutIntent = new Intent(this,AppSetAbout.class);
			startActivity(aboutIntent);
			break;
		case com.jalvario.special.R.id.checkversion_layout://检查新版本
			// Version checking is handed to UtilData with this activity and its context.
			UtilData.checkVersion(this,mContext, true);
			break;
		default:
			break;
		}
	}

}
