package com.galvatro.android53kf.activity.set;

import android.os.Bundle;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.unit.Filestool;
import com.galvatro.android53kf.widget.EdittextCanClear;

/**
 * Changes the password of an ordinary (putong) user: the new password twice, sent as EUSR
 * "password". The remembered login password follows the change.
 */
public class ModifypwActivity extends EditMyInformationActivity {

	private EdittextCanClear modifypw_password1_edt, modifypw_password2_edt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifypw);
		modifypw_password1_edt = (EdittextCanClear) findViewById(R.id.modifypw_password1_edt);
		modifypw_password2_edt = (EdittextCanClear) findViewById(R.id.modifypw_password2_edt);
	}

	/** Same rules as ResetPassWord: 6-14 letters or digits, not digits only, typed twice. */
	@Override
	protected void onSave() {
		String password1 = modifypw_password1_edt.getText().toString();
		String password2 = modifypw_password2_edt.getText().toString();
		int count = Filestool.getWordCount(password1);
		String error = null;
		if (count < 6) {
			error = "密码至少6位";
		} else if (count > 14) {
			error = "密码不能多于14位";
		} else if (Filestool.isHasKongge(password1)) {
			error = "不能包含非法字符";
		} else if (password1.matches("[0-9]+")) {
			error = "密码不能用纯数字";
		} else if (!Filestool.isAllWordAndNum(password1)) {
			error = "不能包含汉字等";
		} else if (!password1.equals(password2)) {
			error = "2次输入密码不一致";
		}
		if (error != null) {
			modifypw_password1_edt.requestFocus();
			modifypw_password1_edt.setError(error);
			return;
		}
		save("password", password1, null);
	}

	@Override
	protected void onChanged() {
		dbMethod.execSQL("update Userinfo set password =? where account =? and password <> ''",
				new String[] { value, configManger.getString("Account") });
		Filestool.ShowToast(this, "修改成功");
		finish();
	}
}
