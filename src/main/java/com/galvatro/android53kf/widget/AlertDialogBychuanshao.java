/*
 * An AlertDialog that shows a title and a clickable list of AlertDialogItemMessage entries. The
 * four-argument constructor stores the title text, the items and the item-click listener. onCreate
 * then inflates the layout, binds the items through AlertDialogAdapater, attaches the listener and
 * sets the title from userName.
 */
package com.galvatro.android53kf.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvatro.android53kf.R;

import java.util.List;

public class AlertDialogBychuanshao extends AlertDialog {
	private static final String TAG = "AlertDialogBychuanshao";

	private AdapterView.OnItemClickListener listener;
	private List<AlertDialogItemMessage> dialogItemMessages;
	private AlertDialogAdapater adapater;
	private ListView alertdialog_list;
	private Context context;
	private TextView alertdialog_title_tv;
	private String userName;

	public AlertDialogBychuanshao(Context context, String userName,
			List<AlertDialogItemMessage> dialogItemMessages,
			AdapterView.OnItemClickListener onItemClickListener) {
		super(context);
		this.context = context;
		this.dialogItemMessages = dialogItemMessages;
		this.listener = onItemClickListener;
		this.userName = userName;
	}

	/**
	 * Sets only the theme. The item list, listener, context and title stay null for onCreate.
	 */
	public AlertDialogBychuanshao(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alertdialog_layout);
		// An exception thrown while binding is logged rather than rethrown. The dialog then shows
		// with whatever was set up before the failure.
		try {
			alertdialog_title_tv = (TextView) findViewById(R.id.alertdialog_title_tv);
			alertdialog_list = (ListView) findViewById(R.id.alertdialog_list);
			adapater = new AlertDialogAdapater(context, dialogItemMessages);
			alertdialog_list.setAdapter(adapater);
			alertdialog_list.setOnItemClickListener(listener);
			alertdialog_title_tv.setText(userName);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}
}
