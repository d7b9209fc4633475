/*
 * Stand-in for PullToRefreshBase of the pull-to-refresh library
 * (com.handmark.pulltorefresh.library), which no registry serves. Only the members the app calls:
 * Mode.PULL_FROM_START, OnRefreshListener, getLoadingLayoutProxy() and its label setters,
 * setMode, setOnRefreshListener, onRefreshComplete.
 *
 * A vertical LinearLayout: a header text (height 0 until pulled) above the refreshable view.
 * Pulling down while the refreshable view is at its top grows the header; let go past the
 * header's full height, the header stays showing the refreshing label and the listener is called
 * until onRefreshComplete.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		PULL_FROM_START
	}

	public interface OnRefreshListener<V extends View> {
		public void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private T refreshableView;
	private LoadingLayout header;
	private OnRefreshListener<T> onRefreshListener;
	private Mode mode = Mode.PULL_FROM_START;
	private float downX, downY;
	private boolean pulling, refreshing;
	private int touchSlop, fullHeight;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		fullHeight = (int) (60 * getResources().getDisplayMetrics().density);
		header = new LoadingLayout(context);
		super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		refreshableView = createRefreshableView(context, attrs);
		super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Views added from a layout file go into the refreshable view. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		((ViewGroup) refreshableView).addView(child, index, params);
	}

	public LoadingLayout getLoadingLayoutProxy() {
		return header;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.show(null, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			pulling = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing && mode == Mode.PULL_FROM_START
				&& refreshableView.getScrollY() == 0 && ev.getY() - downY > touchSlop
				&& ev.getY() - downY > Math.abs(ev.getX() - downX)) {
			pulling = true;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!pulling) {
			return super.onTouchEvent(ev);
		}
		int height = Math.max(0, (int) (ev.getY() - downY) / 2);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			header.show(height < fullHeight ? header.pullLabel : header.releaseLabel, height);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			if (height >= fullHeight && onRefreshListener != null) {
				refreshing = true;
				header.show(header.refreshingLabel, fullHeight);
				onRefreshListener.onRefresh(this);
			} else {
				header.show(null, 0);
			}
			break;
		}
		return true;
	}

	/** The pull header: a label (with the last-updated line under it) beside the loading drawable. */
	public static class LoadingLayout extends TextView {
		private CharSequence pullLabel = "", releaseLabel = "", refreshingLabel = "", lastUpdatedLabel = "";

		LoadingLayout(Context context) {
			super(context);
			setGravity(Gravity.CENTER);
			setTextColor(Color.BLACK);
		}

		public void setLastUpdatedLabel(CharSequence label) {
			lastUpdatedLabel = label;
		}

		public void setPullLabel(CharSequence label) {
			pullLabel = label;
		}

		public void setReleaseLabel(CharSequence label) {
			releaseLabel = label;
		}

		public void setRefreshingLabel(CharSequence label) {
			refreshingLabel = label;
		}

		public void setLoadingDrawable(Drawable drawable) {
			setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		}

		void show(CharSequence label, int height) {
			setText(label == null ? "" : label + "\n" + lastUpdatedLabel);
			getLayoutParams().height = height;
			requestLayout();
		}
	}
}
