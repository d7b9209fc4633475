package com.galvatro.android53kf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvatro.android53kf.R;

import java.util.List;
import java.util.Map;

/**
 * The app's own take on android.widget.SimpleExpandableListAdapter (same constructor). Children are
 * bound generically: childFrom[i] is shown in the view childTo[i], as text in a TextView or as a
 * head image (async load, cached, see getBitmaps) in an ImageView; each child row carries its
 * "KEY_userid" under the tag R.string.Key_userid. Group rows, the pinned header that
 * ListOnScrollListener hands in as convertView, and the name filter are ExpandableListBaseAdapter's:
 * item_list_contact_father showing "key_fatherName" and the child count, which is the only group
 * layout ListOnScrollListener can pin, so groupLayout, groupFrom and groupTo must name it.
 */
public class SimpleExpandableListAdapter extends ExpandableListBaseAdapter {

	private int mChildLayout;
	private String[] mChildFrom;
	private int[] mChildTo;
	private LayoutInflater mInflater;

	public SimpleExpandableListAdapter(Context context,
			List<Map<String, String>> groupData, int groupLayout,
			String[] groupFrom, int[] groupTo,
			List<List<Map<String, String>>> childData, int childLayout,
			String[] childFrom, int[] childTo) {
		super(context, groupData, childData, null);
		mChildLayout = childLayout;
		mChildFrom = childFrom;
		mChildTo = childTo;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(mChildLayout, parent, false);
		}
		Map<String, String> data = (Map<String, String>) getChild(groupPosition, childPosition);
		for (int i = 0; i < mChildTo.length; i++) {
			View v = convertView.findViewById(mChildTo[i]);
			if (v instanceof ImageView) {
				getHeadimg(data.get(mChildFrom[i]), (ImageView) v);
			} else if (v instanceof TextView) {
				((TextView) v).setText(data.get(mChildFrom[i]));
			}
		}
		convertView.setTag(R.string.Key_userid, data.get("KEY_userid"));
		return convertView;
	}
}
