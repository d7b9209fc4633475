package com.galvatro.android53kf.unit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.galvatro.android53kf.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns expression codes in a text into the expression images b1..b40.
 */
public class ExpressionUtil {

	private static final String TAG = "ExpressionUtil";

	/**
	 * Every match of regex becomes the image bN, N being the number that follows "53b" in the
	 * match: "{53b#12#}" (typed in the app) and "53b_12.gif" (web history) both give b12. A match
	 * without such a number, or whose image does not exist, stays as text.
	 */
	public static SpannableString getExpressionString(Context context, String text, String regex) {
		SpannableString spannableString = new SpannableString(text);
		dealExpression(context, spannableString, Pattern.compile(regex));
		return spannableString;
	}

	/**
	 * The same for a text in HTML: the markup is read first (Html.fromHtml), then the codes are
	 * replaced.
	 */
	public static SpannableString getExpressionStringHtml(Context context, String text, String regex) {
		SpannableString spannableString = new SpannableString(Html.fromHtml(text));
		dealExpression(context, spannableString, Pattern.compile(regex));
		return spannableString;
	}

	private static void dealExpression(Context context, SpannableString spannableString, Pattern pattern) {
		Matcher matcher = pattern.matcher(spannableString);
		while (matcher.find()) {
			int resId = getExpressionResId(matcher.group());
			if (resId == 0) {
				continue;
			}
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
			if (bitmap == null) {
				continue;
			}
			ImageSpan imageSpan = new ImageSpan(context, bitmap);
			spannableString.setSpan(imageSpan, matcher.start(), matcher.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/** Drawable id of b + the number after "53b" in code, 0 when there is none. */
	private static int getExpressionResId(String code) {
		int index = code.indexOf("53b");
		if (index < 0) {
			return 0;
		}
		Matcher number = Pattern.compile("\\d+").matcher(code.substring(index + 3));
		if (!number.find()) {
			return 0;
		}
		try {
			Object value = R.drawable.class.getDeclaredField("b" + Integer.parseInt(number.group())).get(null);
			return Integer.parseInt(value.toString());
		} catch (Exception e) {
			Log.logD(TAG, "no expression image for " + code);
			return 0;
		}
	}
}
