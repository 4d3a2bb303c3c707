/*
 * Nine-point gesture pad that turns a touch stroke into a digit string. onSizeChanged places the
 * centres in the largest centred square. onTouchEvent adds points to mSelected through selectPoint
 * and, on ACTION_UP, hands getPassword's string to the listener, and onDraw paints lines and
 * circles from mSelected. The stroke stays on screen after the callback, so the host can mark it
 * red with markError or wipe it with clearPassword; the next ACTION_DOWN clears it in any case.
 */
package com.galnovex.ma.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势密码视图。九个点从左上角起按行编号 0-8：
 * 0 1 2
 * 3 4 5
 * 6 7 8
 * 手指按下后经过的点依次连线（每点只取一次），抬起时把经过的点的编号拼成字符串交给 OnCompleteListener，例如 "01258"。
 */
public class LocusPassWordView extends View {

	private static final int COLOR_NORMAL = Color.rgb(180, 180, 180);
	private static final int COLOR_SELECTED = Color.rgb(30, 168, 131);
	private static final int COLOR_ERROR = Color.rgb(230, 60, 60);

	/** 九个点的圆心 */
	private final float[][] mPoints = new float[9][2];
	/** 画出的圆的半径；手指离圆心在格宽 1/3 以内即选中该点 */
	private float mRadius;
	private float mHitRadius;
	/**
	 * Indices in the order they were reached, with no repeats; both getPassword and onDraw read
	 * this list.
	 */
	private final List<Integer> mSelected = new ArrayList<Integer>();
	private float mMoveX, mMoveY;
	/**
	 * True only between ACTION_DOWN and ACTION_UP or ACTION_CANCEL; onDraw draws the line to the
	 * finger only while it is true.
	 */
	private boolean mTouching = false;
	private boolean mError = false;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnCompleteListener mCompleteListener;

	public interface OnCompleteListener {
		/** @param password 经过的点的编号，按经过的顺序 */
		void onComplete(String password);
	}

	public LocusPassWordView(Context context) {
		super(context);
	}

	public LocusPassWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		mCompleteListener = listener;
	}

	/** 以错误的颜色显示刚画的手势，直到下次按下 */
	public void markError() {
		mError = true;
		invalidate();
	}

	/** 清除刚画的手势 */
	public void clearPassword() {
		mSelected.clear();
		mError = false;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// For a 1080 by 1500 view: side is 1080, cell is 360, left is 0 and top is 210. Point 5
		// (column 2, row 1) then sits at (900, 750), drawn with radius 90 and hit within 120.
		float side = Math.min(w, h);
		float cell = side / 3;
		float left = (w - side) / 2;
		float top = (h - side) / 2;
		for (int i = 0; i < 9; i++) {
			mPoints[i][0] = left + cell * (i % 3) + cell / 2;
			mPoints[i][1] = top + cell * (i / 3) + cell / 2;
		}
		mRadius = cell / 4;
		mHitRadius = cell / 3;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mMoveX = event.getX();
		mMoveY = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			clearPassword();
			mTouching = true;
			selectPoint(mMoveX, mMoveY);
			break;
		case MotionEvent.ACTION_MOVE:
			selectPoint(mMoveX, mMoveY);
			break;
		case MotionEvent.ACTION_UP:
			mTouching = false;
			// A stroke that touches no point produces no callback, so the listener never gets an
			// empty string.
			if (!mSelected.isEmpty() && mCompleteListener != null) {
				mCompleteListener.onComplete(getPassword());
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mTouching = false;
			mSelected.clear();
			break;
		}
		invalidate();
		// Consuming ACTION_DOWN is what makes the view receive the MOVE and UP events that follow
		// it.
		return true;
	}

	/**
	 * Only sampled finger positions count. Hit circles of radius cell/3 around centres one cell
	 * apart never overlap, so one sample adds at most one point. A point passed over without any
	 * sample landing in its circle is not added, so a stroke from 0 to 2 can give "02".
	 */
	private void selectPoint(float x, float y) {
		for (int i = 0; i < 9; i++) {
			float dx = x - mPoints[i][0];
			float dy = y - mPoints[i][1];
			if (!mSelected.contains(i) && dx * dx + dy * dy <= mHitRadius * mHitRadius) {
				mSelected.add(i);
			}
		}
	}

	private String getPassword() {
		StringBuilder sb = new StringBuilder();
		for (int i : mSelected) {
			sb.append(i);
		}
		return sb.toString();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int color = mError ? COLOR_ERROR : COLOR_SELECTED;
		// 连线
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mRadius / 4);
		mPaint.setColor(color);
		for (int i = 1; i < mSelected.size(); i++) {
			float[] a = mPoints[mSelected.get(i - 1)];
			float[] b = mPoints[mSelected.get(i)];
			canvas.drawLine(a[0], a[1], b[0], b[1], mPaint);
		}
		if (mTouching && !mSelected.isEmpty()) {
			float[] last = mPoints[mSelected.get(mSelected.size() - 1)];
			canvas.drawLine(last[0], last[1], mMoveX, mMoveY, mPaint);
		}
		// 九个点：外圈，选中的点加实心圆
		for (int i = 0; i < 9; i++) {
			boolean selected = mSelected.contains(i);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(mRadius / 8);
			mPaint.setColor(selected ? color : COLOR_NORMAL);
			canvas.drawCircle(mPoints[i][0], mPoints[i][1], mRadius, mPaint);
			if (selected) {
				mPaint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(mPoints[i][0], mPoints[i][1], mRadius / 3, mPaint);
			}
		}
	}
}
