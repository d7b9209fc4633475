/*
 * A themed Dialog whose content depends on a mode code chosen at construction. PROGRESSDIALOG (1)
 * shows a loading layout, optionally with a custom message. DIALOG_HEAD_ICON (10) shows three
 * buttons in a full-width panel at the bottom. DIALOG_SELECE_SEX (20), available only through the
 * constructor that takes a sex string, reuses that button layout to choose male or female with a
 * marker image. Clicks go through btnOnClick, which forwards them to the listener set by
 * setOnClickLintener and, in sex mode, moves the marker. onDestroy is not a Dialog callback, so
 * the owner has to call it to free the marker images.
 */
package com.galvatro.android53kf.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.unit.Filestool;

public class DialogBychuanshao extends Dialog {

	/**
	 * 主界面内的用户头像
	 */
	public static final int DIALOG_HEAD_ICON = 10;
	public static final int PROGRESSDIALOG = 1;
	// 性别选择
	public static final int DIALOG_SELECE_SEX = 20;
	// 头像
	private Button btn01;
	private Button btn02;
	private Button btn03;
	private OnClickListener listenerHeadIcon;
	private Context context;
	private ImageView loading_sex_m_imgv;
	private ImageView loading_sex_f_imgv;
	/**
	 * Decides which layout the constructor builds, which buttons get wired, and whether clicks
	 * move the sex marker.
	 */
	private int mode;

