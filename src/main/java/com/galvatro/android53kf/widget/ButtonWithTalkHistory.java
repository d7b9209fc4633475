/*
 * A compound view like ButtonBychuanshao, but with an editable field. It inflates a row holding a
 * leading label, an EditText, an icon and a button area, and configures them from chuanshao
 * styleable attributes. The two-argument constructor reads the label text (0), initial text (4),
 * icon visibility (2), editability (3), hint (1), a maximum input length (13, default 20) and the
 * leading-label width (7). FindView applies these before the row is added. getText and setText go
 * through the EditText, so they only work on instances built by that constructor.
 */
package com.galvatro.android53kf.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.unit.Log;

public class ButtonWithTalkHistory extends RelativeLayout {

	private static final String TAG = "buttonwithtalkhistory";
	private Context context;
	private EditText item_buttonwithtalkhistory_tv;
	private TextView item_buttonwithtalkhistory_before_tv;
	private RelativeLayout item_buttonwithtalkhistory_btn;
	private String before_tv;
	private String centre_tv;
	private String hints;
	private View child;
	private int layout_with;
	private boolean is_show;
	private boolean edit_able;
	private int text_size;
	private ImageView image;

	public ButtonWithTalkHistory(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

	}

	public ButtonWithTalkHistory(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.chuanshao);
		before_tv = a.getString(0);
		centre_tv = a.getString(4);
		is_show = a.getBoolean(2,
				true);
		edit_able = a.getBoolean(3, true);
		hints = a.getString(1);
		// Despite its name, this value is used as the maximum number of characters in the
		// LengthFilter, not as a font size. The default of 20 lets the field hold at most 20
		// characters.
		text_size = a.getInt(13, 20);
		layout_with = a.getLayoutDimension(7,
				-1);
		a.recycle();
		child = LayoutInflater.from(context).inflate(
				R.layout.item_buttonwithtalkhistory, null);
		FindView();
		this.addView(child);
	}

	public ButtonWithTalkHistory(Context context) {
		super(context);
	}

	private void FindView() {
		if (child != null) {
			image = (ImageView) child
					.findViewById(R.id.item_buttonwithtalkhistory_imgv);
			item_buttonwithtalkhistory_before_tv = (TextView) child
					.findViewById(R.id.item_buttonwithtalkhistory_before_tv);
			item_buttonwithtalkhistory_tv = (EditText) child
					.findViewById(R.id.item_buttonwithtalkhistory_tv);
			item_buttonwithtalkhistory_btn = (RelativeLayout) child
					.findViewById(R.id.item_buttonwithtalkhistory_btn);
			item_buttonwithtalkhistory_before_tv.setText(before_tv);
			item_buttonwithtalkhistory_tv.setText(centre_tv);
			item_buttonwithtalkhistory_tv.setHint(hints);
			// The filter is installed after the initial text, so centre_tv is not shortened. Text
			// set afterwards, such as the hint below or a later setText, is cut to the limit.
			item_buttonwithtalkhistory_tv
					.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							this.text_size) });
			if (!is_show) {
				// INVISIBLE keeps the icon's space in the layout, so the row's geometry does not
				// change.
				image.setVisibility(View.INVISIBLE);
			}
			// A non-editable field is disabled and shows the hint as its real text. getText then
			// returns the trimmed hint.
			if (!edit_able) {
				item_buttonwithtalkhistory_tv.setEnabled(false);
				item_buttonwithtalkhistory_tv.setText(hints);
			}
			Log.logD(TAG, "layout_with:" + layout_with);
			// Same width handling as ButtonBychuanshao: -1 (unset or match_parent) leaves the
			// label alone, and any other value resizes it.
			if (layout_with != -1) {
				ViewGroup.LayoutParams lp = item_buttonwithtalkhistory_before_tv
						.getLayoutParams();
				lp.width = layout_with;
				item_buttonwithtalkhistory_before_tv.setLayoutParams(lp);
				item_buttonwithtalkhistory_before_tv.requestLayout();
			}
		} else
			Log.logD(TAG, "View: " + child);
	}

	public String getText() {
		// Leading and trailing spaces are dropped, e.g. "  abc " returns "abc".
		return this.item_buttonwithtalkhistory_tv.getText().toString().trim();
	}

	public void setText(String msg) {
		this.item_buttonwithtalkhistory_tv.setText(msg);
	}

	/**
	 * Click handler that moves focus into the EditText, shows its cursor and brings up the soft
	 * keyboard.
	 */
	class selectEditText implements OnClickListener {

		@Override
		public void onClick(View arg0) {
			// 弹窗获取焦点
			item_buttonwithtalkhistory_tv.requestFocus();
			// 显示光标
			item_buttonwithtalkhistory_tv.setCursorVisible(true);
			// 设置自动弹出输入法
			InputMethodManager inputManager = (InputMethodManager) item_buttonwithtalkhistory_tv
					.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			// toggleSoftInput toggles rather than forces, so if the keyboard is already up, this
			// call hides it.
			inputManager.toggleSoftInput(0, InputMethodManager.SHOW_IMPLICIT);
		}

	}

}
