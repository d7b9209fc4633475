/*
 * Shows one group's details: the group id comes from the launching intent's "groupid" extra, the
 * member count and group name are read through the local SQLite helpers, and they fill the members
 * button and the name view. Tapping the members button opens GroupDetail_membersActivity with the
 * same id.
 */
package com.kf.companycontact.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.kf959kf.kefu.R;
import com.galvatro.android53kf.SqlliteDB.SqlDbGroupInfo;
import com.galvatro.android53kf.SqlliteDB.SqlDbGroupMembers;
import com.galvatro.android53kf.activity.MainFramentActivity;
import com.galvatro.android53kf.widget.ButtonBychuanshao;

public class GroupDetailActivity extends MainFramentActivity{
	
	private static final String TAG = "GroupDetailActivity";
	private TextView group_name;
	private TextView group_introduce;
	private ButtonBychuanshao buttonBychuanshao;
	
	private String groupid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_detail);
		init();
	}
	
	private void init(){
		
		group_name = (TextView)findViewById(R.id.group_detail_name);
		group_introduce = (TextView)findViewById(R.id.group_detail_introduce);
		buttonBychuanshao = (ButtonBychuanshao)findViewById(R.id.group_detail_members);
		buttonBychuanshao.setOnClickListener(new ClickListener());
		
		// Without a "groupid" extra this is null and both lookups are skipped, so the views keep
		// their layout text; the click handler still forwards the null id.
		groupid = getIntent().getStringExtra("groupid");
		Log.e(TAG, "groupid "+groupid);
		if(groupid!=null){
			sql_getAllnum(groupid);
			sql_getGroupName(groupid);
		}
	}
	
	private String getGroupName(){
		return group_name.getText().toString();
	}
	
	private void setGroupName(String name){
		group_name.setText(name);
	}
	
	private void setGroup_introduce(String introduc){
		group_introduce.setText(introduc);
	}

	private String getGroup_introduc(){
		return group_introduce.getText().toString();
	}
	
	/**
	 * The count from quaryAllMembers becomes the button's label, e.g. 12 members gives the text
	 * "12".
	 */
	protected void sql_getAllnum(String groupid){
		int n = SqlDbGroupMembers.getInstance(this).quaryAllMembers(groupid);
		buttonBychuanshao.setText(String.valueOf(n));
	}
	
	/**
	 * The name returned from the group-info table replaces the text of the name view.
	 */
	protected void sql_getGroupName(String groupid){
		String name = SqlDbGroupInfo.getInstance(this).quary_groupName(groupid);
		setGroupName(name);
		Log.e(TAG, "sql_getGroupName "+name);
	}
	
	
	class ClickListener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			Log.e(TAG, "onClick ");
			switch (view.getId()) {
			case R.id.group_detail_members:
				Intent intent = new Intent(GroupDetailActivity.this,GroupDetail_membersActivity.class);
				intent.putExtra("groupid", groupid);
				startActivity(intent);
				break;

			default:
				break;
			}
			
		}
		
	}

}
