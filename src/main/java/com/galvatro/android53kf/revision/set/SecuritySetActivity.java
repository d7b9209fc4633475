package com.galvatro.android53kf.revision.set;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.activity.MainFramentActivity;
import com.galvatro.android53kf.widget.ButtonBychuanshao;

/**
 * Security settings: opens Question_set_activity to set the two security questions. That screen
 * answers with result code 2 once the server has stored them.
 */
public class SecuritySetActivity extends MainFramentActivity {

	private static final int REQUEST_QUESTION = 1;
	/** Question_set_activity's result code (0x02) after a successful save. */
	private static final int RESULT_QUESTION_SET = 2;
	private ButtonBychuanshao security_question_btncs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security_set);
		security_question_btncs = (ButtonBychuanshao) findViewById(R.id.security_question_btncs);
		security_question_btncs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(SecuritySetActivity.this, Question_set_activity.class),
						REQUEST_QUESTION);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_QUESTION && resultCode == RESULT_QUESTION_SET) {
			security_question_btncs.setText("已设置");
		}
	}
}
