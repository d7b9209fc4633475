package com.galvatro.android53kf.unit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Formats chat times (ms since the epoch) for display: "HH:mm" today, "昨天 HH:mm" yesterday,
 * "MM-dd HH:mm" earlier this year and "yyyy-MM-dd HH:mm" before that.
 */
@SuppressLint("SimpleDateFormat")
public class TimerHelper {

	/** A message gets its own time label only when it follows the previous one by more than this. */
	private static final long SHOW_TIME_INTERVAL = 5 * 60 * 1000L;

	private static TimerHelper timerHelper;

	private TimerHelper() {
	}

	public static synchronized TimerHelper getInstance(Context context) {
		if (timerHelper == null) {
			timerHelper = new TimerHelper();
		}
		return timerHelper;
	}

	public String setTimeViewdate(long time) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		String pattern;
		if (isSameDay(now, then)) {
			pattern = "HH:mm";
		} else if (isSameDay(yesterday, then)) {
			pattern = "昨天 HH:mm";
		} else if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
			pattern = "MM-dd HH:mm";
		} else {
			pattern = "yyyy-MM-dd HH:mm";
		}
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	/** Shows the formatted time in textView. */
	public void setTimeViewdate(long time, TextView textView) {
		textView.setText(setTimeViewdate(time));
		textView.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows curTime in textView when it is more than five minutes after prevTime; otherwise hides
	 * the label.
	 */
	public void setTimeTextViewdate(long prevTime, long curTime, TextView textView) {
		if (curTime - prevTime > SHOW_TIME_INTERVAL) {
			setTimeViewdate(curTime, textView);
		} else {
			textView.setVisibility(View.GONE);
		}
	}

	private boolean isSameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}
}
