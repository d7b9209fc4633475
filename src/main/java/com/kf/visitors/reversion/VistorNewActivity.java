/*
 * Shows the new-visitor screen: onCreate inflates activity_new_vistor_layout, and findView then
 * looks up the visitor list inside it.
 */
package com.kf.visitors.reversion;

import android.os.Bundle;
import android.widget.ListView;

import com.kf959kf.kefu.R;
import com.galvatro.android53kf.activity.MainFramentActivity;

/**
 * 新访客列表
 *
 */
public class VistorNewActivity extends MainFramentActivity {

	private ListView vistorList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_vistor_layout);
		findView();
		
	}
	
	/**
	 * Must run after setContentView, because findViewById only searches the layout that is already
	 * set.
	 */
	private void findView(){
		vistorList=(ListView)findViewById(R.id.vistor_new_list);
	}
}
