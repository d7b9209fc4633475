/*
 * Lists provinces, one text row per province showing its name. getView inflates a row the first
 * time a position is asked for and keeps it in viewMaps. Later calls for that position return the
 * same View and ignore convertView.
 */
package com.galvatro.android53kf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.area.Province;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AreaAdapter extends BaseAdapter {

	private static final String TAG = "AreaAdapter";

	private Context context;

	private List<Province> provinces;

	private LayoutInflater mInflater;

	/**
	 * Built rows keyed by list position. Nothing in this class removes entries, so a row keeps the
	 * name bound when it was first built even if the list behind it changes.
	 */
	private Map<Integer, View> viewMaps = new HashMap<Integer, View>();

	public AreaAdapter(Context context, List<Province> provinces) {
		this.context = context;
		this.provinces = provinces;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return provinces.size();
	}

	@Override
	public Object getItem(int position) {
		return provinces.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		if (viewMaps.containsKey(position)) {
			v = viewMaps.get(position);
		} else {
			Province p = provinces.get(position);
			// Inflated without a parent; the ListView supplies layout parameters when it attaches
			// the row.
			v = mInflater.inflate(R.layout.item_list_area_province, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.item_list_area_province_tv = (TextView) v
					.findViewById(R.id.item_list_area_province_tv);
			viewHolder.item_list_area_province_tv.setText(p.name);
			viewMaps.put(position, v);
		}
		return v;
	}

	public static class ViewHolder {
		public TextView item_list_area_province_tv;
	}
}
