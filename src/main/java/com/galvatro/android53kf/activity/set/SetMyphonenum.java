/*
 * Prefills the number from the "setPhoneNum" extra. The trimmed value is sent as EUSR "mobile"
 * only after its form is checked.
 */
package com.galvatro.android53kf.activity.set;

import android.os.Bundle;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.widget.EdittextCanClear;

/**
 * Edits the own mobile number. In: extra "setPhoneNum"; out: RESULT_OK with "setPhoneNum".
 */
public class SetMyphonenum extends EditMyInformationActivity {

	private EdittextCanClear set_myphonenum_edt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_myphonenum);
		set_myphonenum_edt = (EdittextCanClear) findViewById(R.id.set_myphonenum_edt);
		String phone = getIntent().getStringExtra("setPhoneNum");
		set_myphonenum_edt.setText(phone == null ? "" : phone);
	}

	@Override
	protected void onSave() {
		String phone = set_myphonenum_edt.getText().toString().trim();
		// Accepts exactly 11 digits starting with 1. For example, "13800000000" passes, while
		// "+8613800000000" and any 10-digit number fail.
		if (!phone.matches("1[0-9]{10}")) {
			set_myphonenum_edt.requestFocus();
			set_myphonenum_edt.setError("请输入11位手机号");
			return;
		}
		save("mobile", phone, "setPhoneNum");
	}
}
