package com.galnovex.approval.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalvario.special.R;
import com.galnovex.approval.model.BillUser;

import java.util.List;

/**
 * 指派人列表的适配器：每行显示用户名，勾选框显示是否选中（BillUser.isSelected，点击行时由列表切换）。
 */
public class BillPersonListAdapter extends BaseAdapter {

	Context mContext;
	List<BillUser> mListData;
	LayoutInflater mInflater;
	int mLayout;

	private static class ViewHolder {
		public TextView name;
		public CheckBox check;
	}

	public BillPersonListAdapter(Context context, int layout, List<BillUser> listData) {
		mContext = context;
		mLayout = layout;
		mListData = listData;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(mLayout, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.check = (CheckBox) convertView.findViewById(R.id.check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BillUser user = mListData.get(position);
		holder.name.setText(user.getUsername());
		holder.check.setChecked(user.isSelected());
		return convertView;
	}
}
