/*
 * Lists cities as text rows, reusing the province row layout with its image hidden. Each row is
 * built once per position and kept in viewMaps. Later getView calls for that position return the
 * cached row regardless of convertView.
 */
package com.galvatro.android53kf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.area.City;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AreaAdapterCity extends BaseAdapter {

	private static final String TAG = "AreaAdapterCity";

	private Context context;

	private List<City> cities;

	private LayoutInflater mInflater;

	/**
	 * Rows keyed by position and never cleared in this class, so a row shows the city name bound
	 * when it was first created even if the list changes later.
	 */
	private Map<Integer, View> viewMaps = new HashMap<Integer, View>();

	public AreaAdapterCity(Context context, List<City> cities) {
		this.context = context;
		this.cities = cities;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return cities.size();
	}

	@Override
	public Object getItem(int position) {
		return cities.get(position);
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
			City c = cities.get(position);
			// Same layout as the province list. Its image is hidden below so city rows show text
			// only.
			v = mInflater.inflate(R.layout.item_list_area_province, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.item_list_area_province_tv = (TextView) v
					.findViewById(R.id.item_list_area_province_tv);
			viewHolder.item_list_area_province_img = (ImageView) v
					.findViewById(R.id.item_list_area_province_img);
			// GONE rather than INVISIBLE, so the hidden image takes no space in the row.
			viewHolder.item_list_area_province_img.setVisibility(View.GONE);
			viewHolder.item_list_area_province_tv.setText(c.name);
			viewMaps.put(position, v);
		}
		return v;
	}

	public static class ViewHolder {
		public TextView item_list_area_province_tv;
		public ImageView item_list_area_province_img;
	}
}
