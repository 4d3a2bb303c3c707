/*
 * Runs the splash screen: it shows the app version, builds a slideshow in a ViewFlipper from
 * welcome images found in the cache directory, and then routes to the next screen. Image file
 * names come from a comma-separated preference, and each listed cache file that decodes is scaled
 * to the screen and added, with the bundled loading1 image used when none loads. A one-second
 * timer steps the flipper through the handler. On the last image the handler picks the gesture
 * lock, login or first-page screen, cancels the timer and finishes. initFirstStart runs first and
 * may reset the first-page flag after an upgrade.
 */
package com.galnovex.approval.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jalvario.special.R;
import com.galnovex.approval.MyActivity;
import com.galnovex.approval.common.UtilData;
import com.galnovex.approval.preferences.NCMobileApprovalSharedPreferences;
import com.galnovex.ma.lock.LockSetActivity;
import com.galnovex.ma.lock.util.StringUtil;
import com.galnovex.ma.platform.modul.feedback.MaFeedbackAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import net.deepos.android.common.AppImage;
import net.deepos.android.model.App;

/**
 * @Description: 欢迎首页
 */
public class WelcomePage extends MyActivity {
	private Context mContext;
	private ViewFlipper flipper = null;
	private GestureDetector gestureDetector = null;
	private Timer timer = new Timer();
	private Handler nextHandler;
	/**
	 * Number of slides added to the flipper; the handler treats child mImageCount-1 as the last
	 * slide.
	 */
	private int mImageCount;
	private NCMobileApprovalSharedPreferences mNCMobileApprovalSharedPreferences;
	
	static final String AppKey = "YOUR_FEEDBACK_APP_KEY";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setFullScreen(this, true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewflipper);
		mContext = this;
		mNCMobileApprovalSharedPreferences = new NCMobileApprovalSharedPreferences(mContext);
		MaFeedbackAgent.setAppKey(AppKey);
		TextView mTextView = (TextView)findViewById(R.id.page);
		String version = App.getVersion(mContext);
		// initFirstStart runs before the timer starts, so the first-page flag the handler reads
		// already reflects an upgrade.
		initFirstStart(version);
		mTextView.setText(UtilData.getVersionFix(mContext)+version);
		flipper = (ViewFlipper) this.findViewById(R.id.viewflipper);
		// 添加动画
		flipper.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
		//加载缓存目录中的欢迎图片
		String[] mFileName = mNCMobileApprovalSharedPreferences.getWelcomeName().split(",");
		// An IOException stops the scan but keeps the images added so far.
		try {
			File f = new File(mContext.getCacheDir()+"");
			if(f.isDirectory()){
				
				File[] flist = f.listFiles();
				
				for(File ff:flist){
					String fName = ff.toString().trim();
					// Only the part after the last slash is compared, so the preference holds
					// plain file names; a name listed twice adds that image twice.
					String fileName = fName.substring(fName.lastIndexOf("/")+1);
					for(int j=0;j<mFileName.length;j++){
						if(fileName.equals(mFileName[j])){
							FileInputStream in = new FileInputStream(ff);
							Bitmap bitmap = BitmapFactory.decodeStream(in);
							in.close();
							// Files that do not decode are skipped and not counted.
							if (bitmap != null) {
								// 缩放到屏幕尺寸
								bitmap = AppImage.zoomBitmap(bitmap, AppImage.getWidth(this), AppImage.getHeight(this));
								ImageView image = new ImageView(this);
								image.setImageBitmap(bitmap);
								image.setScaleType(ImageView.ScaleType.FIT_XY);
								flipper.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
								mImageCount++;
							}
						}
					}
					
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The fallback gives at least one slide, so mImageCount-1 is never negative.
		if(mImageCount==0){
			mImageCount++;
			ImageView image = new ImageView(this);
			image.setImageResource(R.drawable.loading1);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			flipper.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		}
		// Each second the timer thread posts an empty message to nextHandler, assigned just below;
		// that Handler is made in onCreate, so it runs on the main thread where the flipper may be
		// touched.
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				nextHandler.sendMessage(new Message());
			}
		}, 1000, 1000);
		
		nextHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// a tick queued before the timer was cancelled (a slow start) comes after the page has left
				if (isFinishing()) {
					return;
				}
				// Worked timing: with three images the first two ticks show slides 1 and 2, and
				// the third tick, about 3 s in, routes on; with only the fallback image the first
				// tick routes at about 1 s.
				if (flipper.getDisplayedChild() == mImageCount-1) {
					// 如果存在手势密码并且设置了自动登录则进入手势密码界面
					if(!"".equals(mNCMobileApprovalSharedPreferences.getGesturePaw())&&mNCMobileApprovalSharedPreferences.getAutoLogin()){
						Intent mIntent = new Intent(mContext, LockSetActivity.class);
						mIntent.putExtra("isModifyGesture", false);
						mContext.startActivity(mIntent);
					}else if(mNCMobileApprovalSharedPreferences.getIsFirstpage()){
						Intent mIntent = new Intent(mContext, AppLogin.class);
						mContext.startActivity(mIntent);
					}else{
						Intent mIntent = new Intent(mContext, FirstPage.class);
						mContext.startActivity(mIntent);
						mNCMobileApprovalSharedPreferences.putIsFirstpage(true);
					}
					// The timer is cancelled so no further ticks are sent after finish.
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					finish();
				}else{
					flipper.showNext();
				}
			};
		};
	}
	/**
	 * 版本升级后重新显示引导页并记录新版本号
	 * @param version 当前版本
	 */
	private void initFirstStart(String version) {
		String curVersion = mNCMobileApprovalSharedPreferences.getVersionName();
		// With no stored version nothing is changed here.
		if(StringUtil.isEmpty(curVersion)){
			return;
		}
		// 以后启动：已装版本按数字高于记录的版本（1.10 > 1.9）时
		if(!version.equals(curVersion) && !App.isNeedUpdate(this, curVersion)){
			mNCMobileApprovalSharedPreferences.putIsFirstpage(false);
			mNCMobileApprovalSharedPreferences.putVersionName(version);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 离开（如按返回键）后不再计时
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
