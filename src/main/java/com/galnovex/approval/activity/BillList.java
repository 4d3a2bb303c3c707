/*
 * Shows the bill list as a two-page swipeable pager: pending approval on page 0 and approved on
 * page 1, each a BillListFragment for that work type. The pager's own tab strip is hidden, and two
 * title-bar labels act as the tabs. onChangeSelected keeps the labels' backgrounds in step with
 * the current page, whether the page changed by swipe or by tap. A title-bar search button opens
 * Search with the work type of the visible page. onCreate must build the pager before the title
 * bar, because the title-bar handlers read it.
 */
package com.galnovex.approval.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvario.special.R;
import com.galnovex.approval.MyActivity;

import java.util.ArrayList;
import java.util.List;

import net.deepos.android.view.sliding.SlidingTabView;

/**
 * 功能 : 单据列表
 */
public class BillList extends MyActivity {
	private static final String TAG = "BillList";
	Context mContext;
    
	EditText mUserET;
	EditText mPassET;
	Button mClickBtn;
	TextView mDisplayTV;
	Button mCheckVersionBtn;
	TextView mCenter1;
	TextView mCenter2;
	View.OnClickListener onClickListener;
	
	//ViewPager自定义控件 
	SlidingTabView mSlidingTabView; 
	List<String> tabTexts; 
    
    @Override 
    protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        
		setContentView(R.layout.ma_slidingtabview); 
		mContext=BillList.this;
		
		// initView must run before initTitleBar, because the title-bar tab and search listeners
		// read mSlidingTabView, which initView assigns.
		initData();
		initView();
        initTitleBar();
    } 
    
    @Override
	protected void onResume() {
		super.onResume();
	}
    
    @Override 
    public void onConfigurationChanged(Configuration newConfig) { 
        super.onConfigurationChanged(newConfig);
    } 
    
	private void initData() {
	}
	
	private void initView() {
		onClickListener= new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		};

		// 获取自定义控件布局 
		mSlidingTabView = (SlidingTabView) findViewById(R.id.slidingTabView);  
        // A limit of 5 is more than the two pages, so both fragments stay alive rather than being
        // torn down when swiped off screen.
        mSlidingTabView.getViewPager().setOffscreenPageLimit(5); 
        BillListFragment page1 = new BillListFragment(BillListFragment.WORK_TYPE_BILL_UNDO);   // 待审批
        BillListFragment page2 = new BillListFragment(BillListFragment.WORK_TYPE_BILL_DONE);   // 已审批
        
        // The fragment list and tabTexts are paired by index and must keep the same order. Index 0
        // is pending and index 1 is approved, which onChangeSelected, the title-bar tab listener
        // and the search button all rely on.
        List<Fragment> mFragments = new ArrayList<Fragment>(); 
        mFragments.add(page1); 
        mFragments.add(page2); 
        tabTexts = new ArrayList<String>();
		tabTexts.add("待审批");
		tabTexts.add("已审批");
        
        mSlidingTabView.setTabTextColor(Color.BLACK);
        mSlidingTabView.setTabSelectColor(Color.rgb(30, 168, 131));
        mSlidingTabView.addItemViews(tabTexts,mFragments); 
        
        mSlidingTabView.setTabPadding(20, 0, 20, 0); 
        // The pager's tab strip is hidden because mCenter1 and mCenter2 in the title bar serve as
        // the tabs.
        mSlidingTabView.setTabLayoutVisibility(View.GONE);
        mSlidingTabView.setTabBackgroundResource(R.drawable.title_btn_refresh_selector);
		mSlidingTabView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Swipes land here, so the title-bar highlight follows swipes as well as taps on
				// the labels.
				onChangeSelected();
			}
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}	
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private void initTitleBar(){
		((TextView)findViewById(R.id.left)).setVisibility(View.GONE);//隐藏返回键
		findViewById(R.id.titlelayout).setBackgroundResource(R.drawable.title_bg);
		mCenter1 = (TextView)findViewById(R.id.center1);
		mCenter2 = (TextView)findViewById(R.id.center2);
		//--------Action Bar------------
		mCenter1.setBackgroundResource(R.drawable.title_tab_center1_effect);
		mCenter2.setBackgroundResource(R.drawable.title_tab_center2_normal);
		mCenter1.setText("待审批");
		mCenter2.setText("已审批");
		
		View.OnClickListener tabOnClickListener =  new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap acts only when the tapped label's page is not already showing, so tapping
				// the current tab does nothing.
				if (v.getId() == mCenter1.getId() // tab 1
						&& mSlidingTabView.getViewPager().getCurrentItem() == 1) {
					mSlidingTabView.getViewPager().setCurrentItem(0, true);
					onChangeSelected();
				} else if (v.getId() == mCenter2.getId() // tab 2
						&& mSlidingTabView.getViewPager().getCurrentItem() == 0
						) {
					mSlidingTabView.getViewPager().setCurrentItem(1, true);
					onChangeSelected();
				}
			}
		};
		mCenter1.setOnClickListener(tabOnClickListener);
		mCenter2.setOnClickListener(tabOnClickListener);
		
        initTitleRightLayout();
	}

	private void initToolBar(){
	}
	
	private void initTitleRightLayout() {
		//--------Action Bar------------
		TextView btn1 = (TextView)findViewById(R.id.right);
		btn1.setVisibility(View.VISIBLE);
		btn1.setBackgroundResource(R.drawable.title_search_selector);
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    Intent settings = new Intent(mContext, Search.class);
                // Page 0 maps to WORK_TYPE_BILL_UNDO and any other page to WORK_TYPE_BILL_DONE, so
                // Search is told the same work type as the visible list.
                settings.putExtra("WORK_TYPE", 
                        mSlidingTabView.getViewPager().getCurrentItem() == 0 ? 
                                BillListFragment.WORK_TYPE_BILL_UNDO : BillListFragment.WORK_TYPE_BILL_DONE);
                
                startActivity(settings);				
			}
		});
	}
	
	private void onChangeSelected(){
		// Exactly one label gets the "effect" background: page 0 highlights center1, and any other
		// page highlights center2.
		if(mSlidingTabView.getViewPager().getCurrentItem() == 0) {
			mCenter1.setBackgroundResource(R.drawable.title_tab_center1_effect);
			mCenter2.setBackgroundResource(R.drawable.title_tab_center2_normal);
		} else {
			mCenter1.setBackgroundResource(R.drawable.title_tab_center1_normal);
			mCenter2.setBackgroundResource(R.drawable.title_tab_center2_effect);
		}
	}
	
	private void refreshView(){
		refreshListView();
	}

	private void refreshListView() {
	}

	private void log(String msg) {
		// Writes info-level messages under TAG.
		Log.i(TAG, msg);
	}
}
