/*
 * Prefills the signature from the "mysignature" extra and sends the trimmed text as EUSR "note"
 * without any check.
 */
package com.galvatro.android53kf.activity.set;

import android.os.Bundle;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.widget.EditTextLimitByWord;

/**
 * Edits the own signature (User.note). In: extra "mysignature"; out: RESULT_OK with "mysignature".
 */
public class SetMysignature extends EditMyInformationActivity {

	private EditTextLimitByWord set_mysignature_edt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_mysignature);
		set_mysignature_edt = (EditTextLimitByWord) findViewById(R.id.set_mysignature_edt);
		String signature = getIntent().getStringExtra("mysignature");
		set_mysignature_edt.setText(signature == null ? "" : signature);
	}

	@Override
	protected void onSave() {
		// An empty signature is allowed and is sent as an empty value, which clears the stored
		// note once the server confirms.
		save("note", set_mysignature_edt.getText().trim(), "mysignature");
	}
}
