/*
 * Signs an account in. On a first start (isFirstIn not 1) it opens the guide and finishes before
 * any layout is set. Otherwise it fills in a saved account, applies the stored status_type
 * choices, and may log in automatically. login checks the fields, records the choice and account
 * through SqlDbMethod, then posts an LGN request with account and password through
 * Http53PostClient.
 */
package com.galvatro.android53kf.activity.loginmodule;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.SqlliteDB.Entities.Userinfo;
import com.galvatro.android53kf.SqlliteDB.SqlDbMethod;
import com.galvatro.android53kf.activity.MainFramentActivity;
import com.galvatro.android53kf.http53client.Http53PostClient;
import com.galvatro.android53kf.revision.guide.GuideActivitity;
import com.galvatro.android53kf.unit.ConfigManger;
import com.galvatro.android53kf.widget.EdittextCanClear;
import com.galvatro.android53kf.widget.EdittextCanShowPassword;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The sign-in screen: account, password, remember-password and auto-login choices, and the links
 * to registration and to the forgotten password. On the first start it shows the guide instead.
 */
public class Login extends MainFramentActivity {

	private EdittextCanClear login_account_edt;
	private EdittextCanShowPassword login_password_edt;
	private CheckedTextView login_remember_ctv, login_auto_ctv;
	private ConfigManger configManger;
	private SqlDbMethod dbMethod;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		configManger = ConfigManger.getInstance(this);
		// Any value other than 1 counts as a first start.
		if (configManger.getInt("isFirstIn") != 1) {
			Intent intent = new Intent(this, GuideActivitity.class);
			intent.putExtra("page_from", "page_logo");
			startActivity(intent);
			finish();
			// Returns early, so neither the layout nor the database helper is set up for this
			// instance.
			return;
		}
		setContentView(R.layout.activity_login);
		dbMethod = SqlDbMethod.getInstance(this);
		FindView();
		InitData();
	}

	private void FindView() {
		login_account_edt = (EdittextCanClear) findViewById(R.id.login_account_edt);
		login_password_edt = (EdittextCanShowPassword) findViewById(R.id.login_password_edt);
		login_remember_ctv = (CheckedTextView) findViewById(R.id.login_remember_ctv);
		login_auto_ctv = (CheckedTextView) findViewById(R.id.login_auto_ctv);
		login_account_edt.setPasswordText(login_password_edt);
		login_account_edt.setReme_Pwd(login_remember_ctv);
		login_account_edt.setAuto_Login(login_auto_ctv);
		onBtnClick click = new onBtnClick();
		login_remember_ctv.setOnClickListener(click);
		login_auto_ctv.setOnClickListener(click);
		findViewById(R.id.login_btn).setOnClickListener(click);
		findViewById(R.id.login_registered_tv).setOnClickListener(click);
		findViewById(R.id.login_forget_tv).setOnClickListener(click);
	}

	/**
	 * Fills in the last account used. Userinfo status_type: "1" remember the password, "2" also
	 * log in automatically, "3" neither.
	 */
	private void InitData() {
		// Only the first account the list returns is filled in, and nothing happens when no
		// account is saved.
		List<String> accounts = dbMethod.searchallUserinfo();
		if (accounts.size() == 0)
			return;
		Userinfo userinfo = dbMethod.searchOneUserinfo(accounts.get(0));
		login_account_edt.setText(userinfo.getAccount());
		String status_type = userinfo.getStatus_type();
		if ("1".equals(status_type) || "2".equals(status_type)) {
			login_password_edt.setText(userinfo.getPassword());
			login_remember_ctv.setChecked(true);
		}
		if ("2".equals(status_type)) {
			login_auto_ctv.setChecked(true);
			// Only on a start from the launcher, so that the Login the app opens itself (wrong
			// password, forced out) does not loop; not after the user has logged out
			// (Fragment_new_set sets is_exit_app).
			if (Intent.ACTION_MAIN.equals(getIntent().getAction()) && !configManger.getBool("is_exit_app")) {
				login();
			}
		}
	}

	private void login() {
		// The account is trimmed but the password is not, so spaces in a password are kept.
		String account = login_account_edt.getText().toString().trim();
		String password = login_password_edt.getText().toString();
		if (account.length() == 0) {
			login_account_edt.requestFocus();
			login_account_edt.setError("请输入账号");
			return;
		}
		if (password.length() == 0) {
			login_password_edt.requestFocus();
			login_password_edt.setError("请输入密码");
			return;
		}
		String status_type;
		// Auto-login takes precedence over remember. Both checked gives "2", only remember gives
		// "1", and neither gives "3".
		if (login_auto_ctv.isChecked()) {
			status_type = "2";
		} else if (login_remember_ctv.isChecked()) {
			status_type = "1";
		} else {
			status_type = "3";
		}
		// The account is stored before the request is sent, whatever the answer turns out to be.
		configManger.setString("Account", account);
		// the password is kept only when it is to be remembered
		dbMethod.searchUserinfo(account, account, "3".equals(status_type) ? "" : password,
				status_type, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));

		Map<String, String> params = new HashMap<String, String>();
		params.put("cmd", "LGN");
		params.put("account", account);
		params.put("password", password);
		// The request runs through Http53PostClient.execute with the address, the parameters and
		// the LGN code; this class handles no answer.
		Http53PostClient clien = new Http53PostClient(Login.this);
		clien.execute("http://login.im.example:8081", params, Http53PostClient.LGN);
	}

	class onBtnClick implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.login_remember_ctv:
				login_remember_ctv.toggle();
				// Without the password kept there is nothing to log in with automatically.
				if (!login_remember_ctv.isChecked())
					login_auto_ctv.setChecked(false);
				break;
			case R.id.login_auto_ctv:
				// Checking auto-login also checks remember, so a status_type of "2" always comes
				// with a saved password.
				login_auto_ctv.toggle();
				if (login_auto_ctv.isChecked())
					login_remember_ctv.setChecked(true);
				break;
			case R.id.login_btn:
				login();
				break;
			case R.id.login_registered_tv:
				startActivity(new Intent(Login.this, Registered.class));
				break;
			case R.id.login_forget_tv:
				Intent intent = new Intent(Login.this, Forgetpassword.class);
				// Passes the account as typed, untrimmed, to the forgotten-password screen.
				intent.putExtra("Intent_fget_password", login_account_edt.getText().toString());
				startActivity(intent);
				break;
			}
		}
	}
}
