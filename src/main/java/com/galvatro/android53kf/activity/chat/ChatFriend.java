/*
 * Runs one conversation screen. It loads both directions of the conversation from the local
 * Message table, adds later rows by _id, and puts the user's own text, picture and voice entries
 * into the chatList that ChatMsgAdapter draws. A static Handler, built in onCreate and reached
 * through getChatHandler, turns messages with what 101 and 103 to 106 into the CRM dialog, emoji
 * edits and web pages. While resumed, the screen registers its TcpChatCallback for this userid
 * with the chat dispose handler; on stop it gives messages back to notifications only if its
 * callback is still the one registered. The transfer dialog sends ISWH through MessageManager and
 * reports the ISWO answer as a toast.
 */
package com.galvatro.android53kf.activity.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.SqlliteDB.Entities.ChatMsgEntity;
import com.galvatro.android53kf.SqlliteDB.Entities.User;
import com.galvatro.android53kf.SqlliteDB.SqlDbMethod;
import com.galvatro.android53kf.Tcp53Response.Tcp53QSTResponse;
import com.galvatro.android53kf.Tcp53Response.Tcp53RLMResponse;
import com.galvatro.android53kf.Tcp53Response.Tcp53SQSTResponse;
import com.galvatro.android53kf.Tcp53Service.MessageManager;
import com.galvatro.android53kf.Tcp53Service.Tcp53MinaIoChatDisposeHandler;
import com.galvatro.android53kf.Tcp53Service.Tcp53MinaIoDisposeHandler;
import com.galvatro.android53kf.activity.MainFramentActivity;
import com.galvatro.android53kf.activity.fragment.fragmentTitle;
import com.galvatro.android53kf.adapter.ChatMsgAdapter;
import com.galvatro.android53kf.adapter.TransferAdapter;
import com.galvatro.android53kf.http53client.Http53PostClient;
import com.galvatro.android53kf.log.Util;
import com.galvatro.android53kf.revision.adapter.ViewPagerAdapter;
import com.galvatro.android53kf.unit.ConfigManger;
import com.galvatro.android53kf.unit.Constants;
import com.galvatro.android53kf.unit.ExpressionUtil;
import com.galvatro.android53kf.unit.Filestool;
import com.galvatro.android53kf.unit.Log;
import com.galvatro.android53kf.web.Web53client;
import com.galvatro.android53kf.widget.DialogCrm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 聊天界面：与一个访客（或联系人）的对话。
 * 消息来自 Message 表，由 ChatMsgAdapter 显示；自己发的消息（issend 0 文字，issend 2 图片/语音）
 * 交给 ChatMsgAdapter 保存、上传和发送。新消息和回执由 Tcp53MinaIoChatDisposeHandler 回调
 * (Handler_SQST 新消息，Handler_AQST/Handler_RLM 回执，105044 其它会话的新消息)。标题栏的“转接”把访客转给同事 (ISWH)。
 */
public class ChatFriend extends MainFramentActivity {

	private static final String TAG = "ChatFriend";

	/** 表情第一页 b1..b20（第二页 Fragment_second_emoji 是 b21..b40） */
	private static final String[] firstEmojiIds = { "1", "2", "3", "4", "5", "6", "7", "8", "9",
			"10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20" };
	/**
	 * Accepts codes 1 to 79, so every code from both emoji pages (1 to 40) matches. For example
	 * {53b#25#} matches and {53b#80#} does not. insertExpression and deleteExpression must use
	 * this same pattern.
	 */
	private static final String expressionRegex = "\\{53b\\#[1-7][0-9]\\#\\}|\\{53b\\#[1-9]\\#\\}|\\{53b\\#73\\#\\}";
	/** 转接类型：代码中没有客服主动转接时的取值 */
	private static final String transferSwhtype = "1";
	/**
	 * The request code for the gallery pick; onActivityResult acts only on this code.
	 */
	private static final int REQUEST_PIC = 1003;

