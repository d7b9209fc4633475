/*
 * Adds pull-to-refresh to an expandable list. Every touch event first goes through a PullDown
 * tracker, whose distance is the platform's touch slop. When a release ends a downward pull that
 * began on the first row, the refresh listener runs.
 */
package com.galvatro.android53kf.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

/** An ExpandableListView that calls its OnRefreshListener when it is pulled down from the top. */
public class ExpandableListViewByChuanshao extends ExpandableListView {

	private OnRefreshListener refreshListener;
	private PullDown pullDown = new PullDown();

	public ExpandableListViewByChuanshao(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (pullDown.isPulled(this, ev, ViewConfiguration.get(getContext())
				.getScaledTouchSlop()) && refreshListener != null)
			refreshListener.onRefresh();
		// The event still reaches the list afterwards, so scrolling and clicks work as usual.
		return super.onTouchEvent(ev);
	}
}
