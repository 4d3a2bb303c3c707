package com.galnovex.approval.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.jalvario.special.R;
import com.galnovex.approval.MyActivity;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * 附件图片预览：显示 imageurls（本地图片文件的绝对路径）中的图片，左右滑动切换
 */
public class AppImageActivity extends MyActivity implements GestureDetector.OnGestureListener {
	private ViewFlipper viewFlipper = null;
	private GestureDetector gestureDetector = null;
	// 已加入的图片数
	private int mImageCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setFullScreen(this, true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewflipper);
		gestureDetector = new GestureDetector(this, this);
		viewFlipper = (ViewFlipper) findViewById(R.id.viewflipper);
		String[] imageurls = getIntent().getStringArrayExtra("imageurls");
		if (imageurls != null) {
			for (String path : imageurls) {
				try {
					FileInputStream localStream = new FileInputStream(path);
					Bitmap bitmap = BitmapFactory.decodeStream(localStream);
					localStream.close();
					// 不能解码的文件跳过
					if (bitmap != null) {
						ImageView image = new ImageView(this);
						image.setImageBitmap(bitmap);
						image.setScaleType(ImageView.ScaleType.FIT_CENTER);
						viewFlipper.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
						mImageCount++;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// 左滑下一张，右滑上一张，首尾不循环
		if (e1.getX() - e2.getX() > 120) {
			if (mImageCount > 0 && viewFlipper.getDisplayedChild() != mImageCount - 1) {
				viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
				viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
				viewFlipper.showNext();
			}
		} else if (e1.getX() - e2.getX() < -120) {
			if (viewFlipper.getDisplayedChild() != 0) {
				viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
				viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
				viewFlipper.showPrevious();
			}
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
}
