/*
 * Shows a list of name/value pairs as group headers and a parallel list of User lists as their
 * children in an expandable list. Views follow the holder pattern: a view is inflated only when
 * convertView is null, its child views are kept in a fatherView or childView tag, and every call
 * rebinds text from the current data. A group header shows the pair's name plus its child count,
 * with an up or down arrow for the expanded state. A child row sets only the user's nickname and
 * note.
 */
package com.galvatro.android53kf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.SqlliteDB.Entities.User;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class FriendsExpandableListAdapter extends BaseExpandableListAdapter{
	
	private List<BasicNameValuePair> fatherList;
	/**
	 * childList.get(i) holds group i's users; it needs a list for each entry of fatherList or
	 * getChildrenCount throws.
	 */
	private List<List<User>> childList;
	
	private LayoutInflater mInflater;
	private Context context;
	
	public FriendsExpandableListAdapter(Context context,List<BasicNameValuePair> fatherList,List<List<User>> childList){
		this.fatherList=fatherList;
		this.childList=childList;
		mInflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context=context;
	}

	@Override
	public int getGroupCount() {
		return fatherList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Only the pair's name is returned; its value is not read anywhere in this adapter.
		return fatherList.get(groupPosition).getName();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childList.get(groupPosition).get(childPosition);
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
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		fatherView father_view;
		if(convertView==null){
			// Passing parent with false gives the row the parent's layout params without attaching
			// it.
			convertView=mInflater.inflate(R.layout.item_list_contact_father, parent, false);
			father_view=new fatherView();
			father_view.setFather_imv((ImageView) convertView.findViewById(R.id.item_list_contact_father_imv));
			father_view.setFather_tv((TextView) convertView.findViewById(R.id.item_list_contact_father_tv));
			convertView.setTag(father_view);
		}else{
			// A recycled view already carries its holder, so no findViewById lookups repeat.
			father_view=(fatherView) convertView.getTag();
		}
		
		// e.g. a group named "Family" holding 3 users shows "Family(3)".
		father_view.getFather_tv().setText(fatherList.get(groupPosition).getName()+"("+getChildrenCount(groupPosition)+")");
		
		//控制展开收缩图标
        if(isExpanded){//展开
        	father_view.getFather_imv().setBackgroundResource(R.drawable.user_list_up);
        }else{//合并
        	father_view.getFather_imv().setBackgroundResource(R.drawable.user_list_down);
        }
        
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		childView view;
		if(null==convertView){
			convertView=mInflater.inflate(R.layout.item_list_contact, parent, false);
			view=new childView();
			view.setItem_list_contact_headimg_imv((ImageView)convertView.findViewById(R.id.item_list_contact_imv));
			view.setItem_list_contact_star_imv((ImageView)convertView.findViewById(R.id.item_list_contact_star_imv));
			view.setItem_list_contact_name_tv((TextView)convertView.findViewById(R.id.item_list_contact_name_tv));
			view.setItem_list_contact_note_tv((TextView)convertView.findViewById(R.id.item_list_contact_note_tv));
			convertView.setTag(view);
		}else{
			view=(childView) convertView.getTag();
		}
		//显示名字
		view.getItem_list_contact_name_tv().setText(childList.get(groupPosition).get(childPosition).getNickname());
		//显示备注
		view.getItem_list_contact_note_tv().setText(childList.get(groupPosition).get(childPosition).getNote());
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows report themselves as not selectable, so the list treats them as disabled for
		// clicks.
		return false;
	}
	
	/**
	 * Holder stored as the tag of each group header view.
	 */
	class fatherView{
		private ImageView father_imv;
		private TextView father_tv;
		public ImageView getFather_imv() {
			return father_imv;
		}
		public void setFather_imv(ImageView father_imv) {
			this.father_imv = father_imv;
		}
		public TextView getFather_tv() {
			return father_tv;
		}
		public void setFather_tv(TextView father_tv) {
			this.father_tv = father_tv;
		}
	}
	
	/**
	 * Holder stored as the tag of each child row view.
	 */
	class childView{
		private ImageView item_list_contact_headimg_imv;
		private ImageView item_list_contact_star_imv;
		private TextView item_list_contact_name_tv;
		private TextView item_list_contact_note_tv;
		public ImageView getItem_list_contact_headimg_imv() {
			return item_list_contact_headimg_imv;
		}
		public void setItem_list_contact_headimg_imv(
				ImageView item_list_contact_headimg_imv) {
			this.item_list_contact_headimg_imv = item_list_contact_headimg_imv;
		}
		public ImageView getItem_list_contact_star_imv() {
			return item_list_contact_star_imv;
		}
		public void setItem_list_contact_star_imv(ImageView item_list_contact_star_imv) {
			this.item_list_contact_star_imv = item_list_contact_star_imv;
		}
		public TextView getItem_list_contact_name_tv() {
			return item_list_contact_name_tv;
		}
		public void setItem_list_contact_name_tv(TextView item_list_contact_name_tv) {
			this.item_list_contact_name_tv = item_list_contact_name_tv;
		}
		public TextView getItem_list_contact_note_tv() {
			return item_list_contact_note_tv;
		}
		public void setItem_list_contact_note_tv(TextView item_list_contact_note_tv) {
			this.item_list_contact_note_tv = item_list_contact_note_tv;
		}
		
	}

}
