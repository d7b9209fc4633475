/*
 * Shows the installed version from Filestool.getVerion and opens the guide with page_from
 * "page_about". It posts two kinds of request to the login server: CVI with platform, app version
 * and OS version, and FBK with the account and the trimmed feedback text. Only the already-newest
 * outcome of CVI comes back to this screen, through a receiver registered in onCreate and removed
 * in onDestroy.
 */
package com.galvatro.android53kf.activity.set;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.Tcp53Service.DownBtnClickListener;
import com.galvatro.android53kf.activity.MainFramentActivity;
import com.galvatro.android53kf.http53client.Http53PostClient;
import com.galvatro.android53kf.http53client.Http53Request;
import com.galvatro.android53kf.revision.guide.GuideActivitity;
import com.galvatro.android53kf.unit.ConfigManger;
import com.galvatro.android53kf.unit.Filestool;

import java.util.HashMap;
import java.util.Map;

/**
 * About: the app's version, the guide again, the version check (CVI) and feedback (FBK).
 * Http53PostClient answers CVI itself: the update dialog of DownBtnClickListener when a newer
 * version exists, the broadcast "53kf.action.alreadyNew" otherwise.
 */
public class AboutUsActivity extends MainFramentActivity implements View.OnClickListener {

	private static final String URL = "http://login.im.example:8081";
	private EditText about_feedback_edt;

	/**
	 * Any broadcast with this action shows the toast while the screen exists, not only one that
	 * follows a check started here.
	 */
	private BroadcastReceiver alreadyNewReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Filestool.ShowToast(AboutUsActivity.this, "已是最新版本");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		((TextView) findViewById(R.id.about_version_tv)).setText("版本 "
				+ Filestool.getVerion(this));
		about_feedback_edt = (EditText) findViewById(R.id.about_feedback_edt);
		findViewById(R.id.about_guide_tv).setOnClickListener(this);
		findViewById(R.id.about_check_version_tv).setOnClickListener(this);
		findViewById(R.id.about_feedback_btn).setOnClickListener(this);
		registerReceiver(alreadyNewReceiver, new IntentFilter("53kf.action.alreadyNew"));
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver in onCreate. Unregistering a receiver that is not
		// registered throws IllegalArgumentException, so the two calls must stay matched.
		unregisterReceiver(alreadyNewReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about_guide_tv:
			Intent intent = new Intent(AboutUsActivity.this, GuideActivitity.class);
			intent.putExtra("page_from", "page_about");
			startActivity(intent);
			break;
		case R.id.about_check_version_tv:
			checkVersion();
			break;
		case R.id.about_feedback_btn:
			sendFeedback();
			break;
		default:
			break;
		}
	}

	private void checkVersion() {
		// The CVI answer is shown through DownBtnClickListener's handler, which exists only after
		// getInstance, bound to this screen.
		DownBtnClickListener.getInstance(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put(Http53Request.ParametersName.cmd, Http53Request.ParametersRequest.CVI);
		params.put(Http53Request.ParametersName.mobileType, "android");
		params.put(Http53Request.ParametersName.appVersion, Filestool.getVerion(this));
		// Build.VERSION.RELEASE is the user-visible OS version string, such as "4.4.2".
		params.put(Http53Request.ParametersName.mOSVersion, Build.VERSION.RELEASE);
		new Http53PostClient(this).execute(URL, params, Http53PostClient.CVI);
	}

	private void sendFeedback() {
		String content = about_feedback_edt.getText().toString().trim();
		// Trimming turns whitespace-only text into an empty string, so FBK is never posted with
		// blank content.
		if (content.length() == 0) {
			Filestool.ShowToast(this, "请输入反馈内容");
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put(Http53Request.ParametersName.cmd, Http53Request.ParametersRequest.FBK);
		// The sender is identified by the cfg "Account" value, not by anything typed on this
		// screen.
		params.put(Http53Request.ParametersName.account, ConfigManger.getInstance(this).getString("Account"));
		params.put(Http53Request.ParametersName.content, content);
		new Http53PostClient(this).execute(URL, params, Http53PostClient.FBK);
	}
}
