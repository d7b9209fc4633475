package com.galvatro.android53kf.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The head image of the contact detail screen.
 */
public class ImageViewBychuanshao extends ImageView {

	public ImageViewBychuanshao(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
