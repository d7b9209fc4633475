package com.galvatro.android53kf.activity.loginmodule;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.activity.MainFramentActivity;
import com.galvatro.android53kf.revision.guide.GuideActivitity;
import com.galvatro.android53kf.unit.ConfigManger;
import com.galvatro.android53kf.widget.EdittextCanClear;
import com.galvatro.android53kf.widget.EdittextCanShowPassword;

/**
 * The sign-in screen: account, password, remember-password and auto-login choices, and the links
 * to registration and to the forgotten password. On the first start it shows the guide instead.
 */
public class Login extends MainFramentActivity {

	private EdittextCanClear login_account_edt;
	private EdittextCanShowPassword login_password_edt;
	private CheckedTextView login_remember_ctv, login_auto_ctv;
	private ConfigManger configManger;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		configManger = ConfigManger.getInstance(this);
		if (configManger.getInt("isFirstIn") != 1) {
			Intent intent = new Intent(this, GuideActivitity.class);
			intent.putExtra("page_from", "page_logo");
			startActivity(intent);
			finish();
			return;
		}
		setContentView(R.layout.activity_login);
		FindView();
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
		((Button) findViewById(R.id.login_btn)).setOnClickListener(click);
		((TextView) findViewById(R.id.login_registered_tv)).setOnClickListener(click);
		((TextView) findViewById(R.id.login_forget_tv)).setOnClickListener(click);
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
				login_auto_ctv.toggle();
				if (login_auto_ctv.isChecked())
					login_remember_ctv.setChecked(true);
				break;
			case R.id.login_btn:
				break;
			case R.id.login_registered_tv:
				
				break;
			case R.id.login_forget_tv:
				Intent intent = null;
				intent.putExtra("Intent_fget_password", login_account_edt.getText().toString());
				break;
			}
		}
	}
}