	/**
	 * Static so that other classes can reach the screen that is showing. Each onCreate replaces it
	 * with a Handler bound to the newest instance, and it stays null until the first onCreate.
	 */
	private static Handler chatHandler;

	private ListView chatfriend_listview;
	private EditText chatfriend_msg_edt;
	private Button chatfriend_send_btn;
	private Button chatfriend_voice_btn;
	private ImageView chatfriend_smile_btn;
	private ImageView chatfriend_pic_btn;
	private ViewPager chatfriend_emoji_vp;

	private ConfigManger configManger;
	private SqlDbMethod dbMethod;
	private ChatMsgAdapter chatMsgAdapter;
	/**
	 * The same list object the adapter reads. Rows added here appear only after
	 * notifyDataSetChanged.
	 */
	private List<ChatMsgEntity> chatList = new ArrayList<ChatMsgEntity>();
	/**
	 * A shared instance from getInstance. Which conversation it routes to this screen is set again
	 * in every onResume.
	 */
	private Tcp53MinaIoChatDisposeHandler tcp53MinaIoChatDisposeHandler;
	/**
	 * One callback object for the life of the screen, so onStop can check by identity whether it
	 * is still registered.
	 */
	private TcpChatCallback tcpChatCallback = new TcpChatCallback();
	/**
	 * A separate handler object used only for the transfer request and its answer.
	 */
	private Tcp53MinaIoDisposeHandler tcp53MinaIoDisposeHandler;
	private DialogCrm dialogCrm;
	/**
	 * Non-null only between a successful startRecord and the next stopRecord.
	 */
	private MediaRecorder mediaRecorder;
	/**
	 * The file of the latest recording; it is sent or deleted when the button is released.
	 */
	private String voicePath;

	private String myid;
	private String userid;
	private String nickname;
	private String companyid;
	/** 2 访客在线（已建立对话），1 访客已离线，0 未知 */
	private int isLeave;
	/**
	 * Shown in the title as "(n)". It starts from the intent and is recounted when another
	 * conversation gets a message.
	 */
	private int unReadNum;
	/** 已显示的最大消息 _id，新消息从它之后读取 */
	private int lastId;

