/*
 * A self-drawn switch of fixed size. onMeasure ignores the parent's specs and asks for 52 by 28
 * dp. onDraw paints a green or grey rounded track with a white knob at the on or off end. Every
 * touch release flips the state, redraws and then tells the listener.
 */
package com.galvatro.android53kf.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An on/off switch. Setting the state from code never calls the listener; only a tap by the user
 * does, with the row position it was bound with.
 */
public class SlipButtonBychuanshao extends View {

	private boolean switchOn;
	private OnSwitchListener listener;
	/**
	 * Handed back to the listener, so one listener can serve switches in many list rows.
	 */
	private int pos;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SlipButtonBychuanshao(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnSwitchListener {
		public void onSwitched(boolean isSwitchOn, View slipButton, int pos);
	}

	public void setOnSwitchListener(OnSwitchListener listener,
			SlipButtonBychuanshao slipButton, int pos) {
		this.listener = listener;
		this.pos = pos;
	}

	public void setSwitchState(boolean switchOn) {
		updateSwitchState(switchOn);
	}

	public void updateSwitchState(boolean switchOn) {
		this.switchOn = switchOn;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// At density 2 this is 104 by 56 pixels.
		setMeasuredDimension((int) (52 * density), (int) (28 * density));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight();
		paint.setColor(switchOn ? Color.rgb(67, 160, 71) : Color.rgb(189, 189, 189));
		canvas.drawRoundRect(new RectF(0, 0, w, h), h / 2, h / 2, paint);
		paint.setColor(Color.WHITE);
		// The knob's centre sits half a height from the chosen edge, and its radius is 3 pixels
		// less than half the height, so it stays inside the track.
		canvas.drawCircle(switchOn ? w - h / 2 : h / 2, h / 2, h / 2 - 3, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			updateSwitchState(!switchOn);
			if (listener != null)
				listener.onSwitched(switchOn, this, pos);
		}
		// Returning true for every event keeps the whole gesture coming to this view, including
		// the ACTION_UP that flips it.
		return true;
	}
}
