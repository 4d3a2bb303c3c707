// Stand-in for net.deepos.android.view.pullview.PullListView (deepos Android framework, served by no registry):
// a ListView with a pull-down header (release past its height: onRefresh) and a footer (pull up at the end,
// scroll to the end or tap it while loading is enabled: onLoadMore). Header and footer are built in code.
package net.deepos.android.view.pullview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.deepos.android.view.listener.DPOnListViewListener;

public class PullListView extends ListView implements AbsListView.OnScrollListener {

	private final HeaderView mHeaderView;
	private final FooterView mFooterView;
	private final int mTouchSlop;
	private DPOnListViewListener mListener;
	private boolean mPullRefreshEnable = true;
	private boolean mPullLoadEnable = true;
	private boolean mRefreshing;
	private boolean mLoading;
	private boolean mPulling;
	private float mDownY;
	private float mLastY;

	public PullListView(Context context) {
		this(context, null);
	}

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderView = new HeaderView(context);
		mFooterView = new FooterView(context);
		// not selectable: item clicks only come from the adapter's rows
		addHeaderView(mHeaderView, null, false);
		addFooterView(mFooterView, null, false);
		mFooterView.setOnClickListener(v -> startLoadMore());
		setOnScrollListener(this);
	}

	public HeaderView getHeaderView() {
		return mHeaderView;
	}

	public FooterView getFooterView() {
		return mFooterView;
	}

	public void setAbOnListViewListener(DPOnListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
		if (!enable && !mRefreshing) {
			mHeaderView.setVisibleHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		mFooterView.mContent.setVisibility(enable ? VISIBLE : GONE);
	}

	public void stopRefresh() {
		mRefreshing = false;
		mHeaderView.mProgressBar.setVisibility(GONE);
		mHeaderView.setVisibleHeight(0);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterView.mProgressBar.setVisibility(GONE);
		mFooterView.mText.setText("加载更多");
	}

	private void startRefresh() {
		mRefreshing = true;
		mHeaderView.setVisibleHeight(mHeaderView.mHeight);
		mHeaderView.mProgressBar.setVisibility(VISIBLE);
		mHeaderView.mText.setText("正在刷新...");
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (!mPullLoadEnable || mLoading || mRefreshing) {
			return;
		}
		mLoading = true;
		mFooterView.mProgressBar.setVisibility(VISIBLE);
		mFooterView.mText.setText("正在加载...");
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = mLastY = ev.getRawY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mPullRefreshEnable && !mRefreshing && getFirstVisiblePosition() == 0
					&& (dy > 0 || mHeaderView.getVisibleHeight() > 0)) {
				mPulling = true;
				mHeaderView.setVisibleHeight(mHeaderView.getVisibleHeight() + (int) (dy / 2));
				setSelection(0);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
			if (mPulling) {
				if (up && mHeaderView.getVisibleHeight() >= mHeaderView.mHeight) {
					startRefresh();
				} else {
					mHeaderView.setVisibleHeight(0);
				}
				// the list saw no move: cancel, or it would take the release for an item click
				ev.setAction(MotionEvent.ACTION_CANCEL);
			} else if (up && mDownY - ev.getRawY() > mTouchSlop && getLastVisiblePosition() == getCount() - 1) {
				startLoadMore();
			}
			mPulling = false;
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && getFirstVisiblePosition() > 0
				&& getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/** The pull-down header: a spinner and a hint, shown as high as the list is pulled. */
	public static class HeaderView extends LinearLayout {
		private final LinearLayout mContent;
		private final ProgressBar mProgressBar;
		private final TextView mText;
		private final int mHeight;

		HeaderView(Context context) {
			super(context);
			setOrientation(VERTICAL);
			mHeight = (int) (60 * getResources().getDisplayMetrics().density);
			mContent = new LinearLayout(context);
			mContent.setGravity(Gravity.CENTER);
			mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			mProgressBar.setVisibility(GONE);
			mText = new TextView(context);
			mText.setPadding(mHeight / 6, 0, 0, 0);
			mText.setText("下拉刷新");
			mContent.addView(mProgressBar);
			mContent.addView(mText);
			addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		}

		public void setHeaderProgressBarDrawable(Drawable drawable) {
			mProgressBar.setIndeterminateDrawable(drawable);
		}

		private int getVisibleHeight() {
			return mContent.getLayoutParams().height;
		}

		private void setVisibleHeight(int height) {
			LayoutParams lp = (LayoutParams) mContent.getLayoutParams();
			lp.height = Math.max(0, height);
			mContent.setLayoutParams(lp);
			if (mProgressBar.getVisibility() != VISIBLE) {
				mText.setText(height >= mHeight ? "松开刷新" : "下拉刷新");
			}
		}
	}

	/** The footer: a hint to load more, with a spinner while loading; hidden while loading is off. */
	public static class FooterView extends LinearLayout {
		private final LinearLayout mContent;
		private final ProgressBar mProgressBar;
		private final TextView mText;

		FooterView(Context context) {
			super(context);
			setOrientation(VERTICAL);
			int pad = (int) (10 * getResources().getDisplayMetrics().density);
			mContent = new LinearLayout(context);
			mContent.setGravity(Gravity.CENTER);
			mContent.setPadding(pad, pad, pad, pad);
			mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			mProgressBar.setVisibility(GONE);
			mText = new TextView(context);
			mText.setPadding(pad, 0, 0, 0);
			mText.setText("加载更多");
			mContent.addView(mProgressBar);
			mContent.addView(mText);
			addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}

		public void setFooterProgressBarDrawable(Drawable drawable) {
			mProgressBar.setIndeterminateDrawable(drawable);
		}
	}
}
