/*
 * Gesture lock screen with two modes picked from the intent extras. Setting mode takes a gesture
 * twice and stores it through the shared-preferences helper. Verify mode compares one gesture with
 * the stored one. LocusPassWordView reports each finished gesture to onComplete, which routes it
 * to setPassword or verifyPassword. Each of these then marks the view red, clears it, or finishes,
 * and mFirstPassword carries the first draw between the two setting-mode callbacks.
 */
package com.galnovex.ma.lock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.jalvario.special.R;
import com.galnovex.approval.activity.AppLogin;
import com.galnovex.approval.preferences.NCMobileApprovalSharedPreferences;

import net.deepos.android.framework.BaseActivity;

/**
 * 手势密码（密码为经过的点的编号串，见 LocusPassWordView）
 * 设置：isModifyGesture 为 true（AppLockSetting），绘制两次且一致后 putGesturePaw 保存并关闭。
 * 验证：启动时 WelcomePage 传 isModifyGesture=false，正确后进入 AppLogin（自动登录）；
 *       应用运行中 MyActivity 不传 isModifyGesture，正确后关闭，回到原来的界面。
 * 画错时提示并可重画。验证时返回键把应用退到后台，不露出应用。
 */
public class LockSetActivity extends BaseActivity {

	/** 设置时至少连接的点数 */
	private static final int MIN_POINTS = 4;

	private Context mContext;
	private NCMobileApprovalSharedPreferences mNCMobileApprovalSharedPreferences;
	private TextView mCount;
	private LocusPassWordView mLocusPassWordView;
	/** 设置模式 */
	private boolean isModifyGesture;
	/** 启动时验证（由 WelcomePage 打开），验证通过后进入登录 */
	private boolean isStartVerify;
	/** 设置模式第一次画的手势 */
	private String mFirstPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setFullScreen(this, true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lockkey);
		mContext = this;
		mNCMobileApprovalSharedPreferences = new NCMobileApprovalSharedPreferences(mContext);
		// A missing extra reads as false, so both verify-mode callers end up here alike; only the
		// hasExtra check on the next line tells them apart.
		isModifyGesture = getIntent().getBooleanExtra("isModifyGesture", false);
		// WelcomePage 传 isModifyGesture=false，MyActivity 不传
		isStartVerify = !isModifyGesture && getIntent().hasExtra("isModifyGesture");

		mCount = (TextView) findViewById(R.id.count);
		if (isModifyGesture) {
			// An empty stored gesture picks the first-time title; any other stored value picks the
			// modify title.
			mCount.setText("".equals(mNCMobileApprovalSharedPreferences.getGesturePaw())
					? R.string.gesture_password_title : R.string.gesture_password_modify);
		} else {
			mCount.setText(R.string.activity_lockkey_message);
		}
		mLocusPassWordView = (LocusPassWordView) findViewById(R.id.mLocusPassWordView);
		mLocusPassWordView.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {
			@Override
			public void onComplete(String password) {
				if (isModifyGesture) {
					setPassword(password);
				} else {
					verifyPassword(password);
				}
			}
		});
	}

	/**
	 * Two-step check. With no first draw kept, "012" (three points) is rejected and not kept,
	 * while "0125" is kept and the view is cleared for the repeat. A second "0125" is then saved,
	 * and anything else drops the first draw, so both must be drawn again.
	 */
	private void setPassword(String password) {
		if (mFirstPassword == null) {
			if (password.length() < MIN_POINTS) {
				mLocusPassWordView.markError();
				mCount.setText("至少连接" + MIN_POINTS + "个点，请重新绘制");
				return;
			}
			mFirstPassword = password;
			mLocusPassWordView.clearPassword();
			mCount.setText(R.string.gesture_password_message);
		} else if (mFirstPassword.equals(password)) {
			mNCMobileApprovalSharedPreferences.putGesturePaw(password);
			showToast("手势密码设置成功");
			finish();
		} else {
			mFirstPassword = null;
			mLocusPassWordView.markError();
			mCount.setText("两次绘制不一致，请重新绘制");
		}
	}

	private void verifyPassword(String password) {
		// Plain string equality: with "01258" stored, "01258" passes, while "0125" or "85210"
		// fail.
		if (password.equals(mNCMobileApprovalSharedPreferences.getGesturePaw())) {
			if (isStartVerify) {
				startActivity(new Intent(mContext, AppLogin.class));
			}
			finish();
		} else {
			mLocusPassWordView.markError();
			mCount.setText(getString(R.string.gesture_paw) + "错误，请重新绘制");
		}
	}

	@Override
	public void onBackPressed() {
		if (isModifyGesture) {
			super.onBackPressed();
		} else {
			// 验证未通过时不露出应用
			moveTaskToBack(true);
		}
	}
}
