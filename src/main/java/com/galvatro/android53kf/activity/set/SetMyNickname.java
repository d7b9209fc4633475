/*
 * Prefills the nickname from the intent and sends the trimmed text as EUSR "nickname". An empty or
 * blank entry stops with a toast and sends nothing.
 */
package com.galvatro.android53kf.activity.set;

import android.os.Bundle;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.unit.Filestool;
import com.galvatro.android53kf.widget.EditTextLimitByWord;

/**
 * Edits the own nickname. In: extra "save_listmyinformation"; out: RESULT_OK with
 * "save_listmyinformation".
 */
public class SetMyNickname extends EditMyInformationActivity {

	private EditTextLimitByWord set_mynickname_edt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_mynickname);
		set_mynickname_edt = (EditTextLimitByWord) findViewById(R.id.set_mynickname_edt);
		String nickname = getIntent().getStringExtra("save_listmyinformation");
		set_mynickname_edt.setText(nickname == null ? "" : nickname);
	}

	@Override
	protected void onSave() {
		// getText on EditTextLimitByWord yields a String, and it is trimmed so leading and
		// trailing spaces are neither counted nor stored.
		String nickname = set_mynickname_edt.getText().trim();
		if (nickname.length() == 0) {
			Filestool.ShowToast(this, "昵称不能为空");
			return;
		}
		save("nickname", nickname, "save_listmyinformation");
	}
}
