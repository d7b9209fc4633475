/*
 * Wraps an edit text and a counter label in a relative layout and caps input by a weighted length.
 * In that length, character codes 1 to 47 and 58 to 126 count as half and everything else, digits
 * included, counts as one. A text watcher trims excess characters before the cursor after every
 * edit, then updates the label with the remaining allowance. Only the attribute-set constructor
 * reads the limit and input type and inflates the inner views; the other two leave them absent.
 */
package com.galvatro.android53kf.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvatro.android53kf.R;

public class EditTextLimitByWord extends RelativeLayout {

	private View child;
	private static final String TAG = "EditTextLimitByWord";
	private EditText editText;
	private TextView textView;
	private int limitWord;
	private int inputType;

	public EditTextLimitByWord(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EditTextLimitByWord(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.chuanshao);
		// 字数上限，默认30
		limitWord = a.getInteger(12, 30);
		// 输入类型，-1表示未设置
		inputType = a.getInteger(15, -1);
		a.recycle();
		child = LayoutInflater.from(context).inflate(
				R.layout.edittext_limitword, null);
		FindView();
		addView(child);
	}

	public EditTextLimitByWord(Context context) {
		super(context);
	}

	private void FindView() {
		if (child != null) {
			editText = (EditText) child
					.findViewById(R.id.EditText_LimitWord_edt);
			textView = (TextView) child
					.findViewById(R.id.EditText_LimitWord_text);
			if(inputType!=-1){
				editText.setInputType(inputType);
			}
			editText.addTextChangedListener(textWatcher);
			editText.setSelection(editText.length());
		} else {
			com.galvatro.android53kf.unit.Log.logD(TAG, "View: " + child);
		}
	}

	private TextWatcher textWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = editText.getSelectionStart();
			editEnd = editText.getSelectionEnd();
			// Detaching the watcher while deleting stops each s.delete call from re-entering
			// afterTextChanged; it is reattached after the cursor is restored.
			editText.removeTextChangedListener(textWatcher);
			try {
				// 超出上限时从光标处向前删除字符
				while (calculateLength(s.toString()) > limitWord) {
					// Each round deletes the character before the cursor. If the cursor is at 0
					// it moves to the end of the text first, so deletion continues from there.
					if (editStart <= 0) {
						editStart = s.length();
						editEnd = s.length();
					}
					s.delete(editStart - 1, editEnd);
					editStart--;
					editEnd--;
				}
			} catch (Exception e) {
				Log.e(TAG, "afterTextChanged " + e.toString());
			}
			editText.setSelection(editStart);
			editText.addTextChangedListener(textWatcher);
			setLeftCount();
		}
	};

	// ASCII可见字符（数字除外）按半个字计算，其余按一个字计算
	private long calculateLength(CharSequence text) {
		double len = 0;
		for (int i = 0; i < text.length(); i++) {
			int tmp = (int) text.charAt(i);
			if (tmp > 0 && tmp < 48 || tmp > 57 && tmp < 127) {
				len += 0.5;
			} else {
				len++;
			}
		}
		// Rounds halves up, so a single letter counts as 1 and abc counts as 2.
		return Math.round(len);
	}

	private void setLeftCount() {
		// Shows the allowance left, e.g. a limit of 30 with abc entered displays 28.
		textView.setText(String.valueOf(limitWord - getInputCount()));
	}

	private long getInputCount() {
		return calculateLength(editText.getText().toString());
	}

	public String getText() {
		return editText.getText().toString();
	}

	public void setText(String msg) {
		editText.setText(msg);
	}
}
