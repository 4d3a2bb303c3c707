/*
 * Feeds a two-level list of Group titles and their GroupPerson members into an ExpandableListView.
 * Group rows and child rows are inflated from the two layout ids given to the constructor. Each
 * row caches its TextViews in a holder stored as the view tag and is rebound on every call.
 * Tapping a child's phone text opens the dialer with that number.
 */
package com.galnovex.contact.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.jalvario.special.R;
import com.galnovex.contact.model.Group;
import com.galnovex.contact.model.GroupPerson;

import java.util.List;

import net.deepos.android.common.AppOpenIntent;

/**
 * 
 * @类名:ExListAdapter
 * 
 * @功能:分组联系人列表适配器
 * 
 */
public class ExListAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * The caller's list is kept as given, not copied, and every accessor indexes into it directly.
	 */
	private List<Group> mData;
	/**
	 * The group layout must contain views with ids group and action, and the child layout ids
	 * name, function and phone, because the holders look them up by those ids.
	 */
	private int mGroupView;
	private int mChildView;

	/**
	 * ExListAdapter的构造
	 * 
	 * @param context
	 * @param data
	 * @param groupView
	 * @param childView
	 */
	public ExListAdapter(Context context, List<Group> data, int groupView,
			int childView) {
		this.mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mData = data;
		mGroupView = groupView;
		mChildView = childView;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mData.get(groupPosition).list.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, unique only within one group, and hasStableIds reports false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		// A null convertView means no recycled row is available, so a fresh one is inflated and
		// its holder attached as the tag; otherwise the saved holder is reused without further
		// lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(mChildView, null);
			holder = new ChildViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.function = (TextView) convertView.findViewById(R.id.function);
			holder.phone = (TextView) convertView.findViewById(R.id.phone);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		final GroupPerson data = mData.get(groupPosition).list
				.get(childPosition);// 获取到该行的数据源内容

		if (null != data) {// 判断是否为空
			holder.name.setText(data.name);
			holder.function.setText(data.function);
			holder.phone.setText(data.phone);

			// The listener is replaced on every bind, so a recycled row dials the number of the
			// entry it now shows, not the one it first held.
			holder.phone.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String mPhone = data.phone;
					// A null or empty number does nothing.
					if (mPhone != null && mPhone.length() > 0) {
						AppOpenIntent.openDial(mContext, mPhone);
					}
				}
			});
			// Visibility is set in both branches because a recycled row may still be hidden from
			// an earlier binding. Only an exact empty string hides a field; a null value is still
			// shown, as empty text.
			if ("".equals(data.name)) {
				holder.name.setVisibility(View.GONE);
			} else {
				holder.name.setVisibility(View.VISIBLE);
			}

			if ("".equals(data.function)) {
				holder.function.setVisibility(View.GONE);
			} else {
				holder.function.setVisibility(View.VISIBLE);
			}
			if ("".equals(data.phone)) {
				holder.phone.setVisibility(View.GONE);
			} else {
				holder.phone.setVisibility(View.VISIBLE);
			}

		}
		return convertView;
	}

	public static class ChildViewHolder {// 内部类-缓存需要操作的数据，此处有利于数据缓存，代码设计上的优化
		public TextView name;
		public TextView function;
		public TextView phone;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mData.get(groupPosition).list.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns the title string, not the Group object itself.
		return mData.get(groupPosition).group;
	}

	@Override
	public int getGroupCount() {
		return mData.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(mGroupView, null);
			holder = new GroupViewHolder();
			holder.group = (TextView) convertView.findViewById(R.id.group);
			holder.action = (TextView) convertView.findViewById(R.id.action);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		final String data = mData.get(groupPosition).group;// 获取到该行的数据源内容

		if (null != data) {// 判断是否为空
			holder.group.setText(data);
			// The action background switches between the open and closed drawables, so each rebind
			// mirrors the current expanded state.
			if (isExpanded) {
				holder.action.setBackgroundResource(R.drawable.v_list_group_open);
			} else {
				holder.action.setBackgroundResource(R.drawable.v_list_group_close);
			}
		}
		return convertView;
	}

	public static class GroupViewHolder {// 内部类-缓存需要操作的数据，此处有利于数据缓存，代码设计上的优化
		public TextView group;
		public TextView action;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets the list report clicks on child rows.
		return true;
	}
}
