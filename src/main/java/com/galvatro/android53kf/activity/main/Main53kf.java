package com.galvatro.android53kf.activity.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.SqlliteDB.SqlDbMethod;
import com.galvatro.android53kf.Tcp53Service.Tcp53MinaIoChatDisposeHandler;
import com.galvatro.android53kf.activity.MainFramentActivity;
import com.galvatro.android53kf.activity.fragment.fragmentMainTitle;
import com.galvatro.android53kf.activity.fragment.fragmentMain_dynamic;
import com.galvatro.android53kf.activity.fragment.fragmentMain_people;
import com.galvatro.android53kf.activity.fragment.fragmentMain_people_temp;
import com.galvatro.android53kf.activity.fragment.fragmentMain_talk;
import com.galvatro.android53kf.activity.fragment.fragmentMain_vistors;
import com.galvatro.android53kf.http53client.Http53PostClient;
import com.galvatro.android53kf.http53client.Http53Request;
import com.galvatro.android53kf.revision.set.Fragment_new_set;
import com.galvatro.android53kf.unit.ConfigManger;
import com.galvatro.android53kf.unit.Filestool;
import com.galvatro.android53kf.unit.Notification53Manager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Main screen after sign-in: fragmentMainTitle on top, the tab content, and a bottom tab bar
 * 会话 / 访客 / 联系人 / 历史 / 动态 / 我. Each tab's fragment is made the first time the tab is
 * shown and then kept (hidden or shown); the visitor fragment is made at once, because the
 * connection handlers and the visitor count send to it.
 */
public class Main53kf extends MainFramentActivity implements Handler.Callback, View.OnClickListener {

	private static final String TAG = "Main53kf";
	private static final int REQUEST_SCAN = 500;

	private static final int TAB_TALK = 0;
	private static final int TAB_VISTORS = 1;
	private static final int TAB_CONTACTS = 2;
	private static final int TAB_HISTORY = 3;
	private static final int TAB_DYNAMIC = 4;
	private static final int TAB_SET = 5;
	private static final String[] TAB_NAMES = { "会话", "访客", "联系人", "历史", "动态", "我" };

	/** visitor count shown on the 访客 tab */
	public static int vistorNum = 0;

	private static Main53kf main53Activity;
	private static Handler handler;

	private TextView[] tabViews = new TextView[6];
	private Fragment[] fragments = new Fragment[6];
	private LinearLayout main53kf_tab_bar;
	private int currentTab = TAB_TALK;
	private int unReadNum = 0;
	private int historyNum = 0;

	public static Handler getHandle() {
		return handler;
	}

	/** null when the main screen is not open */
	public static Main53kf getMain53Activity() {
		return main53Activity;
	}

	public int getUnReadNum() {
		return unReadNum;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main53kf);
		main53Activity = this;
		handler = new Handler(this);
		FindView();

