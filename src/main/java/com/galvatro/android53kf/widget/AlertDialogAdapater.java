/*
 * Adapts a list of AlertDialogItemMessage entries to list rows. Each row is a text view showing
 * the entry's name. Rows are reused when the list passes a recycled view, and each row's tag holds
 * its backing message, so click handlers can read it straight from the view.
 */
package com.galvatro.android53kf.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvatro.android53kf.R;

import java.util.List;

public class AlertDialogAdapater extends BaseAdapter {

	private List<AlertDialogItemMessage> dialogItemMessages;
	private LayoutInflater mInflater;

	public AlertDialogAdapater(Context context,
			List<AlertDialogItemMessage> dialogItemMessages) {
		// The list is stored by reference, so later changes to it appear the next time the list
		// asks for rows.
		this.dialogItemMessages = dialogItemMessages;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return dialogItemMessages.size();
	}

	@Override
	public Object getItem(int position) {
		return dialogItemMessages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View mView = null;
		// A recycled row is reused; a new one is inflated only when the list has none to give.
		if (convertView != null) {
			mView = convertView;
		}else{
			mView = mInflater.inflate(R.layout.item_list_dialog, null);
		}
		TextView tv = (TextView) mView.findViewById(R.id.item_list_dialog_tv);
		tv.setText(dialogItemMessages.get(position).getName());
		// The tag lets an item-click listener get the clicked entry from the row view without
		// going back to the list.
		mView.setTag(dialogItemMessages.get(position));
		return mView;
	}

	public static class ViewHolder {
		public TextView item_list_dialog_tv;
	}
}
