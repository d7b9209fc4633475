/*
 * Builds a centred contact dialog from the dialog_crm_layout resource. The dialog is three
 * quarters of the screen width and sits on a transparent window background. The constructor
 * applies the outside-touch setting and then builds the view, which looks up the cancel button,
 * two dial rows and three text fields. Callers get these widgets through the getters to fill in
 * text and attach click handlers, because the class itself sets no content or listeners.
 */
package com.galvatro.android53kf.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.unit.Filestool;
import com.galvatro.android53kf.unit.Log;

public class DialogCrm extends Dialog {

	public static final int DialogWithTwoBtn = 100;
	
	private Context context;

	// 对话框中的控件
	private ImageButton cancelDialog;
	private RelativeLayout contact_dial;
	private RelativeLayout more_contact_dial;
	private TextView nickname;
	private TextView dial_Num;
	private TextView phone_Num;
	
	// 保存点击事件
	private DialogSearchListener listener;

	private static final String TAG = DialogSearch.class.getSimpleName();

	/**
	 * Uses the platform default dialog theme, unlike the other dialogs here that take a theme
	 * argument. Every widget field is filled before the constructor returns.
	 */
	public DialogCrm(Context context,  boolean CanceledOnTouchOutside) {
		super(context);
		this.context = context;
		setCanceledOnTouchOutside(CanceledOnTouchOutside);
		setDialogViewWithTwoBtn();
	}

	// 设置对话框的View
	private void setDialogViewWithTwoBtn() {

		View v = LayoutInflater.from(context).inflate(
				R.layout.dialog_crm_layout, null);
		v.requestFocus();
		// The content view has to be set before FindView runs, because findViewById searches the
		// dialog's current content.
		setContentView(v);
		getWindow().setGravity(Gravity.CENTER);
		// 设置那个对话框的大小
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		DisplayMetrics dm = Filestool.getDisplay(context);
		// Multiplies before dividing so integer division keeps precision: a 1080 px wide screen
		// gives 1080*9/12 = 810 px.
		int width = (int) ((dm.widthPixels * 9) / 12);
		Log.logD(TAG, "dialog 宽度: " + width);
		lp.width = width;
		getWindow().setAttributes(lp);
		// 去掉窗体的背景
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		FindView();

	}
	
	
	private void FindView(){
		
		cancelDialog = (ImageButton)findViewById(R.id.crm_cancel_btn);
		contact_dial = (RelativeLayout)findViewById(R.id.contact_num);
		more_contact_dial = (RelativeLayout)findViewById(R.id.more_contact_num);
		nickname = (TextView)findViewById(R.id.contact_name);
		dial_Num = (TextView)findViewById(R.id.crm_dial_numer);
		phone_Num = (TextView)findViewById(R.id.crm_phone_num);
	}
	
	public ImageButton getCancelDialog() {
		return cancelDialog;
	}

	/**
	 * Each setter only replaces the stored reference; the widget already inside the dialog's
	 * layout is not swapped or moved.
	 */
	public void setCancelDialog(ImageButton cancelDialog) {
		this.cancelDialog = cancelDialog;
	}

	public RelativeLayout getContact_dial() {
		return contact_dial;
	}

	public void setContact_dial(RelativeLayout contact_dial) {
		this.contact_dial = contact_dial;
	}

	public RelativeLayout getMore_contact_dial() {
		return more_contact_dial;
	}

	public void setMore_contact_dial(RelativeLayout more_contact_dial) {
		this.more_contact_dial = more_contact_dial;
	}

	public TextView getNickname() {
		return nickname;
	}

	public void setNickname(TextView nickname) {
		this.nickname = nickname;
	}

	public TextView getDial_Num() {
		return dial_Num;
	}

	public void setDial_Num(TextView dial_Num) {
		this.dial_Num = dial_Num;
	}

	public TextView getPhone_Num() {
		return phone_Num;
	}

	public void setPhone_Num(TextView phone_Num) {
		this.phone_Num = phone_Num;
	}

	

	// 定义获取事件的对象
	public interface DialogSearchListener {
		public void onClick(View v);
	}
}
