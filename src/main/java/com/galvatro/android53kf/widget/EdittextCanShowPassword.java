/*
 * An EditText that shows a right-hand icon only while it is focused and holds text, and switches
 * between visible and hidden password input when that icon's area is tapped. Text changes and
 * focus changes both go through setEditTextDrawable, which either clears the compound drawables or
 * puts back the captured right icon. The overridden setCompoundDrawables keeps the first non-null
 * right drawable in dRight, and onTouchEvent uses its bounds for the hit zone. Each toggle also
 * unchecks the remember-password and auto-login views, if they were supplied through the setters.
 */
package com.galvatro.android53kf.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;

import com.galvatro.android53kf.unit.Log;

/**
 * 点击右侧图标可切换显示/隐藏密码的EditText
 */
public class EdittextCanShowPassword extends EditText {

	/**
	 * The right icon is captured once and reused; its alpha marks the state, 120 for hidden text
	 * and 255 for shown text.
	 */
	private Drawable dRight;
	private Rect rBounds;
	private static final String TAG = "EdittextCanClear";
	/**
	 * Flipped on every tap inside the hit zone; it starts false to match the dimmed icon.
	 */
	private  boolean isShowPassword = false;
	/**
	 * Optional: both check views are left untouched while they are null.
	 */
	private  CheckedTextView reme_Pwd;
	private CheckedTextView auto_Login;
	private EditText passwordText;
	public EdittextCanShowPassword(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initEditText();
	}

	public EdittextCanShowPassword(Context context, AttributeSet attrs) {
		super(context, attrs);
		initEditText();
	}

	public EdittextCanShowPassword(Context context) {
		super(context);
		initEditText();
	}

	/**
	 * Shared by all three constructors; it applies the icon rule at once, so an empty field starts
	 * without the icon.
	 */
	private void initEditText(){
		setEditTextDrawable();
		setOnFocusChangeListener(new Changefouces());
		addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				setEditTextDrawable();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	class Changefouces implements OnFocusChangeListener{

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			setEditTextDrawable();
			
		}
		
	}
	private void setEditTextDrawable(){
		// For example, typing the first character into a focused field shows the icon, and losing
		// focus hides it again even when there is text.
		if(getText().toString().length()==0||!isFocused()){
			setCompoundDrawables(null, null, null, null);
		}
		else{
			setCompoundDrawables(null, null, dRight, null);
		}
	}
	@Override
	public void setCompoundDrawables(Drawable left, Drawable top,
			Drawable right, Drawable bottom) {
		// Only the first non-null right drawable is kept; later calls with null, made when the
		// icon is hidden, leave dRight set so it can be shown again.
		if(right != null && dRight == null){
			dRight = right;
			// Dimmed to mark the hidden-password state.
			dRight.setAlpha(120);
		} 
		super.setCompoundDrawables(left, top, right, bottom);
		
	}
	

	/**
	 * Only an ACTION_UP on a focused, non-empty field with a captured icon can toggle visibility; other
	 * events go straight to the superclass.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 处理触摸事件
		if (dRight != null && event.getAction() == MotionEvent.ACTION_UP&&this.isFocused() && getText().length() > 0) {
			rBounds = dRight.getBounds();
			
			// x is measured from the view's left edge, so comparing it with getWidth() tests the
			// right-hand strip.
			int x = (int)event.getX();
			// The hit zone is three icon widths: with a 24 px icon and getWidth() of 600, x must
			// exceed 528.
			int fuzz = rBounds.width()*3;
			
			if (x > this.getWidth() - fuzz) {
				if(!isShowPassword){
					//点击事件
					setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					dRight.setAlpha(255);
					// The flag flips only after the input type and alpha are set, so the next tap
					// takes the other branch.
					isShowPassword=!this.isShowPassword;
				}
				else{
					setInputType((InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD)); 

					dRight.setAlpha(120);
					isShowPassword=!this.isShowPassword;
				}
				
				
				// Both boxes are cleared on either toggle direction, not only when the password is
				// revealed.
				if(reme_Pwd!=null&&reme_Pwd.isChecked()){
					reme_Pwd.setChecked(false);
				}
				
				if(auto_Login!=null&&auto_Login.isChecked()){
					auto_Login.setChecked(false);
				}

				// The event is turned into ACTION_CANCEL before the superclass sees it, so the tap
				// ends the gesture instead of acting as a normal release.
				event.setAction(MotionEvent.ACTION_CANCEL);// 取消本次点击的后续处理
				
			}
			
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * Runs only when the garbage collector reclaims the view; it drops the icon references and
	 * logs.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		dRight = null;
		rBounds = null;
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
