/*
 * Lists contacts found by a search, each with a round default head icon and a name in which every
 * case-insensitive occurrence of the search text is coloured red. getView builds rows through
 * InitDataView and caches them per position in viewMap. A cached row is reused only while its head
 * image tag still matches the entity, and clearViewMaps drops the whole cache.
 * ResGetHeadimgCallback, when used, rounds a loaded head image, shows it and records it in
 * bitmaps, which getBitmaps exposes.
 */
package com.galvatro.android53kf.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.SqlliteDB.Entities.TalkFriendEntity;
import com.galvatro.android53kf.unit.Filestool;
import com.galvatro.android53kf.unit.ResGetHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchContactAdapter extends BaseAdapter {
	private static final String TAG = "SearchContactAdapter";
	private List<TalkFriendEntity> talkFriendList;
	// 状态表
	private Map<String,Integer> statusMap=new HashMap<String,Integer>();
	private Context context;
	private LayoutInflater mInflater;
	// 头像bitmap
	private Map<String, HeadimgBitmap> bitmaps = new HashMap<String, HeadimgBitmap>();
	private Map<Integer, View> viewMap = new HashMap<Integer, View>();
	/**
	 * Static and replaced by each constructor call, so getHandler returns the handler of the most
	 * recently built adapter; new Handler() binds to the Looper of the constructing thread, which
	 * must have one.
	 */
	private static Handler handler;
	private static SearchContactAdapter talkFriendAdapter;
	private String target;

	public SearchContactAdapter(Context context,
			List<TalkFriendEntity> talkFriendEntityList, String target) {
		super();
		this.context = context;
		this.talkFriendList = talkFriendEntityList;
		this.target = target;
		this.mInflater = LayoutInflater.from(context);
		handler = new Handler();
	}

	public static Handler getHandler() {
		return handler;
	}

	public List<TalkFriendEntity> getTalkFriendList() {
		return talkFriendList;
	}
	
	/**
	 * Replaces the list without clearing viewMap, so a cached row at a position whose head image
	 * tag matches may still be reused unless clearViewMaps is called.
	 */
	public void setTalkFriendList(List<TalkFriendEntity> talkFriendList){
		this.talkFriendList=talkFriendList;
	}

	@Override
	public int getCount() {
		return talkFriendList.size();
	}

	@Override
	public Object getItem(int position) {
		return talkFriendList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		TalkFriendEntity entity = talkFriendList.get(position);
		if(viewMap.containsKey(position)){
			// A cached row is kept only when the entity has a head image equal to the tag stored
			// under KeyUserHeadimg_tag on that row's image view; a null head image always rebuilds
			// the row.
			if(entity.getHeadimg()!=null&&entity.getHeadimg().equals(viewMap.get(position).findViewById(R.id.item_list_talk_headimg_imv).getTag(R.string.KeyUserHeadimg_tag))){
				view=viewMap.get(position);
			}else{
				// The rebuilt row replaces the stale cache entry for this position.
				view = mInflater.inflate(R.layout.search_contact_layout, null);
				ViewHolder viewHolder = new ViewHolder(); // view filler
															// cache view
				viewHolder.item_list_talk_headimg_imv = (ImageView) view
						.findViewById(R.id.item_list_talk_headimg_imv);
				viewHolder.item_list_talk_name_tv = (TextView) view
						.findViewById(R.id.item_list_talk_name_tv);
				InitDataView(entity, viewHolder); // 初始化数据
				viewMap.put(position, view);
			}
		}else{
			view = mInflater.inflate(R.layout.search_contact_layout, null);
			ViewHolder viewHolder = new ViewHolder(); // view filler
														// cache view
			viewHolder.item_list_talk_headimg_imv = (ImageView) view
					.findViewById(R.id.item_list_talk_headimg_imv);
			viewHolder.item_list_talk_name_tv = (TextView) view
					.findViewById(R.id.item_list_talk_name_tv);
			InitDataView(entity, viewHolder); // 初始化数据
			viewMap.put(position, view);
		}
		
		return view;
	}

	private void InitDataView(TalkFriendEntity entity,
			ViewHolder viewHolder) {
		//填充数据
		String nickname = entity.getNickname();
		String userid = entity.getUserid();
		String username;
		// The user id is appended only when the nickname doesn't already contain it: nickname
		// "Ann" with id "1001" gives "Ann(1001)", while "Ann1001" is shown as it is.
		if(nickname.contains(userid)){
			username = nickname;
		}else{
			username = nickname+"("+userid+")";
		}
		SpannableStringBuilder name = highlight(username, target);
		viewHolder.item_list_talk_name_tv.setText(name);
		// Every row gets the same default icon, converted to a bitmap and cropped round.
		Drawable drawable = context.getResources().getDrawable(R.drawable.kf_head_icon);
		Bitmap bitmap = Filestool.drawableToBitmap(drawable);
		bitmap = Filestool.toRoundBitmap(bitmap);
		viewHolder.item_list_talk_headimg_imv.setImageBitmap(bitmap);
	}

	/**
	 * Matches target as literal text, ignoring case, and colours each non-overlapping match red.
	 * For example, text "Ann(1001)" with target "n" colours indexes 1 and 2. target must not be
	 * null.
	 */
	public static SpannableStringBuilder highlight(String text, String target) {
		SpannableStringBuilder spannable = new SpannableStringBuilder(text);
		// search text is matched literally, not as a regular expression
		Pattern p = Pattern.compile(Pattern.quote(target), Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(text);
		while (m.find()) {
			CharacterStyle span = new ForegroundColorSpan(Color.RED);
			spannable.setSpan(span, m.start(), m.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}

	public Map<String, HeadimgBitmap> getBitmaps() {
		return bitmaps;
	}

	class ResGetHeadimgCallback implements ResGetHelper.ResGetHelperListening { // 下载头像完成时的回调

		@Override
		public void ResCallback(Object object, ImageView view) {
			// A null result or view is ignored, which leaves the current image in place.
			if (object == null || view == null)
				return;
			try {
				Bitmap bitmap = Filestool
						.getRoundedCornerBitmap((Bitmap) object);
				view.setImageBitmap(bitmap);
				// The value records the KeyUserHeadimg_tag tag, while the map key is the view's
				// plain tag; both tags must be set, or the resulting NullPointerException is
				// caught below.
				HeadimgBitmap headimgBitmap = new HeadimgBitmap(view.getTag(R.string.KeyUserHeadimg_tag)
						.toString(), bitmap);
				bitmaps.put(view.getTag().toString(), headimgBitmap);
			} catch (Exception e) {
				// Any failure, such as a result that isn't a Bitmap, is logged, and the callback
				// returns without caching.
				Log.e(TAG, "ResGetHeadimgCallback " + e.toString());
				return;
			}
		}
	}

	static class ViewHolder {
		public ImageView item_list_talk_headimg_imv;
		public TextView item_list_talk_name_tv;
	}

	/**
	 * Makes the next getView for every position inflate and fill a fresh row.
	 */
	public void clearViewMaps() {
		viewMap.clear();
		
	}
}
