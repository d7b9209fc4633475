/*
 * Shows the crm_guide_layout resource as a borderless dialog pinned to the top of the screen. It
 * spans the full display width and the full window height on a transparent background. The root
 * linear layout is exposed so callers can attach handling to it.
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
import android.widget.LinearLayout;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.unit.Filestool;

public class DialogCrmGuide extends Dialog{
	
	public static final int DialogWithTwoBtn = 100;
	
	private Context context;
	
	// 引导页的布局
	private LinearLayout crm_guide_layout;
	
	private static final String TAG = DialogCrmGuide.class.getSimpleName();
	
	public DialogCrmGuide(Context context,int theme, boolean CanceledOnTouchOutside) {
		super(context,theme);
		this.context = context;
		setCanceledOnTouchOutside(CanceledOnTouchOutside);
		setDialogViewWithTwoBtn();
	}
	
	// 设置对话框的View，铺满屏幕
		private void setDialogViewWithTwoBtn() {
			View v = LayoutInflater.from(context).inflate(
					R.layout.crm_guide_layout, null);
			v.requestFocus();
			setContentView(v);
			// 设置那个对话框的大小
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// Top gravity, zero decor padding and zero x/y offsets together let the content start
			// at the screen's top-left edge with no inset.
			getWindow().setGravity(Gravity.TOP);
			getWindow().getDecorView().setPadding(0, 0, 0, 0);
			// Always forces outside-touch cancelling off, overriding whatever value the
			// constructor applied just before.
			setCanceledOnTouchOutside(false);
			lp.x = 0;
			lp.y = 0;
			DisplayMetrics dm = Filestool.getDisplay(context);
			lp.width = dm.widthPixels;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			getWindow().setAttributes(lp);
			// 去掉窗体的背景
			getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			
			FindView();

		}
		
		private void FindView(){
			crm_guide_layout = (LinearLayout)findViewById(R.id.crm_guide_linear_layout);
		}

		public LinearLayout getCrm_guide_layout() {
			return crm_guide_layout;
		}
}
