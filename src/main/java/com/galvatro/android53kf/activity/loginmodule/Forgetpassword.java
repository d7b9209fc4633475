/*
 * Password-recovery screen: the account field is filled from the launching intent, the button
 * checks that it is a mobile number, stores it and posts a recovery request through
 * Http53PostClient. A text link opens Web53client with a title and a page address for enterprise
 * accounts instead.
 */
package com.galvatro.android53kf.activity.loginmodule;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.activity.MainFramentActivity;
import com.galvatro.android53kf.http53client.Http53PostClient;
import com.galvatro.android53kf.unit.ConfigManger;
import com.galvatro.android53kf.web.Web53client;
import com.galvatro.android53kf.widget.EdittextCanClear;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class Forgetpassword extends MainFramentActivity {
	private static final String TAG = "Forgetpassword";
	private TextView forgetpassword_msg3_tv;
	private EdittextCanClear forgetpassword_edt;
	private Button forgetpassword_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpassword);
		// Any exception while binding views or filling the field is only logged, and the screen
		// stays open.
		try {
			FindView();
			InitData();
		} catch (Exception e) {
			Log.e(TAG, "" + e.toString());
		}
	}

	private void FindView() {
		forgetpassword_btn = (Button) findViewById(R.id.forgetpassword_btn);
		forgetpassword_btn.setOnClickListener(new onBtnClick());
		forgetpassword_edt = (EdittextCanClear) findViewById(R.id.forgetpassword_edt);
		forgetpassword_msg3_tv = (TextView) findViewById(R.id.forgetpassword_msg3_tv);

		forgetpassword_msg3_tv.setOnClickListener(new onBtnClick());
	}

	private void InitData() {
		// Reads the account passed by the previous screen under the "Intent_fget_password" key.
		String account = getIntent().getStringExtra(
				"Intent_fget_password");
		forgetpassword_edt.setText(account);
	}

	class onBtnClick implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.forgetpassword_btn:
				startSetpasswordActivity();
				break;
			case R.id.forgetpassword_msg3_tv:
				startHttp53ClientKF();
				break;
			}
		}

	}

	private void startSetpasswordActivity() {
		String sPhoneNum = forgetpassword_edt.getText().toString();
		// 判断是否为手机号码
		String regex = "^((13[0-9])|(17[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
		// The number must be 11 digits: "13812345678" matches as "138" plus 8 digits, while
		// "15412345678" fails because 154 is excluded.
		if (Pattern.matches(regex, sPhoneNum)) {
			// The account is saved under "Account" before the request is sent.
			ConfigManger.getInstance(getApplicationContext()).setString(
					"Account", sPhoneNum);
			Map<String, String> params = new HashMap<String, String>();
			params.put("cmd", "FGT");
			params.put("account", sPhoneNum);
			Http53PostClient hpc = new Http53PostClient(this);
			hpc.execute("http://login.im.example:8081", params, Http53PostClient.FGT, Http53PostClient.FBK);
		} else {
			// On a mismatch no request is made; focus returns to the field and an error message
			// shows there.
			forgetpassword_edt.requestFocus();
			forgetpassword_edt.setError("请确认11位电话号码填写正确");
		}
	}

	private void startHttp53ClientKF() {
		// Web53client takes its title and page address from the "IntentKeyTitle" and
		// "IntentKeyUrl" extras.
		Intent intent = new Intent(this, Web53client.class);
		intent.putExtra("IntentKeyTitle", "企业用户找回密码");
		intent.putExtra("IntentKeyUrl",
				"http://www.service.example/?controller=forget_pwd");
		startActivity(intent);
	}
}
