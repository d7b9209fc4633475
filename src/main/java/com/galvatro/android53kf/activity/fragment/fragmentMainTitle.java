/*
 * Title-bar fragment whose views and Handler sit in static fields, so other screens can change it
 * through static calls without holding the instance. ChangBtnView sets the title and chooses which
 * right-side control shows for a tab id stored in tabId. That id later decides what the right
 * button does: on "lianxiren" it opens SearchTalkHistoryActivity, whose result is forwarded to
 * fragmentMain_people; otherwise it messages fragmentMain_vistors. The talk control toggles a
 * lazily built popup whose items open settings or post messages to fragmentMain_talk or Main53kf.
 * The static methods touch views assigned in FindView, so they work only after onActivityCreated
 * has run.
 */
package com.galvatro.android53kf.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.activity.main.Main53kf;
import com.galvatro.android53kf.activity.set.CommonSetting;
import com.galvatro.android53kf.unit.Log;

public class fragmentMainTitle extends Fragment implements View.OnClickListener,Handler.Callback{
	
	/**
	 * Static so the static methods can reach them; reassigned on each FindView from the current
	 * view hierarchy.
	 */
	private static RelativeLayout  main;
	private static TextView main_title,talk_set;
	private static RelativeLayout talk_layout;
	private static TextView vistor_pick;
	/**
	 * Current tab id; read by ChangBtnView, btnIsClick and the right-button click.
	 */
	private static String tabId = "talk";
	private Context context;
	private static Handler handler;
	private static final String TAG = "fragmentMainTitle";
	private PopupWindow popupWindow;
	private LinearLayout setLayout,deleteLayout,scanLayout;
	/**
	 * Filled by getLocationOnScreen with the talk control's screen x and y.
	 */
	private int location[] = new int[2];
	private View popup_view;
	/**
	 * Measured popup size; zero until getPopupWindow first builds the popup.
	 */
	private int popupwidth = 0;
	private int popupHight = 0;
	/**
	 * Whether the popup is showing; the dismiss listener clears it when the popup closes by an
	 * outside touch as well.
	 */
	private boolean isShow = false;
	
	public static final int ALPHA_DURATION = 200;
	public static final int TRANSLATE_DURATION = 200;
		
	public static Handler getHandler(){
		return handler;
	}
	
	/**
	 * Re-shows the title bar first if HideView had hidden it.
	 */
	public static void ChangBtnView(String flagId){
		tabId = flagId;
		if(View.GONE == main.getVisibility()){//不显示的时候显示
			showView();
		}
		
		if("huihua".equals(flagId)){
			main_title.setText("会话");
			talk_layout.setVisibility(View.VISIBLE);
			vistor_pick.setVisibility(View.GONE);
		}else if("dongtai".equals(flagId)){
			main_title.setText("访客");
			talk_layout.setVisibility(View.GONE);
			// Only the history tab's label is replaced; a label already switched by handleMessage
			// is kept.
			if("搜索".equals(vistor_pick.getText().toString())){
				vistor_pick.setText("全选");
			}
			vistor_pick.setVisibility(View.VISIBLE);
		}else if("lianxiren".equals(flagId)){//历史会话: the button opens the search form
			main_title.setText("历史");
			talk_layout.setVisibility(View.GONE);
			vistor_pick.setText("搜索");
			vistor_pick.setVisibility(View.VISIBLE);
		}else{
			main_title.setText("我");
			talk_layout.setVisibility(View.GONE);
			vistor_pick.setVisibility(View.GONE);
		}
	}
	
	public static void HideView(){
		main.setVisibility(View.GONE);
	}
	
	public static void showView(){
		main.setVisibility(View.VISIBLE);
	}
	
