/*
 * Lists the members of one group: the "groupid" extra selects rows through
 * SqlDbGroupMembers.select_all, each row becomes a map holding a fixed icon and the user's name,
 * and a SimpleAdapter binds those maps to the list view.
 */
package com.kf.companycontact.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.kf959kf.kefu.R;
import com.galvatro.android53kf.SqlliteDB.Entities.GroupMembers;
import com.galvatro.android53kf.SqlliteDB.SqlDbGroupMembers;
import com.galvatro.android53kf.activity.MainFramentActivity;
import com.galvatro.android53kf.activity.fragment.fragmentTitle;
import com.galvatro.android53kf.widget.EdittextCanClear;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupDetail_membersActivity extends MainFramentActivity{
	
	private static final String TAG = "GroupDetail_membersActivity";
	private EdittextCanClear searchEdit;
	private ListView listView;
	private fragmentTitle title;
	
	//group的id
	private String groupid;
	
	private SimpleAdapter adapter;
	private List<HashMap<String, Object>> data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_detail_allmembes);
		init();
	}
	
	@SuppressLint("NewApi")
	private void init(){
		
		searchEdit = (EdittextCanClear)findViewById(R.id.group_detail_search);
		listView = (ListView)findViewById(R.id.group_detail_listview);

		groupid = getIntent().getStringExtra("groupid");
		// data must exist before getAdapter runs, because the adapter is created over this exact
		// list.
		data = sql_getMembers(groupid);
		adapter = getAdapter();
		listView.setAdapter(adapter);
		
	}
	
	/**
	 * Keys "img" and "name" bind by position to the image view and the text view of
	 * item_list_groupdetail; the new adapter is also stored in the field before it is returned.
	 */
	public SimpleAdapter getAdapter(){
		
		adapter = new SimpleAdapter(this, 
				data, 
				R.layout.item_list_groupdetail, 
				new String[]{"img","name"}, 
				new int[]{R.id.item_list_groupdetail_imageview,R.id.item_list_groupdetail_textview});
		
		return adapter;
	}
	
	/**
	 * Builds one map per member in query order, so three members give three rows, each showing
	 * R.drawable.icon and that member's user name; an empty result gives an empty list.
	 */
	public List<HashMap<String, Object>> sql_getMembers(String groupid){
		List<GroupMembers>  members = SqlDbGroupMembers.getInstance(this).select_all(groupid);
		List<HashMap<String, Object>> data = new ArrayList<HashMap<String,Object>>();
		for(int i=0;i<members.size();i++){
			HashMap<String, Object> map = new HashMap<String,Object>();
			map.put("img", R.drawable.icon);
			map.put("name", members.get(i).getUser_name());
			data.add(map);
		}
		return data;
	}

}
