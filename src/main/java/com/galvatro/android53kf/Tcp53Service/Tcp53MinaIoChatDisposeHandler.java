/*
 * Turns chat packets that arrive as Android Handler messages into stored chat rows, user notices
 * and protocol replies. One shared instance owns a Handler whose callback is handleMessage, and
 * each msg.what code picks a parser that builds a Tcp53SQSTResponse or a status response from the
 * packet body's JSON. Text rows go straight to SaveAndSend. Voice and image rows first go to
 * DownResHelper, whose callback passes the object it receives to SaveAndSend. SaveAndSend inserts
 * the row, then either hands it to the listener of the open chat or sends it out as an app
 * broadcast. The online-guest list, the nickname cache and the talk id map are static, so every
 * caller of getInstance sees the same state.
 */
package com.galvatro.android53kf.Tcp53Service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.galvatro.android53kf.SqlliteDB.Entities.User;
import com.galvatro.android53kf.SqlliteDB.SqlDbMessage;
import com.galvatro.android53kf.SqlliteDB.SqlDbMethod;
import com.galvatro.android53kf.Tcp53Response.Tcp53LMSGResponse;
import com.galvatro.android53kf.Tcp53Response.Tcp53QSTResponse;
import com.galvatro.android53kf.Tcp53Response.Tcp53RLMResponse;
import com.galvatro.android53kf.Tcp53Response.Tcp53SQSTResponse;
import com.galvatro.android53kf.activity.fragment.fragmentMain_talk;
import com.galvatro.android53kf.log.CrashApplication;
import com.galvatro.android53kf.unit.ConfigManger;
import com.galvatro.android53kf.unit.DownResHelper;
import com.galvatro.android53kf.unit.Filestool;
import com.galvatro.android53kf.unit.Log;
import com.galvatro.android53kf.unit.Notification53Manager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Handler.Callback, so each android.os.Message posted to the handler is dispatched to
 * handleMessage on that handler's thread.
 */
public class Tcp53MinaIoChatDisposeHandler implements Handler.Callback {
	private static final String TAG = "Tcp53MinaIoChatDisposeHandler";

	/**
	 * context and dbMethod are replaced on every getInstance call, so all later packet processing
	 * uses the Context of the most recent caller.
	 */
	private static Context context = null;
	/**
	 * Created once in the constructor; setHandler can swap it, and getHandler returns whichever is
	 * current.
	 */
	private static Handler handler = null;
	private static SqlDbMethod dbMethod = null;
	private static Tcp53MinaIoChatDisposeHandler tcp53MinaIoChatDisposeHandler = null;
	/**
	 * Only one chat listener is held at a time; each setter replaces the previous one.
	 */
	private CallBackTcpChatLinstener tcpChatLinstener = null;

	/**
	 * Guests are added on SQST and CLNK and removed on CULN; the contains checks keep each id in
	 * the list at most once.
	 */
	private static ArrayList<String> leaveList = new ArrayList<String>();// 保存在线访客的ID

	/**
	 * Returns the live list, so callers read, and can change, the same object this class updates.
	 */
	public static ArrayList<String> getLeaveList() {
		return leaveList;
	}

	private static Map<String, Integer> iconMap = new HashMap<String, Integer>();
	private static List<Map<String, String>> talkIdList = new ArrayList<Map<String, String>>();
	/**
	 * Maps a guest id to its distinct talk ids; Handler_QLM rebuilds it from scratch.
	 */
	private static Map<String,List<String>> talkIdMap=new HashMap<String, List<String>>();
	public static List<Map<String, String>> getTalkIdList() {
		return talkIdList;
	}



	/**
	 * Caches the last nickname written to the User table for each sid, so SaveAndSend skips
	 * repeated updates with the same name.
	 */
	private static Map<String, String> AllGuestName = new HashMap<String, String>();
	/**
	 * Id of the chat that is currently open. SaveAndSend compares it with both sid and did to
	 * choose a direct callback or a broadcast. onStop resets it to "".
	 */
	private String userid;
	private UserStatusListener userstatuslistener;
	/**
	 * Scratch reference that Handler_QLM reuses while it walks the guest entries.
	 */
	private List<String> talk_ids= new ArrayList<String>();
	

	/**
	 * new Handler(this) binds to the Looper of the thread that runs the constructor, so the first
	 * getInstance call must come from a thread that has one.
	 */
	private Tcp53MinaIoChatDisposeHandler() {
		handler = new Handler(this);
	}

	/**
	 * Lazily creates the single instance and, on every call, rebinds the static context and
	 * database helper to the given Context.
	 */
	public static Tcp53MinaIoChatDisposeHandler getInstance(Context context) {
		if (tcp53MinaIoChatDisposeHandler == null) {
			tcp53MinaIoChatDisposeHandler = new Tcp53MinaIoChatDisposeHandler();
		}
		Tcp53MinaIoChatDisposeHandler.context = context;
		dbMethod = SqlDbMethod.getInstance(context);
		return tcp53MinaIoChatDisposeHandler;
	}

