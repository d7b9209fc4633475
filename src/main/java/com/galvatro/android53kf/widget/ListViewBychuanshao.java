/*
 * A ListView that, on each ACTION_DOWN, picks a selector drawable by the touched row's position,
 * so the pressed highlight matches a first, last, middle or only row. It never intercepts touches,
 * so child views still receive every event.
 */
package com.galvatro.android53kf.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.unit.Log;

public class ListViewBychuanshao extends ListView {

	private static final String TAG = "ListViewBychuanshao";

	public ListViewBychuanshao(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ListViewBychuanshao(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewBychuanshao(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			// Returns INVALID_POSITION when the touch is not on a row, and then the current
			// selector is kept.
			int itemnum = pointToPosition(x, y);
			Log.logD(TAG, "itemnum:"+itemnum);
			if (itemnum == AdapterView.INVALID_POSITION)
				break;
			if (itemnum == 0) {
				// A single-row list is both first and last, so it gets its own selector.
				if (itemnum == (getAdapter().getCount() - 1)) {
					this.setSelector(R.drawable.list_four_item_selector);
				} else {
					this.setSelector(R.drawable.list_top_item_selected);// 顶端背景图片
				}
			} else if (itemnum == (getAdapter().getCount() - 1)) {
				this.setSelector(R.drawable.list_bottom_item_selected);// 底部背景图片
			} else {
				this.setSelector(R.drawable.list_centre_item_selected);// 其他背景图片
			}
			break;
		}
		// Always false: the selector is switched as a side effect, and no gesture is taken from
		// child views.
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		return super.onTouchEvent(ev);
	}

}
