/*
 * Lists message rows for search results, each with a shortened nickname, a preview of the message,
 * a time and a head icon. getView builds rows through InitDataView and caches them per position in
 * viewMap. A cached row is reused only while its head image tag still matches the entity. The
 * preview is highlighted with the search text for text messages, replaced by a label for voice and
 * image, and rendered with expression images for type "4". The head icon depends on whether the
 * user id appears in the list returned by Tcp53MinaIoChatDisposeHandler.getLeaveList.
 */
package com.galvatro.android53kf.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.galvatro.android53kf.SqlliteDB.SqlDbMethod;
import com.galvatro.android53kf.Tcp53Service.Tcp53MinaIoChatDisposeHandler;
import com.galvatro.android53kf.unit.ConfigManger;
import com.galvatro.android53kf.unit.ExpressionUtil;
import com.galvatro.android53kf.unit.Filestool;
import com.galvatro.android53kf.unit.ResGetHelper;
import com.galvatro.android53kf.unit.TimerHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchRecordAdapter extends BaseAdapter {
	private static final String TAG = "TalkFriendAdapter";
	private List<TalkFriendEntity> talkFriendList;
	// 状态表
	private ArrayList<String> statusMap=new ArrayList<String>();
	private Context context;
	private LayoutInflater mInflater;
	// 头像bitmap
	private Map<String, HeadimgBitmap> bitmaps = new HashMap<String, HeadimgBitmap>();
	private Map<Integer, View> viewMap = new HashMap<Integer, View>();
	/**
	 * Static and replaced by each constructor call, so getHandler returns the handler of the most
	 * recently built adapter; new Handler() binds to the constructing thread's Looper.
	 */
	private static Handler handler;
	private static SearchRecordAdapter talkFriendAdapter;
	private String target;

	public SearchRecordAdapter(Context context,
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
			// under KeyUserHeadimg_tag on that row's image view; otherwise the row is rebuilt and
			// replaces the cache entry.
			if(entity.getHeadimg()!=null&&entity.getHeadimg().equals(viewMap.get(position).findViewById(R.id.item_list_talk_headimg_imv).getTag(R.string.KeyUserHeadimg_tag))){
				view=viewMap.get(position);
			}else{
				view = mInflater.inflate(R.layout.item_list_talkwithfriend_new_layout, null);
				ViewHolder viewHolder = new ViewHolder(); // view filler
															// cache view
				viewHolder.item_list_talk_headimg_imv = (ImageView) view
						.findViewById(R.id.item_list_talk_headimg_imv);
				viewHolder.item_list_talk_name_tv = (TextView) view
						.findViewById(R.id.item_list_talk_name_tv);
				viewHolder.item_list_talk_last_tv = (TextView) view
						.findViewById(R.id.item_list_talk_last_tv);
				viewHolder.item_list_talk_time_tv = (TextView) view
						.findViewById(R.id.item_list_talk_time_tv);
				viewHolder.item_list_talk_newmessagenum_imv = (TextView) view
						.findViewById(R.id.item_list_talk_newmessagenum_imv);
				// The unread badge is hidden on every row built here; caleNotReadNum is what can
				// show it.
				viewHolder.item_list_talk_newmessagenum_imv.setVisibility(View.GONE);
				InitDataView(entity, viewHolder); // 初始化数据
				viewMap.put(position, view);
			}
		}else{
			view = mInflater.inflate(R.layout.item_list_talkwithfriend_new_layout, null);
			ViewHolder viewHolder = new ViewHolder(); // view filler
														// cache view
			viewHolder.item_list_talk_headimg_imv = (ImageView) view
					.findViewById(R.id.item_list_talk_headimg_imv);
			viewHolder.item_list_talk_name_tv = (TextView) view
					.findViewById(R.id.item_list_talk_name_tv);
			viewHolder.item_list_talk_last_tv = (TextView) view
					.findViewById(R.id.item_list_talk_last_tv);
			viewHolder.item_list_talk_time_tv = (TextView) view
					.findViewById(R.id.item_list_talk_time_tv);
			viewHolder.item_list_talk_newmessagenum_imv = (TextView) view
					.findViewById(R.id.item_list_talk_newmessagenum_imv);
			viewHolder.item_list_talk_newmessagenum_imv.setVisibility(View.GONE);
			InitDataView(entity, viewHolder); // 初始化数据
			viewMap.put(position, view);
		}
		
		return view;
	}

	protected void InitDataView(TalkFriendEntity entity,
			ViewHolder viewHolder) {
		// The list is fetched afresh for each row, so the icon reflects the list as it stands when
		// the row is built.
		statusMap = Tcp53MinaIoChatDisposeHandler.getLeaveList();
		//填充数据
		viewHolder.item_list_talk_name_tv.setText(entity.getNickname().length()>12?entity.getNickname().substring(0, 12)+"...":entity.getNickname());
		if ("text".equals(entity.getType())) { // 文字
			// Without a search text (TalkFriendAdapter), and for messages containing this phrase,
			// the text is shown plain.
			if(target!=null&&!entity.getMsg().contains("条相关记录")){
				SpannableStringBuilder lastmsg = highlight(entity.getMsg(), target);
				viewHolder.item_list_talk_last_tv.setText(lastmsg);
			}else{
				viewHolder.item_list_talk_last_tv.setText(entity.getMsg());
			}
		} else if ("voice".equals(entity.getType())) {
			viewHolder.item_list_talk_last_tv.setText("[语音]");
		} else if ("image".equals(entity.getType())) {
			viewHolder.item_list_talk_last_tv.setText("[图片]");
		} else if("4".equals(entity.getType())){
			SpannableString spannableString = ExpressionUtil.getExpressionString(
					context,
					Filestool.replaceChar(entity.getMsg(), true),
					"\\{53b\\#[1-7][0-9]\\#\\}|\\{53b\\#[1-9]\\#\\}|\\{53b\\#73\\#\\}");
			viewHolder.item_list_talk_last_tv.setText(spannableString);
		}
		// Long.valueOf requires getTime() to be a decimal number string, or a
		// NumberFormatException stops the row build.
		TimerHelper.getInstance(context).setTimeViewdate(
				Long.valueOf(entity.getTime()),
				viewHolder.item_list_talk_time_tv);
		String userid = entity.getUserid();
		//有状态表，才判断是否离线
		if(statusMap!=null){
			Drawable drawable;
			if(statusMap.contains(userid)){
				drawable = context.getResources().getDrawable(R.drawable.kf_head_icon);
			}else{
				//离线
				drawable = context.getResources().getDrawable(R.drawable.talk_icon_leave);
			}
			Bitmap bitmap = Filestool.drawableToBitmap(drawable);
			bitmap = Filestool.toRoundBitmap(bitmap);
			viewHolder.item_list_talk_headimg_imv.setImageBitmap(bitmap);
		}
	}

	/**
	 * 设为关注的好友
	 * @param entity
	 * @param v
	 */
	protected void isMyStartFriend(TalkFriendEntity entity,View v) {
		// Value 0 hides the view and 1 shows it; any other value leaves its visibility unchanged.
		switch(entity.getIsStartFriend()){
		case 0:	v.setVisibility(View.INVISIBLE);break;        //不是关注好友
		case 1:	v.setVisibility(View.VISIBLE);break;          //是关注好友
		}
	}

	/**
	 * Matches target literally, ignoring case, and colours each non-overlapping match red; for
	 * example, "Ann" with target "n" colours indexes 1 and 2.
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

	protected void caleNotReadNum(final TalkFriendEntity entity,
			final TextView textView) {
		// cale not read message number and update in here
		new AsyncTask<String, Integer, Integer>() {
			@Override
			protected Integer doInBackground(String... params) {
				// Counts unread messages for this user id, passed as params[0], against the
				// "UserId" setting.
				int num = SqlDbMethod.getInstance(context)
						.selectNotReadMessageNum(
								params[0],
								ConfigManger.getInstance(context).getString(
										"UserId"));
				System.out.println(entity.getNickname() + ": 未阅读 " + num);
				entity.setNotread(num);
				return num;
			}

			@Override
			protected void onPostExecute(Integer result) {
				// update view
				if(result == 0){
					textView.setVisibility(View.GONE);
				}else if (result < 10 && result > 0) {
					textView.setVisibility(View.VISIBLE);
					textView.setBackgroundResource(R.drawable.unread_bg);
					textView.setText(String.valueOf(result));
				} else if (result < 100 && result > 9) {
					textView.setVisibility(View.VISIBLE);
					textView.setBackgroundResource(R.drawable.unread_bg);
					textView.setText(String.valueOf(result));
				} else {
					textView.setVisibility(View.VISIBLE);
					textView.setBackgroundResource(R.drawable.unread_bg);
					textView.setText("99+");
				}
			}
		}.execute(entity.getUserid());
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
				// plain tag; a missing tag throws and is caught below.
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
		public TextView item_list_talk_name_tv;
		public TextView item_list_talk_newmessagenum_imv;
		public ImageView item_list_talk_headimg_imv;
		public TextView item_list_talk_last_tv;
		public TextView item_list_talk_time_tv;
	}

	public void clearViewMaps() {
		// Makes the next getView for every position inflate and fill a fresh row.
		viewMap.clear();
		
	}
}
