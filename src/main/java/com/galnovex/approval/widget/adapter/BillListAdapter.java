/*
 * Binds work items to list rows whose four detail fields depend on WORK_TYPE. Bill lists show
 * sender, bill code, bill type name and send time, while task lists show the generic show1 to
 * show4 fields. Runs of consecutive items with the same title show the heading only on the first
 * row. Batch mode swaps the logo for a checkbox. Checkbox taps toggle the Work item's own state,
 * so the selection lives in the data objects and not in the adapter.
 */
package com.galnovex.approval.widget.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvario.special.R;
import com.galnovex.approval.activity.BillListFragment;
import com.galnovex.approval.model.Work;

import java.util.List;

public class BillListAdapter extends BaseAdapter{
	
	Context mContext;
	List<Work> mListData;
	LayoutInflater mInflater;
	int mLayout;
	/**
	 * Fixed at construction. For any other value the detail fields are left unset, so a recycled
	 * row keeps its earlier text.
	 */
	int WORK_TYPE;
	boolean isBatch;
	
	private static class ViewHolder {
		public TextView title;
		public TextView show1;
		public TextView show2;
		public TextView show3;
		public TextView show4;
		public ImageView logo;
		public LinearLayout bg;
		public CheckBox checkbox;
	}
	
	public BillListAdapter(Context context, int layout, List<Work> listData, int WORK_TYPE){
		mContext = context;
		mLayout = layout;
		mListData = listData;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.WORK_TYPE = WORK_TYPE;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(mLayout, null);
			holder = new ViewHolder();
			holder.bg = (LinearLayout)convertView.findViewById(R.id.bg);
			holder.title = (TextView)convertView.findViewById(R.id.title);
			holder.show1 = (TextView)convertView.findViewById(R.id.show1);
			holder.show2 = (TextView)convertView.findViewById(R.id.show2);
			holder.show3 = (TextView)convertView.findViewById(R.id.show3);
			holder.show4 = (TextView)convertView.findViewById(R.id.show4);
			holder.logo = (ImageView)convertView.findViewById(R.id.logo);
			holder.checkbox = (CheckBox)convertView.findViewById(R.id.checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		final Work d = mListData.get(position);
		
		// For titles A, A, B the headings are shown, hidden, shown. The grouping only works if
		// equal titles are next to each other in the list.
		if(position>0){
			if(d.title.equals(mListData.get(position-1).title)){	//判断title是否相同
				holder.title.setVisibility(View.GONE);
			}else{
				holder.title.setVisibility(View.VISIBLE);
			}
		}else{
			holder.title.setVisibility(View.VISIBLE);
		}
		
		if(WORK_TYPE == BillListFragment.WORK_TYPE_BILL_UNDO || WORK_TYPE == BillListFragment.WORK_TYPE_BILL_DONE){
			holder.title.setText(d.title);
			holder.show1.setText(d.sendman);
			holder.show2.setText(d.billcode);
			holder.show3.setText(d.billtypename);
			holder.show4.setText(d.sendtime);
		}else if (WORK_TYPE == BillListFragment.WORK_TYPE_TASK_UNDO || WORK_TYPE == BillListFragment.WORK_TYPE_TASK_DONE){
			holder.title.setText(d.title);
			holder.show1.setText(d.show1);
			holder.show2.setText(d.show2);
			// "MAMEMO" in show3 is a marker, not text. show3 is emptied, and show4 wraps to at
			// most 3 lines, left-aligned.
			if("MAMEMO".equals(d.show3)){	//MAMEMO时show4最多显示3行
				holder.show3.setText("");
				holder.show4.setSingleLine(false);
				holder.show4.setMaxLines(3);	
				holder.show4.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				holder.show4.setText(d.show4);
			}else{
				// These settings are reset because rows are recycled; without this, a row reused
				// from a MAMEMO item would keep wrapping to 3 lines, left-aligned.
				holder.show4.setSingleLine(true);
				holder.show4.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
				holder.show3.setText(d.show3);
				holder.show4.setText(d.show4);
			}
		}
		
		if(this.isBatch){
			holder.logo.setVisibility(View.INVISIBLE);
			holder.checkbox.setVisibility(View.VISIBLE);
		}else{
			holder.logo.setVisibility(View.VISIBLE);
			holder.checkbox.setVisibility(View.INVISIBLE);
		}
		holder.checkbox.setChecked(d.isChecked());
		// A focusable checkbox inside a ListView row would take the row's item clicks, so focus is
		// turned off here.
		holder.checkbox.setFocusable(false);
		
		// Each tap flips the captured item's state. The next bind reads it back through isChecked.
		holder.checkbox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				d.clickChecked();
			}
			
		});
		
        return convertView;
    }

	public boolean isBatch() {
		return isBatch;
	}

	public void setBatch(boolean isBatch) {
		this.isBatch = isBatch;
	}
	
	/**
	 * Neither this method nor setBatch redraws the list, and setAdapter does not either; the
	 * caller must call notifyDataSetChanged.
	 */
	public void clickBatch() {
		this.isBatch =! isBatch;
	}

	public void setAdapter(List<Work> listData) {
		mListData = listData;
	}
}
