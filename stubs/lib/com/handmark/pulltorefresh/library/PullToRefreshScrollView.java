/*
 * Stand-in for PullToRefreshScrollView of the pull-to-refresh library
 * (com.handmark.pulltorefresh.library), which no registry serves: a ScrollView under a pull
 * header. Children given in a layout file go into the ScrollView.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		return new ScrollView(context);
	}
}
