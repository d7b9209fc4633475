/*
 * Validates the two password fields with ResetPassWord.checkPassword and sends the new password
 * through the base class's save as EUSR "password". On success the overridden onChanged updates
 * the remembered login row instead of the User table. No result extra is set, because resultKey is
 * null and the override never calls setResult.
 */
package com.galvatro.android53kf.activity.set;

import android.os.Bundle;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.activity.loginmodule.ResetPassWord;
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

	/** The rules of ResetPassWord. */
	@Override
	protected void onSave() {
		String password1 = modifypw_password1_edt.getText().toString();
		String password2 = modifypw_password2_edt.getText().toString();
		String error = ResetPassWord.checkPassword(password1, password2);
		if (error != null) {
			modifypw_password1_edt.requestFocus();
			modifypw_password1_edt.setError(error);
			return;
		}
		// resultKey can be null here only because the onChanged below never puts a result extra.
		save("password", password1, null);
	}

	@Override
	protected void onChanged() {
		// The "password <> ''" condition limits the update to a row whose password is remembered,
		// so an account saved without a password stays without one.
		dbMethod.execSQL("update Userinfo set password =? where account =? and password <> ''",
				new String[] { value, configManger.getString("Account") });
		Filestool.ShowToast(this, "修改成功");
		finish();
	}
}
