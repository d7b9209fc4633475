/*
 * Lists market messages with a title, content, unread marker and image. getView looks up a row by
 * message id in viewMap. It rebuilds the row when the message type no longer matches the type
 * tagged on it, and otherwise only refreshes the unread marker. InitDataView binds the text and
 * marker and picks the image: a cached bitmap, a default drawable decoded once, or an asynchronous
 * download whose callback fills bitMaps. bitMaps is shared with callers through getBitMaps.
 */
package com.galvatro.android53kf.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galvatro.android53kf.R;
import com.galvatro.android53kf.SqlliteDB.Entities.MarketMessage;
import com.galvatro.android53kf.unit.ResGetHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicAdapter extends BaseAdapter {

	private static final String TAG = "DynamicAdapter";
	/**
	 * Key under which the decoded default drawable sits in bitMaps, alongside the keys taken from
	 * message images.
	 */
	private static final String SysBitMap = "SysBitMap";

	private Context context;

	private List<MarketMessage> MarketMessageEntities;

	private LayoutInflater mInflater;

	private Map<String, Bitmap> bitMaps = new HashMap<String, Bitmap>();
	/**
	 * Rows keyed by message id rather than position, so lookups follow the message when the list
	 * reorders.
	 */
	private Map<String, View> viewMap = new HashMap<String, View>();

	public DynamicAdapter(Context context,
			List<MarketMessage> MarketMessageEntities) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.MarketMessageEntities = MarketMessageEntities;
	}

	@Override
	public int getCount() {
		return MarketMessageEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return MarketMessageEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		MarketMessage entity = MarketMessageEntities.get(position);
		View v;

		if (viewMap.containsKey(entity.getId())
				) {
			v = viewMap.get(entity.getId());
			// Every built row gets its ViewHolder and its type tag together. A row whose type
			// still matches keeps its bindings and only has its read state refreshed. A changed
			// type gets a fully rebound row.
			if(!v.getTag(R.string.KeyDynamic_type_tag).equals(entity.getType())){
				
				v = mInflater.inflate(R.layout.item_list_dynamic, null);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.item_list_dynamic_imv = (ImageView) v
						.findViewById(R.id.item_list_dynamic_imv);
				viewHolder.item_list_dynamic_title_tv = (TextView) v
						.findViewById(R.id.item_list_dynamic_title_tv);
				viewHolder.item_list_dynamic_content_tv = (TextView) v
						.findViewById(R.id.item_list_dynamic_content_tv);
				viewHolder.item_list_dynamic_newmessage_imv = (TextView) v
						.findViewById(R.id.item_list_dynamic_newmessage_imv);
				InitDataView(entity,viewHolder);
				v.setTag(viewHolder);
				v.setTag(R.string.KeyDynamic_type_tag, entity.getType());
			}else{
				ViewHolder vh = (ViewHolder)v.getTag();
				// isread 0 shows the marker and 1 hides it. Any other value leaves the visibility
				// as it was.
				if (entity.getIsread() == 0) {
					vh.item_list_dynamic_newmessage_imv
							.setVisibility(View.VISIBLE);
				} else if (entity.getIsread() == 1) {
					vh.item_list_dynamic_newmessage_imv
							.setVisibility(View.GONE);
				}
			}
		} else {
			
			v = mInflater.inflate(R.layout.item_list_dynamic, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.item_list_dynamic_imv = (ImageView) v
					.findViewById(R.id.item_list_dynamic_imv);
			viewHolder.item_list_dynamic_title_tv = (TextView) v
					.findViewById(R.id.item_list_dynamic_title_tv);
			viewHolder.item_list_dynamic_content_tv = (TextView) v
					.findViewById(R.id.item_list_dynamic_content_tv);
			viewHolder.item_list_dynamic_newmessage_imv = (TextView) v
					.findViewById(R.id.item_list_dynamic_newmessage_imv);

			InitDataView(entity,viewHolder);
			v.setTag(viewHolder);
			v.setTag(R.string.KeyDynamic_type_tag, entity.getType());
		}
		return v;
	}

	private void InitDataView(MarketMessage entity,ViewHolder viewHolder) {
		viewHolder.item_list_dynamic_title_tv.setText(entity.getTitle());
		viewHolder.item_list_dynamic_content_tv.setText(entity.getContent());

		if (entity.getIsread() == 0) {
			viewHolder.item_list_dynamic_newmessage_imv
					.setVisibility(View.VISIBLE);
		} else if (entity.getIsread() == 1) {
			viewHolder.item_list_dynamic_newmessage_imv.setVisibility(View.GONE);
		}

		// The key is String.valueOf of the image field. For a non-null image this equals the
		// toString the callback uses when storing, so a downloaded bitmap is found here on the
		// next bind.
		if (bitMaps.containsKey(String.valueOf(entity.getImage()))) {
			viewHolder.item_list_dynamic_imv.setImageBitmap(bitMaps
					.get(String.valueOf(entity.getImage())));
		} else {
			// A missing or empty image shows the default drawable. It is decoded on first need and
			// then served from bitMaps under SysBitMap, so the resource is decoded once per
			// adapter.
			if (entity.getImage() == null || TextUtils.isEmpty(entity.getImage().toString())) {
				Bitmap sysBitMap = null;
				if (bitMaps.containsKey(SysBitMap)) {
					sysBitMap = bitMaps.get(SysBitMap);
				} else {
					sysBitMap = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.sys_newmessage);
					bitMaps.put(SysBitMap, sysBitMap);
				}
				viewHolder.item_list_dynamic_imv.setImageBitmap(sysBitMap);
			} else {
				ResGetHelper resGetHelper = new ResGetHelper(context);
				viewHolder.item_list_dynamic_imv.setTag(entity.getId());
				// The raw image value is tagged on the view so the callback stores the bitmap
				// under the same key the cache lookup above reads.
				viewHolder.item_list_dynamic_imv.setTag(
						R.string.KeyUserHeadimg_tag, entity.getImage());

				// The image field is a JSON object; its first value is the image path
				Gson gson = new Gson();
				Map<String, String> retMap = gson.fromJson(entity.getImage()
						.toString(),
						new TypeToken<Map<String, String>>() {
						}.getType());
				// With an image value like {"url":"a/b.png"}, desKeys holds ["a/b.png"] and that
				// path is the one requested.
				Object[] desKeys = retMap.values().toArray();

				resGetHelper.getAsynHeadimg(desKeys[0].toString(),
						viewHolder.item_list_dynamic_imv,
						new ResGetHeadimgCallback());
			}
		}
	}

	class ResGetHeadimgCallback implements ResGetHelper.ResGetHelperListening {

		@Override
		@SuppressLint("NewApi")
		public void ResCallback(Object object, ImageView headImg) {
			if (object != null && headImg != null) {
				try {
					// The downloaded bitmap is applied as the view background, whereas a cache hit
					// is applied with setImageBitmap. setBackground needs API level 16, which the
					// NewApi suppression covers.
					Bitmap bitmap = (Bitmap) object;
					Drawable bg = new BitmapDrawable(bitmap);
					headImg.setBackground(bg);
					bitMaps.put(
							headImg.getTag(R.string.KeyUserHeadimg_tag)
									.toString(), bitmap);
				} catch (Exception ex) {
					Log.e(TAG, "ResGetHeadimgCallback " + ex.toString());
				}
			}
		};
	}

	public Map<String, Bitmap> getBitMaps() {
		return bitMaps;
	}

	static class ViewHolder {
		public ImageView item_list_dynamic_imv;
		public TextView item_list_dynamic_title_tv;
		public TextView item_list_dynamic_content_tv;
		public TextView item_list_dynamic_newmessage_imv;
	};

}
