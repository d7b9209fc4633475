/*
 * Tracks messages awaiting acknowledgement and handles incoming packets on the visitor connection.
 * addMessageList records each non-acknowledgement message in the static accAnswerMessageMap and
 * hands the session to Tcp53AccAnswerThread. For incoming packets, parseTcpAccMessage removes the
 * entry for a PackageType 2 packet by PackageId and returns the JSON cmd of any other packet.
 * parseTcpMessageAndAnswer writes a PackageType 2 reply back on the session. setContext must be
 * called before the ConfigManger lookups that read mcontext.
 */
package com.kf.visitors.service;

import android.content.Context;
import android.util.Log;

import com.galvatro.android53kf.unit.ConfigManger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.mina.core.session.IoSession;
import org.json.JSONException;
import org.json.JSONObject;

public class Tcp53AccAnswerHelper {

	private final static String TAG = "Tcp53AccAnswerHelper";
	private static Context mcontext;
	private static Tcp53AccAnswerHelper AccAnswerHelper;
	/**
	 * Lazily created on the first call and then shared.
	 */
	public static Tcp53AccAnswerHelper getInstance() {
		if(AccAnswerHelper==null){
			AccAnswerHelper = new Tcp53AccAnswerHelper();
		}
		return AccAnswerHelper;
	}

	public void setContext(Context context) {
		// The application context is kept, so this static field does not hold on to the caller's
		// context.
		mcontext = context.getApplicationContext();
	}

	/**
	 * Keys are longs: PackageId in addAnswerMessage and removeMessage, and the current time in
	 * milliseconds in addMessageList.
	 */
	public static Map<Long, Tcp53AccAnswerMessage> accAnswerMessageMap = new ConcurrentHashMap<Long, Tcp53AccAnswerMessage>();

	public Map<Long, Tcp53AccAnswerMessage> getaccAnswerMessageMap() {
		return accAnswerMessageMap;
	}

	public void addAnswerMessage(Tcp53AccAnswerMessage message) {
		//包ID + heard体
		long dataNum = Long
				.valueOf(message.getAccMessage().getHeaders("PackageId"));
		// The PackageId header is parsed as a long, and a non-numeric value throws to the caller.
		// An entry with the same id is replaced.
		accAnswerMessageMap.put(dataNum, message);
	}

	/**
	 * 对服务端下发的消息进行解析：确认包则移除本地记录，其他消息返回json中的cmd。
	 * 
	 * @param message
	 * @return
	 */
	public String parseTcpAccMessage(AccMessage message) {
		String messageType = null;
		try {
			// Acknowledgements return null, and any parse failure also leaves the result null.
			if (Integer.valueOf(message.getHeaders("PackageType")) == 2) {
				// 按包id移除本地存储的发送消息
				removeMessage(message);
				Log.e(TAG, "this is a data = 2");
			} else { // 如果收到服务端返回的其他 消息，这里进行解析获取json的cmd
				try {
					JSONObject jsonObject = new JSONObject(message.getBody());
					messageType = jsonObject.getString("cmd");
				} catch (JSONException e) {
					// The fallback strips the first and last characters and parses again; for
					// example, a body of [{"cmd":"X"}] becomes {"cmd":"X"} and yields "X".
					String jsonBody = message.getBody().substring(1,message.getBody().length() - 1);
					JSONObject jsonObject = new JSONObject(jsonBody);
					messageType = jsonObject.getString("cmd");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "parseTcpMessage " + e.toString());
		}
		return messageType;
	}

	/**
	 * 收到服务器下发的消息进行解析，然后回复数据包。
	 * 
	 * @param session
	 * @param message
	 */
	public boolean parseTcpMessageAndAnswer(IoSession session,
			AccMessage message) {
		boolean isSuccess = false;
		if (session != null) {
			try {
				// 复制一个副本
				AccMessage answerMSg = message.clone();
				Map<String, Object> headers = answerMSg.getHeaders();
				// Marks the reply as PackageType 2, the same type that parseTcpAccMessage and
				// addMessageList treat as an acknowledgement.
				headers.put("PackageType", String.valueOf(2));
				headers.put("BodyLen", String.valueOf(0));
				headers.put("Protocol", String.valueOf(1));
				// 获取UserId
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("cmd", "TGET");
				jsonObject.put("sid", ConfigManger.getInstance(mcontext)
						.getString("UserId"));
				jsonObject.put("dwid",
						ConfigManger.getInstance(mcontext).getString(
								"CompanyId"));
				answerMSg.setBody(jsonObject.toString());
				session.write(answerMSg);
				// True means session.write returned without an exception. MINA writes
				// asynchronously, so this does not confirm delivery.
				isSuccess = true;
			} catch (Exception e) {
				Log.e(TAG, "parseTcpMessageAndAnswer " + e.toString());
			}
		}
		return isSuccess;
	}

	/**
	 * 发送数据之后的回复包的消息
	 */
	public void addMessageList(IoSession session, final AccMessage message) {
		try {
			// PackageType 2 packets are only logged, never recorded.
			if (Integer.valueOf(message.getHeaders("PackageType")) == 2) {
				Log.e(TAG,
						"应答包发送：" + message.getHeaders("PackageType"));

			} else {
				// 2为确认包，其他包加入待应答列表
				long dataNum = System.currentTimeMillis();
				if (!accAnswerMessageMap.containsKey(dataNum)) {
					Tcp53AccAnswerThread tcp53AccAnswerThread = Tcp53AccAnswerThread.getInstance();
					tcp53AccAnswerThread.setContext(mcontext);
					tcp53AccAnswerThread.setIo(session);
					Tcp53AccAnswerMessage answerMessage = new Tcp53AccAnswerMessage(1,
							System.currentTimeMillis(), message);
					accAnswerMessageMap.put(dataNum,
							answerMessage);
					Log.e(TAG, "isrun:"+tcp53AccAnswerThread.isAlive()+"   isstart:"+tcp53AccAnswerThread.isStart());
					// run() is called only when isAlive() reports false.
					if (!tcp53AccAnswerThread.isAlive()) {
						tcp53AccAnswerThread.run();
					}
				}
			}
		} catch (Exception e) {
			com.galvatro.android53kf.log.Log.e(TAG, "addMessageList" + e.toString());
		}

	}

	/**
	 * 能删掉，说明序列号跟以前存储的消息一致，则删除服务器回应的消息。
	 * 
	 * @param message
	 */
	public boolean removeMessage(AccMessage message) {
		Log.e(TAG,
				"removeAccMessage-->> size:"
						+ getaccAnswerMessageMap().size());
		// Returns true only if an entry with that PackageId existed; a missing key returns false.
		Tcp53AccAnswerMessage deleteObj = getaccAnswerMessageMap().remove(
				Long.valueOf(message.getHeaders("PackageId")));
		Log.e(TAG,
				"removeAccMessage-->> size:"
						+ getaccAnswerMessageMap().size());
		return deleteObj != null;
	}
}
