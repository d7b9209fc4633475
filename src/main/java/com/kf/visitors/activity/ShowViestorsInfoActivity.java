/*
 * Shows one website visitor's details, passed in the launching intent under "entity", and offers
 * two actions. Tapping the referrer or current-page text asks for confirmation and then opens that
 * text as a URL in a browser. The talk button, for users whose stored "permission" is "admin" or
 * "1", sends an invitation to the visitor and opens the chat screen. findView must run before
 * initData, because initData writes into the views it looked up. onStart reads the entity that
 * initData stored for the title.
 */
package com.kf.visitors.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.kf.visitors.entity.VistorsEntity;
import com.kf.visitors.service.Tcp53AccMinaIoDisposeHandler;
import com.kf959kf.kefu.R;
import com.galvatro.android53kf.Tcp53Service.MessageManager;
import com.galvatro.android53kf.activity.MainFramentActivity;
import com.galvatro.android53kf.activity.chat.ChatFriend;
import com.galvatro.android53kf.activity.fragment.fragmentTitle;
import com.galvatro.android53kf.unit.ConfigManger;
import com.galvatro.android53kf.unit.Filestool;
import com.galvatro.android53kf.widget.ListViewBychuanshao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ShowViestorsInfoActivity extends MainFramentActivity {

	private TextView item_vistors_from_value;
	private TextView item_vistors_searchType_value;
	private TextView item_vistors_keyWord_value;
	private TextView item_vistors_address_value;
	private TextView item_vistors_currentPage_value;
	private TextView item_vistors_pageCount_value;
	private TextView item_vistors_ip_value;
	private VistorsEntity entity;
	private Dialog loadDialog;
	private ListViewBychuanshao listview;
	private Tcp53AccMinaIoDisposeHandler tcp53AccMinaIoDisposeHandler;
	private String result;
	private List<Map<String, String>> listMap = new ArrayList<Map<String, String>>();

	/**
	 * Set by exitBy2Click and reset to false by its timer thread one second later; while true,
	 * link taps are ignored.
	 */
	private Boolean isShow = false;
	/**
	 * True until openTalkPage runs. After that, taps on the talk button by permitted users do
	 * nothing, so each screen instance sends at most one invitation.
	 */
	private boolean isOpen = true;
	private Button talk_with_vistors;
	private ConfigManger configManger;
	private TextView title;

	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_show_vistors_info);
		configManger = ConfigManger.getInstance(ShowViestorsInfoActivity.this);
		// Order matters: initData fills the TextViews that findView assigns.
		findView();
		initData();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// entity is assigned in initData during onCreate, so it is set by the time onStart runs.
		fragmentTitle.setText(entity.getVistorsName());
	}


	// 初始化界面元素
	private void findView() {
		item_vistors_from_value = (TextView) findViewById(R.id.item_vistors_from_value);
		item_vistors_searchType_value = (TextView) findViewById(R.id.item_vistors_searchType_value);
		item_vistors_keyWord_value = (TextView) findViewById(R.id.item_vistors_keyWord_value);
		item_vistors_address_value = (TextView) findViewById(R.id.item_vistors_address_value);
		item_vistors_currentPage_value = (TextView) findViewById(R.id.item_vistors_currentPage_value);
		item_vistors_pageCount_value = (TextView) findViewById(R.id.item_vistors_pageCount_value);
		item_vistors_ip_value = (TextView) findViewById(R.id.item_vistors_ip_value);

		item_vistors_from_value.setOnClickListener(new openWebView());
		item_vistors_currentPage_value.setOnClickListener(new openWebView());

		talk_with_vistors = (Button) findViewById(R.id.talk_with_vistors);
		talk_with_vistors.setOnClickListener(new forciblyTalk());

	}

	// 初始化界面数据
	private void initData() {
		// The caller must put a serializable VistorsEntity under the key "entity"; every later
		// method reads this field.
		entity = (VistorsEntity) this.getIntent().getSerializableExtra("entity");

		item_vistors_from_value.setText(entity.getFormUrl());
		item_vistors_searchType_value.setText(entity.getSearchType());
		item_vistors_keyWord_value.setText(entity.getKeyWord());
		item_vistors_address_value.setText(entity.getAddress());
		item_vistors_currentPage_value.setText(entity.getCurrentPage());
		// Concatenating "" turns the numeric page count into a String. Otherwise setText(int)
		// would treat the number as a resource id.
		item_vistors_pageCount_value.setText(entity.getPageCount() + "");
		item_vistors_ip_value.setText(entity.getIp());
	}

	class openWebView implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			// Both views share this listener. In each case the URL is the view's current text,
			// which initData set from the entity.
			switch (v.getId()) {
			case R.id.item_vistors_from_value:
				String formUrl = ((TextView) v).getText().toString();
				openWeb(formUrl);
				break;
			case R.id.item_vistors_currentPage_value:
				String currentPageUrl = ((TextView) v).getText().toString();
				openWeb(currentPageUrl);
				break;
			}
		}
	}

	private void openWeb(String url) {
		synchronized (url) {
			// exitBy2Click returns false only for the first tap in a one-second window, so
			// repeated taps do not open several prompts.
			if (!exitBy2Click()) {
				Uri content_url = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, content_url);
				// The package and class are pinned when that browser activity is installed;
				// otherwise any app that can view the URL is used.
				intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
				if (getPackageManager().resolveActivity(intent, 0) == null) {
					intent.setComponent(null);
				}
				// Hands over the view intent together with a prompt text ending in the URL.
				Filestool.openNegative(ShowViestorsInfoActivity.this, intent, "是否打开: " + url);
			}
		}
	}

	// 发送邀请消息
	private void invitationSession() {
		// The IVT body is built from the visitor's khid and ip plus the fixed arguments "2" and
		// "". It is wrapped by getVistorsMessage and sent over the visitor connection.
		MessageManager.sendMessageToVistors(ShowViestorsInfoActivity.this,
				MessageManager.getVistorsMessage(ShowViestorsInfoActivity.this,
						MessageManager.getIVTbody(ShowViestorsInfoActivity.this, entity.getKhid(), entity.getIp(), "2", "")));
		Filestool.ShowToast(ShowViestorsInfoActivity.this, "邀请成功，请耐心等待建立通话");
		// The button is disabled, and openTalkPage clears isOpen, so the invitation cannot be sent
		// again from this screen.
		talk_with_vistors.setEnabled(false);
		openTalkPage();
	}

	class forciblyTalk implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String permission = configManger.getString("permission");
			// Other permission values only get the no-permission toast.
			if (permission.equals("admin") || permission.equals("1")) { 
				if (isOpen) {
					invitationSession();
				}
			} else {
				Filestool.ShowToast(ShowViestorsInfoActivity.this, getResources().getString(R.string.no_permission));
			} 
		}
	}

	private void openTalkPage() {
		if (loadDialog != null && loadDialog.isShowing()) {
			loadDialog.dismiss();
		}
		// From here on, the button label reads as "continue talking" and further taps are ignored.
		isOpen = false;
		talk_with_vistors.setText(getResources().getString(R.string.talk_continue));
		Intent intent = new Intent(ShowViestorsInfoActivity.this, ChatFriend.class);
		// ChatFriend receives the display name with a visitor prefix, and the visitor's khid as
		// the userid.
		intent.putExtra("nickname", "访客:" + entity.getVistorsName());
		intent.putExtra("userid", entity.getKhid());
		startActivity(intent);
	}

	/**
	 * Trace: a tap at 0 s sets isShow and returns false, a tap at 0.5 s returns true, and at 1 s
	 * the timer clears isShow so the next tap is accepted again. The timer cancels itself after
	 * firing, which ends its background thread.
	 */
	private boolean exitBy2Click() {
		if (isShow == false) {
			isShow = true;
			// 1秒内的再次点击视为重复点击
			final Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isShow = false;
					tExit.cancel();
				}
			}, 1000);
			return false;
		} else {
			return true;
		}
	}

}
