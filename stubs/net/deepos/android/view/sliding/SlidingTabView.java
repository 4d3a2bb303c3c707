// Stand-in for net.deepos.android.view.sliding.SlidingTabView (deepos Android framework, served by no registry):
// a strip of tab titles over a support ViewPager that shows the given support Fragments through the host
// FragmentActivity's support FragmentManager; tapping a title or swiping changes the page.
package net.deepos.android.view.sliding;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SlidingTabView extends LinearLayout {

	private final LinearLayout mTabLayout;
	private final ViewPager mViewPager;
	private final List<TextView> mTabs = new ArrayList<TextView>();
	private final List<Fragment> mFragments = new ArrayList<Fragment>();
	private int mTabTextColor = Color.BLACK;
	private int mTabSelectColor = Color.BLACK;
	private ViewPager.OnPageChangeListener mListener;

	public SlidingTabView(Context context) {
		this(context, null);
	}

	public SlidingTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTabLayout = new LinearLayout(context);
		addView(mTabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mViewPager = new ViewPager(context);
		// the fragment adapter adds its pages to the container with this id
		mViewPager.setId(generateViewId());
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
				if (mListener != null) {
					mListener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (mListener != null) {
					mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (mListener != null) {
					mListener.onPageScrollStateChanged(state);
				}
			}
		});
	}

	public ViewPager getViewPager() {
		return mViewPager;
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	public void setTabTextColor(int color) {
		mTabTextColor = color;
		selectTab(mViewPager.getCurrentItem());
	}

	public void setTabSelectColor(int color) {
		mTabSelectColor = color;
		selectTab(mViewPager.getCurrentItem());
	}

	public void setTabPadding(int left, int top, int right, int bottom) {
		for (TextView tab : mTabs) {
			tab.setPadding(left, top, right, bottom);
		}
	}

	public void setTabBackgroundResource(int resId) {
		for (TextView tab : mTabs) {
			tab.setBackgroundResource(resId);
		}
	}

	public void setTabLayoutVisibility(int visibility) {
		mTabLayout.setVisibility(visibility);
	}

	/** Adds one tab per title and its page. */
	public void addItemViews(List<String> titles, List<Fragment> fragments) {
		for (int i = 0; i < titles.size(); i++) {
			final int page = mTabs.size();
			TextView tab = new TextView(getContext());
			tab.setText(titles.get(i));
			tab.setGravity(Gravity.CENTER);
			tab.setOnClickListener(v -> mViewPager.setCurrentItem(page));
			mTabLayout.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			mTabs.add(tab);
		}
		mFragments.addAll(fragments);
		if (mViewPager.getAdapter() == null) {
			mViewPager.setAdapter(new FragmentPagerAdapter(activity().getSupportFragmentManager()) {
				@Override
				public Fragment getItem(int position) {
					return mFragments.get(position);
				}

				@Override
				public int getCount() {
					return mFragments.size();
				}
			});
		} else {
			mViewPager.getAdapter().notifyDataSetChanged();
		}
		selectTab(mViewPager.getCurrentItem());
	}

	private FragmentActivity activity() {
		Context context = getContext();
		while (!(context instanceof FragmentActivity) && context instanceof ContextWrapper) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return (FragmentActivity) context;
	}

	private void selectTab(int position) {
		for (int i = 0; i < mTabs.size(); i++) {
			mTabs.get(i).setTextColor(i == position ? mTabSelectColor : mTabTextColor);
			mTabs.get(i).setSelected(i == position);
		}
	}
}
