package com.galvatro.android53kf.unit;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class Clipboard53Manager {

	/** Puts text on the system clipboard as plain text. */
	public static void copy(String text, Context context) {
		ClipboardManager clipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
	}
}
