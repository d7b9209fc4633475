/*
 * Tracks sent packets that still await a receipt, in a static ConcurrentHashMap keyed by the
 * data_num header. addMessageList registers outgoing non-receipt packets and hands the session to
 * the Tcp53AnswerThread singleton. parseTcpMessage removes entries when a receipt (data_type 2) or
 * a packet with the same number arrives, and extracts the command. parseTcpMessageAndAnswer writes
 * a receipt for a received packet. The map and appContext are static and shared by all instances,
 * and setContext must run before any method that reads ConfigManger through appContext.
 */
package com.galvatro.android53kf.Tcp53Service;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.galvatro.android53kf.unit.ConfigManger;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.mina.core.session.IoSession;
import org.json.JSONException;
import org.json.JSONObject;

public class Tcp53AnswerHelper {
	private static final String TAG = "Tcp53AnswerHelper";
	private ConfigManger configManger;
	private static Tcp53AnswerHelper tcp53AnswerHelper;
	private static Context appContext;
	private static ConcurrentHashMap<String, Tcp53AnswerMessage> answerMessageMap = new ConcurrentHashMap<String, Tcp53AnswerMessage>();

	public Tcp53AnswerHelper() {
		configManger = ConfigManger.getInstance(appContext);
	};

	public static Tcp53AnswerHelper getInstance() {
		if (tcp53AnswerHelper == null) {
			tcp53AnswerHelper = new Tcp53AnswerHelper();
		}
		return tcp53AnswerHelper;
	}

	public void setContext(Context context){
		appContext = context.getApplicationContext();
	}
	
	public Map<String, Tcp53AnswerMessage> getAnswerMessageMap() {
		return answerMessageMap;
	}

	/**
	 * The key is String.valueOf(datanum), so only a data_num stored in plain decimal form matches;
	 * 42 finds "42" but not "042".
	 */
	public Tcp53AnswerMessage getAnswerMessageByDateNum(long datanum) {
		Tcp53AnswerMessage message = answerMessageMap.get(String.valueOf(datanum));
		return message;
	}

	/**
	 * A second message with the same data_num replaces the earlier entry.
	 */
	public void addAnswerMessage(Tcp53AnswerMessage message) {
		String data_num = message.getMessage().getHeader("data_num");
		answerMessageMap.put(data_num, message);
	}

