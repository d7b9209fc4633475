/*
 * Builds a centred dialog from the dialog_crm_not_open_layout resource, three quarters of the
 * screen wide, with a transparent window background. After the constructor runs, three image views
 * are looked up from that layout and handed out through getters, so the caller decides what each
 * image does when tapped.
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
import android.widget.ImageView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.unit.Filestool;
import com.galvatro.android53kf.unit.Log;

public class DialogCrmNo extends Dialog{

		public static final int DialogWithTwoBtn = 100;
		
		private Context context;

		// 对话框中的控件
		private ImageView cancelDialog;
		private ImageView cosult_crm_info;
		private ImageView open_crm_now;
		
		
		// 保存点击事件
		private DialogSearchListener listener;

		private static final String TAG = DialogSearch.class.getSimpleName();

		public DialogCrmNo(Context context, int theme, boolean CanceledOnTouchOutside) {
			super(context, theme);
			this.context = context;
			setCanceledOnTouchOutside(CanceledOnTouchOutside);
			setDialogViewWithTwoBtn();
		}

		// 设置对话框的View
		private void setDialogViewWithTwoBtn() {

			View v = LayoutInflater.from(context).inflate(
					R.layout.dialog_crm_not_open_layout, null);
			v.requestFocus();
			// Setting the content first is required so FindView can resolve the three image ids
			// inside it.
			setContentView(v);
			getWindow().setGravity(Gravity.CENTER);
			// 设置那个对话框的大小
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			DisplayMetrics dm = Filestool.getDisplay(context);
			// Integer math with the multiply first: a 720 px wide screen yields 720*9/12 = 540 px.
			int width = (int) ((dm.widthPixels * 9) / 12);
			Log.logD(TAG, "dialog 宽度: " + width);
			lp.width = width;
			// The changed width only takes effect once the attributes are written back to the
			// window.
			getWindow().setAttributes(lp);
			// 去掉窗体的背景
			getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			
			FindView();

		}
		
		
		private void FindView(){
			
			cancelDialog = (ImageView)findViewById(R.id.crm_cancel_btn);
			cosult_crm_info = (ImageView)findViewById(R.id.cosult_crm_info);
			open_crm_now = (ImageView)findViewById(R.id.open_crm_now);
		}
		
		public ImageView getCancelDialog() {
			return cancelDialog;
		}

		public ImageView getCosult_crm_info() {
			return cosult_crm_info;
		}

		public ImageView getOpen_crm_now() {
			return open_crm_now;
		}

		

		// 定义获取事件的对象
		public interface DialogSearchListener {
			public void onClick(View v);
		}
	}
