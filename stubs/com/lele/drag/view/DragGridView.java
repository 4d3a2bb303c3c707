// Stand-in for the drag grid library's com.lele.drag.view.DragGridView: a GridView whose items are reordered by
// dragging. A long press on an item starts the drag; each time the finger moves over another cell the item is moved
// there through the adapter: the adapter implements DragGridView.DragAdapter, exchange(from, to) moving the item at
// "from" to "to" (shifting those between) and refreshing. getIsDrag() is true from the long press until the next
// touch begins, so the click listener can ignore a click that ends a drag.
package com.lele.drag.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

public class DragGridView extends GridView {

	/** What the adapter of a DragGridView does when an item is dragged onto another cell. */
	public interface DragAdapter {
		void exchange(int startPosition, int endPosition);
	}

	private boolean isDrag = false;
	private boolean dragging = false;
	private int dragPosition = INVALID_POSITION;

	public DragGridView(Context context) {
		super(context);
		init();
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (!(getAdapter() instanceof DragAdapter)) {
					return false;
				}
				isDrag = true;
				dragging = true;
				dragPosition = position;
				return true;
			}
		});
	}

	public boolean getIsDrag() {
		return isDrag;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			isDrag = false;
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragging) {
				int position = pointToPosition((int) ev.getX(), (int) ev.getY());
				ListAdapter adapter = getAdapter();
				if (position != INVALID_POSITION && position != dragPosition && adapter instanceof DragAdapter) {
					((DragAdapter) adapter).exchange(dragPosition, position);
					dragPosition = position;
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			dragPosition = INVALID_POSITION;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
