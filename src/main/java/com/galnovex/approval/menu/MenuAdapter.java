/*
 * Backs a drag-reorderable adapter view in which each item shows one Menu's icon. When isMy is
 * set, exchange moves a dragged item to its drop slot and re-sorts the list, and getView hides
 * that slot while the moving flag is on. saveOrders then persists the resulting order through
 * MenuManager. The adapter works on the caller's list directly, so reordering changes that list
 * too.
 */
package com.galnovex.approval.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galnovex.push.R;

import java.util.Collections;
import java.util.List;

public class MenuAdapter extends BaseAdapter {

    private Context mContext;
    List<Menu> mDataList;
    /**
     * Drop slot recorded by the last exchange; getView hides this position while isMoving is true.
     */
    public int gonePosition;
    private int holdPosition;
    // 是否有项目容器正在改变，如果有则为true。
    private boolean isChanged = false;
    // 这个属性我们要控制一个item是显示还是消失。
    private boolean ShowItem = false;
    /**
     * The hiding rules in getView apply only when this is true.
     */
    private boolean isMy = false;
    private boolean isMoving;
    /**
     * item的行数。
     */
    private int rows;

    /**
     * 
     * 构造函数
     * 
     * @param context
     * @param dataList
     * @param isMy
     */
    public MenuAdapter(Context context, List<Menu> dataList, boolean isMy) {
        this.mContext = context;
        this.mDataList = dataList;
        this.isMy = isMy;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * @param startPosition
     *            拖动的起始项目位置
     * @param endPosition
     *            拖动的目标项目位置
     */
    public void exchange(int startPosition, int endPosition) {
        this.isChanged = true;
        this.gonePosition = endPosition;
        // The dragged item takes the target order, and every item between it and the target gets
        // an offset in the opposite direction; e.g. exchange(1,3) gives item 1 order 3 and calls
        // setOrderOff(-1) on items 2 and 3.
        mDataList.get(startPosition).setOrder(endPosition);
        if (startPosition < endPosition) {
            for (int i = startPosition + 1; i <= endPosition; i++) {
                mDataList.get(i).setOrderOff(-1);
            }
        } else {
            for (int i = startPosition - 1; i >= endPosition; i--) {
                mDataList.get(i).setOrderOff(1);
            }
        }
        // Sorting by those orders moves the list entries, so positions and orders line up again
        // before the view refreshes.
        Collections.sort(mDataList);
        this.isChanged = false;
        this.notifyDataSetChanged();
    }

    public void setMovingState(boolean isMoving) {
        this.isMoving = isMoving;
    }

    private ImageView menuIcon;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.sendedmsglist,null);
        menuIcon = (ImageView) view.findViewById(com.jalvario.special.R.id.txt_userAge);

        Menu m = mDataList.get(position);
        if (m != null) {
            menuIcon.setBackgroundResource(m.getImage());
        }

        if (isMy) {
            // 隐藏当前正在拖动的位置。
            if (isMoving) {
                if (position == gonePosition) {
                    // INVISIBLE keeps the item's space, so the other items do not shift under the
                    // drag.
                    view.setVisibility(View.INVISIBLE);
                }
            }
            if (isChanged) {
                if (position == holdPosition && !ShowItem) {
                    view.setVisibility(View.INVISIBLE);
                }
            }
        }
        return view;
    }

    /**
     * 
     * 设置item的隐藏或是出现。
     * 
     * @param showItem
     */
    public void showDropItem(boolean showItem) {
        ShowItem = showItem;
    }
    
    /**
     * Only items whose flag is true are written, in current list order.
     */
    public void saveOrders(){
        MenuManager.saveMyMenu(mContext, mDataList);
    }
}
