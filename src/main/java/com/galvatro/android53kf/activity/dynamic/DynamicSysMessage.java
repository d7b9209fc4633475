/*
 * Shows a system message whose title and content arrive as the KeyTitle and KeyContent intent
 * extras. onCreate binds the two text views before InitData reads the extras into them, and a
 * missing extra leaves its view empty.
 */
package com.galvatro.android53kf.activity.dynamic;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.activity.MainFramentActivity;

/**
 * 系统信息
 * 
 */
public class DynamicSysMessage extends MainFramentActivity {
	private static final String TAG = "DynamicSysMessage";
	/**
	 * Extra keys callers use to pass the message title and body to this screen.
	 */
	public static final String KeyTitle = "KeyTitle";
	public static final String KeyContent = "KeyContent";

	private TextView dynamic_sys_titile;
	private TextView dynamic_sys_content;
	private LinearLayout dynamic_sys_lineaerlayout;

	private String title;
	private String content;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_sys_message);
		FindView();
		InitData();
	}

	void FindView() {
		dynamic_sys_titile = (TextView) findViewById(R.id.dynamic_sys_titile);
		dynamic_sys_content = (TextView) findViewById(R.id.dynamic_sys_content);
		dynamic_sys_lineaerlayout = (LinearLayout) findViewById(R.id.dynamic_sys_lineaerlayout);
	}

	void InitData() {
		title = getIntent().getStringExtra(KeyTitle);
		content = getIntent().getStringExtra(KeyContent);
		dynamic_sys_titile.setText(title);
		dynamic_sys_content.setText(content);
	}

}
