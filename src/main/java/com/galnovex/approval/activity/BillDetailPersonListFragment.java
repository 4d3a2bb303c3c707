/*
 * Shows a list of bill users so the user can pick whom to assign, inside a pull list whose
 * pull-to-refresh and load-more are both turned off. The list passed to the constructor is stored
 * as is, and the adapter and both title buttons work on that same object, so selection changes
 * made here are seen by whoever supplied it. Tapping a row toggles the user through BillUser.click
 * and redraws the list. Back clears every selection before asking the BillDetail host to remove
 * this list. Save asks the host to load the chosen people and then remove the list. No state is
 * saved, so a fragment the system recreates shows an empty list.
 */
package com.galnovex.approval.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jalvario.special.R;
import com.galnovex.approval.MyActivity;
import com.galnovex.approval.MyApplication;
import com.galnovex.approval.MyFragment;
import com.galnovex.approval.model.BillUser;
import com.galnovex.approval.widget.adapter.BillPersonListAdapter;

import java.util.ArrayList;
import java.util.List;

import net.deepos.android.task.TaskItem;
import net.deepos.android.view.pullview.PullListView;

@SuppressLint("ValidFragment")
public class BillDetailPersonListFragment extends MyFragment {
	private static final String TAG = "BillDetailPersonListFragment";

	MyApplication mApp;

	Context mContext;

	Handler mHandler;

	PullListView mListView;

	/**
	 * Stored without copying; the adapter, the item clicks and the back button all work on this
	 * same list.
	 */
	List<BillUser> mListData;
	BillPersonListAdapter mListAdapter;
	View.OnClickListener onClickListener;
	final TaskItem localTask = new TaskItem();

	public BillDetailPersonListFragment(){
		
	}
	
	public BillDetailPersonListFragment(List<BillUser> list){
		mListData = list;
	}
	
	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mContext = getActivity();
		mApp = (MyApplication) getActivity().getApplication();

		View view = inflater.inflate(R.layout.ma_bill_person_list, null);

		initView(view);
		initData();
		initTitleBar(view);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	private void initData() {
		// Null after recreation through the empty constructor; an empty list keeps the adapter and
		// the back loop from failing.
		if(mListData == null){
			mListData = new ArrayList<BillUser>();
		}
		refreshView();
	}
	
	@SuppressLint("NewApi")
	private void initView(View v) {
		mListView = (PullListView) v.findViewById(R.id.listview);
		// Both pull gestures are off; the progress drawables below are set on the header and
		// footer anyway.
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);

		mListView.getHeaderView().setHeaderProgressBarDrawable(
				getResources().getDrawable(R.drawable.progress_circular));
		mListView.getFooterView().setFooterProgressBarDrawable(
				getResources().getDrawable(R.drawable.progress_circular));

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Looks the row up through the parent's adapter, whose positions are the ones
				// passed to this callback.
				BillUser item = (BillUser)parent.getItemAtPosition(position);
				// The selection change lives in BillUser; refreshListView only redraws rows to
				// reflect it.
				item.click();
				refreshListView();
			}
		});

	}

	private void initTitleBar(View v) {
		TextView center = (TextView) v.findViewById(R.id.center);
		center.setText("选择指派人");

		TextView btn1 = (TextView) v.findViewById(R.id.left);
		btn1.setVisibility(View.VISIBLE);
		btn1.setBackgroundResource(R.drawable.title_back_selector);
		btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancelling discards choices: every user is deselected before the host removes
				// the list.
				for(BillUser user: mListData){
					user.setSelected(false);
				}
				((BillDetail)getActivity()).removePersonList();
			}
		});

		initTitleRightLayout(v);
	}

	private void initToolBar() {

	}

	private void initTitleRightLayout(View v) {
		TextView btn1 = (TextView) v.findViewById(R.id.right);
		btn1.setVisibility(View.VISIBLE);
		btn1.setBackgroundResource(R.drawable.title_save_selector);
		btn1.setOnClickListener(new View.OnClickListener() {
		 
				// The host reads the selections first; only then is the list removed, so the
				// chosen users are still marked when read.
				@Override
				public void onClick(View v) {
					((BillDetail)getActivity()).loadPersonList();
					((BillDetail)getActivity()).removePersonList();
				}
			});
	}

	private void refreshView() {
		refreshListView();
	}

	private void refreshListView() {
		// The adapter is created once, on the first refresh; later refreshes only notify, which
		// works because mListData is never replaced after that.
		if (mListAdapter == null) {
			mListAdapter = new BillPersonListAdapter(mContext,
					R.layout.ma_bill_person_list_item, mListData);
			mListView.setAdapter(mListAdapter);
		} else {
			mListAdapter.notifyDataSetChanged();
		}
	}

	private void log(String msg) {
		Log.i(TAG, msg);
	}

	@SuppressLint("NewApi")
	private void showDialog(String title, String msg) {
		((MyActivity) getActivity()).showDialog(title, msg);
	}

	private void showToast(String text) {
		((MyActivity) getActivity()).showToast(text);
	}

	private void showToast(int resId) {
		((MyActivity) getActivity()).showToast(resId);
	}
}
