/*
 * Extends an edit text with a right-side clear icon that is shown only while the field is focused
 * and holds text. Focus changes and text changes both re-run the icon check, and a tap near the
 * right edge empties the field. When linked through the setters, that same tap also empties a
 * password field and unchecks the reme_Pwd and auto_Login boxes.
 */
package com.galvatro.android53kf.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;

import com.galvatro.android53kf.unit.Log;

public class EdittextCanClear extends EditText{
	
	private static final String TAG = "EdittextCanClear";

	public EdittextCanClear(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initEditText();
	}

	public EdittextCanClear(Context context, AttributeSet attrs) {
		// 这里构造方法也很重要，不加这个很多属性不能再XML里面定义 
		super(context, attrs);
		initEditText();
	}

	public EdittextCanClear(Context context) {
		super(context);
		initEditText();
	}

	private Drawable dRight;
	private Drawable dLeft;
	private Rect rBounds;
	
	private EditText passwordText;
	private CheckedTextView reme_Pwd;
	private CheckedTextView auto_Login;
	

	
	private void initEditText() {
		setEditTextDrawable();

		// 监听焦点是否发生了改变
		this.setOnFocusChangeListener(new Changefouces());
		
		addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Re-evaluated on each change so the clear icon appears with the first character
				// and disappears when the text is emptied.
				setEditTextDrawable();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
	}

	/*
	 * 对于文字改变事件的监听，相信很多人都会通过一个TextWatcher类来进行，实际上使用addTextChangeListener
	 * 然后把TextWatcher作为参数传进去和使用addTextChangeListener
	 * (textWatcher)是一样的，要保持持续监听，要时时在onTextChanged方法中操作
	 */
	class Changefouces implements OnFocusChangeListener {
		public void onFocusChange(View v, boolean hasFocus) {
			// Losing focus hides the icon even when text remains; regaining it shows the icon
			// again if the field is not empty.
			setEditTextDrawable();
		}

	}

	private void setEditTextDrawable() {

		if (getText().toString().length() == 0 || !isFocused() ) {
			setCompoundDrawables(dLeft, null, null, null);
			
		} else {
			setCompoundDrawables(dLeft, null, dRight, null);
		}		
		
	}

	@Override
	public void setCompoundDrawables(Drawable left, Drawable top,
			Drawable right, Drawable bottom) {
		//左图片和右图片
		if (right != null)
			if (dRight == null)
				dRight = right;
		dLeft = left;
		super.setCompoundDrawables(left, top, right, bottom);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Clearing requires the icon to exist, a finger release, focus and non-empty text,
		// matching the cases where the icon is visible.
		if (dRight != null && event.getAction()==MotionEvent.ACTION_UP && isFocused()
				&& getText().length() > 0) {
			//getBounds()返回Drawable的作用区域
			rBounds = dRight.getBounds();
			//获得相对控件自身的X轴坐标
			final int x = (int) event.getX();
			// The hit zone is three icon widths wide, e.g. a 40 px icon and getWidth() of 1000
			// match x above 880.
			if (x > getWidth() - rBounds.width()*3) {
				setText("");
				if (passwordText!=null) {
					passwordText.setText("");
				}
				if (reme_Pwd!=null) {
					if (reme_Pwd.isChecked()) {
						reme_Pwd.setChecked(false);
					}
				}
				if (auto_Login!=null) {
					if (auto_Login.isChecked()) {
						auto_Login.setChecked(false);
					}
				}
				// Turning the release into a cancel makes the superclass treat the gesture as
				// aborted rather than as an ordinary tap.
				event.setAction(MotionEvent.ACTION_CANCEL);
			}
		}
		return super.onTouchEvent(event);
	}
	
	//释放图片引用
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		dRight = null;
		rBounds = null;
		dLeft = null;
		Log.logD(TAG, "清除缓存图片");
	}
	
	public void setPasswordText(EditText passwordText) {
		this.passwordText = passwordText;
	}

	public void setReme_Pwd(CheckedTextView reme_Pwd) {
		this.reme_Pwd = reme_Pwd;
	}

	public void setAuto_Login(CheckedTextView auto_Login) {
		this.auto_Login = auto_Login;
	}
}
