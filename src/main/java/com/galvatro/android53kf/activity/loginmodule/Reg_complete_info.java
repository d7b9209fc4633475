/*
 * Collects a nickname and a twice-typed password for the account already stored under cfg
 * "Account", then sends them as a REG post. When the REG answer reaches the static handler, the
 * screen posts LGN with the same account and password. Each onCreate replaces the handler through
 * InitData, so it belongs to the screen created last. The password typed at submit time is kept in
 * a field, because handleMessage runs later and needs it for the login.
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
import com.galvatro.android53kf.activity.MainFramentActivity;
import com.galvatro.android53kf.http53client.Http53PostClient;
import com.galvatro.android53kf.unit.ConfigManger;

import java.util.HashMap;
import java.util.Map;

/**
 * Last step of registration: nickname and password for the verified phone number (REG). On
 * status 2201 Http53PostClient sends message REG here, and the new account logs in (LGN).
 */
public class Reg_complete_info extends MainFramentActivity implements Handler.Callback{
	private TextView reg_complete_account_tv;
	private EditText reg_complete_nickname_edt,reg_complete_password1_edt,reg_complete_password2_edt;
	private Button reg_complete_btn;
	private String password;
	private ConfigManger configManger;
	/**
	 * Null until the first screen reaches InitData, so a caller of the getter below has to allow
	 * for null.
	 */
	private static Handler reg_complete_info_Handler;
	public static Handler getReg_complete_info_Handler(){
		return reg_complete_info_Handler;
	}

	@Override
	protected void onCreate( Bundle savedInstanceState) {
		super.onCreate( savedInstanceState);
		setContentView(R.layout.activity_reg_complete_info);

		configManger = ConfigManger.getInstance(Reg_complete_info.this);
		// FindView must run before InitData, which writes into the account TextView found here.
		FindView();
		InitData();
	}

	private void FindView() {
		reg_complete_account_tv = (TextView)findViewById(R.id.reg_complete_account_tv);
		reg_complete_nickname_edt = (EditText)findViewById(R.id.reg_complete_nickname_edt);
		reg_complete_password1_edt = (EditText)findViewById(R.id.reg_complete_password1_edt);
		reg_complete_password2_edt = (EditText)findViewById(R.id.reg_complete_password2_edt);
		reg_complete_btn = (Button)findViewById(R.id.reg_complete_btn);
		reg_complete_btn.setOnClickListener(new btnClick());
	}

	private void InitData() {
		reg_complete_account_tv.setText("账号：" + configManger.getString("Account"));
		reg_complete_info_Handler = new Handler(this);
	}

	class btnClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.reg_complete_btn:
				completeRegistered();
				break;

			default:
				break;
			}
		}
	}

	private void completeRegistered() {
		String sNickname = reg_complete_nickname_edt.getText().toString().trim();
		String sPassword1 = reg_complete_password1_edt.getText().toString();
		String sPassword2 = reg_complete_password2_edt.getText().toString();

		// The password check always runs, but its message is shown only when the nickname is
		// non-empty. The nickname is trimmed and the passwords are not, so spaces count as
		// password characters.
		String error = ResetPassWord.checkPassword(sPassword1, sPassword2);
		if(sNickname.length()==0){
			reg_complete_nickname_edt.requestFocus();
			reg_complete_nickname_edt.setError("请输入昵称");
		}else if(error != null){
			reg_complete_password1_edt.requestFocus();
			reg_complete_password1_edt.setError(error);
		}else{
			Map<String, String> params = new HashMap<String, String>();
			params.put("cmd", "REG");
			params.put("account", configManger.getString("Account"));
			params.put("nickname", sNickname);
			params.put("password", sPassword1);
			Http53PostClient clien = new Http53PostClient(Reg_complete_info.this);
			clien.execute("http://login.im.example:8081", params, Http53PostClient.REG);
			// Set only after the request is started and read when the REG answer arrives, so a
			// second tap before that answer replaces it with the newer entry.
			password = sPassword1;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Returning false for any other code lets Handler fall back to its own handleMessage,
		// which does nothing for a plain Handler.
		boolean ret = true;
		switch (msg.what) {
		case Http53PostClient.REG:
			// registration is complete, log in with the new account
			login(configManger.getString("Account"),password);
			break;

		default:
			ret = false;
			break;
		}
		return ret;
	}

	/**
	 * The account is read again from cfg rather than from the REG reply, so the login targets
	 * exactly the account that was just registered.
	 */
	private void login(String account,String password) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("cmd", "LGN");
		params.put("account", account);
		params.put("password", password);
		Http53PostClient clien = new Http53PostClient(Reg_complete_info.this);
		clien.execute("http://login.im.example:8081", params, Http53PostClient.LGN);
	}
}
