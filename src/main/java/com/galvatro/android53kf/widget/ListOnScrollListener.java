/*
 * Keeps a pinned group header over an ExpandableListView in step with scrolling. The constructor
 * inflates a group row into the supplied FrameLayout and keeps the adapter. onScroll finds the row
 * at the top edge and hides the pinned header when that row is itself a group header, or shows it
 * when the row is a child. It rebinds the header through the adapter when the group or the item
 * count changes, and pushes the header upward with a negative top margin as the next group's
 * header arrives. indicatorGroupId, indicatorGroupHeight and total carry over between callbacks.
 */
package com.galvatro.android53kf.widget;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galvatro.android53kf.R;

public class ListOnScrollListener implements AbsListView.OnScrollListener {

	private final static String TAG = "ListOnScrollListener";
	/**
	 * -1 means nothing is bound yet, so the first usable scroll always binds.
	 */
	private int indicatorGroupId = -1; // 置顶的group位置
	/**
	 * Stays zero until a group header row has been seen at the top; onScroll returns early until
	 * then.
	 */
	private int indicatorGroupHeight; // 置顶的group高度
	private FrameLayout indicatorGroup;
	private LayoutInflater mInflater;
	/**
	 * Item count at the last bind; expanding or collapsing changes it and forces a rebind within
	 * the same group.
	 */
	private int total = 0;
	private View v;
	private TextView tv;
	private ExpandableListAdapter mAdapter;

	public ListOnScrollListener(Context context, FrameLayout tab,
			ExpandableListAdapter adapter) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true, inflate returns tab itself, so the lookup below searches the
		// inflated row inside tab.
		v = mInflater.inflate(R.layout.item_list_contact_father, tab, true);
		tv = (TextView) v.findViewById(R.id.item_list_contact_father_tv);
		this.indicatorGroup = tab;
		this.mAdapter = adapter;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		try {
			// A list that is not an ExpandableListView throws here and ends up in the catch below.
			final ExpandableListView listView = (ExpandableListView) view;
			// 取得当前第一个可见的item在列表中的位置
			int npos = view.pointToPosition(0, 0);
			if (npos == AbsListView.INVALID_POSITION)
				return;
			// 将当前第一个可见item的位置包装成ExpandableListView对应的位置
			long pos = listView.getExpandableListPosition(npos);

			// 解析ExpandableListView对应的位置，获取其分组id和当前组内id
			int childPos = ExpandableListView.getPackedPositionChild(pos);
			// A packed position holds both indices; the child index is -1 when the row is a group
			// header.
			int groupPos = ExpandableListView.getPackedPositionGroup(pos);

			// 如果不是在组内，即在分组上，则去掉置顶View
			if (childPos == AbsListView.INVALID_POSITION) {
				// 获取分组View
				View groupView = listView.getChildAt(npos - listView.getFirstVisiblePosition());

				// 获取分组View的高度，用于之后的Y轴偏移计算
				indicatorGroupHeight = groupView.getHeight();
				indicatorGroup.setVisibility(View.GONE);
			} else {
				indicatorGroup.setVisibility(View.VISIBLE);
			}

			if (indicatorGroupHeight == 0)
				return;

			// Rebinds when the top group changes or, within the same group, when the item count
			// changed since the last bind.
			if (groupPos != indicatorGroupId
					|| groupPos == indicatorGroupId && total != totalItemCount) {
				total = totalItemCount;
				indicatorGroup.getChildAt(0).setTag("debug_key");				
				// The pinned row is passed as the convertView and the return value is ignored, so
				// the header only updates if the adapter fills the view it is given.
				mAdapter.getGroupView(groupPos,
						listView.isGroupExpanded(groupPos),
						indicatorGroup.getChildAt(0), null);
				indicatorGroupId = groupPos;
				Log.e(TAG, "bind to new group,group position = " + groupPos);

				// Read at click time, indicatorGroupId collapses whichever group is pinned when
				// the header is tapped.
				indicatorGroup.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listView.collapseGroup(indicatorGroupId);
					}
				});

			}

			if (indicatorGroupId == AbsListView.INVALID_POSITION)
				return;

			// Starts at full height; for example, a 60 px header with the next group's row top at
			// 40 gives showHeight 40 and topMargin -20, sliding it 20 px up.
			int showHeight = indicatorGroupHeight;
			int nEndPos = listView.pointToPosition(0, indicatorGroupHeight);
			if (nEndPos != AbsListView.INVALID_POSITION) {
				int endPosGroup = ExpandableListView
						.getPackedPositionGroup(listView
								.getExpandableListPosition(nEndPos));
				if (endPosGroup != indicatorGroupId) {
					showHeight = listView.getChildAt(nEndPos - listView.getFirstVisiblePosition()).getTop();
					Log.e(TAG,
							"update the show part height of indicator group:"
									+ showHeight);
				}

				ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) indicatorGroup
						.getLayoutParams();
				// While the row under the header's bottom edge still belongs to the pinned group,
				// showHeight equals the height and the margin is 0.
				layoutParams.topMargin = -(indicatorGroupHeight - showHeight);
				indicatorGroup.setLayoutParams(layoutParams);

			}
		} catch (Exception err) {
			// Any failure during a scroll callback is only logged; the header keeps its last
			// state.
			Log.e(TAG, "" + err.toString());
		}

	}
}