	@Override
	public boolean handleMessage(android.os.Message msg) {

		getHandler().obtainMessage();
		Gson gson = null;
		Message msgResponse = null;
		String type = null;
		// A Gson and msgResponse are set up only when obj is a Message; the Handler_ISWI case
		// reads msg.obj as a string instead.
		if (msg.obj instanceof Message) {
			msgResponse = (Message) msg.obj;
			gson = new Gson();
		}

		switch (msg.what) {
		// New chat message from a guest: builds an unread row (isLeave 0) from the body, tags
		// media with a prefix, then stores it or starts a download.
		case Tcp53MinaIoDisposeHandler.Handler_SQST:{
			try {
				
				JSONObject json = new JSONObject(msgResponse.getBody());

				Tcp53SQSTResponse sqst = new Tcp53SQSTResponse();
				sqst.setIsLeave(0);//标示对话
				sqst.setDid(json.getString("did"));
				sqst.setIsread(0);// 标示未读
				sqst.setType(json.getString("type"));
				
				sqst.setSid(json.getString("sid"));
				sqst.setGuest_name(json.optString("guest_name"));
				// sort_time must be a numeric string; a parse failure lands in the catch below, so
				// nothing is stored for this packet.
				sqst.setTime(Long.parseLong(json
						.getString("sort_time")));
				sqst.setD_dwid(ConfigManger.getInstance(context).getString(
						"CompanyId"));
				sqst.setS_dwid("0");

				sqst.setPackageStatus("0");
				sqst.setMsg(true);
				if ("image".equals(sqst.getType())) {
					String image = json.getString("image");
					json = new JSONObject(image);
					String string = json.getString("originPath");
					string = string.replace("http://", "");
					string = "[IMG]" + string;

					sqst.setMsg(string);

				} else if ("voice".equals(sqst.getType())) {
					String voice = json.getString("voice");
					json = new JSONObject(voice);
					String string = json.getString("amrurl");
					string = string.replace("http://", "");
					string = "[voice]" + string;

					sqst.setMsg(string);
				} else {

					sqst.setMsg(json.getString("msg"));
					
					// A file attachment is shown as plain text: the type becomes "text" and the
					// file's name replaces msg.
					if (json.has("file")) {
						sqst.setType("text");
						JSONObject json2 =  json.getJSONObject("file");
						sqst.setMsg(json2.getString("name"));
					}

					
				}

				// Voice uses request code 10102 and image uses 10104. Each download installs a new
				// downFileCallback on the shared helper, which stores the row once the helper
				// reports back. All other types are stored right away.
				if (sqst != null) {
					if ("voice".equals(sqst.getType())) {
						DownResHelper.getInitDownResHelper().setBackLinstener(
								new downFileCallback());
						DownResHelper.getInitDownResHelper().downFile(
								10102, sqst);
					} else if ("image".equals(sqst.getType())) {
						DownResHelper.getInitDownResHelper().setBackLinstener(
								new downFileCallback());
						DownResHelper.getInitDownResHelper().downFile(
								10104, sqst);
					} else {
						SaveAndSend(sqst);
					}
					// The guest is marked online even while its media download is still pending.
					if (!leaveList.contains(sqst.getSid())) {//判断一个list中是否有某个元素，如果有则返回 true。 
						leaveList.add(sqst.getSid());
					}
				
				}
				}
				catch(Exception eww){}

			break;
		}
			// Guest-is-being-served packet; disposeTOQST acknowledges it and stores the notices.
			case Tcp53MinaIoDisposeHandler.Handler_TOQST: {
				disposeTOQST(type, msgResponse);
				break;

			}
			case Tcp53MinaIoDisposeHandler.Handler_RLM: {
				try {
					Tcp53RLMResponse tcp53RLMResponse = gson.fromJson(
							msgResponse.getBody(), Tcp53RLMResponse.class);
					// Handler_RLM reports success as "200", while Handler_AQST uses "0". Either one
					// marks the row with the matching markid as sent with the server time, and the
					// listener hears only when that update succeeded.
					if ("200"
							.equals(tcp53RLMResponse.getStatus_code())) {
						if (dbMethod
								.execSQL(
										"update Message set time =? ,issend =1 where markid =?",
										new String[] {
												String.valueOf(tcp53RLMResponse
														.getDetails().getTime()),
												tcp53RLMResponse.getDetails()
														.getMarkid() })) {

							if (tcpChatLinstener != null) {
								tcpChatLinstener.CallBackChat(Tcp53MinaIoDisposeHandler.Handler_RLM,
										tcp53RLMResponse);
							}
						} else {
							Log.logD(TAG, "message 修改失败 markid:"
									+ tcp53RLMResponse.getDetails().getMarkid());
						}
					}

				} catch (Exception e) {
				}
				break;
			}
			// A batch of messages under detail. Each one is routed like an SQST row (download for
			// voice or image, direct store otherwise), but the guests are not added to leaveList.
			case Tcp53MinaIoDisposeHandler.Handler_LMSG: {
				try {
					Tcp53LMSGResponse tcp53LMSGResponse = gson.fromJson(
							msgResponse.getBody(), Tcp53LMSGResponse.class);
					if (tcp53LMSGResponse != null
							&& tcp53LMSGResponse.getDetail() != null) {
						for (Tcp53SQSTResponse lmsgMessage : tcp53LMSGResponse
								.getDetail()) {
							if ("voice".equals(lmsgMessage.getType())) {
								DownResHelper.getInitDownResHelper()
										.setBackLinstener(
												new downFileCallback());
								DownResHelper.getInitDownResHelper().downFile(
										10102,
										lmsgMessage);
							} else if ("image".equals(lmsgMessage.getType())) {
								DownResHelper.getInitDownResHelper()
										.setBackLinstener(
												new downFileCallback());
								DownResHelper.getInitDownResHelper().downFile(
										10104, lmsgMessage);
							} else {
								SaveAndSend(lmsgMessage);
							}
						}
					}
				} catch (Exception e) {
				}
				break;
			}

			// Guest opened a chat: stores a system row, records the chat id, tells the status
			// listener, and marks the guest online.
			case Tcp53MinaIoDisposeHandler.Handler_CLNK: {
				
				try {
					String CLINK=msgResponse.getBody();
					// The body may come wrapped in a one-element JSON array; dropping the first
					// and last characters turns "[{...}]" into "{...}".
					if("[".equals(CLINK.substring(0, 1))){
						CLINK=CLINK.substring(1, CLINK.length() - 1);
					}
					JSONObject json = new JSONObject(CLINK);
					android.util.Log.i("Handler_CLNK","json="+json);
					String chatid=json.getString("chatId");
					
					String args=json.getString("args");
					JSONObject josn_args = new JSONObject(args);
					Tcp53SQSTResponse sqst = new Tcp53SQSTResponse();
					// isLeave 2 marks a "chat established" system row. SendToChatFriend uses it to
					// pick its notification setting, and SendBroadcastSQST uses it to add
					// isSystemNotiFy.
					sqst.setIsLeave(2);
					String Did=josn_args.getString("chosenId6d");
					android.util.Log.i("-----did", Did);
					sqst.setDid(Did);
					sqst.setIsread(0);
					sqst.setMsg("系统提示:访客建立对话成功");
					String sid=josn_args.getString("guestId");
					android.util.Log.i("Handler_CLNK","chatid="+chatid);
					android.util.Log.i("Handler_CLNK","guestId="+sid);
						
						// chatId is kept under "xx" + guestId. Lok_sid records the most recent
						// guest and becomes the sid of Handler_AQST acknowledgements.
						ConfigManger.getInstance(context).setString(
								"xx" + sid, chatid);
						
						sqst.setSid(sid);
						ConfigManger.getInstance(context).setString("Lok_sid", sid);
						sqst.setType("text");
				
					// Uses the device clock, since this packet carries no timestamp.
					sqst.setTime(new Date().getTime());
					sqst.setD_dwid(ConfigManger.getInstance(context).getString(
							"CompanyId"));
					sqst.setS_dwid("0");
					sqst.setMsg(false);
					// The row is stored before the listener call and the online check, so both see
					// it already saved.
					SaveAndSend(sqst);
					if(userstatuslistener!=null){
						userstatuslistener.userLogin(sqst.getSid());
					}
					android.util.Log.d("图标亮了", "LeaveList"+leaveList.size());
					// The talk list gets Talk_Refresh only when the guest was not already online.
					if(!leaveList.contains(sqst.getSid())){
						android.util.Log.d("图标亮了", "LeaveList"+" response.getSid"+sqst.getSid());
						leaveList.add(sqst.getSid());						
						fragmentMain_talk.getHandler().sendEmptyMessage(fragmentMain_talk.Talk_Refresh);
					}
				
				} catch (Exception e) {
					android.util.Log.i("Handler_CLNK", "is null");
					e.printStackTrace();					
				}
				break;
			}
			// Guest went offline: stores a leave row, tells the status listener, and drops the
			// guest from the online list.
			case Tcp53MinaIoDisposeHandler.Handler_CULN: {
				android.util.Log.i("Handler_CULN","Handler_CULN");
				try {

					JSONObject json = new JSONObject(msgResponse.getBody());
					Tcp53SQSTResponse sqst = new Tcp53SQSTResponse();
					sqst.setDid(ConfigManger.getInstance(context).getString(
							"UserId"));
					sqst.setSid(json.getString("guestId"));
					sqst.setD_dwid(ConfigManger.getInstance(context).getString(
							"CompanyId"));
					// With isLeave 1, SaveAndSend rewrites msg to the offline notice and marks the
					// row read, whatever is set here.
					sqst.setIsLeave(1);

					sqst.setIsread(0);
					sqst.setMsg("系统提示:对方已经离线");
					sqst.setType("text");
					sqst.setTime(new Date().getTime());
					sqst.setS_dwid("0");
					SaveAndSend(sqst);
					if(userstatuslistener!=null){
						userstatuslistener.userLogout(sqst.getSid());
					}
					//掉线后在list中去除在线访客id
					if(leaveList.contains(sqst.getSid())){
						leaveList.remove(sqst.getSid());
				}
			
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
				break;
			}
		// Message with explicit did, sid, dwids and time. Rows that findImageTag accepts get type
		// "2" and go through the image download path; all others get type "1".
		case Tcp53MinaIoDisposeHandler.Handler_IQST: {
			try{
				JSONObject json = new JSONObject(msgResponse.getBody());
			
				   Tcp53SQSTResponse sqst = new Tcp53SQSTResponse();
					sqst.setIsLeave(0);
	
				sqst.setDid(json.getString("did"));
				sqst.setIsread(0);
				if(Filestool.findImageTag(json.getString("msg"))){
					sqst.setType("2");
					String message=json.getString("msg");
					int temp=message.indexOf("?");
					if(temp>0){
						message=message.substring(0, temp);
					}
					message=message.replace("http://", "").replaceAll("\\[\\/IMG\\]", "");
					sqst.setMsg(message);
				}else{
					// SendBroadcastSQST adds a msg extra only for text, voice, image and "4", so
					// rows typed "1" or "2" here are broadcast without one.
					sqst.setType("1");
					sqst.setMsg(json.getString("msg"));
				}
		
				sqst.setSid(json.getString("sid"));
				// This packet uses the field time, not sort_time, and takes both dwids from the
				// body.
				sqst.setTime(Long.parseLong(json.getString("time")));
				sqst.setD_dwid(json.getString("d_dwid"));
				sqst.setS_dwid(json.getString("s_dwid"));
				if("2".equals(sqst.getType())){
					DownResHelper.getInitDownResHelper().setBackLinstener(
							new downFileCallback());
					DownResHelper.getInitDownResHelper().downFile(
							10104, sqst);
				}else{
				SaveAndSend(sqst);
				}
				
			}catch(JSONException e){
				e.printStackTrace();
			}
			
				
				break;
			}

			case Tcp53MinaIoDisposeHandler.Handler_AQST: {
				try {
					Tcp53QSTResponse tcp53QSTResponse = new Tcp53QSTResponse();
					
					JSONObject json = new JSONObject(msgResponse.getBody());
					// code "0" means success here; it is compared further down.
					String status_code = json.getString("code");
					
					tcp53QSTResponse.setStatus_code(status_code);
					// The sid comes from Lok_sid, the last guest seen in Handler_CLNK, not from the
					// body.
					String guest_id = ConfigManger.getInstance(context).getString("Lok_sid");
					tcp53QSTResponse.setSid(guest_id);
					tcp53QSTResponse.setTime(Long.valueOf(json.getString("sort_time")));
					tcp53QSTResponse.setDid(ConfigManger.getInstance(context).getString("UserId"));
					tcp53QSTResponse.setInfo("");
					// packetId is the markid of the outgoing row, and the update below matches on
					// it.
					tcp53QSTResponse.setMarkid(json.getString("packetId"));
	
					if("0".equals(tcp53QSTResponse.getStatus_code())){
						if(dbMethod.execSQL("update Message set time =? ,issend =1 where markid =?", new String[]{String.valueOf(tcp53QSTResponse.getTime()),tcp53QSTResponse.getMarkid()})){
							if (tcpChatLinstener != null) {
								tcpChatLinstener.CallBackChat(Tcp53MinaIoDisposeHandler.Handler_AQST,tcp53QSTResponse);
							}
							
						}else{
							 Log.logD(TAG,"message 修改失败 markid:"+  tcp53QSTResponse.getMarkid());
						}
					}
				
				} catch (Exception e) {
				}
				break;
			}

			// Each msgList entry carries one guest_id, one talk_id and a messages array.
			case Tcp53MinaIoDisposeHandler.Handler_QLM: {//收到服务器发送的客户列表
				
				try {
					JSONObject jsonObject=new JSONObject(msgResponse.getBody());
					String msglist=jsonObject.getString("msgList");
					JSONArray jsonArray=new JSONArray(msglist);
					// talkIdMap is rebuilt on every Handler_QLM. Each guest's talk id list is
					// also saved in its toString form, e.g. "[t1, t2]", under guest_id and "访客" +
					// guest_id.
					talkIdMap = new HashMap<String,List<String>>();
					for (int i = 0; i < jsonArray.length(); i++) {
						Tcp53SQSTResponse sqst=new Tcp53SQSTResponse();
						JSONObject jsonobj=jsonArray.getJSONObject(i);
						if(!ConfigManger.getInstance(context).getString("访客"+jsonobj.getString("guest_id")).equals("")){
							ConfigManger.getInstance(context).setString("访客"+jsonobj.getString("guest_id"), "");
						}
						// Duplicate talk ids per guest are skipped. Entries (g1,t1), (g1,t2),
						// (g1,t1) leave g1 mapped to [t1, t2], and the stored string is "[t1]",
						// then "[t1, t2]", then "[t1, t2]".
						if(talkIdMap.containsKey(jsonobj.getString("guest_id"))){
							talk_ids = talkIdMap.get(jsonobj.getString("guest_id"));
							if(!talk_ids.contains(jsonobj.getString("talk_id"))){
								talk_ids.add(jsonobj.getString("talk_id"));
								talkIdMap.put(jsonobj.getString("guest_id"), talk_ids);
							}
					}else {
						talk_ids=new ArrayList<String>();
						talk_ids.add(jsonobj.getString("talk_id"));
							talkIdMap.put(jsonobj.getString("guest_id"), talk_ids);
						}
						ConfigManger.getInstance(context).setString(jsonobj.getString("guest_id"), String.valueOf(talk_ids));
						ConfigManger.getInstance(context).setString("访客"+jsonobj.getString("guest_id"), String.valueOf(talk_ids));

							
						// A single sqst object is reused for every message of this entry; its
						// fields are overwritten before each SaveAndSend call.
						String jsonMessages= jsonobj.getString("messages");
						JSONArray jsonArray2=new JSONArray(jsonMessages);
							for (int j = 0; j < jsonArray2.length(); j++) {
								JSONObject objectMessage=jsonArray2.getJSONObject(j);
								// An empty id6d falls back to this account's own UserId as the
								// row's did.
								if(TextUtils.isEmpty(objectMessage.getString("id6d"))){
									sqst.setDid(ConfigManger.getInstance(context).getString("UserId"));
								}else{
									sqst.setDid(objectMessage.getString("id6d"));
								}
								// The shown text ends with the guest's name, or its id when the
								// name is empty; for example "hi/Tom" or "hi/g1".
								if(!TextUtils.isEmpty(objectMessage.getString("guest_name"))){
									sqst.setMsg(objectMessage.getString("msg")+"/"+objectMessage.getString("guest_name"));
								}else{
									sqst.setMsg(objectMessage.getString("msg")  +"/"+  objectMessage.getString("guest_id"));
								}
								sqst.setD_dwid(objectMessage.getString("company_id"));
								sqst.setSid(jsonobj.getString("guest_id"));
								sqst.setIsLeave(0);
								sqst.setIsread(0);
								// Type "4" makes SendBroadcastSQST show the unread-note text for
								// this row.
								sqst.setType("4");
								sqst.setTime(new Date().getTime());
								sqst.setS_dwid("0");
								SaveAndSend(sqst);
							}
						
					}

				} catch (JSONException e) {
					
					e.printStackTrace();
				}
				break;
			}

			// Another agent took over the guest; disposeTOSWH sends ISWH and stores a notice.
			case Tcp53MinaIoDisposeHandler.Handler_TOSWH: {

				disposeTOSWH(type, msgResponse);

				break;

			}

			// History packet; msg.obj is stringified and parsed as JSON by disposeISWI.
			case Tcp53MinaIoDisposeHandler.Handler_ISWI: {
				disposeISWI(String.valueOf(msg.obj));
				break;
			}

		}
		// Returning false lets Handler run its own handleMessage as well; for a plain Handler
		// built with a callback, that method does nothing.
		return false;
	}

	/**
	 * Shared sink for every stored row: drops unusable rows, keeps the User nickname in sync,
	 * inserts the row, then routes it to the open chat or to a broadcast.
	 */
	private void SaveAndSend(Object object) {
		Tcp53SQSTResponse sqst = (Tcp53SQSTResponse) object;
		int insert_id = 0;

		// Rows whose sid is "0" are discarded before any database work.
		if ("0".equals(sqst.getSid())) {
			return;
		}
		// Concatenating with "" turns a null msg into "null" (length 4), so only an empty msg with
		// isLeave 0 is skipped.
		if (("" + sqst.getMsg()).length() != 0 || sqst.getIsLeave() != 0) {
			if (sqst.getIsLeave() == 1) {// 系统提示客户，标示提示1
				sqst.setMsg("系统提示:对方已经离线");
				sqst.setIsread(1);
			}

			// A null guest name also becomes "null"; the check below keeps both "null" and "" out
			// of the User table.
			String saveNickName = "" + sqst.getGuest_name();

			saveNickName = Filestool.replaceChar(saveNickName, true);
			sqst.setGuest_name(saveNickName);
			// A sid missing from the cache yields the string "null", which differs from any real
			// name, so the first real name seen for a sid is always written.
			String nickName = "" + AllGuestName.get(sqst.getSid());
			if (!(nickName != null && nickName.equals(saveNickName))) {

				if ((!"null".equalsIgnoreCase(saveNickName))
						&& (!"".equals(saveNickName))) {
					dbMethod.execSQL(
							"update User set nickname = ? where userid =?",
							new String[] { saveNickName, sqst.getSid() });
					AllGuestName.put(sqst.getSid(), saveNickName);
				}
			}
			// insert returns the new row id; 0 means the row was not saved, and in that case
			// nothing is sent.
			if (0 != (insert_id = SqlDbMessage.getInstance(context).insert(
					sqst))) {// 保存数据成功
				sqst.set_id(insert_id);
				// If either side of the row is the open chat's user, the chat screen gets it
				// directly; otherwise it goes out as a broadcast.
				if (sqst.getSid().equals(userid)
						|| sqst.getDid().equals(userid)) {
						SendToChatFriend(sqst);
				} else {// 发送广播
					
				SendNotification(sqst);
				}
			}

		}
	}

	/**
	 * Notifies without an intent, then hands the row to the chat listener under Handler_SQST.
	 * Chat-established rows notify when notion_talk_create is on; all other rows notify when
	 * open_talk_notify is off.
	 */
	private void SendToChatFriend(Tcp53SQSTResponse sqst) {
		if(sqst.getIsLeave()==2){//系统提示有人建立对话
			if(CrashApplication.config.getBool("notion_talk_create")){
				Notification53Manager.getInstance(context).sendNotificationWithNoIntent();
			}
		}else {
		if(!ConfigManger.getInstance(context).getBool("open_talk_notify")){
			Notification53Manager.getInstance(context).sendNotificationWithNoIntent();
		}
		}
		if (tcpChatLinstener != null) {
			tcpChatLinstener.CallBackChat(Tcp53MinaIoDisposeHandler.Handler_SQST, sqst);// 聊天界面添加一条数据
		}

	}

	private void SendNotification(Tcp53SQSTResponse sqst) {
		SendBroadcastSQST(sqst);
	}

	/**
	 * Sends an ordered broadcast, limited to this app's package, with the nickname, a short text,
	 * the sender's User row id and the company id. Then it passes the row to the listener under
	 * code 105044.
	 */
	private void SendBroadcastSQST(Tcp53SQSTResponse sqst) {
		Intent intent = new Intent();
		intent.setAction("53kf.action.SQST");
		intent.setPackage(context.getPackageName());
		int user_id = 0;
		// When sid is this account's own UserId, the row is outgoing, so the nickname is looked up
		// by did instead of sid.
		if (ConfigManger.getInstance(context).getString("UserId")
				.equals(sqst.getSid())) {
			List<User> alluser = dbMethod.SelectSQL(
					"select * from User u where u.[userid] =? group by u.userid",
					new String[] { sqst.getDid() }, new User());
			if (alluser != null) {
				intent.putExtra("nickname", alluser.get(0).getNickname());
				user_id = Integer.valueOf(alluser.get(0).get_id());
			} else {
				intent.putExtra("nickname", "访客" + sqst.getDid());
			}

		} else {
			List<User> alluser = dbMethod.SelectSQL(
					"select * from User u where u.[userid] =? group by u.userid",
					new String[] { sqst.getSid() }, new User());
			if (alluser != null) {
				intent.putExtra("nickname", alluser.get(0).getNickname());
				user_id = Integer.valueOf(alluser.get(0).get_id());
			} else {
				intent.putExtra("nickname", "访客" + sqst.getSid());
			}
		}

		if ("text".equals(sqst.getType())) {
			intent.putExtra("msg", sqst.getMsg());
		} else if ("voice".equals(sqst.getType())) {
			intent.putExtra("msg", "[语音]");
		} else if ("image".equals(sqst.getType())) {
			intent.putExtra("msg", "[图片]");
		}else if ("4".equals(sqst.getType())) {
			intent.putExtra("msg", "您有一条新未读留言");
		}
		if(sqst.getIsLeave()==2){
			intent.putExtra("isSystemNotiFy", true);
		}

		intent.putExtra("userid", user_id);
		intent.putExtra("companyid", sqst.getS_dwid());
		context.sendOrderedBroadcast(intent, null);
		if (tcpChatLinstener != null) {
			tcpChatLinstener.CallBackChat(105044, sqst);// 聊天界面添加一条数据
		}

	}

	/**
	 * Reloads the nickname cache from every User row, discarding the entries it held before.
	 */
	private void getAllGuestName() {

		List<User> alluser = dbMethod
				.SelectSQL("select * from User", new String[0], new User());
		AllGuestName.clear();
		for (User u : alluser) {
			AllGuestName.put(u.getUserid(), u.getNickname());
		}

	}

	public CallBackTcpChatLinstener getTcpChatLinstener() {
		return tcpChatLinstener;
	}

	/**
	 * Opening a chat sets both the listener and the user id that SaveAndSend matches against.
	 */
	public void setTcpChatLinstener(String userid,
			CallBackTcpChatLinstener tcpChatLinstener) {
		this.tcpChatLinstener = tcpChatLinstener;
		this.userid = userid;
	}

	/**
	 * Swaps only the listener and keeps the current userid.
	 */
	public void setTcpChatLinstener(CallBackTcpChatLinstener tcpChatLinstener) {
		this.tcpChatLinstener = tcpChatLinstener;
	}

	/**
	 * With userid cleared, later rows for that user are broadcast instead of being handed to the
	 * chat screen.
	 */
	public void onStop() {
		userid = "";
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		Tcp53MinaIoChatDisposeHandler.handler = handler;
	}

	/**
	 * what is the packet's handler code, or 105044 for rows that were also broadcast; data is the
	 * row or status object.
	 */
	public interface CallBackTcpChatLinstener {
		public void CallBackChat(int what, Object data);

	}

	/*-----------------------------------处理历史聊天记录----------------------------------------*/
	public  void disposeISWI(String  message) {
		// Stores one guest's chat history. Entries sent by this account's own UserId are skipped,
		// and an entry is skipped when select_message finds the same text and time already stored.
		// Rows are inserted as read, with no notification or listener call.
		try {
			
		
			JSONObject jsonObject = new JSONObject(message);
			String guestid=jsonObject.getString("guestid");
			String guestname=jsonObject.getString("guestname");
			
			String swidatas=jsonObject.getString("swidatas");
			JSONArray jsonArray = new JSONArray(swidatas);
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonObject2 = jsonArray.getJSONObject(i);
				// msgtime holds only the time of day, so today's date is put in front before
				// parsing. A four-digit year is read literally by the yy pattern in dateToLong.
				SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd");
				Date date = new Date();
				String datetime = sFormat.format(date);
				datetime=datetime+" "+jsonObject2.getString("msgtime");
				String time=String.valueOf(dateToLong(datetime));
				String type=jsonObject2.getString("type");
				String msg=jsonObject2.getString("msg");
				Tcp53SQSTResponse sqst=new Tcp53SQSTResponse();
				sqst.setTime(dateToLong(datetime));
				sqst.setIsLeave(0);
				sqst.setIsread(1);
				

				if("p".equals(type)){//p客服消息  g客户消息
					// An agent message from this account itself is skipped.
					if(ConfigManger.getInstance(context).getString("UserId").equals(jsonObject2.getString("id6d"))){
						continue;
					}else{
						String field_nick=jsonObject2.getString("workername");
						field_nick=Html.fromHtml(field_nick) + "";//去除HTML标签
						
						// Other agents' messages are stored as outgoing: sid is this account and
						// did is the guest.
						sqst.setSid(ConfigManger.getInstance(context).getString("UserId"));
						sqst.setDid(guestid);

						sqst.setS_dwid(ConfigManger.getInstance(context).getString(
								"CompanyId"));
						sqst.setD_dwid("0");
						
						// The tags are stripped and the text is prefixed with the agent's name.
						// For example, nick "Ann" and "[IMG]x.png[/IMG]" give "Ann:\r\nx.png" with
						// type "2". The duplicate check uses that final text.
						if(msg.contains("[IMG]")){
							sqst.setType("2");
							if (msg.contains("[IMG]"))
								msg = msg.replace("[IMG]", "");
							if (msg.contains("[/IMG]"))
								msg = msg.replace("[/IMG]", "");
							boolean his_message=SqlDbMessage.getInstance(context).select_message(field_nick+":\r\n"+msg, time);
							if(his_message)
								continue;
							sqst.setMsg(field_nick+":\r\n"+msg);
							}else if(msg.contains("[voice]")){
								sqst.setType("3");
								if (msg.contains("[voice]"))
									msg = msg.replace("[voice]", "");
								if (msg.contains("[/voice]"))
									msg = msg.replace("[/voice]", "");
								boolean his_message=SqlDbMessage.getInstance(context).select_message(field_nick+":\r\n"+msg, time);
								if(his_message)
									continue;
								sqst.setMsg(field_nick+":\r\n"+msg );
								}else{
							sqst.setType("1");
							boolean his_message=SqlDbMessage.getInstance(context).select_message(field_nick+":\r\n"+msg, time);
							if(his_message)
								continue;
							sqst.setMsg(field_nick+":\r\n"+msg);
						}
					
				}		
					

				}else{
					// A customer message is stored as incoming, from guestid to this account.
					if(ConfigManger.getInstance(context).getString("UserId").equals(jsonObject2.getString("id6d"))){
						continue;
					}else{
						sqst.setDid( ConfigManger.getInstance(context).getString("UserId"));
						sqst.setSid(guestid);

						sqst.setD_dwid( ConfigManger.getInstance(context).getString("CompanyId"));
						sqst.setS_dwid("0");
						// Checked once against the raw text, then again after the tags are
						// stripped, since either form may already be stored.
						boolean his_message=SqlDbMessage.getInstance(context).select_message(msg, time);
						if(his_message)
							continue;
					
						if(msg.contains("[IMG]")){
							sqst.setType("2");
							if (msg.contains("[IMG]"))
								msg = msg.replace("[IMG]", "");
							if (msg.contains("[/IMG]"))
								msg = msg.replace("[/IMG]", "");
							his_message=SqlDbMessage.getInstance(context).select_message(msg, time);
							if(his_message)
								continue;
							sqst.setMsg(msg );
						}else if(msg.contains("[voice]")){
							sqst.setType("3");
							if (msg.contains("[voice]"))
								msg = msg.replace("[voice]", "");
							if (msg.contains("[/voice]"))
								msg = msg.replace("[/voice]", "");
							his_message=SqlDbMessage.getInstance(context).select_message(msg, time);
							if(his_message)
								continue;
							sqst.setMsg(msg );
						}else{
							sqst.setType("1");
							his_message=SqlDbMessage.getInstance(context).select_message(msg, time);
							if(his_message)
								continue;
							sqst.setMsg(msg );
						}
					}}
				// An empty guestname becomes "访客" plus guestid.
				sqst.setGuest_name("".equals(guestname) ? "访客"+guestid : guestname);
				// These checks use return, not continue, so a failing entry also ends the rest of
				// the batch.
				if ("0".equals(sqst.getSid())) {
					return;
				}
				if (("" + sqst.getMsg()).length() == 0 && sqst.getIsLeave() == 0) {
					return;
				}

				SqlDbMessage.getInstance(context).insert(sqst);
			
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 将字符串转为时间戳
	 * 
	 */

	public static long dateToLong(String in) {
		// Returns 0 when the text does not match "yy-MM-dd HH:mm:ss"; otherwise it returns the
		// epoch milliseconds in the default time zone.
		long timeInMillis=0;
		SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
		try {
			Date date = format.parse(in);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			timeInMillis = cal.getTimeInMillis() ;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return timeInMillis ;
	}

	
	
	

	public void disposeISWI(List<Map<String, Object>> swidatas) {

	}

	/**
	 * Download results for both request codes are handled the same way. The string "fail" shows a
	 * toast, a null result is ignored, and any other object is stored by SaveAndSend, which casts
	 * it to Tcp53SQSTResponse.
	 */
	class downFileCallback implements
			DownResHelper.downResCallBackLinstener {

		@Override
		public void downResCallback(int requset, Object object) {
			switch (requset) {
			case 10102: {
				if (object != null) {
					if ("fail".equals(object.toString())) {
						Filestool.ShowToast(context, "文件下载失败");
					} else {
						
						SaveAndSend(object);
					}
				}
				
				break;
			}
			case 10104: {
				if (object != null) {
					if ("fail".equals(object.toString())) {
						Filestool.ShowToast(context, "文件下载失败");
					} else {
						
						SaveAndSend(object);
					}
				}
				
				break;
			}
			}
			
		}

	}

	/**
	 * userLogin is called on CLNK and userLogout on CULN, each with the guest id.
	 */
	public static interface UserStatusListener {
		public void userLogout(String sid);
		public void userLogin(String sid);
	}

	public UserStatusListener getUserstatuschanged() {
		return userstatuslistener;
	}

	public void setUserstatuschanged(UserStatusListener userstatuschanged) {
		this.userstatuslistener = userstatuschanged;
	}
	//访客正在接待-数据获得
	private void disposeTOQST(String cmd,Message message)
	{
		// getString throws at the first missing key, so fields after it stay null, and processing
		// goes on with those nulls.
		String s_dwid = null;String d_dwid = null;String sid = null;
		String type = null;String did = null;String jid6d = null;
		String jname = null;String msg = null;String time = null;
		try
		{
			JSONObject json = null;
			json = new JSONObject(message.getBody());
			s_dwid = json.getString("s_dwid");
			d_dwid = json.getString("d_dwid");
			sid = json.getString("sid");// 访客ID
			type = json.getString("type");//消息类型
			did = json.getString("did");//本人id
			jid6d = json.getString("jid6d");//客服id
			jname = json.getString("jname");// 客服昵称
			msg = json.getString("msg");// 消息内容
			time = json.getString("time");// 发送时间
			
		}catch(JSONException e){
					com.galvatro.android53kf.log.Log.e(TAG,"disposeTOQST中解析收到的TOQST发生错误");
		}
				
				
		// Each acknowledgement gets a fresh random markid.
		String markid = UUID.randomUUID().toString();
				
				
		JSONObject aqst =null;
			try {
				aqst = new JSONObject();
				// The reply swaps sid with did and s_dwid with d_dwid, so it is addressed back to
				// the sender, and it echoes the other fields.
				aqst.put("sid", did);
				aqst.put("did", sid);
				aqst.put("cmd", "AQST");
				aqst.put("type", type);
				aqst.put("s_dwid", d_dwid);
				aqst.put("d_dwid", s_dwid);
				aqst.put("msg", msg);
				aqst.put("markid", markid);
				aqst.put("jid6d", jid6d);
				aqst.put("jname", jname);
				aqst.put("time", time);
			} catch (JSONException e) {
				aqst = null;
				com.galvatro.android53kf.log.Log.e(TAG,"disposeTOQST中解析收到的TOQST发生错误");
			}
			String strAQST = null;
			if (aqst != null)
			{
				strAQST = aqst.toString();
			}
			if (strAQST != null)
	  		{
				ConfigManger config = ConfigManger.getInstance(context);
				Message sendmsg = MessageManager.getMessage(context, config.getString("TCP_localAdress"), config.getString("TCP_ServiceAdress"), strAQST, 10);
				MessageManager.SendMessage(context, sendmsg);
				String temp = "";
				//在通知栏上显示会话状态
				if (jname == null || "".equals(jname))
				{
					temp = "客服" + jid6d + "加入会话";
					msg = "客服 @" + jid6d + "说:\n" + msg;
				}
				else
				{
					msg = "客服 @" + jname + " 说:\n" + msg;
					if (jname.length() > 12)
					{
						temp = "客服 " + jname.substring(0, 11) + "... 加入会话";
					}
					else
					{
						temp = "客服 " + jname + " 加入会话";
					}
				}
				// Stores two rows: a read join notice with isLeave 3 and empty dwids, then the
				// agent's text as an unread row.
				toNotifyUser(temp, sid, did, 3, 1, "1", "", "0");
				toNotifyUser(msg, sid, did, 0, 0, "1", d_dwid, s_dwid);
			}
		}
	
	
	/**
	 * The parameter order (msg, did, sid) is the reverse of the callers' order (sid, did), so the
	 * row's did receives the guest id and its sid receives this account's id.
	 */
	private void toNotifyUser(String msg, String did, String sid, int isLeave,
			int isRead, String type, String d_dwid, String s_dwid) {
		// Rows are created only while Is_Colose_Conn_Tips is true.
		if (ConfigManger.getInstance(context).getBool("Is_Colose_Conn_Tips"))
		{
			Tcp53SQSTResponse sqst = new Tcp53SQSTResponse();

			sqst.setIsLeave(isLeave);
			sqst.setDid(did);
			sqst.setIsread(isRead);
			sqst.setMsg(msg);
			sqst.setSid(sid);
			sqst.setType(type);
			sqst.setTime(new Date().getTime());
			sqst.setD_dwid(d_dwid);
			sqst.setS_dwid(s_dwid);
			SaveAndSend(sqst);
		}
	}
	/**
	 * Replies with an ISWH body built from id6d, swhtype and guest_id, then stores a notice saying
	 * the guest was taken over by id6d.
	 */
	private void disposeTOSWH(String cmd, Message message) {
		try {
			JSONObject srcjson = new JSONObject(message.getBody());
			String guest_id = srcjson.getString("guest_id");
			String did = srcjson.getString("did");
			String id6d = srcjson.getString("id6d");
			String swhtype =  srcjson.getString("swhtype");
			ConfigManger config = ConfigManger.getInstance(context);
			String iswhmsg = MessageManager.getISWHbody(context, id6d, swhtype, guest_id);
			Message sendmesg = MessageManager.getMessage(context, config.getString("TCP_localAdress"), config.getString("TCP_ServiceAdress"), iswhmsg, 10);
			MessageManager.SendMessage(context, sendmesg);
		    toNotifyUser("当前客户被 " + id6d + " 抢接", guest_id, did, 3, 1, "1", "", "0");
		} catch (JSONException e) {
			Log.logD(TAG,"disposeTOSWH中Json解析错误");

		}
	

	
}
}
