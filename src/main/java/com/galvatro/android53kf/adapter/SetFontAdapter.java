/*
 * Shows font size samples as chat bubbles. Each row is built once per position and cached in
 * viewMaps for the adapter's lifetime, so convertView is ignored and later calls return the same
 * view. Each FontSizeEntity chooses the bubble side, the icon, the sample text and its size.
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
import com.galvatro.android53kf.entities.FontSizeEntity;
import com.galvatro.android53kf.unit.Filestool;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetFontAdapter extends BaseAdapter {

	private static final String TAG = "SetFontAdapter";
	private Context context;
	private LayoutInflater mInflater;
	private List<FontSizeEntity> data;
	private Map<Integer, View> viewMaps = new HashMap<Integer, View>();
	float dp;

	public SetFontAdapter(Context context, List<FontSizeEntity> data) {
		this.context = context;
		this.data = data;
		mInflater = LayoutInflater.from(context);
		dp = Filestool.getDisplayMetrics(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		FontSizeEntity entity = data.get(position);
		View view;
		if (viewMaps.containsKey(position)) {
			view = viewMaps.get(position);
		} else {
			// Side 1 uses the left layout; every other value, including 2, uses the right one.
			if (1 == entity.getSide()) {
				view = mInflater.inflate(R.layout.font_left_item, null);
			} else {
				view = mInflater.inflate(R.layout.font_right_item, null);
			}
			ViewHolder viewHolder = new ViewHolder(); // view filler
														// cache view
			viewHolder.item_list_fontsetting_select_imv = (ImageView) view.findViewById(R.id.font_headimg);
			viewHolder.item_list_fontsetting_sample_tv = (TextView) view.findViewById(R.id.font_text);
			
			// Side 1 gets the left icon and 2 the right icon; any other side keeps the right
			// layout's default image.
			if(1 == entity.getSide()){
				viewHolder.item_list_fontsetting_select_imv.setImageResource(R.drawable.font_left_icon);
			}else if(2 == entity.getSide()){
				viewHolder.item_list_fontsetting_select_imv.setImageResource(R.drawable.font_right_icon);
			}
			viewHolder.item_list_fontsetting_sample_tv.setText(entity.getName());
			// setTextSize(float) treats the value as scaled pixels, so the sample follows the
			// user's font scale.
			viewHolder.item_list_fontsetting_sample_tv.setTextSize(entity.getSize());
			// The holder is also stored as the row tag, so code holding the row can reach its
			// views.
			view.setTag(viewHolder);
			viewMaps.put(position, view);
		}

		return view;
	}

	public static class ViewHolder {
		public ImageView item_list_fontsetting_select_imv;
		public TextView item_list_fontsetting_sample_tv;
	}
}