	public static String getTabId(){
		return tabId;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resets the shared tab to the history tab each time the fragment is created.
		tabId = "lianxiren";
		// Bound to this thread's looper; messages land in handleMessage below.
		handler = new Handler(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_main_title, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView() is non-null only after onCreateView, so the view lookups wait until here.
		FindView();
	}

	public void FindView(){
		main = (RelativeLayout) getView().findViewById(R.id.fragment_main);
		main_title = (TextView) getView().findViewById(R.id.main_title);
		talk_set = (TextView) getView().findViewById(R.id.btn_talk);
		vistor_pick = (TextView) getView().findViewById(R.id.btn_vistor);
		vistor_pick.setOnClickListener(new btnClick());
		talk_layout = (RelativeLayout) getView().findViewById(R.id.talk_pick_layout);
		talk_layout.setOnClickListener(new btnClick());
	}
	
	/***
	 * 获取PopupWindow实例
	 */
	private PopupWindow getPopupWindow( ) {
		// Built on first use and reused afterwards, so the listeners and measured size are set
		// only once.
		if (null != popupWindow) {
			return popupWindow;
		} else {
			//加载布局
			popup_view = LayoutInflater.from(context).inflate(R.layout.talk_top_popup_item,null,false);
			//设置弹出框的高度以及宽度
			popupWindow = new PopupWindow(popup_view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			//设置弹出框的背景
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			//设置弹出框的弹出和关闭的动画样式
			popupWindow.setAnimationStyle(R.style.popup_window_style);
			//获取宽度和高度
			popup_view.measure(0, 0);
			// measure(0, 0) measures with unspecified bounds, giving the content's natural size
			// used to right-align the popup.
			popupwidth = popup_view.getMeasuredWidth();
			popupHight = popup_view.getMeasuredHeight();
			// Together with the background drawable set above, lets a touch outside the popup
			// dismiss it.
			popupWindow.setOutsideTouchable(true);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					isShow = false;
				}
			});
			
			setLayout = (LinearLayout) popup_view.findViewById(R.id.set_layout);//设置
			deleteLayout = (LinearLayout) popup_view.findViewById(R.id.delete_layout);//删除
			scanLayout = (LinearLayout) popup_view.findViewById(R.id.scan_layout);//扫描
			
			setLayout.setOnClickListener(this);
			deleteLayout.setOnClickListener(this);
			scanLayout.setOnClickListener(this);
		}
		return popupWindow;		
	}

	/**
	 * 事件处理
	 */
	private void btnIsClick() {
		Log.logD(TAG, "btnIsClick:"+ tabId);
		if("lianxiren".equals(tabId)){
			Intent intent = new Intent(context, SearchTalkHistoryActivity.class);
			// Request code 0; the search result comes back in onActivityResult.
			startActivityForResult(intent, 0);
		}else if("huihua".equals(tabId)){
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the "resultStr" extra as the obj of a what=0 message to the contacts fragment's
		// handler.
		if(resultCode == Activity.RESULT_OK){
			fragmentMain_people.getHandler().sendMessage(Message.obtain(null, 0, data.getStringExtra("resultStr")));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_layout://设置
			Intent intent = new Intent(getActivity(), CommonSetting.class);
			startActivity(intent);
			// Each menu item closes the popup after acting; isShow is cleared by the dismiss
			// listener.
			getPopupWindow().dismiss();
			break;
		case R.id.delete_layout://删除
			fragmentMain_talk.getHandler().sendEmptyMessage(fragmentMain_talk.Talk_Menu);
			getPopupWindow().dismiss();
			break;
		case R.id.scan_layout://扫一扫
			Main53kf.getHandle().sendEmptyMessage(500);
			getPopupWindow().dismiss();
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// Both cases toggle between the two visitor labels and differ only from a third label:
		// from "搜索", 100 gives "全选" and 101 gives "取消".
		case 100:
			if("全选".equals(vistor_pick.getText().toString())){
				vistor_pick.setText("取消");
			}else{
				vistor_pick.setText("全选");
			}
			break;
		case 101:
			if("取消".equals(vistor_pick.getText().toString())){
				vistor_pick.setText("全选");
			}else{
				vistor_pick.setText("取消");
			}
			break;
		}
		// Returning false lets the Handler's own handleMessage run too, which here is the default
		// no-op.
		return false;
	}
	
	class btnClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_vistor:
				// On the history tab the button opens the search screen; the break inside the if
				// keeps it from also messaging the visitors fragment.
				if("lianxiren".equals(tabId)){
					btnIsClick();
					break;
				}
				fragmentMain_vistors.getHandler().sendEmptyMessage(1);
				break;
			case R.id.talk_pick_layout:
				if(isShow){ 
					getPopupWindow().dismiss();
					isShow = false;
				}else{
					talk_set.getLocationOnScreen(location);
					// Right-aligns the popup with the control and places it 10 px below: a control
					// at x 600, width 80, with a 200-wide popup gives x 480.
					getPopupWindow().showAtLocation(talk_set, Gravity.NO_GRAVITY, location[0]+talk_set.getWidth()-popupwidth, location[1]+talk_set.getHeight()+10);
					isShow = true;
				}
				break;
			}
		}
	}
}
