/*
 * Presents a search screen as a full-width, full-height dialog anchored at the top of the window,
 * built from the activity_search_layout resource. The constructor runs the view setup, which sizes
 * and positions the window. It then looks up the search field, the cancel button, two result
 * lists, the section layouts and the more-contacts controls. The dialog holds no search logic
 * itself: callers read the edit text, fill the list views and toggle the result and no-result
 * layouts through the getters.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.unit.Filestool;

public class DialogSearch extends Dialog{
	
		public static final int DialogWithTwoBtn = 100;
		
		private Context context;

		// 搜索界面中的控件
		private Button cancelBtn;
		private ScrollView listLayout;
		private ListView contactListView;
		private ListView talkHisListview;
		private EditText searchEdit;
		private RelativeLayout moreContactLayout;
		private LinearLayout contact_list_layout;
		private LinearLayout history_record_layout;
		private LinearLayout no_result_layout;
		private TextView checkAccount;
		private ImageView down_icon;

		private static final String TAG = DialogSearch.class.getSimpleName();

		/**
		 * The outside-touch argument is applied here but is replaced by false during view setup,
		 * so this dialog never cancels on an outside touch.
		 */
		public DialogSearch(Context context, int theme, boolean CanceledOnTouchOutside) {
			super(context, theme);
			this.context = context;
			setCanceledOnTouchOutside(CanceledOnTouchOutside);
			setDialogViewWithTwoBtn();
		}

		// 设置对话框的View，铺满屏幕
		private void setDialogViewWithTwoBtn() {
			View v = LayoutInflater.from(context).inflate(R.layout.activity_search_layout, null);
			v.requestFocus();
			setContentView(v);
			// 设置那个对话框的大小
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			getWindow().setGravity(Gravity.TOP);
			// Clearing the decor view padding removes the default window inset so the layout
			// reaches the screen edges.
			getWindow().getDecorView().setPadding(0, 0, 0, 0);
			setCanceledOnTouchOutside(false);
			lp.x = 0;
			lp.y = 0;
			DisplayMetrics dm = Filestool.getDisplay(context);
			// Width comes from the measured display width while height uses MATCH_PARENT, so the
			// dialog covers the whole window.
			lp.width = dm.widthPixels;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			getWindow().setAttributes(lp);
			// 去掉窗体的背景
			getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			
			// Must run after setContentView, otherwise every findViewById lookup would return
			// null.
			FindView();

		}
		
		
		private void FindView(){
			cancelBtn = (Button)findViewById(R.id.search_cancel_view);
			listLayout = (ScrollView)findViewById(R.id.reuslt_layout);
			contactListView = (ListView)findViewById(R.id.people_list);
			talkHisListview = (ListView)findViewById(R.id.talk_histo_list);
			searchEdit = (EditText)findViewById(R.id.search_edit);
			moreContactLayout = (RelativeLayout)findViewById(R.id.more_contact);
			contact_list_layout = (LinearLayout)findViewById(R.id.contact_list_layout);
			history_record_layout = (LinearLayout)findViewById(R.id.history_list_layout);
			no_result_layout = (LinearLayout)findViewById(R.id.find_no_result_layout);
			checkAccount = (TextView)findViewById(R.id.check_more_account);
			down_icon = (ImageView)findViewById(R.id.check_more_image);
		}

		/**
		 * Each getter returns the same view instance found once during construction.
		 */
		public EditText getSearchEdit() {
			return searchEdit;
		}

		public RelativeLayout getMoreContactLayout() {
			return moreContactLayout;
		}

		public ScrollView getListLayout() {
			return listLayout;
		}
		

		public Button getCancelBtn() {
			return cancelBtn;
		}

		public ListView getContactListView() {
			return contactListView;
		}

		public ListView getTalkHisListview() {
			return talkHisListview;
		}

		public LinearLayout getContact_list_layout() {
			return contact_list_layout;
		}

		public LinearLayout getHistory_record_layout() {
			return history_record_layout;
		}

		public LinearLayout getNo_result_layout() {
			return no_result_layout;
		}

		public TextView getCheckAccount() {
			return checkAccount;
		}

		public ImageView getDown_icon() {
			return down_icon;
		}
		
	}
