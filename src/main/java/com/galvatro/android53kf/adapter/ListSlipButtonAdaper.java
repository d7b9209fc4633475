/*
 * Binds a fixed list of setting labels to rows that each hold a label and a slip switch. The
 * listener passed in supplies the activity, the labels and the matching config keys, and it is
 * also registered on every switch. Each switch starts in the state that ConfigManger holds for its
 * key.
 */
package com.galvatro.android53kf.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.listener.ListSlipButtonListener;
import com.galvatro.android53kf.unit.ConfigManger;
import com.galvatro.android53kf.widget.SlipButtonBychuanshao;

public class ListSlipButtonAdaper extends BaseAdapter {
	private String[] items;
	private int len;
	
	private Activity context;
	private int itemid;
	private String[] keys;
	
	private ConfigManger config;
	private SlipButtonBychuanshao.OnSwitchListener listener;

	public ListSlipButtonAdaper(ListSlipButtonListener listener) {
		this.context = listener.getActivity();
		this.itemid = R.layout.item_list_commonsetting;
		this.items = listener.getItems();
		this.listener = listener;
		this.keys = listener.getKeys();
		// The count is fixed here, so the list can't grow after construction; keys must have at
		// least as many entries as items, or getView indexes past its end.
		len = items.length;
		
		config = ConfigManger.getInstance(context);
	}

	@Override
	public int getCount() {
		return len;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row is reused as it is; the switch listener, switch state and label are
			// all set again below for the new position.
			convertView = View.inflate(context, itemid, null);
		}
		
		SlipButtonBychuanshao slip = (SlipButtonBychuanshao) convertView.findViewById(R.id.item_list_commonsetting_slipbtn);
		// Passing the position lets the shared listener tell which row's switch changed.
		slip.setOnSwitchListener(listener,slip,position);
		slip.setSwitchState(config.getBool(keys[position]));
		
		
		TextView text = (TextView) convertView.findViewById(R.id.item_list_commonsetting_before_tv);
		text.setText(getItem(position).toString());

		slip = (SlipButtonBychuanshao) convertView.findViewById(R.id.item_list_commonsetting_slipbtn);
		
		return convertView;
	}

}
