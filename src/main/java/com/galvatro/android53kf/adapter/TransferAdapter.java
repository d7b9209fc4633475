/*
 * Shows a two-level list of groups and their members and keeps a single selected member for the
 * caller to read. Each group row shows a key from its map, and each member row shows its
 * "workername" value with a tick if it is the selected one. onChildClick toggles the selection and
 * refreshes the list so only one tick is visible; getSelectedgroup and getSelectedchild give the
 * result, and -1 means nothing is selected.
 */
package com.galvatro.android53kf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvatro.android53kf.R;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TransferAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener {

	private Context ct;
	private List<List<Map<String, Object>>> childgroups;
	private List<Map<String, Object>> fathergroups;
	private LayoutInflater lInflater;
	/**
	 * One selection for the whole list, as a (group, child) pair; both are -1 when nothing is
	 * selected.
	 */
	private int selectedgroup = -1,selectedchild = -1;


	/**
	 * The holders are fields overwritten on each getGroupView or getChildView call, so they only
	 * hold the row being bound at that moment.
	 */
	FatherHolder fatherHolder = null;
	ChildHolder childHolder = null;

	public TransferAdapter(Context context, List<Map<String, Object>> fathergroups,
			List<List<Map<String, Object>>> childgroups) {
		this.ct = context;
		lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.fathergroups = fathergroups;
		this.childgroups = childgroups;
	}


	/**
	 * 返回被选中者的所在父项坐标值
	 */
	public int getSelectedgroup() {
		return selectedgroup;
	}

	public int getSelectedchild() {
		return selectedchild;
	}

	@Override
	public int getGroupCount() {
		return fathergroups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childgroups.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return fathergroups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childgroups.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}
	
	/**
	 * 父项布局显示处理
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			fatherHolder = new FatherHolder();
			convertView = lInflater.inflate(R.layout.item_list_transfer_father, null);
			fatherHolder.textView = (TextView) convertView.findViewById(R.id.customservice_group_name);
			convertView.setTag(fatherHolder);
		}else{
			fatherHolder = (FatherHolder) convertView.getTag();
		}

		Map<String, Object> map = fathergroups.get(groupPosition);
		String groupname = "";
		// The displayed name is the last key the iteration returns, which for a one-entry map is
		// its only key; an empty map shows "".
		Set<String> keys = map.keySet();
		if (keys != null) {
			Iterator<String> iterator = keys.iterator();
			while(iterator.hasNext()){
				groupname = iterator.next();
			}
		}
		fatherHolder.textView.setText(groupname);
		return convertView;
	}

	/**
	 * 子项布局显示处理
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			childHolder = new ChildHolder();
			convertView = lInflater.inflate(R.layout.item_list_transfer_child, null);
			childHolder.textView = (TextView) convertView.findViewById(R.id.customservice_group_child_name);
			childHolder.tipImg = (ImageView) convertView.findViewById(R.id.customservice_group_child);
			convertView.setTag(childHolder);
		}else{
			childHolder = (ChildHolder) convertView.getTag();
		}
		// Each member map must have a non-null "workername" entry, or toString will throw.
		childHolder.textView.setText(childgroups.get(groupPosition).get(childPosition).get("workername").toString());

		// The tick is shown only when both indices match, so the same child index in another group
		// stays unticked.
		if (selectedchild == childPosition & selectedgroup == groupPosition) {
			childHolder.tipImg.setVisibility(View.VISIBLE);
		}else{
			childHolder.tipImg.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	/**
	 * ture表子项可选择 false表示不可选择
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Tapping the selected member clears the selection, and tapping any other member selects
		// it instead.
		if (selectedchild == childPosition & selectedgroup == groupPosition)
		{
			v.findViewById(R.id.customservice_group_child).setVisibility(View.GONE);
			selectedchild = -1;
			selectedgroup = -1;
		}else{
			selectedchild = childPosition;
			selectedgroup = groupPosition;
			// Redrawing the rows lets getChildView hide the tick on the previously selected member
			// before this row's tick is shown.
			parent.invalidateViews();//刷新被操作项
			v.findViewById(R.id.customservice_group_child).setVisibility(View.VISIBLE);
		}
		return true;
	}


	class FatherHolder {
		TextView textView;
	}
	class ChildHolder {
		TextView textView;
		ImageView tipImg;
	}

}
