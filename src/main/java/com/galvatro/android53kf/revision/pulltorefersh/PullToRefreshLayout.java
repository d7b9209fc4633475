package com.galvatro.android53kf.revision.pulltorefersh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新布局: a header text above the content view (the layout's child, a Pullable). Pulling
 * down while the content canPullDown grows the header; let go past 60 dp, it stays showing
 * "正在刷新..." and the OnRefreshListener is called, until refreshFinish.
 */
public class PullToRefreshLayout extends LinearLayout {

	private OnRefreshListener onRefreshListener;
	private TextView head;
	private float downY;
	private boolean pulling, refreshing;
	private int touchSlop, fullHeight;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		fullHeight = (int) (60 * getResources().getDisplayMetrics().density);
		head = new TextView(context);
		head.setGravity(Gravity.CENTER);
		head.setTextColor(Color.BLACK);
		addView(head, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	/**
	 * Ends a refresh: shows "刷新成功" (0) or "刷新失败" for a second, then hides the header.
	 */
	public void refreshFinish(int refreshResult) {
		refreshing = false;
		showHead(refreshResult == 0 ? "刷新成功" : "刷新失败", fullHeight);
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!refreshing) {
					showHead("", 0);
				}
			}
		}, 1000);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		View content = getChildAt(1);
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			pulling = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing && ev.getY() - downY > touchSlop
				&& content instanceof Pullable && ((Pullable) content).canPullDown()) {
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
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			showHead(height < fullHeight ? "下拉刷新" : "释放立即刷新", height);
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			pulling = false;
			if (height >= fullHeight && onRefreshListener != null) {
				refreshing = true;
				showHead("正在刷新...", fullHeight);
				onRefreshListener.onRefresh();
			} else {
				showHead("", 0);
			}
		}
		return true;
	}

	private void showHead(String text, int height) {
		head.setText(text);
		head.getLayoutParams().height = height;
		head.requestLayout();
	}
}
