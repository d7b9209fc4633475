/*
 * Hosts the company contact screen. onCreate loads the config singleton, inflates the layout and
 * builds one tab per entry of the contact type string array. It then sends a single request that
 * MessageManager builds from the stored local and service TCP addresses. Each tab takes its tag
 * and its content view id from Constants at the same index. The tab change listener keeps the
 * selected tab's tag in tabTag.
 */
package com.kf.companycontact.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.kf959kf.kefu.R;
import com.galvatro.android53kf.Tcp53Service.MessageManager;
import com.galvatro.android53kf.activity.MainFramentActivity;
import com.galvatro.android53kf.unit.ConfigManger;
import com.galvatro.android53kf.unit.Constants;

public class CompanyContactActivity extends MainFramentActivity{
	
	private TabWidget tabs;
	private TabHost tabHost;
	/**
	 * Starts at the first visitors tag and is overwritten by tabChanged on every tab switch.
	 */
	private String tabTag=Constants.vistors_tabTag[0];
	private ConfigManger configManger;
	private MessageManager manager;
	
	private static final String TAG="CompanyContactActivity";
	private static final String KEY_fatherName="key_fatherName";
	private static final String KEY_childName="Key_childName";
	private static final String KEY_childHeadimg="Key_childHeadimg";
	private static final String KEY_chileNote="Key_chileNote";
	private static final String KEY_userid="KEY_userid";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		configManger = ConfigManger.getInstance(this);
		setContentView(R.layout.company_contact_layout);
		initTab();
		getMessage();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * The body runs only while tabHost is null, so a repeat call adds no duplicate tabs. setup()
	 * must come before addTab for a TabHost found by id. The loop is bounded by the title array,
	 * so Constants.contact_tabTag and contact_tablayout need at least as many entries. With three
	 * titles, tabs 0 to 2 get tag i and content view i.
	 */
	private void initTab(){
		if(tabHost==null){
			tabHost=(TabHost) this.findViewById(android.R.id.tabhost);
			tabs=(TabWidget) this.findViewById(android.R.id.tabs);
			tabHost.setup();
			tabHost.getTabWidget().setDividerDrawable(null);
			String [] icontext=getResources().getStringArray(R.array.contact_type_arrary);
			for (int i = 0; i < icontext.length; i++) {
				View view=LayoutInflater.from(this).inflate(R.layout.tabitem_contact_title,null);
				TextView icon_titile_txtv=(TextView) view.findViewById(R.id.contact_icon_titile_txtv);
				icon_titile_txtv.setText(icontext[i]);
				tabHost.addTab(tabHost.newTabSpec(Constants.contact_tabTag[i])
						.setIndicator(view)
						.setContent(Constants.contact_tablayout[i]));
			}
			tabHost.setOnTabChangedListener(new tabChanged());
		}
	}
	
	/**第一次进入群组列表，发送一个获取群组包*/
	private void getMessage(){
		MessageManager.SendMessage(CompanyContactActivity.this, 
				MessageManager.getMessage(
						CompanyContactActivity.this, 
						configManger.getString("TCP_localAdress"),
						configManger.getString("TCP_ServiceAdress"), 
						MessageManager.getCompanyBody(CompanyContactActivity.this), 
						10));
	}
	
	/**TAB键切换监听*/
	class tabChanged implements TabHost.OnTabChangeListener{
		@Override
		public void onTabChanged(String tabId) {
			tabTag=tabId;
		}
	}
	class tabClick implements View.OnClickListener{
		int sortType=0;
		int index;
		ImageView view;

		public tabClick(ImageView view,int index){
			this.index=index;
			this.view=view;
		}
		
		@Override
		public void onClick(View v) {
		}
		
	}
}
