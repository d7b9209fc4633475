/*
 * Shows a three-page swipeable guide whose radio-button indicator follows the pager, plus a skip
 * link that leaves the guide. onCreate reads the page_from extra before building the views, so the
 * skip handler can pick its target. It opens Login when the guide was started with page_logo and
 * AboutUsActivity otherwise. Skipping also records isFirstIn as 1 through ConfigManger.
 */
package com.galvatro.android53kf.revision.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.activity.MainFramentActivity;
import com.galvatro.android53kf.activity.loginmodule.Login;
import com.galvatro.android53kf.activity.set.AboutUsActivity;
import com.galvatro.android53kf.revision.adapter.ViewPagerAdapter;
import com.galvatro.android53kf.unit.ConfigManger;

import java.util.ArrayList;
import java.util.List;

public class GuideActivitity extends MainFramentActivity {

	private ViewPager viewPager;
	private TextView skip;
	private Fragment1 fragment1;
	private Fragment2 fragment2;
	private Fragment3 fragment3;
	private List<Fragment> list = new ArrayList<Fragment>();
	private ViewPagerAdapter pagerAdapter;
	private RadioGroup radioGroup;
	private ConfigManger configManger;
	private String pagefrom="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guide);
		configManger=ConfigManger.getInstance(this);
		initData();
		initView();
		// The listener is registered only after initView, because initView is where viewPager is
		// assigned.
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
	}

	private void initData() {
		// getStringExtra gives null when the extra is absent. The skip handler calls equals on the
		// literal, so a null value simply selects AboutUsActivity.
		pagefrom=getIntent().getStringExtra("page_from");
	}

	private void initView() {
		viewPager=(ViewPager)findViewById(R.id.guide_viewpager);
		skip=(TextView)findViewById(R.id.skip);
		radioGroup=(RadioGroup)findViewById(R.id.radio_group);
		fragment1=new Fragment1();
		fragment2=new Fragment2();
		fragment3=new Fragment3();
		// The order the fragments are added is the page order, and it has to match the order of
		// the buttons in radio_group.
		list.add(fragment1);
		list.add(fragment2);
		list.add(fragment3);
		
		pagerAdapter=new ViewPagerAdapter(getSupportFragmentManager(),list);
		viewPager.setAdapter(pagerAdapter);
		skip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if("page_logo".equals(pagefrom)){
					startActivity(new Intent(GuideActivitity.this,Login.class));
				}
				else {
					startActivity(new Intent(GuideActivitity.this,AboutUsActivity.class));
				}
				finish();
				configManger.setInt("isFirstIn", 1);
			}
		});
	}
	
	class MyPageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		/**
		 * Checks the indicator button at the reported page index while a scroll is in progress.
		 * radio_group needs a RadioButton child at every index from 0 to 2, or the cast fails.
		 */
		@Override
		public void onPageScrolled(int position, float arg1, int arg2) {
			((RadioButton)radioGroup.getChildAt(position)).setChecked(true);
		}

		@Override
		public void onPageSelected(int arg0) {
			
		}
		
	}

}
