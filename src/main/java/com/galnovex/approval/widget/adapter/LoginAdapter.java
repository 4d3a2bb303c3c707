/*
 * Lists stored user names in a popup and passes the one the user taps to whoever is listening,
 * then closes the popup. When type is "login", the name goes out as a system-wide LOGIN_USER
 * broadcast with the extra "loginuser". Any other type sends a REGISTER_USER broadcast with
 * "registeruser" through LocalBroadcastManager, which reaches only receivers registered with that
 * manager inside this app.
 */
package com.galnovex.approval.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnovex.push.R;

import java.util.List;

public class LoginAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private List<String> mListData;
	private PopupWindow popupWindow;
	private String type;

	public LoginAdapter(Context context, List<String> listData,PopupWindow popupWindow,String type) {
		mContext = context;
		mListData = listData;
		this.popupWindow = popupWindow;
		this.type = type;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
			// The layout comes from com.galnovex.push.R, while the view id comes from
			// com.jalvario.special.R.
			convertView = mInflater.inflate(R.layout.setting, null);
			holder = new ViewHolder();
			holder.user = (TextView) convertView.findViewById(com.jalvario.special.R.id.user);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The name is final so the click listener can capture it. The listener is set again on
		// each bind so a recycled row sends its current name.
		final String mUser = mListData.get(position);
		holder.user.setText(mUser);
		
		holder.user.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the exact string "login" takes this branch; any other value, including
				// null, sends the register broadcast.
				if("login".equals(type)){
					Intent mIntent = new Intent("LOGIN_USER");
					mIntent.putExtra("loginuser", mUser);
					mContext.sendBroadcast(mIntent);
				}else{
					Intent mIntent = new Intent("REGISTER_USER");
					mIntent.putExtra("registeruser", mUser);
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(mIntent);
				}
				// The popup closes after either broadcast, so each tap picks one name.
				popupWindow.dismiss();
			}
		});
        return convertView;
    }

	private static class ViewHolder {
		public TextView user;
	}
}
