/*
 * A compound view that inflates a two-label row and fills it from attributes of the chuanshao
 * styleable. Index 0 gives the leading label text, index 4 gives the main text, and index 7 gives
 * an optional width for the leading label. Only the two-argument constructor, which is the one
 * used for XML inflation, reads these attributes and adds the row. Views built with the other
 * constructors have no child, so getText and setText need the attribute-based one.
 */
package com.galvatro.android53kf.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.unit.Log;

public class ButtonBychuanshao extends RelativeLayout {

	private TextView item_buttonbychuanshao_tv;
	private TextView item_buttonbychuanshao_before_tv;
	private String before_tv;
	private String centre_tv;
	private View child;
	private int layout_with;

	public ButtonBychuanshao(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public ButtonBychuanshao(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.chuanshao);
		before_tv = a.getString(0);
		centre_tv = a.getString(4);
		// A default of -1 means "no width given". MATCH_PARENT is also -1, so a match_parent value
		// is treated as unset too.
		layout_with = a.getLayoutDimension(7,
				-1);
		// The TypedArray is released once all values are read.
		a.recycle();
		child = LayoutInflater.from(context).inflate(
				R.layout.item_buttonbychuanshao, null);
		// FindView runs before addView, so the labels are filled while the row is still detached.
		FindView();
		this.addView(child);
	}

	public ButtonBychuanshao(Context context) {
		super(context);
	}

	private void FindView() {
		if (child != null) {
			item_buttonbychuanshao_before_tv = (TextView) child
					.findViewById(R.id.item_buttonbychuanshao_before_tv);
			item_buttonbychuanshao_tv = (TextView) child
					.findViewById(R.id.item_buttonbychuanshao_tv);
			item_buttonbychuanshao_before_tv.setText(before_tv);
			item_buttonbychuanshao_tv.setText(centre_tv);
			Log.logD(TAG, "layout_with:" + layout_with);
			// Any other value is applied to the leading label. A dimension such as 80dp arrives
			// already in pixels, and wrap_content (-2) passes the check and sets the width to
			// wrap.
			if (layout_with != -1) {
				ViewGroup.LayoutParams lp = item_buttonbychuanshao_before_tv
						.getLayoutParams();
				lp.width = layout_with;
				item_buttonbychuanshao_before_tv.setLayoutParams(lp);
				item_buttonbychuanshao_before_tv.requestLayout();
			}
		} else
			Log.logD(TAG, "View: " + child);
	}

	public String getText() {
		// Returns the main text exactly as shown, without trimming.
		return this.item_buttonbychuanshao_tv.getText().toString();
	}

	public void setText(String msg) {
		this.item_buttonbychuanshao_tv.setText(msg);
	}

	private static final String TAG = "ButtonBychuanshao";
}
