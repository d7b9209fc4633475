/*
 * Shows one chat's message history as list rows, building each row once and caching it by
 * position. getView picks a left or right layout from the row's role, then fills in the avatar,
 * the time label and the body through showHeadimg, showMsgByTime and showMsgByType. The body
 * depends on getMessageType: text is sized to the bubble, while voice and pictures are looked for
 * on local storage and otherwise downloaded on a background thread. Taps on voice or picture
 * bubbles go to btnClickListener, which reads back the path and type that showMsgByType and
 * showChatPic store as view tags.
 */
package com.galvatro.android53kf.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Looper;
import android.text.SpannableString;
import android.text.TextUtils;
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
import com.galvatro.android53kf.SqlliteDB.Entities.User;
import com.galvatro.android53kf.SqlliteDB.SqlDbMethod;
import com.galvatro.android53kf.activity.chat.ChatFriendShowPic;
import com.galvatro.android53kf.activity.fragment.TalkHistoryInfoActivity;
import com.galvatro.android53kf.unit.ConfigManger;
import com.galvatro.android53kf.unit.Constants;
import com.galvatro.android53kf.unit.DownResHelper;
import com.galvatro.android53kf.unit.ExpressionUtil;
import com.galvatro.android53kf.unit.Filestool;
import com.galvatro.android53kf.unit.Log;
import com.galvatro.android53kf.unit.MediaStoreMusic;
import com.galvatro.android53kf.unit.MyMediaPlayer;
import com.galvatro.android53kf.unit.ResGetHelper;
import com.galvatro.android53kf.unit.TimerHelper;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 历史记录 适配类
 */
public class TalkHistoryNewAdapter extends BaseAdapter {
	private final static String TAG="TalkHistoryNewAdapter";
	private Context context;
	/**
	 * Each row is a map read by the TalkHistoryInfoActivity keys: TalkContent for the body,
	 * TalkRole ("p" or "g"), TalkTime and TalkId.
	 */
	private List<Map<String, String>> listdata;
	private SqlDbMethod dbMethod;
	private ConfigManger configManger;
	public static final String Time_YYYY_MMDD_HHmm = "yyyy-MM-DD HH:mm:ss";
	/**
	 * Absolute folders on the storage root, built once when the class loads; local lookups and the
	 * download path check are made against these.
	 */
	public static final String pathpic =Filestool.getSDPath() + File.separator+Constants.path_pic;
	private static final String pathvocie =Filestool.getSDPath() + File.separator+Constants.path_vocie;
	private Resources r;
	/**
	 * One Paint is shared by every text row and only used to measure text width in
	 * setChatDialogWidthText.
	 */
	private Paint  paint = new Paint();
	private float fsize;
	/**
	 * The cached own avatar is filled by ResGetHeadimgCallback after the first async load, so
	 * later rows reuse it instead of fetching again.
	 */
	private Bitmap bitmap,bitmap_myhead,bitmap_userhead;
	
	private LayoutInflater lInflater;
	
	/**
	 * Finished rows keyed by list position; a position that is already here is returned as is and
	 * never rebound, so a change to listdata at that position does not show.
	 */
	private Map<Integer, View> viewMap = new HashMap<Integer, View>();
	
	private int tagKey=1;

	public TalkHistoryNewAdapter(Context context, List<Map<String, String>> listdata) {

		this.context = context;
		this.listdata = listdata;
		r = context.getResources();
		dbMethod = SqlDbMethod.getInstance(context);
		configManger = ConfigManger.getInstance(context);
		// A stored font size of 0 means none was set, so 15 is used; any other value is passed
		// as-is to setTextSize.
		fsize = configManger.getLong("Setting_FontSize")==0? 15:configManger.getLong("Setting_FontSize");
		lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return listdata.size();
	}

	@Override
	public Object getItem(int position) {
		return listdata.get(position);
	}