	public String parseTcpMessage(Message message) {
		String cmd = null;
		try {
			// 服务器返回的回执消息，从检测队列中移除
			if (Integer.valueOf(message.getHeader("data_type")) == 2) {//收到的是回执,从ConcurrentHashMap中移除
				removeMessage(message);
			} else {
				String data_num = message.getHeader("data_num");
				Log.d("packetId parse", data_num);
				Iterator<Map.Entry<String, Tcp53AnswerMessage>> iter = answerMessageMap.entrySet()
						.iterator();
				while (iter.hasNext()) {
					Map.Entry<String, Tcp53AnswerMessage> entry = iter.next();
					Log.d("packetId has", entry.getKey());
				}
				// An incoming data packet whose number is still tracked also clears that entry, so
				// it counts as an acknowledgement.
				if (answerMessageMap.containsKey(data_num)) {
					removeMessage(message);
				}
				
				//取出消息的cmd
				try {
					cmd = new JSONObject(message.getBody()).getString("cmd");
				} catch (JSONException ex) {
					// If the body is not an object, its first and last characters, the brackets of
					// a batch, are stripped and the inside is parsed; this succeeds only for a
					// single-element array.
					String body = message.getBody().substring(1, message.getBody().length() - 1);
					cmd = new JSONObject(body).getString("cmd");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG,"parseTcpMessage "+e.toString());
		}
		return cmd;
	}
	
	public boolean parseTcpMessageAndAnswer (IoSession session, Message message) {

		String body = message.getBody();
		Message answerMSg = message.clone();
		
		if(session == null) return false;

		try {
			// The brackets are stripped so a one-element batch parses as an object; the catch
			// block reparses this stripped body too.
			if (body.startsWith("[")) {// 批量消息
				body = body.substring(1, body.length() - 1);
			}
				JSONObject json = new JSONObject(body);
						
				JsonObject answerJson = new JsonObject();
				answerJson.addProperty("cmd", json.getString("cmd"));
				answerJson.addProperty("data_num", json.getString("packetId"));
				answerJson.addProperty("data_type", String.valueOf(2));
				answerJson.addProperty("sid",
						ConfigManger.getInstance(appContext).getString("UserId"));
				answerJson.addProperty("token",
						ConfigManger.getInstance(appContext).getString("srv_token"));
				// getString throws when messageType is absent, so such packets get their receipt
				// from the catch block, which builds the same fields without messageType.
				String messageType = json.getString("messageType");
				if("leave".equals(messageType)){
					answerJson.addProperty("messageType", "leave");
				}
				answerMSg.setBody( answerJson.toString());
				// Setting the data_type header to 2 marks the written copy as a receipt, which
				// addMessageList skips and parseTcpMessage treats as a removal.
				answerMSg.getHeaders().put("data_type", String.valueOf(2));
				session.write(answerMSg);
				
		} catch (Exception e) {
			e.printStackTrace();
			JSONObject json;
			try {
			json = new JSONObject(body);
		
			JsonObject answerJson = new JsonObject();
			answerJson.addProperty("cmd", json.getString("cmd"));
			answerJson.addProperty("data_num", json.getString("packetId"));
			answerJson.addProperty("data_type", String.valueOf(2));
			answerJson.addProperty("sid",
					ConfigManger.getInstance(appContext).getString("UserId"));
			answerJson.addProperty("token",
					ConfigManger.getInstance(appContext).getString("srv_token"));
			answerMSg.setBody( answerJson.toString());
			answerMSg.getHeaders().put("data_type", String.valueOf(2));
			session.write(answerMSg);
			} catch (JSONException e1) {
				e1.printStackTrace();
				return false;
			}
		}

		return true;
		
	}

	/**
	 * 将消息加入回执检测队列，回执消息不加入。
	 * 
	 * @param message
	 */
	public void addMessageList(IoSession session, Message message) {
		try {
			if (Integer.valueOf(message.getHeader("data_type")) == 2) {// 回执不需要重新发送
				return;
			} else {// 数据包
				String data_num = message.getHeader("data_num");
				Log.d("packetId add", data_num);
				// Only new numbers are tracked, so a resend with a known data_num keeps its
				// existing count and time; new entries start with count 1 at the current time.
				if (!answerMessageMap.containsKey(data_num)) {
					Iterator<Map.Entry<String, Tcp53AnswerMessage>> iter = answerMessageMap.entrySet()
							.iterator();
					while (iter.hasNext()) {
						Map.Entry<String, Tcp53AnswerMessage> entry = iter.next();
						Log.d("packetId  containt", entry.getKey());
					}
					Tcp53AnswerThread tcp53AnswerThread = Tcp53AnswerThread.getInstance();
					tcp53AnswerThread.setContext(appContext);
					tcp53AnswerThread.setIo(session);
					Tcp53AnswerMessage answerMessage = new Tcp53AnswerMessage(1,
							System.currentTimeMillis(), message);
					answerMessageMap.put(data_num, answerMessage);
					Log.e(TAG,"isrun:" + tcp53AnswerThread.isAlive() + "   isstart:"
							+ tcp53AnswerThread.isStart());
					if (!tcp53AnswerThread.isAlive()) {
						tcp53AnswerThread.setStart(false);
						Tcp53AnswerThread.getInstance().setIo(session);
					}

				}

			}
		} catch (Exception e) {
			Log.e(TAG,"addMessageList"+e.toString());
		}
	}

	/**
	 * Returns whether an entry for the message's data_num was present and removed.
	 */
	public boolean removeMessage(Message message) {
		Tcp53AnswerMessage tcp53AnswerMessage = getAnswerMessageMap().remove(
				message.getHeader("data_num"));
		if (tcp53AnswerMessage == null) {
			return false;
		}
		return true;
	}
}
