package com.galnovex.approval.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.jalvario.special.R;
import com.galnovex.approval.MyActivity;
import com.galnovex.approval.preferences.NCMobileApprovalSharedPreferences;

import net.deepos.android.model.App;

/**
 * 引导页：首次启动（或升级后）由欢迎页打开，两页引导图，自动或滑动翻页，翻完进入登录
 */
public class FirstPage extends MyActivity implements GestureDetector.OnGestureListener {
	// 每页停留时间
	private static final long PAGE_TIME = 3000;
	private static final int[] PAGES = {R.drawable.firstpage_1, R.drawable.firstpage_2};
	private Context mContext;
	private ViewFlipper flipper = null;
	private GestureDetector gestureDetector = null;
	private Handler nextHandler = new Handler();
	private Runnable nextPage = new Runnable() {
		public void run() {
			showNext();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setFullScreen(this, true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewflipper);
		mContext = this;
		// 记录当前版本，欢迎页据此在升级后再次显示引导页
		new NCMobileApprovalSharedPreferences(mContext).putVersionName(App.getVersion(mContext));
		gestureDetector = new GestureDetector(this, this);
		flipper = (ViewFlipper) findViewById(R.id.viewflipper);
		for (int page : PAGES) {
			ImageView image = new ImageView(this);
			image.setImageResource(page);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			flipper.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		nextHandler.postDelayed(nextPage, PAGE_TIME);
	}

	/**
	 * 下一页；已是最后一页则进入登录
	 */
	private void showNext() {
		nextHandler.removeCallbacks(nextPage);
		if (flipper.getDisplayedChild() == PAGES.length - 1) {
			Intent mIntent = new Intent(mContext, AppLogin.class);
			mContext.startActivity(mIntent);
			finish();
			return;
		}
		flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
		flipper.showNext();
		nextHandler.postDelayed(nextPage, PAGE_TIME);
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// 左滑下一页，右滑上一页
		if (e1.getX() - e2.getX() > 120) {
			showNext();
		} else if (e1.getX() - e2.getX() < -120 && flipper.getDisplayedChild() != 0) {
			nextHandler.removeCallbacks(nextPage);
			flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
			flipper.showPrevious();
			nextHandler.postDelayed(nextPage, PAGE_TIME);
		}
		return true;
	}

	public boolean onDown(MotionEvent e) {
		return false;
	}

	public void onLongPress(MotionEvent e) {
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	protected void onDestroy() {
		nextHandler.removeCallbacks(nextPage);
		super.onDestroy();
	}
}
