/*
 * Turns each ChatMsgEntity in coll into a row, built once and cached in viewMap by database id: a
 * leave-message card, a right bubble for the user's own messages, or a left bubble. Building a row
 * marks unread messages as read. It also sends own messages whose issend is 0 over TCP under a
 * 40-second failure timer, and uploads own images and voice clips whose issend is 2 in a separate
 * thread. Uploads report back through the static handler and the shared response, entityClone,
 * viewClone and pos fields, and the handler swaps in the server path before sending. Listeners
 * delete, copy, resend, play or enlarge messages, then clear viewMap and notify so the rows are
 * rebuilt.
 */
package com.galvatro.android53kf.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.galvatro.android53kf.R;
import com.galvatro.android53kf.SqlliteDB.Entities.ChatMsgEntity;
import com.galvatro.android53kf.SqlliteDB.Entities.User;
import com.galvatro.android53kf.SqlliteDB.SqlDbMessage;
import com.galvatro.android53kf.SqlliteDB.SqlDbMethod;
import com.galvatro.android53kf.Tcp53Service.MessageManager;
import com.galvatro.android53kf.activity.chat.ChatFriend;
import com.galvatro.android53kf.activity.chat.ChatFriendShowPic;
import com.galvatro.android53kf.log.Util;
import com.galvatro.android53kf.log.Utils;
import com.galvatro.android53kf.unit.Clipboard53Manager;
import com.galvatro.android53kf.unit.ConfigManger;
import com.galvatro.android53kf.unit.Constants;
import com.galvatro.android53kf.unit.DownResHelper;
import com.galvatro.android53kf.unit.ExpressionUtil;
import com.galvatro.android53kf.unit.Filestool;
import com.galvatro.android53kf.unit.MediaStoreMusic;
import com.galvatro.android53kf.unit.MyMediaPlayer;
import com.galvatro.android53kf.unit.ResGetHelper;
import com.galvatro.android53kf.unit.TimerHelper;
import com.galvatro.android53kf.widget.AlertDialogBychuanshao;
import com.galvatro.android53kf.widget.AlertDialogItemMessage;
import com.galvatro.android53kf.widget.DialogCrmNo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.apache.commons.httpclient.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getView never uses convertView. It looks a row up by its entity's _id, so a row keeps the
 * content of its first build until its viewMap entry is dropped.
 */
public class ChatMsgAdapter extends BaseAdapter {

    private static final String TAG = "ChatMsgAdapter";

    public static final String pathpic = Filestool.getSDPath()
            + File.separator + Constants.path_pic;
    /**
     * Absolute folder for voice clips, used the same way as pathpic. The click handler adds it in
     * front of a voice tag that does not already contain it.
     */
    private static final String pathvocie = Filestool.getSDPath()
            + File.separator + Constants.path_vocie;

    //连天消息实体类
    private List<ChatMsgEntity> coll;
    //聊天窗口所在的上下文
    private ChatFriend context;
    /**
     * Created from the ChatFriend context in the constructor and used to inflate the three row
     * layouts and both popup layouts.
     */
    private LayoutInflater mInflater;
    /**
     * Filled once in the constructor. Because the query keeps only the highest _id per userid and
     * then filters on one userid, it holds at most one row.
     */
    private List<User> listuser;
    /**
     * One list instance, shared by every tap on a failed icon. The tap clears and refills it
     * before it is passed to getAlertDialog.
     */
    List<AlertDialogItemMessage> alertDialogItemMessagelist = new ArrayList<>();
    /**
     * The number in each menu item is the action code that onAlertDialogItemListener switches on:
     * 1 deletes one message, 2 copies, 3 deletes the whole conversation and 6 resends.
     */
    AlertDialogItemMessage copyMsg = new AlertDialogItemMessage("复制本条信息", 2);
    AlertDialogItemMessage reSendMsg = new AlertDialogItemMessage("重新发送", 6);
    AlertDialogItemMessage DeleteMsg = new AlertDialogItemMessage("删除本条信息", 1);
    AlertDialogItemMessage DeleteAllMsg = new AlertDialogItemMessage("删除所有对话", 3);
    /**
     * Message popup, created lazily by getPopuptWindow and then reused for every row.
     */
    private PopupWindow popupWindow;
    /**
     * CRM and copy popup, created lazily by getCrmPopuptWindow. It is shown above the long-pressed
     * bubble.
     */
    private PopupWindow crmPupopWindow;
    /**
     * Created on the first getDialogCrm call. Its three button listeners are replaced on every
     * later call.
     */
    private DialogCrmNo dialogCrmNo;
    private Resources resources;
    /**
     * getAlertDialog keeps this instance only while it is showing. Otherwise it builds a new one,
     * bound to the entity that was tapped.
     */
    private AlertDialogBychuanshao dialogBychuanshao;

    //自己的id
    private String myid;
    /**
     * Head image URLs for the user and the other party. They are fetched only while the matching
     * cached bitmap is missing or recycled.
     */
    private String myheadimg;
    private String userheadimg;
    /**
     * Passed to AlertDialogBychuanshao whenever a new item dialog is built.
     */
    private String userName;
    /**
     * Written by image download threads after decoding the saved file. Its only use in this code
     * is to check that decoding worked before the row is updated on the UI thread.
     */
    public Bitmap bitmap;
    private int isLeave = 0;
    /**
     * 保存自己和好友的头像，防止重复加载
     */
    private Bitmap bitmap_myhead;
    /**
     * Filled by ResGetHeadimgCallback according to the ImageView tag, "myhead" or "userhead". Once
     * set and not recycled, showHeadimg uses it directly and makes no new request.
     */
    private Bitmap bitmap_userhead;
    /**
     * Rows keyed by entity _id. The key is read after saving and sending, which can assign a new
     * id. Two entities with the same _id would share one view. Time headers and tags depend on
     * position, so callers clear the map after removing or inserting entities.
     */
    private Map<Integer, View> viewMap = new HashMap<Integer, View>();
    // 以UUID作为Map的Key   防止滚动条不必要的刷新
    private Map<String, ViewHolder> viewTempMap = new HashMap<String, ViewHolder>();
    /**
     * One Timer per markid, added by cancelMsgBar. TimeTaskByBar cancels its own Timer after it
     * runs but leaves the entry in this map.
     */
    private HashMap<String, Timer> timerHashMap = new HashMap<String, Timer>();
    /**
     * Measured once when the CRM popup is created. onLongClick uses these values to centre the
     * popup horizontally over the bubble and place it just above it.
     */
    private int crmPupopWindowWidth;
    private int crmPupopWindowHeight;

    /**
     * Shared measuring Paint. setChatDialogWidthText sets its text size on each call, so showMsg
     * measures with the size left by the most recent call.
     */
    private Paint paint = new Paint();
    // 接收远程响应的数据
    private String response;
    /**
     * Reused buffer for getLocationOnScreen. It holds the x and y of the last long-pressed bubble.
     */
    private int[] location = new int[2];
    //ListView控件中的某个Item下的View的Tag
    private ChatMsgEntity chatMsgEntity;
    private ConfigManger configManger;
    /**
     * Text size for message and leave-detail views, in the units TextView.setTextSize uses by
     * default.
     */
    private float fsize;
    //上传图片或者语音成功后的数据body
    private JsonObject voiceOrImageJsonString = null;
    /**
     * entityClone, viewClone and pos are always assigned together by postUploadResult, so the
     * handler sees the entity, widgets and position of a single upload.
     */
    private ChatMsgEntity entityClone;
    private ViewHolder viewClone;
    private int pos;

    public ChatMsgAdapter(ChatFriend context, List<ChatMsgEntity> coll, String myid, String myhead, String userhead, String userName, int isLeave) {
        this.isLeave = isLeave;
        this.context = context;
        this.coll = coll;
        this.myid = myid;
        mInflater = LayoutInflater.from(context);
        this.myheadimg = myhead;
        this.userheadimg = userhead;

        this.userName = userName;
        //初始化配置文件管理器
        configManger = ConfigManger.getInstance(context);
        //初始化字体大小
        fsize = configManger.getLong("Setting_FontSize") == 0 ? 15f : (configManger.getLong("Setting_FontSize"));
        resources = context.getResources();
        // The inner select keeps the newest row for each userid, and the outer conditions keep
        // only the row for the current UserId and Account from ConfigManger.
        listuser = SqlDbMethod.getInstance(this.getApplicationContext()).SelectSQL("select * from User u where u.userid =? and u.account =? and u._id in (select max(_id) from User uu group by uu.userid )", new String[]{configManger.getString("UserId"), configManger.getString("Account")}, new User());
        // Blank placeholders, so the handler's fields are not null before the first upload reports
        // back.
        entityClone = new ChatMsgEntity();
        viewClone = new ViewHolder();
        chatMsgEntity = new ChatMsgEntity();
    }

    @Override
    public int getCount() {
        return coll.size();
    }

