/*
 * Prefills the email from the intent. On save, the trimmed value is sent as EUSR "email" only if
 * it matches a simple address pattern.
 */
package com.galvatro.android53kf.activity.set;

import android.os.Bundle;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.widget.EdittextCanClear;

/**
 * Edits the own email. In: extra "save_listmyinformation"; out: RESULT_OK with
 * "save_listmyinformation".
 */
public class SetMyEmail extends EditMyInformationActivity {

	private EdittextCanClear set_myemail_edt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_myemail);
		set_myemail_edt = (EdittextCanClear) findViewById(R.id.set_myemail_edt);
		String email = getIntent().getStringExtra("save_listmyinformation");
		set_myemail_edt.setText(email == null ? "" : email);
	}

	@Override
	protected void onSave() {
		String email = set_myemail_edt.getText().toString().trim();
		if (!email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
			set_myemail_edt.requestFocus();
			set_myemail_edt.setError("邮箱格式不正确");
			return;
		}
		save("email", email, "save_listmyinformation");
	}
}
