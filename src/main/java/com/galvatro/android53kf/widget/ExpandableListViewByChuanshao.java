package com.galvatro.android53kf.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class ExpandableListViewByChuanshao extends ExpandableListView {

	public ExpandableListViewByChuanshao(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}
}
