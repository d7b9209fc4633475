/*
 * Builds a loading dialog from the loading_progress_dialog layout with the message placed in its
 * text view, and returns it without showing it.
 */
package com.galvatro.android53kf.unit;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galvatro.android53kf.R;

public class ShowLoad {

	/**
	 * A loading dialog with the given message; the caller shows and dismisses it.
	 */
	public static Dialog createLoadingDialog(Context context, String msg, boolean cancelable) {
		View view = LayoutInflater.from(context).inflate(R.layout.loading_progress_dialog, null);
		((TextView) view.findViewById(R.id.loading_txtv)).setText(msg);
		Dialog dialog = new Dialog(context, R.style.CustomProgressDialog);
		// With cancelable false the back key does not close the dialog, so the caller must dismiss
		// it.
		dialog.setCancelable(cancelable);
		dialog.setContentView(view);
		return dialog;
	}
}