	/**
	 * The protected constructors set neither context nor mode, so mode stays 0 and no content is
	 * built.
	 */
	protected DialogBychuanshao(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	protected DialogBychuanshao(Context context) {
		super(context);
	}

	public DialogBychuanshao(Context context, int theme, int mode,
			boolean CanceledOnTouchOutside) {
		super(context, theme);
		this.context = context;
		// context and mode must be set before the switch, because the builder methods inflate with
		// context and FindView branches on mode.
		this.mode = mode;
		this.setCanceledOnTouchOutside(CanceledOnTouchOutside);
		// Only PROGRESSDIALOG and DIALOG_HEAD_ICON are handled here; sex selection needs the
		// constructor that takes a sex argument.
		switch (mode) {
		case PROGRESSDIALOG:
			setProgressDialog();
			break;
		case DIALOG_HEAD_ICON:
			setDialogHeadIcon();
			break;
		}
	}

	public DialogBychuanshao(Context context, int theme, int mode, String msg,
			boolean CanceledOnTouchOutside) {
		super(context, theme);
		this.context = context;
		this.mode = mode;
		this.setCanceledOnTouchOutside(CanceledOnTouchOutside);
		switch (mode) {
		case PROGRESSDIALOG:
			// Same as the first public constructor, except that the loading text is replaced with
			// msg.
			setProgressDialog(msg);
			break;
		case DIALOG_HEAD_ICON:
			setDialogHeadIcon();
			break;
		}
	}

	/**
	 * 带性别参数，DIALOG_SELECE_SEX 模式下显示性别选择
	 * 
	 * @param context
	 * @param theme
	 * @param mode
	 * @param CanceledOnTouchOutside
	 * @param sex
	 */
	public DialogBychuanshao(Context context, int theme, int mode,
			boolean CanceledOnTouchOutside, String sex) {
		super(context, theme);
		this.context = context;
		this.mode = mode;
		this.setCanceledOnTouchOutside(CanceledOnTouchOutside);
		switch (mode) {
		case PROGRESSDIALOG:
			setProgressDialog();
			break;
		case DIALOG_HEAD_ICON:
			setDialogHeadIcon();
			break;
		case DIALOG_SELECE_SEX:
			// This is the last case, so the missing break has no effect.
			setDialogSex(sex);
		}
	}

	public void onDestroy() {
		// Clears the context and releases both marker images. Errors from Filestool are logged and
		// ignored.
		context = null;
		try {
			if (loading_sex_m_imgv != null) {
				Filestool.RecycleImageView(loading_sex_m_imgv);
			}
			if (loading_sex_f_imgv != null) {
				Filestool.RecycleImageView(loading_sex_f_imgv);
			}
		} catch (Exception e) {
			Log.e("onDestroy:", "" + e.toString());
		}
	}

	private void setProgressDialog() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.loading_progress_dialog, null);
		setContentView(view);
	}

	/**
	 * loading中自定义提示
	 * 
	 * @param msg
	 */
	private void setProgressDialog(String msg) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.loading_progress_dialog, null);
		TextView text = (TextView) view.findViewById(R.id.loading_txtv);
		text.setText(msg);
		setContentView(view);
	}

	private void setDialogHeadIcon() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.loading_headicon_dialog, null);
		setContentView(view);
		// Bottom gravity plus a FILL_PARENT width turn the dialog into a full-width panel at the
		// bottom of the screen.
		getWindow().setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		getWindow().setAttributes(lp);
		// Must follow setContentView, because findViewById searches the content that was just set.
		FindView();
	}
	
	private void setDialogSex(String sex){
		View view = LayoutInflater.from(context).inflate(
				R.layout.loading_headicon_dialog, null);
		setContentView(view);
		getWindow().setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		getWindow().setAttributes(lp);
		FindView(sex);
	}

	private void FindView() {
		// Only head-icon mode wires the three buttons here. Sex mode uses the overload that takes
		// the current sex.
		switch (mode) {
		case DIALOG_HEAD_ICON:
			btn01 = (Button) findViewById(R.id.loading_headiconFromcamera_btn);
			btn02 = (Button) findViewById(R.id.loading_headiconFromLocal_btn);
			btn03 = (Button) findViewById(R.id.loading_cencle_btn);
			btn01.setOnClickListener(new btnOnClick());
			btn02.setOnClickListener(new btnOnClick());
			btn03.setOnClickListener(new btnOnClick());
			break;
		}
	}

	private void FindView(String sex) {
		switch (mode) {
		case DIALOG_SELECE_SEX:
			btn01= (Button) findViewById(R.id.loading_headiconFromcamera_btn);
			btn02 = (Button) findViewById(R.id.loading_headiconFromLocal_btn);
			btn03 = (Button) findViewById(R.id.loading_cencle_btn);
			loading_sex_m_imgv=(ImageView) findViewById(R.id.loading_sex_m_imgv);
			loading_sex_f_imgv=(ImageView) findViewById(R.id.loading_sex_f_imgv);
			btn01.setText("男");
			btn02.setText("女");
			// sex must not be null. "男" shows the male marker and "女" shows the female one; any
			// other value leaves both as the layout sets them.
			if (sex.equals("男")) {
				loading_sex_m_imgv.setVisibility(View.VISIBLE);
			}else if(sex.equals("女")){
				loading_sex_f_imgv.setVisibility(View.VISIBLE);
			}
			btn01.setOnClickListener(new btnOnClick());
			btn02.setOnClickListener(new btnOnClick());
			btn03.setOnClickListener(new btnOnClick());
			break;
		}
	}
	
	
	/**
	 * Takes the id of the clicked button. The first button shows the male marker and hides the
	 * female one, the second does the reverse, and any other id changes nothing. GONE removes the
	 * hidden marker from the layout.
	 */
	private void swithsex(int ihasclick){
		switch (ihasclick) {
		case R.id.loading_headiconFromcamera_btn:
			loading_sex_m_imgv.setVisibility(View.VISIBLE);
			loading_sex_f_imgv.setVisibility(View.GONE);
			break;
		case R.id.loading_headiconFromLocal_btn:
			loading_sex_m_imgv.setVisibility(View.GONE);
			loading_sex_f_imgv.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	/**
	 * Holds a single listener, so a later call replaces it. With null, clicks only move the sex
	 * marker.
	 */
	public void setOnClickLintener(OnClickListener clickListener) {
		this.listenerHeadIcon = clickListener;
	}

	class btnOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The listener is told first and the marker moves afterwards, so the listener sees the
			// old marker state.
			case R.id.loading_headiconFromcamera_btn:
				if (listenerHeadIcon != null)
					listenerHeadIcon.onBtn01Click();
				if (mode==DIALOG_SELECE_SEX) {
					swithsex(R.id.loading_headiconFromcamera_btn);
				}
				break;
			case R.id.loading_headiconFromLocal_btn:
				if (listenerHeadIcon != null)
					listenerHeadIcon.onBtn02Click();
				if (mode==DIALOG_SELECE_SEX) {
					swithsex(R.id.loading_headiconFromLocal_btn);
				}
				break;
			// The cancel button does not dismiss the dialog itself; closing it is left to the
			// listener.
			case R.id.loading_cencle_btn:
				if (listenerHeadIcon != null)
					listenerHeadIcon.onBtn03Click();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The three callbacks match the first, second and cancel buttons, in layout order.
	 */
	public interface OnClickListener {

		public void onBtn01Click();

		public void onBtn02Click();

		public void onBtn03Click();
	}

}
