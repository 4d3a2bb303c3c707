/*
 * Shows a focusable, content-sized popup listing the user names read from LoginUsersDao. The
 * constructor inflates the layout first. It then copies each stored Users entry's user field into
 * mUserList. Last, it binds that list to a LoginAdapter tagged "login" along with this popup.
 * initView depends on the mView that popview sets, so the calls must keep this order.
 */
package com.galnovex.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galnovex.approval.db.dao.LoginUsersDao;
import com.galnovex.approval.model.Users;
import com.galnovex.approval.widget.adapter.LoginAdapter;
import com.galnovex.push.R;

import java.util.ArrayList;
import java.util.List;

public class LoginPopupWindow extends PopupWindow {
	private Context mContext;
	private ListView mListView;
	private View mView;
	private PopupWindow mPopupWindow;
	private ArrayList<String> mUserList;

	public LoginPopupWindow(Context context) {
		super(context);
		this.mContext = context;
		// Kept so that the adapter is handed this same popup instance.
		mPopupWindow = this;
		mUserList = new ArrayList<String>();
		setContentView(popview());
		initData();
		initView();
	}

	private View popview() {
		setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new BitmapDrawable(mContext.getResources()));
		setFocusable(true);
		mView = LayoutInflater.from(mContext).inflate(R.layout.title, null);
		return mView;
	}

	private void initData() {
		LoginUsersDao dao = new LoginUsersDao(mContext);
		dao.startReadableDatabase(false);
		// The whole list is read before the database is closed; an empty result leaves mUserList
		// empty and the list view blank.
		List<Users> mUsersList = dao.queryList();
		dao.closeDatabase(false);
		for (int i = 0; i < mUsersList.size(); i++) {
			mUserList.add(mUsersList.get(i).user);
		}
	}

	private void initView() {
		mListView = (ListView) mView.findViewById(com.jalvario.special.R.id.listview);
		LoginAdapter mAdapter = new LoginAdapter(mContext, mUserList, mPopupWindow, "login");
		mListView.setAdapter(mAdapter);
	}
}