    @Override
    public Object getItem(int position) {
        return coll.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the position, while viewMap and the database work with _id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View finalConvertView;
        final ViewHolder viewHolder;
        final ChatMsgEntity entity = coll.get(position);
        // A cached row is returned as it is. Its time header, send state and tags are not
        // recomputed, so changes to an entity show only after its viewMap entry is dropped.
        if (viewMap.containsKey(entity.get_id())) {
            finalConvertView = viewMap.get(entity.get_id());
        } else {
            viewHolder = new ViewHolder();
            // Only leave messages ("4") from the other party get the card layout. A "4" the user
            // sent falls through to the right bubble, and showMsgByType shows it as text with
            // emoji.
            if (entity.getType().equals("4") && !myid.equals(entity.getSid())) {
                View inflate = mInflater.inflate(R.layout.leave_message_layout, null);
                finalConvertView = inflate;
                // The leave layout has its own ids but fills the same holder fields as the
                // bubbles, so showHeadimg and showMsgByTime work on either. item_chatmsg_textv,
                // item_chatImage_imgv and item_chat_msg_failed stay null for cards.
                viewHolder.item_chatheadimg_imgv = (ImageView) finalConvertView.findViewById(R.id.item_leaveheadimg_imgv);
                viewHolder.item_chattime_layout = (LinearLayout) finalConvertView.findViewById(R.id.item_leavetime_layout);
                viewHolder.item_chattime_tv = (TextView) finalConvertView.findViewById(R.id.item_leaveime_tv);

                viewHolder.item_chat_relayout = (RelativeLayout) finalConvertView.findViewById(R.id.item_leave_relayout);
                viewHolder.item_chat_bar = (ProgressBar) finalConvertView.findViewById(R.id.item_leave_bar);
                viewHolder.leave_msg_expect = (TextView) finalConvertView.findViewById(R.id.leave_message_ecpect);
                viewHolder.leave_msg_mobile = (TextView) finalConvertView.findViewById(R.id.leave_message_mobile);
                viewHolder.leave_msg_email = (TextView) finalConvertView.findViewById(R.id.leave_message_email);
                viewHolder.leave_msg_deatil = (TextView) finalConvertView.findViewById(R.id.leave_message_contentdetail);
                viewHolder.leave_msg_qq = (TextView) finalConvertView.findViewById(R.id.leave_message_qq);
                viewHolder.leave_msg_msn = (TextView) finalConvertView.findViewById(R.id.leave_message_msn);
                viewHolder.leave_msg_company = (TextView) finalConvertView.findViewById(R.id.leave_message_company);
                viewHolder.leave_msg_name = (TextView) finalConvertView.findViewById(R.id.leave_message_name);
                viewHolder.leave_msg_lytitle = (TextView) finalConvertView.findViewById(R.id.leave_message_contentbref);
                // btnLongClickListener reads the entity back from the KeyMsg_tag_entity tag set on
                // the same view. The listener and the tag must stay on item_chat_relayout
                // together.
                viewHolder.item_chat_relayout.setOnLongClickListener(new btnLongClickListener());
                // 设置对应的TextView
                viewHolder.item_chat_relayout.setTag(R.string.KeyMsg_tag_entity, entity);
                showHeadimg(entity, viewHolder);// 显示头像
                showMsgByTime(entity, viewHolder, position);// 显示发送时间
                // Cards are filled by showMsg. showIsLeave and showMsgByType are not called for
                // them, so their type stays "4".
                showMsg(entity, viewHolder);// 显示聊天内容
            } else {
                if (myid.equals(entity.getSid())) {// 如果消息是自己发的，消息显示在右侧
                    View inflate = mInflater.inflate(R.layout.item_chatlist_right, null);
                    finalConvertView = inflate;
                    // Only the right layout has a failed icon. Left rows leave
                    // item_chat_msg_failed null, and the null check below relies on that.
                    viewHolder.item_chat_msg_failed = (ImageView) finalConvertView.findViewById(R.id.item_chat_msg_failed);
                    // 点击发送失败的标记：重新发送、删除或复制这条消息
                    viewHolder.item_chat_msg_failed.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cleared first so repeated taps do not pile up duplicate items. The
                            // order set here, resend, delete, copy, is the order of the menu.
                            alertDialogItemMessagelist.clear();
                            alertDialogItemMessagelist.add(reSendMsg);
                            alertDialogItemMessagelist.add(DeleteMsg);
                            alertDialogItemMessagelist.add(copyMsg);
                            // If a dialog is already showing, getAlertDialog returns it unchanged,
                            // still bound to the entity it was first built for.
                            getAlertDialog(entity, alertDialogItemMessagelist).show();
                        }
                    });
                } else {// 否则显示在左侧
                    View inflate = mInflater.inflate(R.layout.item_chatlist_left, null);
                    finalConvertView = inflate;
                }
                // 文本对话框的中的头像
                viewHolder.item_chatheadimg_imgv = (ImageView) finalConvertView.findViewById(R.id.item_chatheadimg_imgv);
                // 聊天的内容(文本框)
                viewHolder.item_chatmsg_textv = (TextView) finalConvertView.findViewById(R.id.item_chatmsg_textv);
                viewHolder.item_chattime_layout = (LinearLayout) finalConvertView.findViewById(R.id.item_chattime_layout);
                viewHolder.item_chattime_tv = (TextView) finalConvertView.findViewById(R.id.item_chattime_tv);
                viewHolder.item_chatImage_imgv = (ImageView) finalConvertView.findViewById(R.id.item_chatImage_imgv);
                viewHolder.item_chat_relayout = (RelativeLayout) finalConvertView.findViewById(R.id.item_chat_relayout);
                viewHolder.item_chat_bar = (ProgressBar) finalConvertView.findViewById(R.id.item_chat_bar);
                viewHolder.item_chat_relayout.setOnLongClickListener(new btnLongClickListener());
                viewHolder.item_chat_relayout.setTag(R.string.KeyMsg_tag_entity, entity);
                showHeadimg(entity, viewHolder);// 显示头像
                // Runs before showMsgByTime. For isleave 1 to 3 it hides the bubble and puts a
                // notice into the time view, and showMsgByTime writes times only when isleave is
                // 0, so the notice is not overwritten.
                showIsLeave(entity, viewHolder, position);// 显示是否离线
                showMsgByTime(entity, viewHolder, position);// 显示发送时间
                // Must run before waitUp2Service. It maps numeric types "2" and "3" to "image" and
                // "voice", which waitUp2Service checks when it starts an upload.
                showMsgByType(entity, viewHolder);// 显示聊天内容
            }
            // Sends only own messages with issend 0. Uploads with issend 2 are skipped here and
            // reach this method again from the handler once their upload succeeds.
            sendprogressBar(entity, viewHolder, position);// 发送消息
            // Shows the failed icon for issend 3, failed, and issend 2, waiting for upload, but
            // only for a message that already has a database id. A new image or voice message gets
            // its id later in waitUp2Service, so its first build shows the progress bar instead.
            if ((entity.getIssend() == 3 || entity.getIssend() == 2) && viewHolder.item_chat_msg_failed != null && !viewHolder.item_chat_msg_failed.isShown() && entity.get_id() > 0) {
                viewHolder.item_chat_msg_failed.setVisibility(View.VISIBLE);
            }
            // For own issend-2 images and voice clips, this saves the entity, which assigns its
            // _id, shows the progress bar and starts the upload thread.
            waitUp2Service(entity, viewHolder, position);
            // Runs on every first build of a row, so displaying any unread message also updates
            // the database.
            changeMsg2Read(entity);
            finalConvertView.setTag(viewHolder);
            // A second tag keeps the image or voice-icon view with the row. The leave layout never
            // sets it, so for cards it is null.
            finalConvertView.setTag(R.string.KeyMsg_tag_chat_img, viewHolder.item_chatImage_imgv);
            // The key is read here, after saving and sending may have changed _id. A just-sent
            // message is therefore cached under its new id, not under the id that was checked at
            // the top.
            viewMap.put(entity.get_id(), finalConvertView);

            // This static handler is replaced every time a new row is built, and upload threads
            // post to whichever instance is current. Upload results are read from the shared
            // response, entityClone (the uploaded message itself), viewClone and pos fields.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    JSONObject jsonObject;
                    switch (msg.what) {
                        // Image upload finished. The reply's "originPath" is the server file, and
                        // entityClone still holds the local temporary path in its msg.
                        case 100:
                            try {
                                if (!TextUtils.isEmpty(response)) {
                                    // The progress bar is hidden as soon as any non-empty reply
                                    // arrives, before the reply is parsed.
                                    viewClone.item_chat_bar.setVisibility(View.GONE);
                                    jsonObject = new JSONObject(response);
                                    String fileName = jsonObject.getString("originPath");
                                    String preFileName = entityClone.getMsg();
                                    // Built from the full reply even if the local copy below
                                    // fails. The next sendMessage sends it and then clears it.
                                    voiceOrImageJsonString = MessageManager.getImagebody(context, jsonObject);
                                    try {
                                        //复制原通道文件
                                        if (isInsideFolder(pathpic, fileName.replace("http://", ""))
                                                && Filestool.copyFile(preFileName, Constants.path_pic + fileName.replace("http://", ""))) {
                                            // Only when the server path stays inside pathpic and
                                            // the local file copies there does the message switch
                                            // to the server path with issend 0. Otherwise issend
                                            // stays 2, and the sendprogressBar call below sends
                                            // nothing. A temporary file is deleted only if its
                                            // path contains "picTemp".
                                            entityClone.setIssend(0);
                                            entityClone.setMsg(fileName);
                                            viewClone.item_chat_relayout.setTag(pathpic + fileName.replace("http://", ""));
                                        }
                                        //删除临时图片
                                        if (preFileName.contains("picTemp"))
                                            Filestool.deleteFile(preFileName);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    // With issend now 0, this gives the message a markid, inserts
                                    // and sends it, shows the bar on the cloned holder's widgets
                                    // and arms the 40-second timer.
                                    sendprogressBar(entityClone, viewClone, pos);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        // Voice upload finished. "amrurl" is the server file, and the recording in
                        // entityClone's msg is deleted after the copy attempt whether or not the
                        // copy worked.
                        case 200:
                            try {
                                if (!TextUtils.isEmpty(response)) {
                                    viewClone.item_chat_bar.setVisibility(View.GONE);
                                    jsonObject = new JSONObject(response);
                                    String fileName = jsonObject.getString("amrurl");
                                    String preFileName = entityClone.getMsg();
                                    voiceOrImageJsonString = MessageManager.getVoicebody(context, jsonObject);
                                    Log.i("---voice的json", voiceOrImageJsonString.toString());
                                    try {
                                        //复制原通道文件
                                        if (isInsideFolder(pathvocie, fileName.replace("http://", ""))
                                                && Filestool.copyFile(preFileName, Constants.path_vocie + fileName.replace("http://", ""))) {
                                            // Same rule as for images: issend becomes 0, and the
                                            // message is sent, only when the path stays inside
                                            // pathvocie and the copy succeeds.
                                            entityClone.setIssend(0);
                                            entityClone.setMsg(fileName);
                                            // The tag is the server path without its scheme, such
                                            // as "srv/v/1.amr". btnClickListener adds pathvocie in
                                            // front of it before playing.
                                            viewClone.item_chat_relayout.setTag(fileName.contains("http://") ? fileName.replace("http://", "") : fileName);
                                        }
                                        //删除临时语音文件
                                        Filestool.deleteFile(preFileName);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    sendprogressBar(entityClone, viewClone, pos);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }
            };
        }
        return finalConvertView;
    }

    private Context getApplicationContext() {
        return null;
    }

    /**
     * Both paths are made canonical, so ".." parts and symbolic links are resolved before the
     * comparison. The prefix check needs a separator after the base, so the base folder itself, or
     * a sibling such as "pic2" next to "pic", does not count as inside. An IOException gives
     * false, and callers then skip the copy or download.
     */
    private static boolean isInsideFolder(String base, String relative) {
        try {
            String basePath = new File(base).getCanonicalPath();
            String targetPath = new File(base + relative).getCanonicalPath();
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Acts only on own messages with issend 2 whose type has already been mapped to "image" or
     * "voice". Any other type returns without saving.
     */
    private void waitUp2Service(ChatMsgEntity entity, ViewHolder viewHolder, int position) {
        //自己发的消息，且ISsend=2
        if (myid.equals(entity.getSid()) && entity.getIssend() == 2) {
            if (entity.getType().equals("voice")) {
                //示图语音文件
                saveMsg2DB(entity);
                // The bar stays visible until the handler hides it, or until markUploadFailed does
                // if the upload throws.
                viewHolder.item_chat_bar.setVisibility(View.VISIBLE);
                upFileAmr(entity, viewHolder, position);
            } else if (entity.getType().equals("image")) {//尝试图片文件
                saveMsg2DB(entity);
                viewHolder.item_chat_bar.setVisibility(View.VISIBLE);
                upFilePic(entity, viewHolder, position);
            }
        }
    }

    /**
     * Blank objects are set on this thread before start(). Once the upload returns, the main
     * thread sets them to this row's entity and a copy of its holder. ViewHolder.clone is
     * shallow, so viewClone still points at this row's widgets.
     */
    private void upFilePic(final ChatMsgEntity entity, final ViewHolder viewHolder, final int position) {
        Runnable upPicRunnable = new Runnable() {
            @Override
            @SuppressLint("ResourceAsColor")
            public void run() {
                try {
                    try {
                        ViewHolder holder = viewHolder.clone();
                        // The upload sends a scaled and rotated copy made by setPic, not the
                        // original picture.
                        String result = Utils.upload("http://upload.example/upload/img", setPic(entity.getMsg()));
                        // When handler is null, the result is dropped and no failure marker is
                        // set.
                        if (handler != null) {
                            postUploadResult(100, entity, holder, position, result);
                        }
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception from the upload or from setPic marks the row failed on the UI
                    // thread, using the original holder.
                    markUploadFailed(entity, viewHolder);
                }
            }
        };
        entityClone = new ChatMsgEntity();
        viewClone = new ViewHolder();
        Thread upPicThread = new Thread(upPicRunnable);
        upPicThread.start();
    }

    /**
     * The handler was created on the main thread, so the posted task runs there. It assigns the
     * shared fields and calls handleMessage directly in the same task, so two uploads that finish
     * close together cannot mix their fields.
     */
    private void postUploadResult(final int what, final ChatMsgEntity entity, final ViewHolder holder, final int position, final String result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                entityClone = entity;
                viewClone = holder;
                pos = position;
                response = result;
                handler.handleMessage(Message.obtain(handler, what));
            }
        });
    }

    /**
     * Sets issend 3 only in memory; this method does not touch the database. Uploads start only
     * for own messages, whose right layout has the failed icon, so item_chat_msg_failed is set.
     */
    private void markUploadFailed(final ChatMsgEntity entity, final ViewHolder viewHolder) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                entity.setIssend(3);
                viewHolder.item_chat_bar.setVisibility(View.GONE);
                viewHolder.item_chat_msg_failed.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Decodes the picture at a requested size of 200 by 200, rotates it by the angle that
     * Util.readPictureDegree returns, writes it to a new file through Filestool and returns that
     * file's path for upload.
     */
    private String setPic(String path) {
        Bitmap bmp = Filestool.decodeSampledBitmapFromResource(path, 200, 200);
        // 按拍摄角度旋转图片
        int degree = Util.readPictureDegree(path);
        bmp = Util.rotaingImageView(degree, bmp);
        File file = Filestool.inputstreamtofile(context, Filestool.Bitmap2InputStream(bmp));
        String filePath = file.getPath();
        return filePath;
    }

    /**
     * 上传语音文件
     */
    private void upFileAmr(final ChatMsgEntity entity, final ViewHolder viewHolder, final int position) {
        Runnable uploadAmrRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    try {
                        // A shallow clone: it points to the same widgets as the row it was taken
                        // from.
                        ViewHolder holder = viewHolder.clone();
                        String result = Utils.upload("http://upload.example/upload/file", entity.getMsg());
                        Log.i("--语音网络请求返回的数据", result);
                        if (handler != null) {
                            postUploadResult(200, entity, holder, position, result);
                        }
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                } catch (HttpException e) {
                    e.printStackTrace();
                    markUploadFailed(entity, viewHolder);
                } catch (IOException e) {
                    e.printStackTrace();
                    markUploadFailed(entity, viewHolder);
                }
            }
        };
        entityClone = new ChatMsgEntity();
        viewClone = new ViewHolder();
        Thread amrThread = new Thread(uploadAmrRunnable);
        amrThread.start();
    }

    /**
     * A cached head bitmap is drawn right away. Otherwise the ImageView is tagged "myhead" or
     * "userhead", and ResGetHeadimgCallback uses that tag to decide which cache to fill. When both
     * the cache and the URL are empty, the view keeps its layout image.
     */
    private void showHeadimg(ChatMsgEntity entity, ViewHolder viewHolder) {
        //根据消息的不同，加载不同的用户头像
        ResGetHelper resGetHelper;
        if (myid.equals(entity.getSid())) {// 如果消息是自己发送的
            if (bitmap_myhead != null && !bitmap_myhead.isRecycled()) {
                // The cached bitmap is replaced with its round version each time it is drawn, and
                // a second toRoundBitmap result is what the view shows.
                bitmap_myhead = Filestool.toRoundBitmap(bitmap_myhead);
                viewHolder.item_chatheadimg_imgv.setImageBitmap(Filestool.toRoundBitmap(bitmap_myhead));
                com.galvatro.android53kf.unit.Log.logD(TAG, "my-head " + bitmap_myhead);
            } else if (!TextUtils.isEmpty(myheadimg)) {// 如果自己的头像不为空
                resGetHelper = new ResGetHelper(context);
                viewHolder.item_chatheadimg_imgv.setTag("myhead");
                resGetHelper.getAsynHeadimg(myheadimg, viewHolder.item_chatheadimg_imgv, new ResGetHeadimgCallback());
            }
        } else {// 如果消息是对方发送的
            if (bitmap_userhead != null && !bitmap_userhead.isRecycled()) {
                bitmap_userhead = Filestool.toRoundBitmap(bitmap_userhead);
                viewHolder.item_chatheadimg_imgv.setImageBitmap(Filestool.toRoundBitmap(bitmap_userhead));
                com.galvatro.android53kf.unit.Log.logD(TAG, "user-head " + bitmap_userhead);
            } else if (!TextUtils.isEmpty(userheadimg)) {// 如果对方的头像不为空
                resGetHelper = new ResGetHelper(context);
                viewHolder.item_chatheadimg_imgv.setTag("userhead");
                resGetHelper.getAsynHeadimg(userheadimg, viewHolder.item_chatheadimg_imgv, new ResGetHeadimgCallback());
            }
        }
    }

    private void showMsgByTime(ChatMsgEntity entity, ViewHolder viewHolder, int position) {
        // 正常聊天的状态，并且不是离线消息
        ChatMsgEntity lastentity;
        // Times are shown only for messages with issend other than 0 and no leave notice. An own
        // message with issend 0, which is about to be sent, gets no time header here.
        if (entity.getIssend() != 0 && entity.getIsleave() == 0) {
            if (position > 0) {
                // Each row compares its time with the previous entity in coll, and TimerHelper
                // fills the header from the pair. Reordering or removing entities therefore
                // changes headers only when rows are rebuilt.
                lastentity = coll.get(position - 1);
                TimerHelper.getInstance(context).setTimeTextViewdate(lastentity.getTime(), entity.getTime(), viewHolder.item_chattime_tv);
            } else {// 首条消息
                TimerHelper.getInstance(context).setTimeViewdate(entity.getTime(), viewHolder.item_chattime_tv);
            }
        }
    }

    @SuppressLint("ResourceAsColor")
    private void showIsLeave(ChatMsgEntity entity, ViewHolder viewHolder, int position) {
        // 设置相应的提示
        if (entity.getIsleave() == 1) {
            viewHolder.item_chatheadimg_imgv.setVisibility(View.GONE);
            viewHolder.item_chatmsg_textv.setVisibility(View.GONE);
            viewHolder.item_chattime_layout.setVisibility(View.VISIBLE);
            viewHolder.item_chattime_tv.setVisibility(View.GONE);
            viewHolder.item_chatImage_imgv.setVisibility(View.GONE);
            viewHolder.item_chat_relayout.setVisibility(View.GONE);
            viewHolder.item_chat_bar.setVisibility(View.GONE);
            viewHolder.item_chattime_tv.setText("系统提示:对方已经离线");
            viewHolder.item_chattime_tv.setTextSize(15f);
            viewHolder.item_chattime_tv.setVisibility(View.VISIBLE);
        } else if (entity.getIsleave() == 2) {
            viewHolder.item_chatheadimg_imgv.setVisibility(View.GONE);
            viewHolder.item_chatmsg_textv.setVisibility(View.GONE);
            viewHolder.item_chattime_layout.setVisibility(View.VISIBLE);
            viewHolder.item_chattime_tv.setVisibility(View.GONE);
            viewHolder.item_chatImage_imgv.setVisibility(View.GONE);
            viewHolder.item_chat_relayout.setVisibility(View.GONE);
            viewHolder.item_chat_bar.setVisibility(View.GONE);
            viewHolder.item_chattime_tv.setText("系统提示:访客建立对话成功");
            viewHolder.item_chattime_tv.setTextSize(15f);
            viewHolder.item_chattime_tv.setVisibility(View.VISIBLE);
        } else if (entity.getIsleave() == 3) {
            viewHolder.item_chatheadimg_imgv.setVisibility(View.GONE);
            viewHolder.item_chatmsg_textv.setVisibility(View.GONE);
            viewHolder.item_chattime_layout.setVisibility(View.VISIBLE);
            viewHolder.item_chattime_tv.setVisibility(View.GONE);
            viewHolder.item_chatImage_imgv.setVisibility(View.GONE);
            viewHolder.item_chat_relayout.setVisibility(View.GONE);
            viewHolder.item_chat_bar.setVisibility(View.GONE);
            viewHolder.item_chattime_tv.setText(entity.getMsg());
            viewHolder.item_chattime_tv.setTextSize(15f);
            viewHolder.item_chattime_tv.setVisibility(View.VISIBLE);
        }
    }

    private void showMsgByType(ChatMsgEntity entity, ViewHolder viewHolder) {
        // History (ISWI, IQST) and resent messages carry numeric types: "1" text, "2" image, "3" voice.
        if (entity.getType().matches("[123]")) {
            // The numeric type is rewritten on the entity itself. For example "2" gives index 1,
            // which is "image", so later checks in getView and the long-press handler see the
            // name.
            entity.setType(new String[]{"text", "image", "voice"}[Integer.parseInt(entity.getType()) - 1]);
        }
        // 如果是text，则这条记录是文字聊天信息
        if ("text".equals(entity.getType())) {
            // Replaces the {53b#N#} codes that the emoji pages write (as leave messages and the
            // width measure read them) with expression images before Linkify adds links.
            SpannableString spannableString = ExpressionUtil.getExpressionString(context, Filestool.replaceChar(entity.getMsg(), true), "\\{53b\\#[1-7][0-9]\\#\\}|\\{53b\\#[1-9]\\#\\}|\\{53b\\#73\\#\\}");
            viewHolder.item_chatmsg_textv.setText(spannableString);
            viewHolder.item_chatmsg_textv.setTextSize(fsize);
            //解析网页、邮箱和手机号码
            Linkify.addLinks(viewHolder.item_chatmsg_textv, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
            viewHolder.item_chatmsg_textv.setLinksClickable(true);
            //显示完Expression后计算item的宽度
            setChatDialogWidthText(viewHolder.item_chat_relayout, viewHolder.item_chatmsg_textv);
        } else if ("voice".equals(entity.getType())) {
            String sMesg = entity.getMsg();
            String mesg;
            if (sMesg.contains("\r\n")) {
                mesg = sMesg.split("\r\n")[1];
            } else {
                mesg = sMesg;
            }
            // 下载时使用带协议头的地址
            final String downloadUrl = mesg;
            if (mesg.contains("http://")) {
                mesg = mesg.replace("http://", "");
            }
            final String message = mesg;
            // The click handler plays the file named by this tag. The type tag below tells it that
            // the row is a voice message.
            viewHolder.item_chat_relayout.setTag(message);
            viewHolder.item_chat_relayout.setTag(R.string.KeyChatAdapter_relayout_type, entity.getType());
            viewHolder.item_chat_relayout.setOnClickListener(new btnClickListener());
            if (Filestool.isExists(pathvocie + message)) {// 判断sd卡上有无此音频资源
                //根据音频文件不同，设置不同的音频时长
                int d = MediaStoreMusic.getInstance(context).getMusicDuration(pathvocie + message) > 1 ? MediaStoreMusic.getInstance(context).getMusicDuration(pathvocie + message) : 1;
                viewHolder.item_chatmsg_textv.setText(d + "\"");
                //设置语音文件气泡长度
                setChatImageWidth(d, viewHolder);
            } else if (Filestool.isExists(message)) {// 文件是否存在
                //根据音频文件不同，设置不同的音频时长
                int d = MediaStoreMusic.getInstance(context).getMusicDuration(message) > 1 ? MediaStoreMusic.getInstance(context).getMusicDuration(message) : 1;
                viewHolder.item_chatmsg_textv.setText(d + "\"");
                //设置语音文件气泡长度
                setChatImageWidth(d, viewHolder);
            } else {// 下载音频文件
                // When the file is neither under pathvocie nor at message, it is downloaded in a
                // new thread to pathvocie + the relative path. This happens only if that path
                // stays inside the folder.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Looper.prepare lets code running on this thread create a Handler without
                        // throwing.
                        Looper.prepare();
                        try {
                            String relativePath = downloadUrl.replace("http://", "");
                            if (isInsideFolder(pathvocie, relativePath)) {
                                File saveFile = Filestool.mkfile(Constants.path_vocie + relativePath);
                                //开始下载
                                DownResHelper.getInitDownResHelper().
                                        downloadUpdateFile(downloadUrl, saveFile);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                //根据音频文件不同，设置不同的音频时长
                int d = MediaStoreMusic.getInstance(context).getMusicDuration(message) > 1 ? MediaStoreMusic.getInstance(context).getMusicDuration(message) : 1;
                viewHolder.item_chatmsg_textv.setText(d + "\"");
                //设置语音文件气泡长度
                setChatImageWidth(d, viewHolder);
            }
            if (myid.equals(entity.getSid())) {
                viewHolder.item_chatImage_imgv.setBackgroundResource(R.drawable.voice_right);
                // The Boolean tag is read back in btnClickListener as isMe and passed to
                // MyMediaPlayer.
                viewHolder.item_chatImage_imgv.setTag(true);
            } else {
                viewHolder.item_chatImage_imgv.setBackgroundResource(R.drawable.voice_left);
                viewHolder.item_chatImage_imgv.setTag(false);
            }
        } else if ("image".equals(entity.getType())) {//-------------是图片文件
            String sMesg = entity.getMsg();
            String mesg;
            if (sMesg.contains("\r\n")) {
                mesg = sMesg.split("\r\n")[1];
            } else {
                mesg = sMesg;
            }
            // 下载时使用带协议头的地址
            final String downloadUrl = mesg;
            if (mesg.contains("http://")) {
                mesg = mesg.replace("http://", "");
            }
            final String message = mesg;
            String picPath;
            if (Filestool.isExists(pathpic + message)) {// 本地有图片资源
                picPath = pathpic + message;
            } else if (Filestool.isExists(message)) {
                picPath = message;
            } else {
                // The holder is captured so the UI-thread callback updates the row that started
                // the download.
                final ViewHolder holder = viewHolder;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        try {
                            String relativePath = downloadUrl.replace("http://", "");
                            if (isInsideFolder(pathpic, relativePath)) {
                                File saveFile = Filestool.mkfile(Constants.path_pic + relativePath);
                                //开始下载
                                DownResHelper.getInitDownResHelper().downloadUpdateFile(downloadUrl, saveFile);
                                // The saved file is decoded on the worker thread only to confirm
                                // it is a readable image. showChatPic decodes it again from the
                                // saved path on the UI thread.
                                bitmap = Filestool.decodeFile(saveFile);
                                if (bitmap != null) {
                                    final String savedPath = pathpic + relativePath;
                                    context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showChatPic(savedPath, "image", holder);
                                        }
                                    });
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                // This placeholder is a relative path. If showChatPic decodes it to null, the row
                // stays unchanged until the download callback fills it.
                picPath = Constants.path_pic + message;
            }
            if (!TextUtils.isEmpty(picPath)) {// 如果图片有效
                //显示图片信息
                showChatPic(picPath, entity.getType(), viewHolder);
            }
        } else if ("4".equals(entity.getType())) {
            // An own leave message is rendered like text: emoji codes become images, then links
            // are added.
            SpannableString spannableString1 = ExpressionUtil.getExpressionString(context, Filestool.replaceChar(entity.getMsg().toString(), true), "\\{53b\\#[1-7][0-9]\\#\\}|\\{53b\\#[1-9]\\#\\}|\\{53b\\#73\\#\\}");
            viewHolder.item_chatmsg_textv.setText(spannableString1);
            viewHolder.item_chatmsg_textv.setTextSize(fsize);
            //解析网页、邮箱和手机号码
            Linkify.addLinks(viewHolder.item_chatmsg_textv, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
            viewHolder.item_chatmsg_textv.setLinksClickable(true);
            //显示完Expression后计算item的宽度
            setChatDialogWidthText(viewHolder.item_chat_relayout, viewHolder.item_chatmsg_textv);
        }
    }

    /**
     * Two formats are accepted. With "<br/>", every segment except the last is "Key:&nbsp;Value",
     * and the last is the visitor name with its first character dropped. For example,
     * "Phone:&nbsp;123<br/>Email:&nbsp;a@b<br/> Tom" gives Phone 123, Email a@b and name "Tom".
     * Without "<br/>", the text is "detail/nickname".
     */
    private void showMsg(ChatMsgEntity entity, ViewHolder viewHolder) {
        String content = entity.getMsg();
        Map<String, String> carMap = new HashMap<>();
        String name;
        if (content.contains("<br/>")) {
            String[] carArr = content.split("<br/>");
            name = carArr[carArr.length - 1];
            // The first character of the last segment is dropped, so an empty last segment throws
            // StringIndexOutOfBoundsException.
            name = name.substring(1);

            for (int i = 0; i < carArr.length - 1; i++) {
                // Each non-final segment must contain ":&nbsp;", or arr[1] throws.
                String[] arr = carArr[i].split(":&nbsp;");
                carMap.put(arr[0], arr[1]);
            }

            //设置name
            if (name != null) {
                viewHolder.leave_msg_name.setText("访客: " + name);
            } else {
                viewHolder.leave_msg_name.setVisibility(View.GONE);
            }

            //设置电话
            String phone = "";
            if (carMap.containsKey("Phone")) {
                phone = carMap.get("Phone");
                if (phone != null) {
                    phone = "电话: " + phone;
                    viewHolder.leave_msg_mobile.setText(phone);

                } else {
                    viewHolder.leave_msg_mobile.setVisibility(View.GONE);
                }
            } else {
                viewHolder.leave_msg_mobile.setVisibility(View.GONE);
            }

            // Mobile is checked after Phone and overwrites it. With Phone 111 and Mobile 222 the
            // view shows 222, and with neither key it stays hidden.
            if (carMap.containsKey("Mobile")) {
                viewHolder.leave_msg_mobile.setVisibility(View.VISIBLE);
                phone = carMap.get("Mobile");
                if (phone != null) {
                    phone = "电话: " + phone;
                    viewHolder.leave_msg_mobile.setText(phone);

                } else {
                    viewHolder.leave_msg_mobile.setVisibility(View.GONE);
                }
            } else if (!carMap.containsKey("Phone")) {
                viewHolder.leave_msg_mobile.setVisibility(View.GONE);
            }

            //设置邮箱
            String email = "";
            if (carMap.containsKey("Email")) {
                email = carMap.get("Email");
                if (email != null) {
                    email = "邮箱: " + email;
                    viewHolder.leave_msg_email.setText(email);
                } else {
                    viewHolder.leave_msg_email.setVisibility(View.GONE);
                }
            } else {
                viewHolder.leave_msg_email.setVisibility(View.GONE);
            }

            //设置MSN
            String msn = "";
            if (carMap.containsKey("MSN")) {
                msn = carMap.get("MSN");
                if (msn != null) {
                    msn = "MSN: " + msn;
                    viewHolder.leave_msg_msn.setText(msn);

                } else {
                    viewHolder.leave_msg_msn.setVisibility(View.GONE);
                }
            } else {
                viewHolder.leave_msg_msn.setVisibility(View.GONE);
            }

            //设置公司
            String company = "";
            if (carMap.containsKey("Company")) {
                company = carMap.get("Company");
                if (company != null) {
                    company = "公司: " + company;
                    viewHolder.leave_msg_company.setText(company);

                } else {
                    viewHolder.leave_msg_company.setVisibility(View.GONE);
                }
            } else {
                viewHolder.leave_msg_company.setVisibility(View.GONE);
            }

            //QQ
            String qq = "";
            if (carMap.containsKey("QQ")) {
                qq = carMap.get("QQ");
                if (qq != null) {
                    qq = "QQ:  " + qq;
                    viewHolder.leave_msg_qq.setText(qq);

                } else {
                    viewHolder.leave_msg_qq.setVisibility(View.GONE);
                }
            } else {
                viewHolder.leave_msg_qq.setVisibility(View.GONE);
            }

            // In the tagged format only the name and the key lines are shown; the title and the
            // free-text detail are hidden.
            viewHolder.leave_msg_lytitle.setVisibility(View.GONE);
            viewHolder.leave_msg_deatil.setVisibility(View.GONE);
        } else {
            viewHolder.leave_msg_qq.setVisibility(View.GONE);
            viewHolder.leave_msg_msn.setVisibility(View.GONE);
            viewHolder.leave_msg_company.setVisibility(View.GONE);
            viewHolder.leave_msg_email.setVisibility(View.GONE);
            viewHolder.leave_msg_mobile.setVisibility(View.GONE);

            // Split at the last "/": the text before it may hold "/" itself, as a web address does.
            String[] message = content.split("/(?=[^/]*$)");
            String detail = message[0];
            String nickname = message[1];

            viewHolder.leave_msg_deatil.setText(detail);
            viewHolder.leave_msg_name.setText("访客: " + nickname);
            viewHolder.leave_msg_deatil.setTextSize(fsize);
            Linkify.addLinks(viewHolder.leave_msg_deatil, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
            viewHolder.leave_msg_deatil.setLinksClickable(true);
            //按最长的一行计算item的宽度
            TextView maxview = viewHolder.leave_msg_name;
            // Picks the view whose text sets the width. For example a name 60 wide, a label 80
            // wide and a detail 50 wide picks the title view, while a detail 100 wide picks the
            // detail view.
            maxview = paint.measureText("访客: " + nickname) <= paint.measureText("留言内容：") ? viewHolder.leave_msg_lytitle : maxview;
            maxview = paint.measureText("留言内容：") <= paint.measureText(detail) ? viewHolder.leave_msg_deatil : maxview;

            setChatDialogWidthText(viewHolder.item_chat_relayout, maxview);
        }


    }

    /**************************************************
     * 功能：设置聊天框的宽度为自适应
     **************************************************/
    private void setChatDialogWidthText(RelativeLayout item_chat_relayout, TextView tv) {
        try {
            //获取设置的最小值
            float f = resources.getDimension(R.dimen.chatMinLength);
            //获取设置的最大值
            float fmax = resources.getDimension(R.dimen.chatMaxLength);
            RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) item_chat_relayout.getLayoutParams();
            paint.setTextSize(tv.getTextSize());
            //取得长度，表情代码按两个字的宽度计算
            int w = (int) paint.measureText(tv.getText().toString().replaceAll("\\{53b\\#[1-7][0-9]\\#\\}|\\{53b\\#[1-9]\\#\\}|\\{53b\\#73\\#\\}", "哈哈"));
            System.out.println("f: " + f + " max: " + fmax + "  长度：" + w);
            //当气泡的长度小于最短的长度，气泡长度两侧各加25dp
            if (f > w) {
                linearParams.width = w + Filestool.Dip2Px(context, 25) * 2;
                // Below the maximum, both branches add 25dp of padding on each side and keep the
                // text on one line. Only text at or above the maximum is clamped to the maximum
                // and allowed to wrap.
                tv.setSingleLine(true);
            } else if ((w >= f) && (w < fmax)) {//如果最小值小于气泡长度，同时气泡长度小于最大值，可以自动设置
                linearParams.width = w + Filestool.Dip2Px(context, 25) * 2;
                tv.setSingleLine(true);
            } else {//这里肯定是最大值
                linearParams.width = (int) fmax;
                tv.setSingleLine(false);
            }
            item_chat_relayout.invalidate();
        } catch (Exception e) {
            android.util.Log.e(TAG, "" + e.toString());
        }
    }

    /**
     * Converts sp to pixels with the screen's scaled density, rounded half up. For example 15sp at
     * 2.0 gives (int)(30.5) = 30.
     */
    public int sp2px(Context context, float spValue) {

        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;

        return (int) (spValue * fontScale + 0.5f);

    }

    /**************************************************
     * 功能：设置图片聊天框的宽度为自适应
     **************************************************/
    private void setChatDialogWidthPic(RelativeLayout item_chat_relayout, View v) {
        try {
            //获取设置的最小值
            float f = resources.getDimension(R.dimen.chatMinLength);
            RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) item_chat_relayout.getLayoutParams();
            //获取图片item的长度
            v.measure(0, 0);
            int w = v.getMeasuredWidth(); //获取宽度
            /**只有f大于w，w才生效，否则w被动态拉伸**/
            System.out.println("f: " + f + "  长度：" + w);
            if (f > w) {
                linearParams.width = (int) f;
            } else {
                linearParams.width = w;
            }
            item_chat_relayout.invalidate();
        } catch (Exception e) {
            android.util.Log.e(TAG, "" + e.toString());
        }
    }

    /**************************************************
     * 功能：设置语音气泡长度
     **************************************************/
    private void setChatImageWidth(int time, ViewHolder viewHolder) {
        //获取设置的最小值
        float f = resources.getDimension(R.dimen.chatMinLength);
        // The width grows by one thirtieth of the minimum per unit of time and has no upper limit.
        // With a minimum of 90, time 1 gives 93, 10 gives 120 and 30 gives 180.
        int l = (int) (f / 30 * time + f);
        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) viewHolder.item_chat_relayout.getLayoutParams();
        linearParams.width = l;
        viewHolder.item_chat_relayout.invalidate();
    }

    /**
     * 功能：显示图片信息,本地缓存和本地没有缓存的情况
     */
    private void showChatPic(String path, String type, ViewHolder viewHolder) {
        Bitmap bitmap = Filestool.decodeSampledBitmapFromResource(new File(path), 100, 100);
        // 按拍摄角度旋转图片
        int degree = Util.readPictureDegree(path);
        bitmap = Util.rotaingImageView(degree, bitmap);
        if (bitmap != null) {
            viewHolder.item_chatImage_imgv.setImageBitmap(bitmap);
            viewHolder.item_chat_relayout.setTag(R.string.KeyChatAdapter_relayout_type, type);
            //显示完图片后计算item的宽度
            setChatDialogWidthPic(viewHolder.item_chat_relayout, viewHolder.item_chatImage_imgv);
            //设置tag标识，放大的时候从这个地址取图
            viewHolder.item_chat_relayout.setTag(path);
            //添加点击处理函数
            viewHolder.item_chat_relayout.setOnClickListener(new btnClickListener());
        }
    }

    /**
     * Every build of a row whose own entity has issend 0 sends it again; only moving issend off 0
     * stops a rebuilt row from sending. An existing markid is reused, otherwise a random UUID
     * becomes the markid, and the same value keys viewTempMap and the timer.
     */
    public void sendprogressBar(ChatMsgEntity entity, ViewHolder viewHolder, int position) {
        String uuid;
        Log.e(TAG, "2222222---------------msg:" + entity.getMsg() + " type:" + entity.getType() + "----------------------");
        //消息为发送消息类型即0
        if (myid.equals(entity.getSid()) && entity.getIssend() == 0) {
            //首先取得一个uuid，用来标识同一条消息
            com.galvatro.android53kf.unit.Log.logD(TAG, "send message " + entity.getMsg());
            if (entity.getMarkid() != null && !"".equals(entity.getMarkid())) {
                uuid = entity.getMarkid();
                // sendMessageToTcp with false inserts the entity before sending, so each call adds
                // a database row.
                sendMessageToTcp(entity, false);
            } else {
                uuid = UUID.randomUUID().toString();
                Log.i("----uuid", uuid);
                entity.setMarkid(uuid);
                sendMessageToTcp(entity, false);
            }
            viewHolder.item_chat_bar.setVisibility(View.VISIBLE);
            if (position > 0) {
                // The current and previous entities are kept on the time view. At position 0 only
                // the previous-entity tag is set, to null.
                viewHolder.item_chattime_tv.setTag(R.string.KeyMsg_tag_entity, coll.get(position));
                viewHolder.item_chattime_tv.setTag(R.string.KeyMsg_tag_lastentity, coll.get(position - 1));
            } else {
                viewHolder.item_chattime_tv.setTag(R.string.KeyMsg_tag_lastentity, null);
            }

            viewTempMap.put(uuid.toString(), viewHolder);
            cancelMsgBar(viewHolder.item_chat_bar, uuid, viewHolder.item_chat_msg_failed);

        }
    }

    /**
     * The task fires once after 40 * 1000 ms, that is 40 seconds. It holds its Timer so it can end
     * the Timer's thread when it finishes, and the map entry lets other code cancel it before
     * then.
     */
    private void cancelMsgBar(final ProgressBar bar, final String uuid, final ImageView failedImage) {
        Timer timer = new Timer(uuid);
        TimeTaskByBar task = new TimeTaskByBar(bar, uuid, failedImage);
        task.timer = timer;
        timer.schedule(task, 40 * 1000);
        timerHashMap.put(uuid, timer);
    }

    /**
     * The update marks every unread message from this sender to the current user as read, not just
     * this one, while only this entity's isread changes in memory.
     */
    private void changeMsg2Read(ChatMsgEntity entity) {
        //显示完消息后，设置消息为已读，同时更新数据库
        if (entity.getIsread() == 0) {
            com.galvatro.android53kf.unit.Log.logD(TAG, "设置信息为已读");
            entity.setIsread(1);
            //设置聊天消息为已读
            SqlDbMethod.getInstance(context).execSQL("update Message set isread = '1' where sid=? and did = ? and isread ='0'", new String[]{entity.getSid(), ConfigManger.getInstance(context).getString("UserId")});
        }
    }

    /**
     * The placeholder text is exactly ten characters long, so a span from 0 to 10 covers all of it
     * and only the image is shown. LinkMovementMethod makes any spans in the text respond to
     * clicks.
     */
    public void showBitmapToTextView(TextView tv, int imageId) {
        // 定义item的bitmap对象
        Bitmap bitmap = BitmapFactory.decodeResource(
                context.getResources(), imageId);
        // 用图片替换占位文字
        ImageSpan imageSpan = new ImageSpan(context, bitmap);
        SpannableString spannableString = new SpannableString("ic_launche");
        spannableString.setSpan(imageSpan, 0, 10,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spannableString);
        tv.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * A null or empty markid is stored as "" before the insert. An insert that returns 0 leaves
     * the entity's _id as it was.
     */
    private void saveMsg2DB(ChatMsgEntity entity) {
        //开始保存到本地
        if (TextUtils.isEmpty(entity.getMarkid())) {
            entity.setMarkid("");
        }
        int _id = SqlDbMessage.getInstance(context).insert(entity);
        if (_id != 0) {
            entity.set_id(_id);
        }
    }

    /**
     * 发送消息到TCP服务器端：留言类型走留言通道；isLeaveMessage为true时直接发送，否则先存库再发送
     */
    public void sendMessageToTcp(ChatMsgEntity entity, boolean isLeaveMessage) {
        //判断发送的类型
        if (entity.getType().equals("4")) {
            // Leave messages take this path whatever the flag is, and sendLeaveMessage also
            // inserts the entity before sending.
            sendLeaveMessage(entity);
        } else {
            if (isLeaveMessage) {
                sendMessage(entity);
            } else {
                sendOnlineMessageToTcp(entity);
            }
        }
    }

    /**
     * Sends only after a successful insert, so the sent message always has a database id; a failed
     * insert is logged and nothing is sent.
     */
    private void sendOnlineMessageToTcp(final ChatMsgEntity entity) {
        int _id = SqlDbMessage.getInstance(context).insert(entity);
        Log.e(TAG, "333333---------------msg:" + entity.getMsg() + " type:" + entity.getType() + "----------------------");
        if (_id != 0) {
            entity.set_id(_id);
            sendMessage(entity);
        } else {
            Log.e(TAG, "保存数据异常");
        }
    }

    private void sendLeaveMessage(ChatMsgEntity entity) {
        String msg = entity.getMsg();
        List<String> tempList = new ArrayList<>();
        com.galvatro.android53kf.Tcp53Service.Message message;
        String guest_id = entity.getDid();
        // The talk-id list is stored under a config key made of a fixed prefix and the guest's
        // did.
        String talkId = "访客" + guest_id;
        String str = ConfigManger.getInstance(context).getString(talkId);
        String talkidMap = str.replace("[", "").replace("]", "");
        // Turns the stored list text into a comma-joined value, for example "[t1, t2]" becomes
        // "t1,t2".
        talkidMap = talkidMap.replace(", ", ",");
        int _id = SqlDbMessage.getInstance(context).insert(entity);
        if (_id != 0) {
            entity.set_id(_id);
            // The RLM body carries the user id, guest id, s_dwid, message text, talk ids and
            // markid. The final argument, 10, is passed as it is.
            message = MessageManager.getMessage(context, ConfigManger.getInstance(context).getString("TCP_localAdress"), ConfigManger.getInstance(context).getString("TCP_ServiceAdress"), MessageManager.getRLMbody(context, ConfigManger.getInstance(context).getString("UserId"), entity.getDid(), entity.getS_dwid(), msg, talkidMap, entity.getMarkid()), 10);
            MessageManager.SendMessage(context, message);
        } else {
            Log.e(TAG, "保存数据异常");
        }
    }

    /**
     * Image and voice payloads are wrapped in [IMG]…[/IMG] or [voice]…[/voice]. A name with no
     * "http" in it is first prefixed with the fixed image host, and an "https" URL counts as
     * already absolute. The body of an upload goes only with the message sent right after it.
     */
    private void sendMessage(ChatMsgEntity entity) {
        String msg = entity.getMsg();
        Log.i("---msg", msg);
        //聊天图片判断
        if ("image".equals(entity.getType())) {
            // A bare name such as "a.jpg" gets the fixed host in front, while a value already
            // starting with a scheme is only wrapped. Text messages are sent unchanged.
            if (entity.getMsg().indexOf("http") < 0) {
                msg = "[IMG]http://image.example/" + entity.getMsg() + "[/IMG]";
            } else {
                msg = "[IMG]" + entity.getMsg() + "[/IMG]";
            }
        //聊天录音文件判断
        } else if ("voice".equals(entity.getType())) {
            if (entity.getMsg().indexOf("http") < 0) {
                msg = "[voice]http://image.example/" + entity.getMsg() + "[/voice]";
            } else {
                msg = "[voice]" + entity.getMsg() + "[/voice]";
            }
        }
        // The markid goes in the message envelope, and the upload body goes in the QST body. The
        // body is null when no upload is pending.
        MessageManager.SendMessage(context, MessageManager.getQstMessage(context, configManger.getString("TCP_localAdress"), configManger.getString("TCP_ServiceAdress"), entity.getMarkid(), MessageManager.getQSTbody(context, configManger.getString("UserId"), entity.getDid(), entity.getType(), msg, voiceOrImageJsonString), 10));
        // Cleared right after sending so the next message does not carry this upload's body.
        voiceOrImageJsonString = null;
    }

    public Map<String, ViewHolder> getViewTempMap() {
        // Returns the live map, not a copy, so callers can reach a sent message's row through its
        // markid.
        return viewTempMap;
    }

    public void clearViewMap() {
        // Only drops the cached rows; they are rebuilt on the next getView calls for their
        // entities.
        viewMap.clear();
    }

    /**
     * get a PopupWindow instance and cache it
     */

    protected PopupWindow getPopuptWindow() {
        // 创建PopupWindow实例
        if (popupWindow == null) {
            // 获取自定义布局文件popupwindow_chat_item.xml的视图
            View popupWindow_view = mInflater.inflate(R.layout.popupwindow_chat_item, null, false);
            // 创建PopupWindow实例，宽度和高度均为WRAP_CONTENT
            popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            // A background drawable is set together with setOutsideTouchable, which PopupWindow
            // needs on older platform versions before a touch outside it dismisses it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // 当点击外侧的时候dismiss掉PopUpwindow
            popupWindow.setOutsideTouchable(true);
            PopupViewHolder viewHolder = new PopupViewHolder();
            viewHolder.popupwidow_delete_btn = (Button) popupWindow_view.findViewById(R.id.popupwidow_delete_btn);
            viewHolder.popupwidow_copy_btn = (Button) popupWindow_view.findViewById(R.id.popupwidow_copy_btn);
            viewHolder.popupwidow_share_btn = (Button) popupWindow_view.findViewById(R.id.popupwidow_share_btn);
            viewHolder.popupwidow_delete_btn.setOnClickListener(new btnClickListener());
            viewHolder.popupwidow_copy_btn.setOnClickListener(new btnClickListener());
            viewHolder.popupwidow_share_btn.setOnClickListener(new btnClickListener());
            // The delete and copy handlers read the target entity from this content view's
            // KeyMsg_tag_entity tag and do nothing while it is null.
            popupWindow.getContentView().setTag(R.string.KeyChatAdapter_popup_view, viewHolder);
        }

        return popupWindow;

    }


    /**
     * A new dialog is built with the given entity only when none is showing. Otherwise the showing
     * one is returned with its original entity and items.
     */
    protected AlertDialogBychuanshao getAlertDialog(ChatMsgEntity entity, List<AlertDialogItemMessage> dialogItemMessages) {
        if (dialogBychuanshao == null || !dialogBychuanshao.isShowing()) {
            dialogBychuanshao = new AlertDialogBychuanshao(context, userName, dialogItemMessages, new onAlertDialogItemListener(entity));
        }
        return dialogBychuanshao;
    }

    public Bitmap getBitmap_myhead() {
        return bitmap_myhead;
    }

    public Bitmap getBitmap_userhead() {
        return bitmap_userhead;
    }

    public Map<Integer, View> getViewMap() {
        return viewMap;
    }

    public HashMap<String, Timer> getTimerHashMap() {
        return timerHashMap;
    }

    public void setLeave(int isLeave) {
        this.isLeave = isLeave;
    }


    protected PopupWindow getCrmPopuptWindow() {
        // 创建PopupWindow实例
        if (crmPupopWindow == null) {
            // 获取自定义布局文件crm_popup_item.xml的视图
            View popupWindow_crm_view = mInflater.inflate(R.layout.crm_popup_item, null, false);
            // 创建PopupWindow实例，宽度和高度均为WRAP_CONTENT
            crmPupopWindow = new PopupWindow(popupWindow_crm_view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            crmPupopWindow.setBackgroundDrawable(new BitmapDrawable());
            // 当点击外侧的时候dismiss掉PopUpwindow
            crmPupopWindow.setOutsideTouchable(true);

            //测量弹窗大小，用于显示在消息上方
            popupWindow_crm_view.measure(0, 0);
            crmPupopWindowWidth = popupWindow_crm_view.getMeasuredWidth(); //获取宽度
            crmPupopWindowHeight = popupWindow_crm_view.getMeasuredHeight(); //获取高度

            CrmPopupHolder crmPopupHolder = new CrmPopupHolder();
            crmPopupHolder.crm_funct = (Button) popupWindow_crm_view.findViewById(R.id.crm_funct);
            crmPopupHolder.copy_funct = (Button) popupWindow_crm_view.findViewById(R.id.copy_funct);

            crmPopupHolder.crm_funct.setOnClickListener(new btnClickListener());
            crmPopupHolder.copy_funct.setOnClickListener(new btnClickListener());
            crmPupopWindow.getContentView().setTag(R.string.KeyChatAdapter_popup_view, crmPopupHolder);
        }
        return crmPupopWindow;
    }

    private DialogCrmNo getDialogCrm() {
        if (dialogCrmNo == null) {
            // R.style.dialog is the theme; the boolean is passed to DialogCrmNo as it is.
            dialogCrmNo = new DialogCrmNo(context, R.style.dialog, true);
        }
        // New listeners replace the old ones on every call; btnClickListener calls this twice when
        // it opens the dialog.
        dialogCrmNo.getCancelDialog().setOnClickListener(new CrmClickListener());
        dialogCrmNo.getOpen_crm_now().setOnClickListener(new CrmClickListener());
        dialogCrmNo.getCosult_crm_info().setOnClickListener(new CrmClickListener());
        return dialogCrmNo;
    }


    /**
     * Static, so it is shared by every adapter instance. Each new row build replaces it, and
     * upload threads post to whichever instance is current when they finish.
     */
    public static Handler handler;

    // ListView控件中的某个Item下的View的内部的控件信息

    static class CrmPopupHolder {
        /**
         * Buttons of the CRM popup, both wired to btnClickListener and kept in the popup's content
         * view tag.
         */
        private Button crm_funct;
        private Button copy_funct;
    }

    // ListView控件中的某个Item下的View的内部的控件信息
    public static class ViewHolder implements Cloneable{
        public ImageView item_chatheadimg_imgv;
        public TextView item_chatmsg_textv;
        public LinearLayout item_chattime_layout;
        public TextView item_chattime_tv;

        /**
         * Leave-card fields, filled only for the leave layout and null in bubble rows.
         */
        public TextView leave_msg_deatil;
        public TextView leave_msg_qq;
        public TextView leave_msg_msn;
        public TextView leave_msg_company;
        public TextView leave_msg_name;
        public TextView leave_msg_mobile;
        public TextView leave_msg_email;
        public TextView leave_msg_expect;
        public TextView leave_msg_lytitle;

        /**
         * Carries the entity, path and type tags and the click and long-press listeners for every
         * row layout.
         */
        public RelativeLayout item_chat_relayout;
        public ProgressBar item_chat_bar;
        /**
         * Set only for right-side rows; null in left rows and leave cards.
         */
        public ImageView item_chat_msg_failed;
        public ImageView item_chatImage_imgv;

        /**
         * Object.clone gives a shallow copy: the clone refers to the same widget objects, so
         * changes made through it show on the original row.
         */
        @Override
        public ViewHolder clone() throws CloneNotSupportedException {
            return (ViewHolder)super.clone();
        }
    }

    public static class PopupViewHolder {
        public Button popupwidow_delete_btn;
        public Button popupwidow_copy_btn;
        public Button popupwidow_share_btn;
    }

    /**
     * Here is call back listening to deal with 获取头像回调
     */
    class ResGetHeadimgCallback implements ResGetHelper.ResGetHelperListening {

        /**
         * Shows the image rounded twice, first with rounded corners and then as a circle, but
         * caches only the rounded-corner version under the view's tag. A tag other than "myhead"
         * or "userhead" updates the view without caching.
         */
        @Override
        public void ResCallback(Object object, ImageView view) {
            //判断是否获取到了头像
            if (object != null && view != null) {
                try {
                    Bitmap temp = Filestool.getRoundedCornerBitmap((Bitmap) object);
                    view.setImageBitmap(Filestool.toRoundBitmap(temp));
                    if ("myhead".equals(view.getTag())) {
                        bitmap_myhead = temp;
                    } else if ("userhead".equals(view.getTag())) {
                        bitmap_userhead = temp;
                    }
                } catch (Exception e) {
                    android.util.Log.e(TAG, "ResGetHeadimgCallback " + e.toString());
                }

            }
        }
    }

    /**
     * Here is callback listening to deal with 对所有的按钮进行监听
     */
    class btnClickListener implements View.OnClickListener {

        /**
         * Dispatches on view id. The popup buttons act on an entity stored in a tag or field,
         * while row taps read the path and type tags set while the row was built.
         */
        @Override
        public void onClick(View v) {
            Message message;
            RelativeLayout item_chat_relayout;
            String path;
            ChatMsgEntity entity;
            switch (v.getId()) {
                case R.id.crm_funct:
                    // With crm_on set, the message text is posted to ChatFriend's handler as what
                    // 101 and the popup closes. Otherwise the CRM dialog opens if it is not
                    // already showing.
                    if (configManger.getBoolean("crm_on")) {
                        if (chatMsgEntity != null) {
                            message = new Message();
                            message.obj = chatMsgEntity.getMsg().toString();
                            message.what = 101;
                            ChatFriend.getChatHandler().sendMessage(message);
                            if (getCrmPopuptWindow().isShowing()) {
                                getCrmPopuptWindow().dismiss();
                            }
                        }
                    } else {
                        if (!getDialogCrm().isShowing())
                            getDialogCrm().show();
                    }


                    break;
                case R.id.copy_funct:
                    if (chatMsgEntity != null) {
                        Clipboard53Manager.copy(chatMsgEntity.getMsg(), context);
                        if (getCrmPopuptWindow().isShowing()) {
                            getCrmPopuptWindow().dismiss();
                        }
                    }
                    break;
                case R.id.item_chat_relayout:
                    //判断为语音信息 且播放
                    item_chat_relayout = (RelativeLayout) v;
                    path = item_chat_relayout.getTag().toString();
                    if ("voice".equals(item_chat_relayout.getTag(R.string.KeyChatAdapter_relayout_type))) {
                        // The tag may be a name relative to pathvocie or an absolute recording
                        // path. The pathvocie version is tried first, then the raw tag, and a row
                        // whose file exists in neither place does nothing.
                        String voicePath = path.contains(pathvocie) ? path : pathvocie + path;
                        ImageView iv = (ImageView) v.findViewById(R.id.item_chatImage_imgv);
                        // The Boolean set in showMsgByType. The cast needs that tag, which only
                        // voice rows set.
                        boolean isMe = (Boolean) iv.getTag();
                        if (!voicePath.contains(pathvocie))
                            voicePath = pathvocie + voicePath;
                        if (Filestool.isExists(voicePath)) {
                            // 本地已经存在该资源
                            MyMediaPlayer.getInitMediaPlayer(iv, isMe, context).ChangePlayState(voicePath);
                        } else if (Filestool.isExists(path)) {
                            // 本地已经存在该资源
                            MyMediaPlayer.getInitMediaPlayer(iv, isMe, context).ChangePlayState(path);
                        }

                        //判断为图片信息，跳转到放大界面
                    } else if ("image".equals(item_chat_relayout.getTag(R.string.KeyChatAdapter_relayout_type))) {
                        if (item_chat_relayout.getTag() != null) {
                            com.galvatro.android53kf.unit.Log.logD(TAG, "显示大图:" + item_chat_relayout.getTag().toString());
                            Intent intent = new Intent(context, ChatFriendShowPic.class);
                            // The relayout tag holds the local image path that showChatPic set, or
                            // the copy path the handler set after an upload.
                            intent.putExtra("ShowPic", item_chat_relayout.getTag().toString());
                            context.startActivity(intent);
                        }

                        //判断为文字信息
                    } else if ("1".equals(item_chat_relayout.getTag(R.string.KeyChatAdapter_relayout_type))) {
                        v.requestFocus();
                    }
                    break;
                case R.id.popupwidow_delete_btn:
                    Object tag_entity = getPopuptWindow().getContentView().getTag(R.string.KeyMsg_tag_entity);
                    if (tag_entity != null) {
                        entity = (ChatMsgEntity) getPopuptWindow().getContentView().getTag(R.string.KeyMsg_tag_entity);
                        if (SqlDbMessage.getInstance(context).delete_message(entity.get_id())) {
                            Iterator<ChatMsgEntity> iterator = coll.iterator();
                            while (iterator.hasNext()) {
                                ChatMsgEntity entity2 = iterator.next();
                                // Matches by _id, so every entity with that id is removed, not
                                // only the first.
                                if (entity2.get_id() == entity.get_id()) {
                                    iterator.remove();
                                }
                            }
                            Filestool.ShowToast(context, "删除成功");
                            // The map is cleared because removing an entity shifts positions that
                            // time headers and tags were computed from.
                            viewMap.clear();
                            notifyDataSetChanged();
                            if (getPopuptWindow().isShowing()) {
                                getPopuptWindow().dismiss();
                            }
                        } else {
                            Filestool.ShowToast(context, "删除失败");
                        }
                    }
                    break;
                case R.id.popupwidow_copy_btn:
                    tag_entity = getPopuptWindow().getContentView().getTag(R.string.KeyMsg_tag_entity);
                    if (tag_entity != null) {
                        entity = (ChatMsgEntity) getPopuptWindow().getContentView().getTag(R.string.KeyMsg_tag_entity);
                        Clipboard53Manager.copy(entity.getMsg(), context);
                        if (getPopuptWindow().isShowing()) {
                            getPopuptWindow().dismiss();
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Here is call back listening to deal with 对所有的长按按钮进行监听
     */
    class btnLongClickListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            // Bubbles return true even when nothing is shown or an exception is caught. Any other
            // view returns false, so its click still goes through.
            switch (v.getId()) {
                case R.id.item_chatmsg_textv:
                    System.out.println("long");
                    break;
                case R.id.item_chat_relayout:
                    //先判断类型
                    try {
                        chatMsgEntity = (ChatMsgEntity) v.getTag(R.string.KeyMsg_tag_entity);
                        if (chatMsgEntity != null) {
                            // Only text types "text" and "4" open the popup. A long press on the
                            // bubble is always consumed, even after an exception.
                            if ("text".equals(chatMsgEntity.getType()) || "4".equals(chatMsgEntity.getType())) {
                                com.galvatro.android53kf.unit.Log.logD(TAG, "msg:" + chatMsgEntity.getMsg());
                                if (!getCrmPopuptWindow().isShowing()) {
                                    v.getLocationOnScreen(location);//获取当前控件的在屏幕上面的坐标（x,y）
                                    // Centres the popup over the bubble and puts it just above it.
                                    // A bubble at x 100, 200 wide, with a popup 120 wide, gives x
                                    // 100 + 100 - 60 = 140, and y is the bubble's top minus the
                                    // popup's height.
                                    getCrmPopuptWindow().showAtLocation(v, Gravity.NO_GRAVITY, location[0] + (v.getWidth() / 2) - (crmPupopWindowWidth / 2), location[1] - crmPupopWindowHeight);
                                }
                            } else if ("voice".equals(chatMsgEntity.getType())) {
                                //语音
                            } else if ("image".equals(chatMsgEntity.getType())) {
                                // 图片

                            }
                        }
                        return true;
                    } catch (Exception e) {
                        android.util.Log.e(TAG, e.toString());
                        return true;
                    }
            }
            return false;
        }
    }

    /**
     * Here is callback listening to deal with AlertDialog For Delete Message
     */
    class onAlertDialogItemListener implements AdapterView.OnItemClickListener {

        /**
         * The entity whose failed icon was tapped. Deletes, copies and resends all act on it.
         */
        private ChatMsgEntity entity;

        public onAlertDialogItemListener(ChatMsgEntity entity) {
            this.entity = entity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // The item is read from the clicked view's tag, and its type selects the action. A
                // tag that is not an AlertDialogItemMessage throws, and the catch at the end only
                // logs it.
                AlertDialogItemMessage msg = (AlertDialogItemMessage) view.getTag();
                switch (msg.getType()) {
                    case 1:
                        if (SqlDbMessage.getInstance(context).delete_message(entity.get_id())) {
                            Iterator<ChatMsgEntity> iterator = coll.iterator();
                            while (iterator.hasNext()) {
                                ChatMsgEntity entity2 = iterator.next();
                                if (entity2.get_id() == entity.get_id()) {
                                    iterator.remove();
                                }
                            }
                            Filestool.ShowToast(context, "删除成功");
                            viewMap.clear();
                            notifyDataSetChanged();
                            if (dialogBychuanshao != null && dialogBychuanshao.isShowing()) {
                                dialogBychuanshao.dismiss();
                            }
                        } else {
                            Filestool.ShowToast(context, "删除失败");
                        }
                        break;
                    case 2:
                        Clipboard53Manager.copy(entity.getMsg(), context);
                        if (dialogBychuanshao != null && dialogBychuanshao.isShowing()) {
                            dialogBychuanshao.dismiss();
                        }
                        break;
                    case 3:
                        // Deletes every stored message between this sid and did, then empties the
                        // whole in-memory list, not only the matching messages.
                        if (SqlDbMessage.getInstance(context).delete_message_by_userid(entity.getSid(), entity.getDid())) {
                            coll.clear();
                            Filestool.ShowToast(context, "删除成功");
                            viewMap.clear();
                            notifyDataSetChanged();
                            if (dialogBychuanshao != null && dialogBychuanshao.isShowing()) {
                                dialogBychuanshao.dismiss();
                            }
                        } else {
                            Filestool.ShowToast(context, "删除失败");
                        }
                        break;
                    case 6:
                        //重新发送选项
                        if (entity.getIssend() == 3) {
                            if (SqlDbMessage.getInstance(context).delete_message(entity.get_id())) {
                                Iterator<ChatMsgEntity> iterator = coll.iterator();
                                while (iterator.hasNext()) {
                                    ChatMsgEntity entity2 = iterator.next();
                                    if (entity2.get_id() == entity.get_id()) {
                                        iterator.remove();
                                    }
                                }
                                //重新设置message属性
                                ChatMsgEntity sendEntity = new ChatMsgEntity();
                                sendEntity.setSid(entity.getSid());
                                sendEntity.setDid(entity.getDid());
                                sendEntity.setTime(System.currentTimeMillis());
                                sendEntity.setMsg(entity.getMsg());
                                sendEntity.setS_dwid(entity.getS_dwid());
                                sendEntity.setD_dwid(entity.getD_dwid());
                                if (entity.getType().equals("4")) {
                                    sendEntity.setType("4");
                                } else {
                                    // The copy uses numeric types, "2" image, "3" voice, "1"
                                    // everything else, and showMsgByType turns them back into
                                    // names when the new row is built.
                                    sendEntity.setType("image".equals(entity.getType()) ? "2" : "voice".equals(entity.getType()) ? "3" : "1");
                                }
                                sendEntity.setIsread(1);
                                // A local image or voice file needs uploading first, so it gets
                                // issend 2. Anything starting with "http" gets 0 and is sent when
                                // its row is built. For example "/sd/rec/1.amr" as voice gives
                                // type "3" and issend 2.
                                sendEntity.setIssend(("2".equals(sendEntity.getType()) || "3".equals(sendEntity.getType())) && !entity.getMsg().startsWith("http") ? 2 : 0);
                                // The copy has no _id or markid yet; building its row saves it and
                                // sendprogressBar gives it a new UUID.
                                coll.add(sendEntity);
                                viewMap.clear();
                                notifyDataSetChanged();
                                if (dialogBychuanshao != null && dialogBychuanshao.isShowing()) {
                                    dialogBychuanshao.dismiss();
                                }
                            }
                        } else {
                            //重新设置message属性
                            ChatMsgEntity sendEntity = new ChatMsgEntity();
                            sendEntity.setSid(entity.getSid());
                            sendEntity.setDid(entity.getDid());
                            sendEntity.setTime(System.currentTimeMillis());
                            sendEntity.setMsg(entity.getMsg());
                            sendEntity.setS_dwid(entity.getS_dwid());
                            sendEntity.setD_dwid(entity.getD_dwid());
                            if (entity.getType().equals("4")) {
                                sendEntity.setType("4");
                            } else {
                                sendEntity.setType("image".equals(entity.getType()) ? "2" : "voice".equals(entity.getType()) ? "3" : "1");
                            }
                            sendEntity.setIsread(1);
                            sendEntity.setIssend(("2".equals(sendEntity.getType()) || "3".equals(sendEntity.getType())) && !entity.getMsg().startsWith("http") ? 2 : 0);
                            coll.add(sendEntity);
                            viewMap.clear();
                            notifyDataSetChanged();
                            if (dialogBychuanshao != null && dialogBychuanshao.isShowing()) {
                                dialogBychuanshao.dismiss();
                            }
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                Log.e(TAG, "" + e.toString());
            }
        }
    }


    /**
     * Define for timing... check loading progress bar is exist
     */
    class TimeTaskByBar extends TimerTask {
        private String uuid;
        private ProgressBar bar;
        private ImageView failed;
        private Timer timer;

        public TimeTaskByBar(ProgressBar bar, String uuid, ImageView image) {
            this.uuid = uuid;
            this.bar = bar;
            this.failed = image;
        }

        @Override
        public void run() {
            com.galvatro.android53kf.unit.Log.v(TAG, "cancelMsgBar");
            if (bar.getVisibility() == View.VISIBLE) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        failed.setVisibility(View.VISIBLE);
                        bar.setVisibility(View.GONE);
                        // The message in the list is marked failed as well: a rebuilt row does not
                        // send it again, and resending it replaces it.
                        for (ChatMsgEntity entity : coll) {
                            if (uuid.equals(entity.getMarkid())) {
                                // Every list entity with this markid is marked 3, so a rebuilt row
                                // shows the failed icon and the resend option deletes and replaces
                                // it.
                                entity.setIssend(3);
                            }
                        }
                        com.galvatro.android53kf.unit.Log.v(TAG, "cancelMsgBar-gone");
                    }
                });
            }
            //把未发送的成败改为失败
            SqlDbMethod.getInstance(context).execSQL("update Message set time =? ,issend =3 where markid =?", new String[]{String.valueOf(System.currentTimeMillis()), uuid});
            // Cancelling both the task and its Timer ends the Timer's thread once this single run
            // is done.
            this.cancel();
            if (timer != null) {
                timer.cancel();
            }
        }
    }

    class CrmClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The cancel button only closes the dialog. The other two buttons send codes 105 and
            // 106 to ChatFriend's handler and leave the dialog open.
            switch (view.getId()) {
                case R.id.crm_cancel_btn:
                    getDialogCrm().dismiss();
                    break;
                case R.id.open_crm_now:
                    ChatFriend.getChatHandler().sendEmptyMessage(105);
                    break;
                case R.id.cosult_crm_info:
                    ChatFriend.getChatHandler().sendEmptyMessage(106);
            }
        }
    }
}