		// the visitor tab lives from the start
		fragments[TAB_VISTORS] = new fragmentMain_vistors();
		getSupportFragmentManager().beginTransaction()
				.add(R.id.main53kf_content, fragments[TAB_VISTORS])
				.hide(fragments[TAB_VISTORS]).commit();
		currentTab = getTabFromIntent(getIntent(), TAB_TALK);
	}

	private void FindView() {
		main53kf_tab_bar = (LinearLayout) findViewById(R.id.main53kf_tab_bar);
		tabViews[TAB_TALK] = (TextView) findViewById(R.id.main53kf_tab_talk);
		tabViews[TAB_VISTORS] = (TextView) findViewById(R.id.main53kf_tab_vistors);
		tabViews[TAB_CONTACTS] = (TextView) findViewById(R.id.main53kf_tab_contacts);
		tabViews[TAB_HISTORY] = (TextView) findViewById(R.id.main53kf_tab_history);
		tabViews[TAB_DYNAMIC] = (TextView) findViewById(R.id.main53kf_tab_dynamic);
		tabViews[TAB_SET] = (TextView) findViewById(R.id.main53kf_tab_set);
		for (TextView tab : tabViews) {
			tab.setOnClickListener(this);
		}
	}

	/**
	 * Extra "currenttab" (from the notifications): "huihua" 会话, "dongtai" 访客, anything else 我.
	 */
	private int getTabFromIntent(Intent intent, int defaultTab) {
		String tab = intent.getStringExtra("currenttab");
		if (tab == null) {
			return defaultTab;
		} else if ("huihua".equals(tab)) {
			return TAB_TALK;
		} else if ("dongtai".equals(tab)) {
			return TAB_VISTORS;
		}
		return TAB_SET;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		currentTab = getTabFromIntent(intent, currentTab);
	}

	@Override
	protected void onResume() {
		super.onResume();
		showTab(currentTab);
		// new chat messages change the unread total
		Tcp53MinaIoChatDisposeHandler.getInstance(getApplicationContext()).setTcpChatLinstener(new TcpChatCallback());
		UiUpdataNumTotal();
	}

	@Override
	protected void onDestroy() {
		if (main53Activity == this) {
			main53Activity = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabViews.length; i++) {
			if (tabViews[i] == v) {
				boolean shown = fragments[i] != null;
				showTab(i);
				if (shown) {
					reloadTab(i);
				}
				break;
			}
		}
	}

	private Fragment newTabFragment(int tab) {
		switch (tab) {
		case TAB_TALK:
			return new fragmentMain_talk();
		case TAB_VISTORS:
			return new fragmentMain_vistors();
		case TAB_CONTACTS:
			return new fragmentMain_people_temp();
		case TAB_HISTORY:
			return new fragmentMain_people();
		case TAB_DYNAMIC:
			return new fragmentMain_dynamic();
		default:
			return new Fragment_new_set();
		}
	}

	private void showTab(int tab) {
		currentTab = tab;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (fragments[tab] == null) {
			fragments[tab] = newTabFragment(tab);
			transaction.add(R.id.main53kf_content, fragments[tab]);
		}
		for (int i = 0; i < fragments.length; i++) {
			if (fragments[i] != null) {
				if (i == tab) {
					transaction.show(fragments[i]);
				} else {
					transaction.hide(fragments[i]);
				}
			}
		}
		transaction.commit();

		for (int i = 0; i < tabViews.length; i++) {
			tabViews[i].setTextColor(getResources().getColor(
					i == tab ? R.color.title_blue : android.R.color.black));
		}
		// the title bar names only 会话, 访客, 历史 (with its search button) and 我
		if (tab == TAB_TALK) {
			fragmentMainTitle.ChangBtnView("huihua");
		} else if (tab == TAB_VISTORS) {
			fragmentMainTitle.ChangBtnView("dongtai");
		} else if (tab == TAB_HISTORY) {
			fragmentMainTitle.ChangBtnView("lianxiren");
		} else if (tab == TAB_SET) {
			fragmentMainTitle.ChangBtnView("wo");
		} else {
			fragmentMainTitle.HideView();
		}
	}

	/** A tab chosen again reloads its list. */
	private void reloadTab(int tab) {
		Handler tabHandler = null;
		int what = 0;
		switch (tab) {
		case TAB_TALK:
			tabHandler = fragmentMain_talk.getHandler();
			what = fragmentMain_talk.Tab_Talk;
			break;
		case TAB_HISTORY:
			tabHandler = fragmentMain_people.getHandler();
			what = 1;
			break;
		case TAB_DYNAMIC:
			tabHandler = fragmentMain_dynamic.getHandler();
			what = fragmentMain_dynamic.Tab_Dynamic;
			break;
		}
		if (tabHandler != null) {
			tabHandler.sendEmptyMessage(what);
		}
	}

	private void setTabNum(int tab, int num) {
		tabViews[tab].setText(num > 0 ? TAB_NAMES[tab] + "(" + num + ")" : TAB_NAMES[tab]);
	}

	/**
	 * Counts the unread messages of this account and shows the total on the 会话 tab.
	 */
	public void UiUpdataNumTotal() {
		new AsyncTask<String, Integer, Integer>() {
			@Override
			protected Integer doInBackground(String... params) {
				return SqlDbMethod.getInstance(Main53kf.this).selectNotReadMessageNumTotal(params[0]);
			}

			@Override
			protected void onPostExecute(Integer result) {
				unReadNum = result;
				setTabNum(TAB_TALK, unReadNum);
				if (unReadNum == 0) { // 全部已读: the new-message notification goes
					Notification53Manager.getInstance(Main53kf.this);
					Notification53Manager.clearTalk();
				}
			}
		}.execute(ConfigManger.getInstance(this).getString("UserId"));
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:// 访客数
			vistorNum = Integer.valueOf(String.valueOf(msg.obj));
			setTabNum(TAB_VISTORS, vistorNum);
			break;
		case 1:// 历史会话数
			historyNum = Integer.valueOf(String.valueOf(msg.obj));
			setTabNum(TAB_HISTORY, historyNum);
			break;
		case 2:// 访客多选: the fragment shows its own buttons in place of the tab bar
			main53kf_tab_bar.setVisibility(View.GONE);
			break;
		case 3:
			main53kf_tab_bar.setVisibility(View.VISIBLE);
			break;
		case 5:// 搜索框打开
			fragmentMainTitle.HideView();
			main53kf_tab_bar.setVisibility(View.GONE);
			break;
		case 6:// 搜索框关闭
			fragmentMainTitle.showView();
			main53kf_tab_bar.setVisibility(View.VISIBLE);
			break;
		case 500:// 扫一扫
			startScan();
			break;
		}
		return false;
	}

	/** The camera takes a picture of the QR code, which is read here (zxing). */
	private void startScan() {
		try {
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_SCAN);
		} catch (ActivityNotFoundException e) {
			Filestool.ShowToast(this, "未找到相机");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SCAN && resultCode == Activity.RESULT_OK && data != null) {
			String uniqueid = decodeQrCode((Bitmap) data.getParcelableExtra("data"));
			if (uniqueid == null) {
				Filestool.ShowToast(this, "未识别到二维码");
			} else {
				confirmScanLogin(uniqueid);
			}
		}
	}

	/** The text of the QR code in the picture, or null when none is found. */
	private String decodeQrCode(Bitmap picture) {
		try {
			int width = picture.getWidth();
			int height = picture.getHeight();
			int[] pixels = new int[width * height];
			picture.getPixels(pixels, 0, width, 0, 0, width, height);
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels)))).getText();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The scanned code signs in the web version of this account once confirmed.
	 */
	private void confirmScanLogin(final String uniqueid) {
		new AlertDialog.Builder(this)
				.setTitle(R.string.vistors_item_title)
				.setPositiveButton(R.string.scanning_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ConfigManger configManger = ConfigManger.getInstance(Main53kf.this);
						Map<String, String> params = new HashMap<String, String>();
						params.put(Http53Request.Scan2Login.COMPANY_ID, configManger.getString("CompanyId"));
						params.put(Http53Request.Scan2Login.ID6D, configManger.getString("UserId"));
						params.put(Http53Request.Scan2Login.PHONEID, configManger.getString("phoneId"));
						params.put(Http53Request.Scan2Login.UNIQUEID, uniqueid);
						Http53PostClient client = new Http53PostClient(Main53kf.this);
						client.setCallBackListener(new ScanCallBack());
						client.execute(Http53PostClient.Scan2Login_URL, params, Http53PostClient.SCAN2LGI);
					}
				})
				.setNegativeButton(R.string.scanning_canle, null)
				.show();
	}

	class ScanCallBack implements Http53PostClient.CallBackListener {

		@Override
		public void onSuccess(int responseCode, String content) {
			String code = null;
			try {
				code = new JSONObject(content).getString("code");
			} catch (Exception e) {
				android.util.Log.e(TAG, "SCAN2LGI " + e.toString());
			}
			Filestool.ShowToast(Main53kf.this, "0".equals(code) ? "登录成功" : "登录失败");
		}

		@Override
		public void onFailure(int responseCode, String content) {
		}
	}

	class TcpChatCallback implements Tcp53MinaIoChatDisposeHandler.CallBackTcpChatLinstener {

		@Override
		public void CallBackChat(int what, Object data) {
			if (what == 105044) {
				UiUpdataNumTotal();
				// the conversations list shows the new message too
				reloadTab(TAB_TALK);
			}
		}
	}
}
