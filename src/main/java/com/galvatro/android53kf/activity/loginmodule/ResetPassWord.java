/*
 * Lets the user set a new password for the account stored under "Account": it checks the two typed
 * entries, posts a PWD request, and logs in again with the new password when a PWD message reaches
 * its handler. The handler sits in a static field that InitData creates and onDestroy clears, and
 * getResetPasswordHandler exposes it to other code. That means the getter returns null before
 * onCreate and after the screen is destroyed. The new password is kept in a field between the
 * request and the reply.
 */
package com.galvatro.android53kf.activity.loginmodule;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.SqlliteDB.SqlDbMethod;
import com.galvatro.android53kf.Tcp53Service.Tcp53ConnectService;
import com.galvatro.android53kf.activity.MainFramentActivity;
import com.galvatro.android53kf.http53client.Http53PostClient;
import com.galvatro.android53kf.unit.ConfigManger;
import com.galvatro.android53kf.unit.Filestool;

import java.util.HashMap;
import java.util.Map;

public class ResetPassWord extends MainFramentActivity implements Handler.Callback{
	private Button reset_password_btn;
	private TextView reset_password_account_tv;
	private EditText reset_password1_edt,reset_password2_edt;
	private String password;
	private ConfigManger configManger;
	private static Handler resetPasswordHandler ;
	public static Handler getResetPasswordHandler(){
		return resetPasswordHandler;
		
	}
	
	@Override
	protected void onCreate( Bundle savedInstanceState) {
		super.onCreate( savedInstanceState);
		setContentView(R.layout.activity_reset_pass_word);
		
		configManger = ConfigManger.getInstance(ResetPassWord.this);
		FindView();
		InitData();
	}
	
	private void FindView() {
		reset_password_btn = (Button)findViewById(R.id.reset_password_btn);
		reset_password_btn.setOnClickListener(new btnClick());
		reset_password_account_tv = (TextView)findViewById(R.id.reset_password_account_tv);
		reset_password1_edt = (EditText)findViewById(R.id.reset_password1_edt);
		reset_password2_edt = (EditText)findViewById(R.id.reset_password2_edt);
		
		
	}
	private void InitData() {
		reset_password_account_tv.setText("账号：" + ConfigManger.getInstance(getApplicationContext()).getString("Account"));
		resetPasswordHandler = new Handler(this);
	}

	@Override
	protected void onDestroy() {
		// Drops pending messages and clears the static reference, so nothing is delivered to a
		// destroyed screen and the static field stops pointing at this activity through the
		// handler's callback.
		if (resetPasswordHandler != null) {
			resetPasswordHandler.removeCallbacksAndMessages(null);
			resetPasswordHandler = null;
		}
		super.onDestroy();
	}
	class btnClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.reset_password_btn:
				completeResetpassword();
				break;

			default:
				break;
			}
			
		}
	}
	private void completeResetpassword() {
		String sPassword1 =reset_password1_edt.getText().toString();
		String sPassword2 =reset_password2_edt.getText().toString();
		// Whichever rule fails, including the mismatch rule, the error is shown on the first field
		// only, and no request is sent.
		String error = checkPassword(sPassword1, sPassword2);
		if (error != null) {
			reset_password1_edt.requestFocus();
			reset_password1_edt.setError(error);
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("cmd", "PWD");
		params.put("account", configManger.getString("Account"));
		params.put("password", sPassword1);
		Http53PostClient clien1 = new Http53PostClient(ResetPassWord.this);
		clien1.execute("http://login.im.example:8081", params, Http53PostClient.PWD);
		// Kept for handleMessage, which logs in with this value once the PWD reply arrives.
		password = sPassword1;
	}

	/**
	 * The password rules, also of registration and of the password change: 6-14 characters, no
	 * spaces, not digits only, typed twice the same, letters and digits only. Returns the message
	 * of the first rule broken, or null.
	 */
	public static String checkPassword(String sPassword1, String sPassword2) {
		// Rules are tried in order and the first failure wins. "12345" stops at the length check,
		// "1234567" at the all-digits check, and "abc123" typed again as "abc124" at the match
		// check.
		int iPassword = Filestool.getWordCount(sPassword1);
		if (iPassword < 6) {
			return "密码至少6位";
		} else if (iPassword > 14) {
			return "密码不能多于14位";
		} else if (Filestool.isHasKongge(sPassword1)) {
			return "不能包含非法字符";
		} else if (sPassword1.matches("[0-9]+")) {
			return "密码不能用纯数字";
		} else if (!sPassword1.equals(sPassword2)) {
			return "2次输入密码不一致";
		} else if (!Filestool.isAllWordAndNum(sPassword1)) {
			return "不能包含汉字等";
		}
		return null;
	}
	@Override
	public boolean handleMessage(Message msg) {
		// Any other what value returns false, so the message is reported as not handled here.
		boolean ret = true;
		switch (msg.what) {
		case Http53PostClient.PWD:
			// password was reset, log in with the new one
			login(configManger.getString("Account"),password);
			break;

		default:
			ret = false;
			break;
		}
		return ret;
	}
	private void login(String account,String password) {
		// Clears IsUsed on every stored user row before the new login is sent.
		SqlDbMethod.getInstance(getApplicationContext()).execSQL("update Userinfo set IsUsed =''");
		Map<String, String> params = new HashMap<String, String>();
		params.put("cmd", "LGN");
		params.put("account", account);
		params.put("password", password);
		Http53PostClient clien = new Http53PostClient(ResetPassWord.this);
		clien.execute("http://login.im.example:8081", params, Http53PostClient.LGN);
		// The TCP connection service is stopped right after the login request is started.
		Filestool.TryStopService(this, Tcp53ConnectService.class.getName());
	}
}
