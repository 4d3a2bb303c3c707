/*
 * Hosts the task inbox as two pages of a SlidingTabView, undone tasks at index 0 and done tasks at
 * index 1, each a BillListFragment. The sliding view's own tab strip is hidden, and two title-bar
 * text views act as the tabs instead, moving the pager on tap. onChangeSelected keeps their
 * backgrounds in line with the pager's current item, whether the page changes by tap or through
 * the page-change listener. The search button opens Search with the task type of the visible page.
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

public class TaskList extends MyActivity {

	private static final String TAG = "TaskList";
	//列表上下文
	Context mContext;
	//title
	TextView mCenter1;
	TextView mCenter2;
	Button mCheckVersionBtn;
	//回调
	View.OnClickListener onClickListener;
	//滑动帧
	SlidingTabView mSlidingTabView;
	//tabtitle
	List<String> tabTexts;

	Button mClickBtn;
	EditText mUserET, mPassET;
	TextView mDisplayTV;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ma_slidingtabview);
		//设置上下文
		mContext = this;
		//初始化数据和视图
		initData();
		initView();
		//初始化UI组件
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
	

	/**
	 * @Title: initView
	 * @return void 返回类型
	 * @Description: 初始化本页面的视图
	 */
	private void initView() {
		//回调
		onClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
			
		};
		//帧视图
		mSlidingTabView = (SlidingTabView) findViewById(R.id.slidingTabView);
		// With only two pages, a limit of 5 keeps both fragments alive, so switching tabs does not
		// rebuild the other list.
		mSlidingTabView.getViewPager().setOffscreenPageLimit(5);
		//fragment：1为未处理任务，2为已处理任务
		BillListFragment taskListFragment = new BillListFragment(BillListFragment.WORK_TYPE_TASK_UNDO);
		BillListFragment taskListFragment2 = new BillListFragment(BillListFragment.WORK_TYPE_TASK_DONE);
		//fragment数组
		List<Fragment> mFragments = new ArrayList<Fragment>();
		mFragments.add(taskListFragment);
		mFragments.add(taskListFragment2);
		
		//帧数组
		tabTexts = new ArrayList<String>();
		tabTexts.add("未处理");
		tabTexts.add("已处理");
		//设置字体颜色
		mSlidingTabView.setTabTextColor(Color.BLACK);
		//设置底栏颜色
		mSlidingTabView.setTabSelectColor(Color.rgb(30, 168, 131));
		mSlidingTabView.addItemViews(tabTexts, mFragments);
		mSlidingTabView.setTabPadding(20, 0, 20, 0);
		mSlidingTabView.setTabBackgroundResource(R.drawable.title_btn_refresh_selector);
		//设置标签栏不可见
		mSlidingTabView.setTabLayoutVisibility(View.GONE);
		//监听帧变化
		mSlidingTabView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// Page changes made outside the title views are caught here, so their backgrounds
				// are re-synced.
				onChangeSelected();
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}


	private void initTitleBar() {
		//backButton
		TextView leftButton = (TextView) findViewById(R.id.left);
		leftButton.setVisibility(View.GONE);
		//title background
		findViewById(R.id.titlelayout).setBackgroundResource(R.drawable.title_bg);
		//titlecenter
		mCenter1 = (TextView) findViewById(R.id.center1);
		mCenter2 = (TextView) findViewById(R.id.center2);
		// The first title view starts active, matching the pager's starting page 0.
		mCenter1.setBackgroundResource(R.drawable.title_tab_center1_effect);
		mCenter2.setBackgroundResource(R.drawable.title_tab_center2_normal);
		//title content
		mCenter1.setText("未处理");
		mCenter2.setText("已处理");
		//监听器
		View.OnClickListener tabOnClickListener = new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (v.getId() == mCenter1.getId()) {
							// A tap on the already active tab does nothing; otherwise the pager
							// moves with animation and the backgrounds are updated at once.
							// onChangeSelected only sets backgrounds from the current item, so a
							// second call from the page listener gives the same result.
							if (mSlidingTabView.getViewPager().getCurrentItem() == 1) {
								mSlidingTabView.getViewPager().setCurrentItem(0, true);
								onChangeSelected();
							}
						} else if (v.getId() == mCenter2.getId()) {
							if (mSlidingTabView.getViewPager().getCurrentItem() == 0) {
								mSlidingTabView.getViewPager().setCurrentItem(1, true);
								onChangeSelected();
							}
						}
					}
				};
		mCenter1.setOnClickListener(tabOnClickListener);
		mCenter2.setOnClickListener(tabOnClickListener);
		//设置右侧按钮
		initTitleRightLayout();
	}
	
	private void initToolBar() {
	}
	
	/**
	 * @Title: initTitleRightLayout
	 * @return void 返回类型
	 * @Description: 初始化标题栏右侧布局
	 */
	private void initTitleRightLayout() {
		//搜索按钮
		TextView btn1 = (TextView)findViewById(R.id.right);
		btn1.setVisibility(View.VISIBLE);
		btn1.setBackgroundResource(R.drawable.title_search_selector);
		btn1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, Search.class);
				// The search type follows the visible page: page 0 sends WORK_TYPE_TASK_UNDO, any
				// other page WORK_TYPE_TASK_DONE.
				intent.putExtra("WORK_TYPE", mSlidingTabView.getViewPager().getCurrentItem() == 0 ? BillListFragment.WORK_TYPE_TASK_UNDO : BillListFragment.WORK_TYPE_TASK_DONE);
				startActivity(intent);
			}
		});
	}
	private void onChangeSelected(){
		// Exactly one title view shows the effect background: center1 for page 0, center2 for
		// every other page.
		if (mSlidingTabView.getViewPager().getCurrentItem() == 0) {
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
	private void log(String msg){
		Log.i(TAG, msg);
	}
}
