/*
 * Binds chat-history records, each a string map keyed by TalkHistoryInfoActivity constants, to
 * list rows of two kinds. getItemViewType picks the voice layout when the content contains
 * "[voice]", and getView inflates or reuses the matching layout, fills a ViewHolder, then sets
 * name, time and a background colour chosen by role. Voice rows look for a local audio file, show
 * its duration and size the bubble through setChatImageWidth, and start a background download when
 * no file is found. Text rows either show a cached picture for URL content, downloading it when
 * absent, or show linkified expression text; downloads are checked by isInFolder first.
 */
package com.galvatro.android53kf.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.activity.fragment.TalkHistoryInfoActivity;
import com.galvatro.android53kf.unit.Constants;
import com.galvatro.android53kf.unit.DownResHelper;
import com.galvatro.android53kf.unit.ExpressionUtil;
import com.galvatro.android53kf.unit.Filestool;
import com.galvatro.android53kf.unit.MediaStoreMusic;
import com.galvatro.android53kf.unit.MyMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TalkHistoryAdapter extends BaseAdapter {

	private static final String TAG = "TalkHistoryAdapter";
	private Context context;
	private List<Map<String, String> > listData;
	private ViewHolder holder = null;
	private static final int VOICE_MESSGAE = 0;
	private static final int NON_VOICE_MESSAGE = 1;
	private Resources resources;
	private static final String pathvocie = Filestool.getSDPath() + File.separator + Constants.path_vocie;

	/**
	 * Keeps the caller's list itself, so the adapter reflects whatever that list holds when rows
	 * are drawn.
	 */
	public TalkHistoryAdapter(Context context, List<Map<String, String> > listData){
		this.context = context;
		this.listData = listData;
		resources = context.getResources();
	}
	@Override
	public int getCount() {
		return listData.size();
	}
	@Override
	public Object getItem(int arg0) {
		return listData.get(arg0);
	}
	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override  
	public int getItemViewType(int position) {  

        Map<String, String> data = new HashMap<String, String>();
        data = listData.get(position);

		// Every record needs a TalkContent value, since contains is called on it without a null
		// check.
		if(data.get(TalkHistoryInfoActivity.TalkContent).contains("[voice]")){
			return VOICE_MESSGAE;
		}
        return NON_VOICE_MESSAGE;  
    }  

	@Override
	public int getViewTypeCount() {
		// Matches the two type constants; ListView only hands back a convertView of the same type,
		// so the reused layout and its tagged ViewHolder fit the branch taken below.
		return 2;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {


        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Map<String, String> data = new HashMap<String, String>();
        data = listData.get(position);

		// The pattern matches expression file names such as "53b_5.gif", "53b_42.gif" or
		// "53b_70.gif".
		SpannableString spannableString = ExpressionUtil.getExpressionStringHtml(
				context, listData.get(position).get(TalkHistoryInfoActivity.TalkContent),
				"53b_[1-7][0-9]\\.gif|53b_[1-9]\\.gif|53b_70\\.gif");
		// Plain text of the content, used below as the URL or file name for voice and picture
		// rows.
		String msg = String.valueOf(spannableString);

		ViewHolder holder;
		// A recycled row already carries its ViewHolder as a tag; a new row gets a fresh one that
		// is tagged after inflation.
		holder = convertView == null ? new ViewHolder() : (ViewHolder) convertView.getTag();
        	
        	if(getItemViewType(position)==VOICE_MESSGAE){
				if(convertView == null) convertView = inflater.inflate(R.layout.item_talk_history_voice_view, null);
        		holder.talkName = (TextView) convertView.findViewById(R.id.item_talk_history_name);
				holder.talkTime = (TextView) convertView.findViewById(R.id.item_talk_history_time);
				holder.layout = (LinearLayout) convertView.findViewById(R.id.item_talk_history_layout);
				holder.voicelayout = (RelativeLayout) convertView.findViewById(R.id.voice_chat_relayout);
				holder.voiceimage = (ImageView) convertView.findViewById(R.id.voice_chatImage_imgv);
				holder.voicetext = (TextView) convertView.findViewById(R.id.voice_chatmsg_textv);
				convertView.setTag(holder);

				// Set on every bind, replacing the previous listener, so the click always uses
				// this row's msg.
				holder.voicelayout.setOnClickListener(new View.OnClickListener() {


					@Override
					public void onClick(View v) {
						switch (v.getId()) {
							case R.id.voice_chat_relayout:

								RelativeLayout relayout = (RelativeLayout) v;
								String imgName = msg.replace("http://", "").replace("[voice]", "");
								String filePath = pathvocie + imgName;
								ImageView voiceimg = (ImageView) v.findViewById(R.id.voice_chatImage_imgv);
								// Reads the Boolean tag set on the image at the end of each voice
								// bind.
								boolean isme = (Boolean) voiceimg.getTag();
								if (Filestool.isExists(filePath)) {
									MyMediaPlayer.getInitMediaPlayer(voiceimg, isme, context).ChangePlayState(filePath);
								} else if (Filestool.isExists(imgName)) {
									MyMediaPlayer.getInitMediaPlayer(voiceimg, isme, context).ChangePlayState(imgName);
								}
								break;

							default:
								break;
						}

					}
				});

				String imgName = msg.replace("http://", "").replace("[voice]", "");
				
				if(Filestool.isExists(pathvocie+imgName)){

					int duration = 0;
					// Durations of 1 or less, including a failed lookup returning 0, are shown as
					// 1, so the bubble never falls below the minimum width.
					if(MediaStoreMusic.getInstance(context).getMusicDuration(pathvocie + imgName) > 1) {
						duration = MediaStoreMusic.getInstance(context).getMusicDuration(pathvocie + imgName);
					} else {
						duration = 1;
					}

					holder.voicetext.setText(duration + "\"");
					setChatImageWidth(duration,holder);
				} else if (Filestool.isExists(imgName)) {

					int duration = 0;
					if(MediaStoreMusic.getInstance(context).getMusicDuration(imgName) > 1) {
						duration = MediaStoreMusic.getInstance(context).getMusicDuration(imgName);
					} else {
						duration = 1;
					}

					holder.voicetext.setText(duration + "\"");
					setChatImageWidth(duration,holder);
				} else {
					// Runs the download off the UI thread; Looper.prepare gives this thread a
					// Looper for code that needs one.
					new Thread(new Runnable() {

						@Override
						public void run() {

							Looper.prepare();
							try {
								String resourcePath = String.valueOf(msg).replace("[voice]", "");
								// Stops when the stripped name resolves outside the voice folder,
								// for example "../x.amr".
								if (!isInFolder(pathvocie, resourcePath.replace("http://", ""))) {
									return;
								}
								File saveFile = Filestool.mkfile(Constants.path_vocie	+ resourcePath.replace("http://", ""));
								DownResHelper helper = DownResHelper
										.getInitDownResHelper();
								helper.downloadUpdateFile(resourcePath, saveFile);
							} catch (IOException e) {

								e.printStackTrace();
							} catch (Exception e) {

								e.printStackTrace();
							}
						}
					}).start();

					// Queried with the relative folder path while the file is still missing; the
					// same floor of 1 applies.
					int duration = MediaStoreMusic.getInstance(context).getMusicDuration(Constants.path_vocie + msg.replace("[voice]", "").replace("http://", "")) > 1?
							MediaStoreMusic.getInstance(context).getMusicDuration(Constants.path_vocie + msg.replace("[voice]", "").replace("http://", "")):1;
					holder.voicetext.setText(duration + "\"");
					setChatImageWidth(duration,holder);
				}
				// Every voice row is drawn with the left-hand icon and tagged false, which the
				// click handler passes to the player.
				holder.voiceimage.setBackgroundResource(R.drawable.voice_left);
				holder.voiceimage.setTag(false);
			} else {
				if(convertView == null) convertView = inflater.inflate(R.layout.item_talk_history_info, null);
				holder.talkName = (TextView) convertView.findViewById(R.id.item_talk_history_name);
				holder.talkTime = (TextView) convertView.findViewById(R.id.item_talk_history_time);
				holder.talkContent = (TextView) convertView.findViewById(R.id.item_talk_history_content);
				holder.layout = (LinearLayout) convertView.findViewById(R.id.item_talk_history_layout);

				convertView.setTag(holder);

				// URL content is shown as a picture rather than as text.
				if (Filestool.isURL(msg)) {
					String imgName = String.valueOf(spannableString).replaceAll("http://", "[IMG]");
					String filePath = Filestool.getSDPath() + File.separator + Constants.path_pic + imgName;

					File bitFile = new File(filePath);
					Bitmap bitmap = null;

					if (bitFile.exists()) {
						bitmap = BitmapFactory.decodeFile(filePath);
					} else {
						new Thread(new Runnable() {
							@Override
							public void run() {
								Looper.prepare();
								try {
									// The download URL is msg with "[IMG]" removed, while the
									// saved name uses the same "[IMG]" form as the lookup above.
									String resourcePath = String.valueOf(msg).replace("[IMG]", "");
									if (!isInFolder(Filestool.getSDPath() + File.separator + Constants.path_pic, resourcePath.replace("http://", "[IMG]"))) {
										return;
									}
									File saveFile = Filestool.mkfile(Constants.path_pic + resourcePath.replace("http://", "[IMG]"));
									DownResHelper helper = DownResHelper
											.getInitDownResHelper();
									helper.downloadUpdateFile(resourcePath, saveFile);
								} catch (IOException e) {

									e.printStackTrace();
								} catch (Exception e) {

									e.printStackTrace();
								}
							}
						}).start();
					}

					// The picture is decoded only if it was already cached when the row was bound;
					// a freshly downloaded file is shown on a later bind.
					SpannableString spanString = new SpannableString("1");
					ImageSpan span = new ImageSpan(bitmap, ImageSpan.ALIGN_BASELINE);
					spanString .setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.talkContent.setText(spanString);
				} else {
					holder.talkContent.setText(spannableString);
					// Non-URL text gets clickable web, email and phone links.
					Linkify.addLinks(holder.talkContent, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
					holder.talkContent.setLinksClickable(true);
				}
			}

			holder.talkName.setText(listData.get(position).get(TalkHistoryInfoActivity.TalkName));
			holder.talkTime.setText(listData.get(position).get(TalkHistoryInfoActivity.TalkTime));

        
			// Role "g" gets the visitor colour; any other value, including null, gets the
			// customer-service colour.
			if("g".equals(listData.get(position).get(TalkHistoryInfoActivity.TalkRole))){
				holder.layout.setBackgroundColor(context.getResources().getColor(R.color.talk_history_item_vistors_background));
			}else{
				holder.layout.setBackgroundColor(context.getResources().getColor(R.color.talk_history_item_cuservice_background));
			}
		return convertView;
	}
	private class ViewHolder{

		TextView talkName;
		TextView talkTime;
		TextView talkContent;
		LinearLayout layout;
		RelativeLayout voicelayout;
		ImageView voiceimage;
		TextView voicetext;
	}
	/**
	 * Appending "x" and taking the parent yields base's own directory whether or not base ends in
	 * a separator. Canonical paths resolve ".." and links, and the trailing separator keeps a
	 * sibling such as "voice2" from matching "voice". Example: base "/sd/voice/" and name "../a"
	 * resolve to "/sd/a", which is rejected; any IOException also returns false.
	 */
	private static boolean isInFolder(String base, String name) {
		try {
			File parent = new File(base + "x").getParentFile();
			String folderPath = (parent != null ? parent : new File(".")).getCanonicalPath();
			String filePath = new File(base + name).getCanonicalPath();
			return filePath.startsWith(folderPath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	/**
	 * Width grows linearly with time: 15 gives 1.5 times the minimum, 30 gives twice it. The cast
	 * requires the voice layout's parent to be a LinearLayout.
	 */
	private void setChatImageWidth(int time, ViewHolder viewHolder) {
		float mixWidth = resources.getDimension(R.dimen.chatMinLength);
		int layoutWidth = (int) (mixWidth + (mixWidth / 30.0f) * time);
		LinearLayout.LayoutParams parames = (LinearLayout.LayoutParams) viewHolder.voicelayout.getLayoutParams();
		parames.width = layoutWidth;
		viewHolder.voicelayout.invalidate();
	}
}
