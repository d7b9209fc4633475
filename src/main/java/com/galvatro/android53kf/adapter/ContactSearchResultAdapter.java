/*
 * Shows contact search results as rows with a nickname and a head image. getView builds a row once
 * per user id and keeps it in viewMap, then calls getHeadimg. getHeadimg serves the image from
 * bitmaps or requests it asynchronously through ResGetHelper. The callback rounds the corners,
 * sets the image and stores the bitmap in bitmaps under the path tagged on the ImageView.
 * getBitmaps hands that shared cache to callers.
 */
package com.galvatro.android53kf.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.Tcp53Response.Tcp53QUSRDetailResponse;
import com.galvatro.android53kf.unit.Filestool;
import com.galvatro.android53kf.unit.ResGetHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactSearchResultAdapter extends BaseAdapter {

	private static final String TAG = "CompanyContactSearchResult";

	private Context context;

	private List<Tcp53QUSRDetailResponse> mDataList;

	private LayoutInflater mInflater;

	/**
	 * Rows keyed by user id, so a row follows its user when results are reordered. A cached row
	 * keeps the nickname and image set when it was first built.
	 */
	private Map<String, View> viewMap = new HashMap<String, View>();
	/**
	 * Rounded head images keyed by image path, so users with the same path share one bitmap.
	 */
	private Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

	public ContactSearchResultAdapter(Context context,
			List<Tcp53QUSRDetailResponse> dataList) {
		this.context = context;
		mDataList = dataList;

		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Tcp53QUSRDetailResponse response = mDataList.get(position);
		View v;
		if (viewMap.containsKey(response.getUserid())) {
			v = viewMap.get(response.getUserid());
		} else {
			v = mInflater.inflate(R.layout.item_list_searchfriend, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.item_list_searchfriend_name_tv = (TextView) v
					.findViewById(R.id.item_list_searchfriend_name_tv);
			viewHolder.item_list_searchfriend_imv = (ImageView) v
					.findViewById(R.id.item_list_searchfriend_imv);
			viewHolder.item_list_searchfriend_name_tv.setText(response
					.getNickname());
			getHeadimg(response.getHeadimg(),
					viewHolder.item_list_searchfriend_imv);
			viewMap.put(response.getUserid(), v);
		}
		return v;
	}

	private void getHeadimg(String headPath, ImageView headImg) {
		// A cache hit sets the image at once and starts no request.
		if (bitmaps.containsKey(headPath)) {
			headImg.setImageBitmap(bitmaps.get(headPath));
		} else {
			if (headImg != null && !TextUtils.isEmpty(headPath)) {
				ResGetHelper resGetHelper = new ResGetHelper(context);
				// The path is stored on the view before the request so the callback, which only
				// receives the bitmap and the view, can read it back as the cache key.
				headImg.setTag(R.string.KeyUserHeadimg_tag, headPath);
				resGetHelper.getAsynHeadimg(headPath, headImg,
						new ResGetHeadimgCallback());
			} else {
				headImg.setImageBitmap(null);
			}
		}
	}

	class ResGetHeadimgCallback implements ResGetHelper.ResGetHelperListening {

		@Override
		public void ResCallback(Object object, ImageView headImg) {
			// A null result leaves the view unchanged and caches nothing. Exceptions such as a
			// failed cast are logged and swallowed, so one bad image does not stop the list from
			// drawing.
			if (object != null && headImg != null) {
				try {
					Bitmap bitmap = Filestool
							.getRoundedCornerBitmap((Bitmap) object);
					headImg.setImageBitmap(bitmap);
					bitmaps.put(
							headImg.getTag(R.string.KeyUserHeadimg_tag)
									.toString(), bitmap);
				} catch (Exception ex) {
					Log.e(TAG, "ResGetHeadimgCallback " + ex.toString());
				}
			}
		};
	}

	static class ViewHolder {
		public TextView item_list_searchfriend_name_tv;
		public ImageView item_list_searchfriend_imv;
	}

	public Map<String, Bitmap> getBitmaps() {
		return bitmaps;
	}

}
