/*
 * Feeds a ListView from a list of Data records, one row per record showing its name and a status
 * button. The adapter reads the caller's list directly, so the count and the rows follow whatever
 * that list holds when the ListView asks. Each button either opens the record's app or its web
 * address, depending on the status text.
 */
package com.galnovex.approval.xmlparser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.galnovex.approval.common.Data;
import com.galnovex.push.R;

import java.util.List;

import net.deepos.android.common.AppOpenIntent;

public class AppMoreAdapter extends BaseAdapter
{
	/**
	 * Used both to get the inflater and to launch apps or websites from button clicks.
	 */
	private Context mContext;
	private LayoutInflater mInflater;
	private List<Data> mListData;
	
	/**
	 * Holds the two row views in the row's tag so that a recycled row skips findViewById.
	 */
	private static class ViewHolder
	{
		public TextView name;
		public Button status;
	}
	
	public AppMoreAdapter(Context context, List<Data> listData)
	{
		this.mContext = context;
		this.mListData = listData;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void clear()
	{

	}

	public int getCount()
	{
		return mListData.size();
	}

	public Object getItem(int position)
	{
		return mListData.get(position);
	}

	/**
	 * Row ids are just positions, so they change when the list is reordered.
	 */
	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		// Only a new row is inflated and looked up; a recycled convertView already carries its
		// ViewHolder in its tag.
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.sessionlist, null);
			holder = new ViewHolder();
			
			holder.name = (TextView) convertView.findViewById(com.jalvario.special.R.id.name);
			holder.status = (Button) convertView.findViewById(com.jalvario.special.R.id.status);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// Declared final so the click listener captures this position's record; the listener is
		// replaced on every bind, so a recycled button never acts on its old record.
		final Data mData = mListData.get(position);
		holder.name.setText(mData.name);
		holder.status.setText(mData.state);
		holder.status.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// 状态为"打开"时启动应用，否则打开下载网址
				if("打开".equals(mData.state))
				{
					AppOpenIntent.openApp(mContext, mData.packagename);
				}
				else
				{
					AppOpenIntent.openWebsite(mContext, mData.url);
				}
			}
		});
		
		return convertView;
	}
}