	public static Handler getChatHandler() {
		return chatHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_friend);
		configManger = ConfigManger.getInstance(this);
		dbMethod = SqlDbMethod.getInstance(this);
		myid = configManger.getString("UserId");
		Intent intent = getIntent();
		userid = intent.getStringExtra("userid");
		nickname = intent.getStringExtra("nickname");
		companyid = intent.getStringExtra("companyid");
		// Defaults to 0 (unknown) when the extra is missing.
		isLeave = intent.getIntExtra("isLeave", 0);
		unReadNum = intent.getIntExtra("unread_num", 0);
		// Created on the main thread, so handleMessage runs on the UI thread and may touch the
		// views.
		chatHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 101:// CRM：长按消息的文字
					showDialogCrm(String.valueOf(msg.obj));
					break;
				case 103:// 表情第二页：0-19 是 b21..b40，最后一个是删除
					// Position 4 inserts code 25 (4 + 21); position 20 is the delete key after the
					// 20 emoji.
					int position = (Integer) msg.obj;
					if (position == 20) {
						deleteExpression();
					} else {
						insertExpression(position + 21);
					}
					break;
				case 104:// 表情第一页，最后一个是删除
					position = (Integer) msg.obj;
					// firstEmojiIds has 20 entries, so position 20 is the delete key. Position 0
					// inserts code 1.
					if (position == firstEmojiIds.length) {
						deleteExpression();
					} else {
						insertExpression(Integer.valueOf(firstEmojiIds[position]));
					}
					break;
				case 105:// 立即开通 CRM
					// The page address is CRM_OPEN_ADDRESS with the stored Saas_Token appended.
					startWeb(Http53PostClient.CRM_OPEN_ADDRESS + configManger.getString("Saas_Token"), "开通CRM");
					break;
				case 106:// 了解 CRM
					startWeb(Http53PostClient.CRM_INTR_ADDRESS, "CRM介绍");
					break;
				}
			}
		};
		// FindView must run first, because InitData uses the list view and the adapter needs the
		// views.
		FindView();
		InitData();
	}

	private void FindView() {
		chatfriend_listview = (ListView) findViewById(R.id.chatfriend_listview);
		chatfriend_msg_edt = (EditText) findViewById(R.id.chatfriend_msg_edt);
		chatfriend_send_btn = (Button) findViewById(R.id.chatfriend_send_btn);
		chatfriend_voice_btn = (Button) findViewById(R.id.chatfriend_voice_btn);
		chatfriend_smile_btn = (ImageView) findViewById(R.id.chatfriend_smile_btn);
		chatfriend_pic_btn = (ImageView) findViewById(R.id.chatfriend_pic_btn);
		chatfriend_emoji_vp = (ViewPager) findViewById(R.id.chatfriend_emoji_vp);

		chatfriend_send_btn.setOnClickListener(new btnClickListener());
		chatfriend_smile_btn.setOnClickListener(new btnClickListener());
		chatfriend_pic_btn.setOnClickListener(new btnClickListener());
		chatfriend_msg_edt.setOnClickListener(new btnClickListener());
		// A touch listener, not a click listener, so press and release can start and stop the
		// recording separately.
		chatfriend_voice_btn.setOnTouchListener(new VoiceTouchListener());

		List<Fragment> fragments = new ArrayList<Fragment>();
		// Only the first page receives its ids; the second page holds its own.
		fragments.add(Fragment_recent_emoji.newInstance(firstEmojiIds));
		fragments.add(new Fragment_second_emoji());
		chatfriend_emoji_vp.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), fragments));
	}

	private void InitData() {
		// 打开对话即把访客的消息设为已读
		dbMethod.execSQL("update Message set isread = '1' where sid=? and did = ? and isread ='0'",
				new String[] { userid, myid });
		List<ChatMsgEntity> list = dbMethod.SelectSQL(
				"select * from Message where ((sid=? and did=?) or (sid=? and did=?)) and isdelete = 0 order by cast(time as integer), _id",
				new String[] { myid, userid, userid, myid }, new ChatMsgEntity());
		if (list != null) {
			chatList.addAll(list);
			for (ChatMsgEntity entity : list) {
				// Records the highest _id shown, so showNewMessages fetches only rows inserted
				// after this load.
				lastId = Math.max(lastId, entity.get_id());
			}
		}
		chatMsgAdapter = new ChatMsgAdapter(this, chatList, myid, getHeadimg(myid), getHeadimg(userid), nickname, isLeave);
		chatfriend_listview.setAdapter(chatMsgAdapter);
		// This is -1 for an empty conversation, and the guard below then skips setSelection.
		int selection = chatList.size() - 1;
		// 从搜索进入时停在搜到的那条消息
		if ("1".equals(getIntent().getStringExtra("Search"))) {
			// Search_Msg is matched against _id. If no row matches, the list stays scrolled to the
			// last message.
			int searchId = getIntent().getIntExtra("Search_Msg", 0);
			for (int i = 0; i < chatList.size(); i++) {
				if (chatList.get(i).get_id() == searchId) {
					selection = i;
					break;
				}
			}
		}
		if (selection >= 0) {
			chatfriend_listview.setSelection(selection);
		}
		tcp53MinaIoChatDisposeHandler = Tcp53MinaIoChatDisposeHandler.getInstance(this);
		tcp53MinaIoDisposeHandler = new Tcp53MinaIoDisposeHandler(this);
	}

	/**
	 * Returns "" when the User table has no row for this id.
	 */
	private String getHeadimg(String id) {
		List<User> users = dbMethod.SelectSQL("select * from User where userid = ?", new String[] { id }, new User());
		if (users == null) {
			return "";
		}
		return users.get(0).getHeadimg();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The unread count comes from the intent until a callback recounts it; for example,
		// unread_num 3 shows "(3)".
		fragmentTitle.setText(nickname);
		fragmentTitle.setFragmenttitle_left_tv("(" + unReadNum + ")");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 本会话的消息交给本界面，其它会话的消息照常通知
		tcp53MinaIoChatDisposeHandler.setTcpChatLinstener(userid, tcpChatCallback);
		// 被其它界面遮住时到达的新消息已存库，回来时显示
		showNewMessages();
		// Registered again on every resume, so the title button opens the transfer dialog for the
		// screen in front.
		fragmentTitle.registeredLinstener(new fragmentTitle.onSavebtnclickLinstener() {
			@Override
			public void onSavebtnClick() {
				showTransferDialog();
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		// 界面不可见时消息改为通知；另一个聊天界面已接手时不动
		if (tcp53MinaIoChatDisposeHandler.getTcpChatLinstener() == tcpChatCallback) {
			tcp53MinaIoChatDisposeHandler.onStop();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only on a successful pick that returned a Uri.
		if (requestCode == REQUEST_PIC && resultCode == RESULT_OK && data != null && data.getData() != null) {
			// When the Uri cannot be resolved to a file path, nothing is added.
			String path = Util.getImageAbsolutePath(this, data.getData());
			if (path != null) {
				// issend 2：ChatMsgAdapter 先上传图片再发送
				addMessage("image", path, 2);
			}
		}
	}

	/**
	 * 自己发的消息加到列表，ChatMsgAdapter 显示这一行时保存并发送（issend 0）或上传（issend 2）。
	 */
	private void addMessage(String type, String msg, int issend) {
		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setSid(myid);
		entity.setDid(userid);
		entity.setType(type);
		entity.setS_dwid(configManger.getString("CompanyId"));
		// Uses "0" as the receiver's company when the intent gave none.
		entity.setD_dwid(TextUtils.isEmpty(companyid) ? "0" : companyid);
		entity.setMsg(msg);
		// Sets the time in milliseconds, which InitData's cast(time as integer) sorts numerically.
		// isread is 1 because the message is the user's own.
		entity.setTime(System.currentTimeMillis());
		entity.setIsread(1);
		entity.setIssend(issend);
		chatList.add(entity);
		chatMsgAdapter.notifyDataSetChanged();
		// Scrolls to the new row so the message being sent is visible.
		chatfriend_listview.setSelection(chatList.size() - 1);
	}

	private void sendText() {
		String msg = chatfriend_msg_edt.getText().toString();
		// Text made only of spaces is ignored. Text that is sent keeps its leading and trailing
		// spaces.
		if (TextUtils.isEmpty(msg.trim())) {
			return;
		}
		// 访客不在线且有待回复的留言（Handler_QLM 存下的对话 id）时，走留言回复（类型 4，RLM）
		if (isLeave != 2 && !TextUtils.isEmpty(configManger.getString("访客" + userid))) {
			addMessage("4", msg, 0);
		} else {
			addMessage("text", msg, 0);
		}
		// The input is cleared only after the entry has been queued.
		chatfriend_msg_edt.setText("");
	}

	/** 读出本会话中 lastId 之后的新消息（自己发的已在列表中） */
	private void showNewMessages() {
		// Only rows after lastId, in insertion order.
		List<ChatMsgEntity> list = dbMethod.SelectSQL(
				"select * from Message where ((sid=? and did=?) or (sid=? and did=?)) and isdelete = 0 and _id > ? order by _id",
				new String[] { myid, userid, userid, myid, String.valueOf(lastId) }, new ChatMsgEntity());
		if (list == null) {
			return;
		}
		for (ChatMsgEntity entity : list) {
			lastId = Math.max(lastId, entity.get_id());
			boolean shown = false;
			// Skips rows already in chatList with the same _id, so a row is never listed twice.
			for (ChatMsgEntity old : chatList) {
				if (old.get_id() == entity.get_id()) {
					shown = true;
					break;
				}
			}
			if (!shown) {
				chatList.add(entity);
			}
		}
		// Refreshes and scrolls even when no row was added.
		chatMsgAdapter.notifyDataSetChanged();
		chatfriend_listview.setSelection(chatList.size() - 1);
	}

	/** 回执：标为已发送，停掉40秒超时，隐藏发送中的进度条 */
	private void messageSent(String markid) {
		// Every entry with this markid is marked sent, not only the first.
		for (ChatMsgEntity entity : chatList) {
			if (markid.equals(entity.getMarkid())) {
				entity.setIssend(1);
			}
		}
		// Removing the timer and view holder means a repeated receipt for the same markid finds
		// nothing and does nothing.
		Timer timer = chatMsgAdapter.getTimerHashMap().remove(markid);
		if (timer != null) {
			timer.cancel();
		}
		ChatMsgAdapter.ViewHolder viewHolder = chatMsgAdapter.getViewTempMap().remove(markid);
		if (viewHolder != null) {
			viewHolder.item_chat_bar.setVisibility(View.GONE);
			// The failed marker can be absent from a row's views.
			if (viewHolder.item_chat_msg_failed != null) {
				viewHolder.item_chat_msg_failed.setVisibility(View.GONE);
			}
		}
	}

	/** 表情以 {53b#N#} 写入输入框，显示为图片 bN */
	private void insertExpression(int num) {
		// Inserts at the cursor, not at the end; for example, num 25 inserts the code {53b#25#},
		// passed through ExpressionUtil.
		chatfriend_msg_edt.getText().insert(chatfriend_msg_edt.getSelectionStart(),
				ExpressionUtil.getExpressionString(this, "{53b#" + num + "#}", expressionRegex));
	}

	/** 删除光标前的一个表情代码或一个字 */
	private void deleteExpression() {
		int end = chatfriend_msg_edt.getSelectionStart();
		if (end <= 0) {
			return;
		}
		Editable text = chatfriend_msg_edt.getText();
		String before = text.subSequence(0, end).toString();
		int start = end - 1;
		int codeStart = before.lastIndexOf("{53b#");
		// Example: with "hi{53b#5#}" and the cursor at 10, codeStart is 2 and "{53b#5#}" matches,
		// so characters 2 to 10 are removed. In every other case one character is deleted.
		if (before.endsWith("#}") && codeStart >= 0 && before.substring(codeStart).matches(expressionRegex)) {
			start = codeStart;
		}
		text.delete(start, end);
	}

	private void startWeb(String url, String title) {
		Intent intent = new Intent(this, Web53client.class);
		intent.putExtra(Web53client.IntentKeyUrl, url);
		intent.putExtra(Web53client.IntentKeyTitle, title);
		startActivity(intent);
	}

	/** CRM：显示访客名称和消息中的号码，点击拨号 */
	private void showDialogCrm(String text) {
		// The dialog is built once and reused. Its dial listeners are replaced on each call so
		// they use the current number.
		if (dialogCrm == null) {
			dialogCrm = new DialogCrm(this, true);
			dialogCrm.getCancelDialog().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogCrm.dismiss();
				}
			});
		}
		// Takes the first run of seven or more digits; "tel 1234567 ok" gives "1234567". With no
		// such run the number is "", and the dial buttons only close the dialog.
		Matcher matcher = Pattern.compile("\\d{7,}").matcher(text);
		final String number = matcher.find() ? matcher.group() : "";
		dialogCrm.getNickname().setText(nickname);
		dialogCrm.getPhone_Num().setText(number);
		dialogCrm.getDial_Num().setText("拨打 " + number);
		View.OnClickListener dial = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(number)) {
					startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
				}
				dialogCrm.dismiss();
			}
		};
		dialogCrm.getContact_dial().setOnClickListener(dial);
		dialogCrm.getMore_contact_dial().setOnClickListener(dial);
		// The dialog is shown only when it is not already showing, because it is reused.
		if (!dialogCrm.isShowing()) {
			dialogCrm.show();
		}
	}

	/**
	 * 转接：按部门列出工号（登录时存的 group_name/group_id 与 work_ids），选中一人后发 ISWH。
	 */
	private void showTransferDialog() {
		final List<Map<String, Object>> fathergroups = new ArrayList<Map<String, Object>>();
		final List<List<Map<String, Object>>> childgroups = new ArrayList<List<Map<String, Object>>>();
		// group_name and group_id are parallel comma lists. The loop stops at the shorter list, so
		// an unmatched name or id is dropped.
		String[] groupNames = configManger.getString("group_name").split(",");
		String[] groupIds = configManger.getString("group_id").split(",");
		for (int i = 0; i < groupIds.length && i < groupNames.length; i++) {
			// "0" 是“所有部门”
			if ("0".equals(groupIds[i]) || TextUtils.isEmpty(groupIds[i])) {
				continue;
			}
			// Uses the "names" and "id" arrays, which are read in step by index j.
			Map<String, String[]> workers = Filestool.getWorkIdByGroup(this, groupIds[i]);
			String[] names = workers.get("names");
			String[] ids = workers.get("id");
			List<Map<String, Object>> children = new ArrayList<Map<String, Object>>();
			for (int j = 0; j < ids.length; j++) {
				// Leaves the user out of the list, so they cannot transfer the visitor to
				// themselves.
				if (myid.equals(ids[j])) {
					continue;
				}
				Map<String, Object> child = new HashMap<String, Object>();
				child.put("workername", names[j]);
				child.put("id6d", ids[j]);
				children.add(child);
			}
			Map<String, Object> father = new HashMap<String, Object>();
			// Each department is a map with one entry, from name to id. It sits at the same index
			// as its worker list in childgroups.
			father.put(groupNames[i], groupIds[i]);
			fathergroups.add(father);
			childgroups.add(children);
		}
		// Shows a toast instead of an empty dialog when no department is left.
		if (fathergroups.size() == 0) {
			Filestool.ShowToast(this, "没有可转接的客服");
			return;
		}
		final TransferAdapter transferAdapter = new TransferAdapter(this, fathergroups, childgroups);
		ExpandableListView listView = new ExpandableListView(this);
		listView.setAdapter(transferAdapter);
		// The adapter is also the click listener and records which child was chosen.
		listView.setOnChildClickListener(transferAdapter);
		new AlertDialog.Builder(this).setTitle("转接").setView(listView)
				.setPositiveButton("转接", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int group = transferAdapter.getSelectedgroup();
						int child = transferAdapter.getSelectedchild();
						// With nothing chosen, the dialog closes without sending anything.
						if (group < 0 || child < 0) {
							return;
						}
						// Indexes childgroups with the adapter's selection, which works because
						// childgroups and fathergroups were filled in the same order.
						String id6d = childgroups.get(group).get(child).get("id6d").toString();
						// The callback is set before sending, so the ISWO answer reaches
						// TransferCallback.
						tcp53MinaIoDisposeHandler.setCallBackTcpLinstener(new TransferCallback());
						MessageManager.SendMessage(ChatFriend.this, MessageManager.getMessage(ChatFriend.this,
								configManger.getString("TCP_localAdress"), configManger.getString("TCP_ServiceAdress"),
								MessageManager.getISWHbody(ChatFriend.this, id6d, transferSwhtype, userid), 10));
					}
				}).setNegativeButton("取消", null).show();
	}

	private void showEmoji() {
		if (chatfriend_emoji_vp.getVisibility() == View.VISIBLE) {
			chatfriend_emoji_vp.setVisibility(View.GONE);
		} else {
			// Hides the keyboard before showing the emoji pager, so the two do not share the
			// screen.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(chatfriend_msg_edt.getWindowToken(), 0);
			chatfriend_emoji_vp.setVisibility(View.VISIBLE);
		}
	}

	private void startRecord() {
		// The file name is timestamped so each recording gets its own file, with the .amr
		// extension matching the AMR_NB format set below.
		voicePath = Filestool.mkfile(Constants.path_fileTemp + "voice" + System.currentTimeMillis() + ".amr").getPath();
		mediaRecorder = new MediaRecorder();
		try {
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mediaRecorder.setOutputFile(voicePath);
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (Exception e) {
			Log.logD(TAG, "startRecord " + e.toString());
			// When recording fails to start, the recorder is released and set to null, so
			// stopRecord returns false and the empty file is deleted on release.
			mediaRecorder.release();
			mediaRecorder = null;
		}
	}

	/** true 时录到了声音 */
	private boolean stopRecord() {
		if (mediaRecorder == null) {
			return false;
		}
		try {
			mediaRecorder.stop();
			return true;
		} catch (RuntimeException e) {
			// 按下太短，没有录到内容
			return false;
		} finally {
			// Runs whether stop succeeded or threw, so every recorder is released exactly once.
			mediaRecorder.release();
			mediaRecorder = null;
		}
	}

	class btnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.chatfriend_send_btn:
				sendText();
				break;
			case R.id.chatfriend_smile_btn:
				showEmoji();
				break;
			case R.id.chatfriend_pic_btn:
				startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PIC);
				break;
			case R.id.chatfriend_msg_edt:
				chatfriend_emoji_vp.setVisibility(View.GONE);
				break;
			}
		}
	}

	/** 按住录音，松开发送（issend 2：ChatMsgAdapter 先上传再发送） */
	class VoiceTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning true consumes the press, so the matching ACTION_UP or ACTION_CANCEL
			// reaches this listener.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				chatfriend_voice_btn.setText("松开 发送");
				startRecord();
				break;
			case MotionEvent.ACTION_UP:
				chatfriend_voice_btn.setText("按住 说话");
				// A failed or too-short recording is deleted instead of sent.
				if (stopRecord()) {
					addMessage("voice", voicePath, 2);
				} else {
					Filestool.deleteFile(voicePath);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				chatfriend_voice_btn.setText("按住 说话");
				stopRecord();
				// A cancelled press always deletes the file, even if something was recorded.
				Filestool.deleteFile(voicePath);
				break;
			}
			return true;
		}
	}

	class TcpChatCallback implements Tcp53MinaIoChatDisposeHandler.CallBackTcpChatLinstener {

		@Override
		public void CallBackChat(int what, Object data) {
			switch (what) {
			case Tcp53MinaIoDisposeHandler.Handler_SQST:// 本会话的新消息
				Tcp53SQSTResponse sqst = (Tcp53SQSTResponse) data;
				// Only 1 and 2 change the visitor state; any other value keeps the one already
				// shown.
				if (sqst.getIsLeave() == 1 || sqst.getIsLeave() == 2) {
					isLeave = sqst.getIsLeave();
					chatMsgAdapter.setLeave(isLeave);
				}
				showNewMessages();
				break;
			case Tcp53MinaIoDisposeHandler.Handler_AQST:// 消息回执
				messageSent(((Tcp53QSTResponse) data).getMarkid());
				break;
			case Tcp53MinaIoDisposeHandler.Handler_RLM:// 留言回复回执
				messageSent(((Tcp53RLMResponse) data).getDetails().getMarkid());
				break;
			case 105044:// 其它会话的新消息：更新未读数
				// Recounts all unread messages from the database instead of adding one.
				unReadNum = dbMethod.selectNotReadMessageNumTotal(myid);
				fragmentTitle.setFragmenttitle_left_tv("(" + unReadNum + ")");
				break;
			}
		}
	}

	class TransferCallback implements Tcp53MinaIoDisposeHandler.CallBackTcpLinstener {

		@Override
		public void handleCallBack(int xw, Object o) {
			// Only the ISWO answer is handled: "0" means success, and any other value means
			// failure.
			if (xw == Tcp53MinaIoDisposeHandler.Handler_ISWO) {
				if ("0".equals(o)) {
					Filestool.ShowToast(ChatFriend.this, "转接成功");
				} else {
					Filestool.ShowToast(ChatFriend.this, "转接失败");
				}
			}
		}
	}
}
