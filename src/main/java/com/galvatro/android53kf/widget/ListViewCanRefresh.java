/*
 * A refreshing list with a non-selectable text header that listens to its own scrolling. Touches
 * go through PullDown, with the header's height as the distance. A qualifying release starts one
 * refresh, changes the header text and blocks further refreshes until onRefreshComplete. The
 * last-item callback fires at most once for each item count.
 */
package com.galvatro.android53kf.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a header row: pulling the list down past the header and letting go calls
 * OnRefreshListener; scrolling to the last row calls OnLastItemVisibleListener while isLoadData
 * is set. The header is row 0, so callers take one off a clicked position.
 */
public class ListViewCanRefresh extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Static, so one flag is shared by every instance; clearing it stops the last-item callback on
	 * all of them.
	 */
	public static boolean isLoadData = true;
	private TextView header;
	private OnRefreshListener refreshListener;
	private OnLastItemVisibleListener lastItemVisibleListener;
	private PullDown pullDown = new PullDown();
	private boolean refreshing;
	/**
	 * Item count, header included, at the last last-item callback; -1 lets the first one fire.
	 */
	private int notifiedCount = -1;

	public ListViewCanRefresh(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setPadding(0, 12, 0, 12);
		header.setText("下拉刷新");
		addHeaderView(header, null, false);
		setOnScrollListener(this);
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public interface OnLastItemVisibleListener {
		public void onLastItemVisible();
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		lastItemVisibleListener = listener;
	}

	/**
	 * Until this is called, refreshing stays true and no later pull refreshes.
	 */
	public void onRefreshComplete() {
		refreshing = false;
		header.setText("下拉刷新");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (pullDown.isPulled(this, ev, header.getHeight()) && !refreshing
				&& refreshListener != null) {
			refreshing = true;
			header.setText("正在刷新...");
			refreshListener.onRefresh();
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: a header plus 20 rows gives a total of 21. With rows 12 to 20 shown, 12 + 9 >=
		// 21, so the callback fires and notifiedCount becomes 21. Further scrolling then stays
		// silent until more rows arrive. A list holding only the header never fires.
		if (lastItemVisibleListener != null && isLoadData
				&& totalItemCount > getHeaderViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount
				&& notifiedCount != totalItemCount) {
			notifiedCount = totalItemCount;
			lastItemVisibleListener.onLastItemVisible();
		}
	}
}
