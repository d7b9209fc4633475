/*
 * Registration screen: it takes a mobile number, checks its format, and checks that the terms box
 * is ticked. It then stores the number under the "Account" config key and posts an APY request
 * through Http53PostClient. Other links on the screen open the service agreement from app assets
 * or a company signup page in Web53client, or go back to Login and close this screen.
 */
package com.galvatro.android53kf.activity.loginmodule;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.activity.MainFramentActivity;
import com.galvatro.android53kf.http53client.Http53PostClient;
import com.galvatro.android53kf.unit.ConfigManger;
import com.galvatro.android53kf.unit.Filestool;
import com.galvatro.android53kf.web.Web53client;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class Registered extends MainFramentActivity{
	private EditText ltreg_inputphonenum_edt;
	private TextView ltreg_registered_company_tv2;
	private TextView ltreg_agreed_policy_tv;
	private TextView ltreg_turntologin_tv;
	private CheckBox ltreg_Agreed_ckbx;
	private Button ltreg_registered_btn;
	
	private ConfigManger configManger;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState);
		setContentView(R.layout.activity_registered);
		
		configManger = ConfigManger.getInstance(Registered.this);
		
		FindView();
	}
	/**
	 * Looks up the views and gives each clickable one its own btnClick instance, so a single
	 * listener class handles every click and tells the views apart by id.
	 */
	private void FindView() {
		
		ltreg_registered_btn = (Button)findViewById(R.id.ltreg_registered_btn);
		ltreg_registered_btn.setOnClickListener(new btnClick());
		ltreg_inputphonenum_edt = (EditText)findViewById(R.id.ltreg_inputphonenum_edt);
		ltreg_Agreed_ckbx = (CheckBox)findViewById(R.id.ltreg_Agreed_ckbx);
		
		ltreg_turntologin_tv = (TextView)findViewById(R.id.ltreg_turntologin_tv);
		ltreg_turntologin_tv.setOnClickListener(new btnClick());
		ltreg_agreed_policy_tv = (TextView)findViewById(R.id.ltreg_agreed_policy_tv);
		ltreg_agreed_policy_tv.setOnClickListener(new btnClick());
		ltreg_registered_company_tv2 = (TextView)findViewById(R.id.ltreg_registered_company_tv2);
		ltreg_registered_company_tv2.setOnClickListener(new btnClick());
	}
	/**
	 * Routes clicks from all four wired views; any id not listed falls to the default branch and
	 * does nothing.
	 */
	class btnClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ltreg_turntologin_tv:
				startLoginActivity();
				break;
			case R.id.ltreg_registered_btn:
				startValidationPhoneActivity();
				break;
			case R.id.ltreg_agreed_policy_tv:
				startAgreementHtml();
				break;
			case R.id.ltreg_registered_company_tv2:
				startHttp53ClientKF();
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Passes the page title and address as the IntentKeyTitle and IntentKeyUrl extras for
	 * Web53client to open; startAgreementHtml uses the same two keys with a local asset page.
	 */
	private void startHttp53ClientKF() {
		Intent html_intent = new Intent(Registered.this,Web53client.class);
		html_intent.putExtra("IntentKeyTitle", "企业用户注册");
		html_intent.putExtra("IntentKeyUrl", "http://www.support.example/?controller=reg&code=2534500");
		startActivity(html_intent);
	}
	private void startAgreementHtml() {
		Intent html_intent = new Intent(Registered.this,Web53client.class);
		html_intent.putExtra("IntentKeyTitle", "服务条款");
		html_intent.putExtra("IntentKeyUrl", "file:///android_asset/html/service_agreement.html");
		startActivity(html_intent);
		
	}
	private void startLoginActivity() {
		 Intent intentStartLogin = new Intent(Registered.this,Login.class);
			startActivity(intentStartLogin);
			// finish() removes this screen from the back stack, so pressing back in Login does not
			// return to registration.
			finish();
	}
	private void startValidationPhoneActivity() {
		String sPhoneNum = ltreg_inputphonenum_edt.getText().toString();
		// Accepts exactly 11 digits with an allowed prefix of 13x, 17x, 15x other than 154, or
		// 180/185-189. For example, "13812345678" matches, while "14012345678" and "15412345678"
		// fail on the prefix.
		boolean MatchFlag = Pattern.matches("^((13[0-9])|(17[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$", sPhoneNum);
		if(MatchFlag){
			if (ltreg_Agreed_ckbx.isChecked()) {

				// The number is saved before the request is sent, so later screens that read
				// "Account", such as ValidationPhone, see it without waiting for the server reply.
				configManger.setString("Account", sPhoneNum);
				// request a verification code for the phone number (request code APY)
				Map<String, String> params = new HashMap<String, String>();
				params.put("cmd", "APY");
				params.put("account", sPhoneNum);
				Http53PostClient clien = new Http53PostClient(Registered.this);
				clien.execute("http://login.im.example:8081", params, Http53PostClient.APY);
			} else {
				Filestool.ShowToast(Registered.this, "请查看使用条款,并勾选同意.");
			}
		}else{
			// The format is checked before the terms box, so an invalid number shows this field
			// error even when the box is unticked.
			ltreg_inputphonenum_edt.requestFocus();
			ltreg_inputphonenum_edt.setError("请确认11位电话号码填写正确");
		}
		
		
		
	}
	

}
