package com.galvatro.android53kf.widget;

import android.view.MotionEvent;
import android.widget.ListView;

/**
 * The pull-down gesture of the lists that refresh (ListViewCanRefresh,
 * ExpandableListViewByChuanshao): a touch that starts while the first row is shown and is let go
 * further down than a given distance.
 */
class PullDown {

	private float downY = -1;

	/** Follows a touch of the list: true when it lets go of a pull longer than distance. */
	boolean isPulled(ListView list, MotionEvent ev, int distance) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = list.getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			boolean pulled = downY >= 0 && ev.getY() - downY > distance
					&& list.getFirstVisiblePosition() == 0;
			downY = -1;
			return pulled;
		}
		return false;
	}
}
