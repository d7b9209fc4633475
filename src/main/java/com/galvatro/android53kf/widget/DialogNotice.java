/*
 * Builds a centred two-button confirmation dialog, eleven twelfths of the screen wide, whose title
 * and body text are set by the caller. The mode passed to the constructor chooses the layout. Only
 * DialogWithTwoBtn inflates clear_record_layout and looks up the buttons and text views.
 */
package com.galvatro.android53kf.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.unit.Filestool;
import com.galvatro.android53kf.unit.Log;

public class DialogNotice extends Dialog {

	public static final int DialogWithTwoBtn = 100;
	
	private Context context;
	
	// 显示两个按钮的对话框
	private Button btn01;
	private Button btn02;
	private TextView dialog_twobtn_title ;
	private TextView dialog_twobtn_content;
	private int mode;

	private static final String TAG = DialogNotice.class.getSimpleName();


	public DialogNotice(Context context,int theme, int mode, boolean CanceledOnTouchOutside) {
		super(context,theme);
		this.context = context;
		this.mode = mode;
		setCanceledOnTouchOutside(CanceledOnTouchOutside);
		// Any other mode skips setup, leaving no content view and all widget fields null, so the
		// text setters and button getters are only usable with DialogWithTwoBtn.
		switch (mode) {
		case DialogWithTwoBtn:
			setDialogViewWithTwoBtn();
			break;
		}
	}

	// 设置两个按钮对话框的View
	private void setDialogViewWithTwoBtn() {

		View v = LayoutInflater.from(context).inflate(
				R.layout.clear_record_layout, null);
		setContentView(v);
		getWindow().setGravity(Gravity.CENTER);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// 设置dialog 的宽度
		DisplayMetrics dm = Filestool.getDisplay(context);
		int screenWidth = dm.widthPixels;
		// This value becomes the dialog width: a 1080 px screen gives 1080*11/12 = 990 px.
		int height = (int) ((screenWidth * 11) / 12);
		Log.logD(TAG, "dialog 宽度: " + height);
		params.width = height;
		
		getWindow().setAttributes(params);

		FindView();

	}
	
	
	private void FindView(){
		
		btn01 = (Button)findViewById(R.id.dialog_btn01);
		btn02 = (Button)findViewById(R.id.dialog_btn02);
		dialog_twobtn_title = (TextView)findViewById(R.id.dialog_twobtn_title);
		dialog_twobtn_content = (TextView)findViewById(R.id.dialog_twobtn_content);
	}
	
	public void setTitlText(String string) {

		dialog_twobtn_title.setText(string);

	}

	public void setContentText(String string) {
		dialog_twobtn_content.setText(string);
	}

	/**
	 * The two buttons get no listeners from this class; callers attach them and handle dismissal
	 * themselves.
	 */
	public Button getBtn01() {
		return btn01;
	}

	public Button getBtn02() {
		return btn02;
	}

	
}