	public static enum MessageType{
		TEXT_MESSAGE, PIC_MESSAGE, VOICE_MESSGAE
	};
	/**
	 * These int codes, not the enum, are what getMessageType returns and showMsgByType compares.
	 */
	private static final int TEXT_MESSAGE = 0;
	private static final int PIC_MESSAGE = 1;
	private static final int VOICE_MESSGAE = 2;
	private static final int VIEW_TYPE = 2;

	//每一条对象，判别其类型。
	public int getMessageType(int position) {
		// Classifies by content markers only: a "[voice]" marker wins, then a URL or "[IMG]" means
		// picture, and anything else is text.
		Map<String, String> map = new HashMap<String, String>();
		map = listdata.get(position);

		String chatContent = map.get(TalkHistoryInfoActivity.TalkContent);

		// Voice is tested first because voice content also holds a URL, which the picture test
		// would otherwise catch.
		if(chatContent.contains("[voice]"))//语音
		{
			return VOICE_MESSGAE;
		}else if(Filestool.isURL(chatContent) ||chatContent.contains("[IMG]"))//是否为图片
		{
			return PIC_MESSAGE;
		}else{
			return TEXT_MESSAGE;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * view holder to store view
	 */
	static class ViewHolder {
        public ImageView item_chatheadimg_imgv;
        public TextView item_chatmsg_textv;
        public LinearLayout item_chattime_layout;
        public TextView item_chattime_tv;
        public ImageView item_chatImage_imgv;
        public RelativeLayout item_chat_relayout;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Map<String, String> map = new HashMap<String, String>();
		map = listdata.get(position);

		final ViewHolder viewHolder ;
		// The convertView passed in is ignored; a row is inflated once per position and then
		// served from viewMap.
		if (viewMap.containsKey(position)) {
			convertView = viewMap.get(position);
		}
		else {
			// Role "p" uses the right-hand layout; any other role uses the left-hand one.
			if (map.get(TalkHistoryInfoActivity.TalkRole).equals("p")) {
				convertView = lInflater.inflate(R.layout.item_chatlist_right, null);
			} else {
				convertView = lInflater.inflate(R.layout.item_chatlist_left, null);
			}
			viewHolder = new ViewHolder();
			viewHolder.item_chatheadimg_imgv = (ImageView) convertView.findViewById(R.id.item_chatheadimg_imgv);
            viewHolder.item_chatmsg_textv = (TextView) convertView.findViewById(R.id.item_chatmsg_textv);
            viewHolder.item_chattime_layout =  (LinearLayout)convertView.findViewById(R.id.item_chattime_layout);
            viewHolder.item_chattime_tv =  (TextView)convertView.findViewById(R.id.item_chattime_tv);
            viewHolder.item_chatImage_imgv =  (ImageView)convertView.findViewById(R.id.item_chatImage_imgv);
            viewHolder.item_chat_relayout =  (RelativeLayout) convertView.findViewById(R.id.item_chat_relayout);
			//显示头像
	        showHeadimg(map, viewHolder);
	        //显示消息时间
	        showMsgByTime(map, viewHolder,position);
	        //根据是否是文字内容/图片/语音三种类型，安排显示及数据。
	        showMsgByType(map, position, viewHolder);
	        // Cached only after all three fill steps, so a cached view is always complete.
	        viewMap.put(position, convertView);
		}
	
		
       
		return convertView;
	}
	
	private void showHeadimg(Map<String, String> map,final ViewHolder viewHolder){
		// Looks up the current account's user row, keeping only the newest _id per userid, and
		// uses the first result for the own avatar URL.
		List<User> users = dbMethod.SelectSQL("select * from User u where u.userid =? and u.account =? and u._id in (select max(_id) from User uu group by uu.userid )",
				new String[] { configManger.getString("UserId"),configManger.getString("Account")},
				new User());
		String myHeadImg = "";
		// If no user row is found, myHeadImg stays empty and no avatar is requested.
		if (users!=null) {
			User user = users.get(0);
			myHeadImg = user.getHeadimg();
		}

		if ("p".equals(map.get(TalkHistoryInfoActivity.TalkRole))) {
			// Only rows with role "p" get an avatar here; a recycled cached bitmap is treated as
			// missing and loaded again.
			if (bitmap_myhead!=null&&!bitmap_myhead.isRecycled()) {
            	viewHolder.item_chatheadimg_imgv.setImageBitmap(bitmap_myhead);
            	Log.logD(TAG, "my-head " + bitmap_myhead);
			}else{
				if (!TextUtils.isEmpty(myHeadImg)) {
					ResGetHelper resGetHelper = new ResGetHelper(context);
					// The "myhead" tag tells ResGetHeadimgCallback to store the loaded bitmap in
					// bitmap_myhead.
					viewHolder.item_chatheadimg_imgv.setTag("myhead");
		    		resGetHelper.getAsynHeadimg(myHeadImg, viewHolder.item_chatheadimg_imgv,new ResGetHeadimgCallback());
				}
            }
		}
	}


	public Bitmap getBitmap_myhead() {
		return bitmap_myhead;
	}

	public Bitmap getBitmap_userhead() {
		return bitmap_userhead;
	}

	private void showMsgByTime(Map<String, String> map,final ViewHolder viewHolder,int position) throws NumberFormatException {
		// A time that does not parse gives null, and the row then shows no time.
		Long time = ParseStringToLong(map.get(TalkHistoryInfoActivity.TalkTime));
		if (time == null) {
			return;
		}
			// The time is shown on the first row and on any row whose TalkId differs from the row
			// above; consecutive rows with the same TalkId show it only once.
			if (position>0)
			{
				Map<String, String> lastMap=listdata.get(position-1);
				if(!map.get(TalkHistoryInfoActivity.TalkId).equals(lastMap.get(TalkHistoryInfoActivity.TalkId)))
				{
					TimerHelper.getInstance(context).setTimeViewdate(time,viewHolder.item_chattime_tv);
				}
			}else
			{
			    TimerHelper.getInstance(context).setTimeViewdate(time,viewHolder.item_chattime_tv);
			}
	}

	/**String转Long时间*/
	private Long ParseStringToLong(String time)
	{
		// Stays null when parsing fails, which is how showMsgByTime knows to skip the row.
		Long l = null;
		// The parse pattern is "yyyy-MM-dd HH:mm:ss", so a stored time like "2000-01-31 08:05:00"
		// converts to epoch milliseconds.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date date = sf.parse(time);
			l = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return l;
	}

	/**判断文件是否位于指定目录之内*/
	private static boolean isInsideFolder(String base, String name) throws IOException {
		// The name is appended to base with no separator added, and both are canonicalized so "."
		// and ".." segments are resolved first.
		File dir = new File(base).getCanonicalFile();
		File target = new File(base + name).getCanonicalFile();
		// Walks up from the target's parent, so the result is true only when base is a real
		// ancestor; for example base "/sd/v/" with name "a.amr" gives true, "../x.amr" resolves
		// outside and gives false, and a name that resolves to base itself gives false.
		for (File f = target.getParentFile(); f != null; f = f.getParentFile()) {
			if (f.equals(dir)) {
				return true;
			}
		}
		return false;
	}
	
	private void showMsgByType(Map<String, String> map,final int position,final ViewHolder viewHolder) {
	 	String msg = map.get(TalkHistoryInfoActivity.TalkContent);
        if(getMessageType(position) == TEXT_MESSAGE)
        {
        	// Emoticon image names such as 53b_12.gif are turned into inline images, and the text
        	// is then sized and linkified.
        	SpannableString spannableString = ExpressionUtil.getExpressionStringHtml(context, Filestool.replaceChar(msg, true), "53b_[1-7][0-9]\\.gif|53b_[1-9]\\.gif|53b_70\\.gif");
            viewHolder.item_chatmsg_textv.setText(spannableString);
            viewHolder.item_chatmsg_textv.setTextSize(fsize);
            // Adds clickable web, email and phone links; this runs after setText because Linkify
            // works on the text already set.
            Linkify.addLinks(viewHolder.item_chatmsg_textv, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
            viewHolder.item_chatmsg_textv.setLinksClickable(true);
            setChatDialogWidthText(viewHolder.item_chat_relayout, viewHolder.item_chatmsg_textv);
        } else if(VOICE_MESSGAE == getMessageType(position))
        {
        	// The untouched content is stored as the tag; btnClickListener strips the markers
        	// again when it is tapped.
        	viewHolder.item_chat_relayout.setTag(msg);
            viewHolder.item_chat_relayout.setTag(R.string.KeyChatAdapter_relayout_type,"voice");
            viewHolder.item_chat_relayout.setOnClickListener(new btnClickListener());
            msg = msg.replace("[voice]", "").replace("[/voice]", "");
            final String remsg = msg;
            if (msg.contains("http://")) {
				msg = msg.replace("http://", "");
			}
            // Voice files are looked up under the name they are downloaded to, for both roles.
            if ("g".equals(map.get(TalkHistoryInfoActivity.TalkRole))) {
                if(Filestool.isExists(pathvocie+msg)){
                	// The duration is floored at 1, so a missing or very short clip still shows 1"
                	// and gets the minimum bubble width.
                	int d = MediaStoreMusic.getInstance(context).getMusicDuration(pathvocie+msg) > 1 ? MediaStoreMusic.getInstance(context).getMusicDuration(pathvocie+msg):1;
					viewHolder.item_chatmsg_textv.setText(d + "\"");
					Log.logD(TAG, "文件 " + msg + "时长：" + d);
					setChatImageWidth(d, viewHolder);
				}else if(Filestool.isExists(msg)){
					int d = MediaStoreMusic.getInstance(context).getMusicDuration(msg) > 1 ? MediaStoreMusic.getInstance(context).getMusicDuration(msg):1;
					viewHolder.item_chatmsg_textv.setText(d + "\"");
					Log.logD(TAG, "文件 " + msg + "时长：" + d);
					setChatImageWidth(d, viewHolder);
				}else{
		        	new Thread(new Runnable() {
							@Override
							public void run() {
								// Looper.prepare runs before the download, in case DownResHelper
								// needs a looper on this worker thread.
								Looper.prepare();// 初始化当前线程启动消息队列
	                			try {
                					String message = String.valueOf(remsg);
                					// The download only goes ahead if the name resolves inside the
                					// voice folder; otherwise the thread ends without writing
                					// anything.
                					if (!isInsideFolder(pathvocie, message.replace("http://", ""))) {
                						return;
                					}
                					File saveFile = Filestool.mkfile(Constants.path_vocie+message.replace("http://", ""));
                					DownResHelper.getInitDownResHelper().downloadUpdateFile(message, saveFile);
                					} catch (IOException e) {
                					e.printStackTrace();
                				}catch (Exception e) {
									e.printStackTrace();
								}
							}
				        }).start();
		        	// This runs right after the thread starts, before the download can finish, so
		        	// the duration is read from the relative name and the bubble is not updated
		        	// when the file arrives.
		        	int d = MediaStoreMusic.getInstance(context).getMusicDuration(msg) > 1 ? MediaStoreMusic.getInstance(context).getMusicDuration(msg):1;
					viewHolder.item_chatmsg_textv.setText(d + "\"");
					Log.logD(TAG, "文件 " + msg + "时长：" + d);
					setChatImageWidth(d, viewHolder);
				}
			} else {
				if(Filestool.isExists(pathvocie+msg)){
                	int d = MediaStoreMusic.getInstance(context).getMusicDuration(pathvocie+msg) > 1 ? MediaStoreMusic.getInstance(context).getMusicDuration(pathvocie+msg):1;
					viewHolder.item_chatmsg_textv.setText(d + "\"");
					Log.logD(TAG, "文件 " + msg + "时长：" + d);
					setChatImageWidth(d, viewHolder);
				}else if(Filestool.isExists(msg)){
					int d = MediaStoreMusic.getInstance(context).getMusicDuration(msg) > 1 ? MediaStoreMusic.getInstance(context).getMusicDuration(msg):1;
					viewHolder.item_chatmsg_textv.setText(d + "\"");
					Log.logD(TAG, "文件 " + msg + "时长：" + d);
					setChatImageWidth(d, viewHolder);
				}else{
					new Thread(new Runnable() {
						@Override
						public void run() {
							Looper.prepare();// 初始化当前线程启动消息队列
							try {
								String message = String.valueOf(remsg);
								if (!isInsideFolder(pathvocie, message.replace("http://", ""))) {
									return;
								}
								File saveFile = Filestool.mkfile(Constants.path_vocie+message.replace("http://", ""));
								DownResHelper.getInitDownResHelper().downloadUpdateFile(message, saveFile);
							} catch (IOException e) {
								e.printStackTrace();
							}catch (Exception e) {
								e.printStackTrace();
							}

						}
					}).start();
					int d = MediaStoreMusic.getInstance(context).getMusicDuration(msg) > 1 ? MediaStoreMusic.getInstance(context).getMusicDuration(msg):1;
					viewHolder.item_chatmsg_textv.setText(d + "\"");
					Log.logD(TAG, "文件 " + msg + "时长：" + d);
					setChatImageWidth(d, viewHolder);
				}
			}

			// The Boolean tag on the image records whether this is the user's own message;
			// btnClickListener casts it back to pass it to MyMediaPlayer.
			if (map.get(TalkHistoryInfoActivity.TalkRole).equals("p")) {
				viewHolder.item_chatImage_imgv.setBackgroundResource(R.drawable.voice_right);
				viewHolder.item_chatImage_imgv.setTag(true);
			}else{
				viewHolder.item_chatImage_imgv.setBackgroundResource(R.drawable.voice_left);
				viewHolder.item_chatImage_imgv.setTag(false);
			}
        }else if(PIC_MESSAGE == getMessageType(position))
        {
        	String remsg = msg;
			if (msg.contains("http://")) {
				msg = msg.replace("http://", "");
			}
        	// Same lookup as voice: the picture folder, then the name as a path, else download,
        	// shown once downloaded.
        	if ("g".equals(map.get(TalkHistoryInfoActivity.TalkRole))) {
				if (Filestool.isExists(pathpic+msg)) {
					msg = pathpic+msg;
				}else if(Filestool.isExists(msg)){
					msg = msg;
				}else{
		        	new Thread(new Runnable() {
							@Override
							public void run() {
								Looper.prepare();// 初始化当前线程启动消息队列
	                			try {
	                				String message = String.valueOf(remsg);
	                				if (!isInsideFolder(pathpic, message.replace("http://", ""))) {
	                					return;
	                				}
	                				File saveFile = Filestool.mkfile(Constants.path_pic+message.replace("http://", ""));
		                			DownResHelper.getInitDownResHelper().downloadUpdateFile(message, saveFile);
		                			showDownloadedPic(saveFile, viewHolder);
	                			} catch (IOException e) {
									e.printStackTrace();
								}catch (Exception e) {
									e.printStackTrace();
								}
							}
				        }).start();
					// Before the download finishes, this relative path is handed to showChatPic,
					// which changes nothing if decoding returns null; showDownloadedPic shows the
					// picture later.
					msg = Constants.path_pic+msg;
				}
			}else{
				if (Filestool.isExists(pathpic+msg)) {
					msg = pathpic+msg;
				}else if(Filestool.isExists(msg)){
					msg = msg;
				}else{
					new Thread(new Runnable() {
						@Override
						public void run() {
							Looper.prepare();// 初始化当前线程启动消息队列
							try {
								String message = String.valueOf(remsg);
								if (!isInsideFolder(pathpic, message.replace("http://", ""))) {
									return;
								}
								File saveFile = Filestool.mkfile(Constants.path_pic+message.replace("http://", ""));
								DownResHelper downResHelper = DownResHelper.getInitDownResHelper();
								downResHelper.downloadUpdateFile(message, saveFile);
								showDownloadedPic(saveFile, viewHolder);
							} catch (IOException e) {
								e.printStackTrace();
							}catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
					msg = Constants.path_pic+msg;
				}
			}
        	// The resolved path is decoded and shown here; the bubble's click tag is only set if
        	// decoding succeeds.
        	if(!TextUtils.isEmpty(msg))
        	{
        		showChatPic(msg, "image", viewHolder);
        	}
        }
	}
	
	/**
	 * 发送文本的显示处理
	 */
	private void setChatDialogWidthText(RelativeLayout item_chat_relayout,TextView tv) {
		try {
			// The bubble width is kept between the chatMinLength and chatMaxLength dimensions.
			float f =  r.getDimension(R.dimen.chatMinLength);
			float fmax = r.getDimension(R.dimen.chatMaxLength);
			RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) item_chat_relayout.getLayoutParams(); 
			paint.setTextSize(tv.getTextSize());
			// Emoticon tokens are replaced by a two-character string so their width is estimated
			// roughly, not measured from the raw token text.
			String msg = tv.getText().toString().replaceAll("\\{53b\\#[1-7][0-9]\\#\\}|\\{53b\\#[1-9]\\#\\}|\\{53b\\#73\\#\\}", "哈哈");
			int w = (int) paint.measureText(msg);
			// 20dp is added for padding; e.g. with min 100px and max 400px, text measuring 200px
			// plus 40px of padding gives 240px, which lies between them, so the bubble is 240px
			// wide on one line.
			w = w + Filestool.Dip2Px(context, 20);
			System.out.println("f: "+f+" max: "+ fmax + "  长度："+ w);

			// Short text gets the minimum width on one line, and text at or above the maximum is
			// capped and allowed to wrap.
			if (f > w) {
				linearParams.width = (int) f;
				tv.setSingleLine(true);
			}else if(w>=f&&w<fmax){
				linearParams.width = w;
				tv.setSingleLine(true);
			} else {
				linearParams.width = (int) fmax;
				tv.setSingleLine(false);
			}    
			item_chat_relayout.invalidate();//刷新布局
		} catch (Exception e) {
			android.util.Log.e(TAG, e.toString()+"");
		}
	}

	/**语音显示时长 */
	private void setChatImageWidth(int time, ViewHolder viewHolder) {
		float f =  r.getDimension(R.dimen.chatMinLength);
		// Width grows with duration; if chatMinLength is 60px, a 15-second clip gives 60/30*15+60
		// = 90px, and a 30-second clip doubles the minimum.
		int l = (int) (f/30f*time+f);
		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) viewHolder.item_chat_relayout.getLayoutParams(); 
          
        linearParams.width = l;
        viewHolder.item_chat_relayout.invalidate();//刷新布局
	}

	/** Shows a downloaded picture on the main thread. */
	private void showDownloadedPic(final File file, final ViewHolder viewHolder) {
		// Called from the download thread, so the view update is posted to run on the main thread.
		viewHolder.item_chatImage_imgv.post(new Runnable() {
			@Override
			public void run() {
				showChatPic(file.getPath(), "image", viewHolder);
			}
		});
	}

	/**获取图片显示大小 */
	private void showChatPic(final String path, final String type, final ViewHolder viewHolder) {
		//选专门处理过的bitmap
        Bitmap bitmap =Filestool.decodeSampledBitmapFromResource(new File(path),100,100);
        // When decoding fails, nothing is tagged and no click listener is attached, so the bubble
        // does not respond to taps.
        if (bitmap!=null) {
        	viewHolder.item_chatImage_imgv.setImageBitmap(bitmap);
			viewHolder.item_chat_relayout.setTag(R.string.KeyChatAdapter_relayout_type,type);
			setChatDialogWidthPic(viewHolder.item_chat_relayout, viewHolder.item_chatImage_imgv);
			// The one-argument tag holds the path that btnClickListener sends to the full-size
			// picture screen; the keyed tag holds the type.
			viewHolder.item_chat_relayout.setTag(path);
			viewHolder.item_chat_relayout.setOnClickListener(new btnClickListener());
		}
	}

	/**
	 * 图片显示处理
	 */
	private void setChatDialogWidthPic(RelativeLayout item_chat_relayout,View v) {
		try {
			float f =  r.getDimension(R.dimen.chatMinLength);
			RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) item_chat_relayout.getLayoutParams(); 
			
			// Measuring the ImageView with no limits gives the width of the decoded bitmap; the
			// bubble uses it unless it is below the minimum.
			v.measure(View.MeasureSpec.UNSPECIFIED,
					View.MeasureSpec.UNSPECIFIED);
			int w = v.getMeasuredWidth();
			System.out.println("f: "+f + "  长度："+ w);

			if (f > w) {
				linearParams.width = (int) f;
			} else {
				linearParams.width = w;
			}    
			item_chat_relayout.invalidate();//刷新布局
		} catch (Exception e) {
			android.util.Log.e(TAG, e.toString()+"");
		}
	}

	class btnClickListener implements View.OnClickListener {
        
        //实现onClick方法  
        @Override
        public void onClick(View v) {
            //按钮事件  
            switch (v.getId()) {
            case R.id.item_chat_relayout:
				RelativeLayout view = (RelativeLayout) v;
				// The plain tag holds raw voice content or a picture path, depending on the keyed
				// type tag set in showMsgByType or showChatPic.
				String path = view.getTag().toString();
				if ("voice".equals(view.getTag(R.string.KeyChatAdapter_relayout_type))) {
					if (path.contains("[voice]")) {
						path = path.replace("[voice]", "").replace("[/voice]", "");
					}
					if (path.contains("http://")) {
						path = path.replace("http://", "");
					}
					String voicePath = pathvocie + path;
					ImageView iv = (ImageView) v.findViewById(R.id.item_chatImage_imgv);
					// The Boolean was set in showMsgByType when this voice row was built.
					boolean isMe = (Boolean)iv.getTag();
					// As in showMsgByType, the voice folder is tried first and then the name
					// itself as a path; if neither exists, the tap does nothing.
					if (Filestool.isExists(voicePath)) {
	            		MyMediaPlayer mMyMediaPlayer = MyMediaPlayer.getInitMediaPlayer(iv, isMe,context);
						mMyMediaPlayer.ChangePlayState(voicePath);
					}else if(Filestool.isExists(path)){
	            		MyMediaPlayer mMyMediaPlayer = MyMediaPlayer.getInitMediaPlayer(iv, isMe,context);
						mMyMediaPlayer.ChangePlayState(path);
					}
				}else if ("image".equals(view.getTag(R.string.KeyChatAdapter_relayout_type))) {
					//跳转到大图，大图只需要传个图片路径上去。
					if(view.getTag()!=null)
					{
						Log.logD(TAG, "显示大图:"+view.getTag().toString());
						Intent startShowPicintent = new Intent(context, ChatFriendShowPic.class);
						startShowPicintent.putExtra("ShowPic",view.getTag().toString());
						context.startActivity(startShowPicintent);
					}
				}else if ("text".equals(view.getTag(R.string.KeyChatAdapter_relayout_type))) {
					v.requestFocus();
				}
            	break;

            default:
                  
            }  
              
        }  
    } 
	
	/**
	 * 回调显示里的图片对象
	 *
	 */
	class ResGetHeadimgCallback implements ResGetHelper.ResGetHelperListening{

		@Override
		public void ResCallback(Object object, ImageView view) {
		 	if (object!=null&&view!=null) {
		 		try {
		 			// The loaded avatar is rounded, shown, then cached in a field chosen by the
		 			// ImageView's tag so later rows can reuse it.
		 			Bitmap bitmap = Filestool.getRoundedCornerBitmap((Bitmap)object);
					view.setImageBitmap(bitmap);
		 			if ("myhead".equals(view.getTag())) {
						bitmap_myhead=bitmap;
					}else if("userhead".equals(view.getTag())){
						bitmap_userhead=bitmap;
					}
				} catch (Exception e) {
		 			android.util.Log.e(TAG, "ResGetHeadimgCallback "+e.toString());
				}
			}
		}
		
	}

}
