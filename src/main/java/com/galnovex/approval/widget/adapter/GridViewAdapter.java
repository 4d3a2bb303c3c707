package com.galnovex.approval.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalvario.special.R;
import com.galnovex.approval.db.dao.ChannelsDao;
import com.galnovex.approval.model.Channels;
import com.lele.drag.view.DragGridView;

import java.util.List;

/**
 * 频道网格的适配器：每格显示频道图标（channels 为频道的图标资源 id，即频道表的 channel）。
 * names（已选频道名）和 mode（"all" / "select"，调用方刷新的是哪个网格）不影响显示：两种网格的格子一样。
 * 拖动排序时 exchange 把一项移到目标位置，并把已选频道的新顺序写回频道表（ordernum 从 1 起）。
 */
public class GridViewAdapter extends BaseAdapter implements DragGridView.DragAdapter {

	private Context mContext;
	private List<Integer> mChannels;
	private LayoutInflater mInflater;

	public GridViewAdapter(Context context, List<Integer> channels, List<String> names, String mode) {
		mContext = context;
		mChannels = channels;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mChannels.size();
	}

	@Override
	public Object getItem(int position) {
		return mChannels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.griditem_main, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.txt_userAge);
		image.setBackgroundResource(mChannels.get(position));
		return convertView;
	}

	/**
	 * @param startPosition 拖动的起始项目位置
	 * @param endPosition   拖动的目标项目位置
	 */
	@Override
	public void exchange(int startPosition, int endPosition) {
		mChannels.add(endPosition, mChannels.remove(startPosition));
		saveOrders();
		notifyDataSetChanged();
	}

	/**
	 * 已选频道按网格中的顺序重新编号
	 */
	private void saveOrders() {
		ChannelsDao dao = new ChannelsDao(mContext);
		dao.startReadableDatabase(false);
		List<Channels> channels = dao.queryList(null, " flag = ? ", new String[] { "1" }, null, null, null, null);
		for (Channels c : channels) {
			int index = mChannels.indexOf(c.channel);
			if (index >= 0) {
				c.ordernum = index + 1;
				dao.update(c);
			}
		}
		dao.closeDatabase(false);
	}
}
