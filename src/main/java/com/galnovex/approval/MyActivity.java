/*
 * Shows the gesture lock screen when a screen comes back after the Home key is pressed. A Home
 * reason on the close-system-dialogs broadcast makes a timer set the static isLock flag one second
 * later. onStop clears the flag. onResume checks three things: the flag is set, auto-login is on
 * and a gesture password is stored. When all hold, it clears the flag and opens LockSetActivity.
 * Every instance shares the flag, and the timer thread writes it.
 */
package com.galnovex.approval;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnovex.approval.preferences.NCMobileApprovalSharedPreferences;
import com.galnovex.ma.lock.LockSetActivity;
import com.galnovex.ma.platform.modul.feedback.MaFeedbackAgent;

import java.util.Timer;
import java.util.TimerTask;

import net.deepos.android.framework.BaseActivity;

/**
 * 锁屏的基类
 */
public class MyActivity extends BaseActivity {
	
	private Context mContext;
	// 所有界面共用：解锁一次后，返回下面的界面不再锁屏
	private static volatile boolean isLock;
	private NCMobileApprovalSharedPreferences mNCMobileApprovalSharedPreferences;
	/**
	 * Runs the delayed flag write off the main thread; it is created for each instance in onCreate
	 * and cancelled in onDestroy.
	 */
	private Timer mTimer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mNCMobileApprovalSharedPreferences = new NCMobileApprovalSharedPreferences(mContext);
		//手势锁屏相关 注册广播接收home事件
		mTimer = new Timer();
		registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	@Override
	protected void onResume() {
		MaFeedbackAgent.onShakeResume(mContext);
		super.onResume();
		// 手势锁屏
		if (isLock && mNCMobileApprovalSharedPreferences.getAutoLogin()
				&& !"".equals(mNCMobileApprovalSharedPreferences.getGesturePaw())) {
			isLock = false;
			Intent mIntent = new Intent(mContext, LockSetActivity.class);
			mContext.startActivity(mIntent);
		}
	}

	@Override
	protected void onPause() {
		MaFeedbackAgent.onShakePause(mContext);
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The flag set by the Home task only counts if that task runs after this reset, which is
		// why the task waits one second after the press that also stops the screen.
		isLock = false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//注销home事件广播监听
		unregisterReceiver(mHomeKeyEventReceiver);
		// Drops any pending Home task, so a press in the last second before destroy does not set
		// the flag from this instance.
		mTimer.cancel();
	}



	//手势锁屏需要的
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        String	SYSTEM_REASON	= "reason";
        String	SYSTEM_HOME_KEY	= "homekey";	//	home key
        String	SYSTEM_HOME_KEY_LONG = "recentapps";	//	long	press	home	key	or	activity	switch
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                	mTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							isLock = true;
						}
					}, 1000);
                }else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)){
                }
            }
        }
    };

}
