/*
 * Receives the Mina messages forwarded by Tcp53MinaIoAccHandlerAdapter and, by the code in what,
 * hands each body to the visitors fragment's handler, the registered CallBackTcpLinstener, a
 * visitor notification, or the login screen. Init registers this object as the adapter's handler,
 * and setCallBackTcpLinstener registers it again, so the adapter feeds the most recently set up
 * instance. Init builds its own Handler with this as its callback only when none was passed in; a
 * Handler supplied to the constructor receives the messages instead.
 */
package com.kf.visitors.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.galvatro.android53kf.SqlliteDB.SqlDbMethod;
import com.galvatro.android53kf.activity.fragment.fragmentMain_vistors;
import com.galvatro.android53kf.activity.loginmodule.Login;
import com.galvatro.android53kf.activity.main.Main53kf;
import com.galvatro.android53kf.unit.ConfigManger;
import com.galvatro.android53kf.unit.Filestool;
import com.galvatro.android53kf.unit.Notification53Manager;

import org.json.JSONObject;

public class Tcp53AccMinaIoDisposeHandler implements Handler.Callback {

	private static final String TAG = "Tcp53AccMinaIoDisposeHandler";
	private Handler handler;
	private Context context;
	private SqlDbMethod dbMethod;

	public static final int Handler_LGI = 105020;

	/**
	 * 客户来访通知
	 */
	public static final int Handler_ACL = 105022;

	public static final int Handler_ACC = 105023;
	/**
	 * 服务异常
	 */
	public static final int Handler_error = 9999;

	public static final int Handler_LEV = 105025;

	private CallBackTcpLinstener callBackTcpLinstener;
	private ConfigManger configManger;
	private String headimg = "";

	public Tcp53AccMinaIoDisposeHandler(Context context) {
		this.context = context;
		Init();
	}

	public Tcp53AccMinaIoDisposeHandler(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		Init();
	}

	private void Init() {
		if (handler == null)
			handler = new Handler(this);
		configManger = ConfigManger.getInstance(context);
		dbMethod = SqlDbMethod.getInstance(context);
		Tcp53MinaIoAccHandlerAdapter.getInstance(context).setHandler(this);
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public boolean handleMessage(Message msg) {
		AccMessage message = null;
		Message msgTcp = getHandler().obtainMessage();
		// msg.obj holds the AccMessage the adapter attached; each case reads its body or headers
		// from it.
		if (msg.obj != null) {
			message = (AccMessage) msg.obj;
			Gson gson = new Gson();
		}

		switch (msg.what) {
		// Login reply: the JSON body goes to the listener unchanged, and nothing happens without a
		// listener.
		case Handler_LGI:
			try {
				if (callBackTcpLinstener != null) {

					String jsonStr = message.getBody();

					callBackTcpLinstener.handleCallBack(Handler_LGI,
							jsonStr);
				}

			} catch (Exception ex) {
				Log.e(TAG, "Handler_DELR:" + ex.toString());
			}
			break;
		case Handler_ACL:
			fragmentMain_vistors.getHandler().sendMessage(Message.obtain(null, Handler_ACL, message.getBody()));
			// the screen that registered (the visitor tab, or WebVistorsActivity) gets the list too
			if (callBackTcpLinstener != null)
				callBackTcpLinstener.handleCallBack(Handler_ACL, message.getBody());
			break;
		case Handler_ACC:
			// Visitor arrivals are forwarded only while the shouldReceiveAcc setting is true;
			// otherwise the message is dropped.
			if (configManger.getBoolean("shouldReceiveAcc")) {

				fragmentMain_vistors.getHandler().sendMessage(Message.obtain(null, Handler_ACC, message.getBody()));

				SendBroadcastACC(message.getBody());
				if (callBackTcpLinstener != null)
					callBackTcpLinstener.handleCallBack(Handler_ACC, message.getBody());
			}
			break;

		case Handler_error:
			try {
				// The error message is parsed again to find its command; an LGN command opens the
				// login screen.
				String cmd = Tcp53AccAnswerHelper.getInstance().parseTcpAccMessage(message);
				if ("LGN".equals(cmd)) {
					Intent loginintent = new Intent(context, Login.class);
					// FLAG_ACTIVITY_NEW_TASK is needed because context need not be an Activity.
					loginintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(loginintent);
				}
				// The toast is shown for every error message, whether or not the login screen was
				// opened.
				Filestool.ShowToast(context, "服务异常，请重试!");
			} catch (Exception ex) {
				Log.e(TAG, "服务器错误！code:9999: " + ex.toString());

			}
			break;
		case Handler_LEV:
			try {
				// Leave notices reach the listener only under the same shouldReceiveAcc setting as
				// ACC.
				if (configManger.getBoolean("shouldReceiveAcc")) {
					if (callBackTcpLinstener != null) {

						String jsonStr = message.getBody();

						callBackTcpLinstener.handleCallBack(Handler_LEV,
								jsonStr);
					}
					String acc_state=message.getHeaders("State");
					if("no".equals(acc_state)){
					}
				}

			} catch (Exception ex) {
				Log.e(TAG, "Handler_LEV:" + ex.toString());
			}
			break;
		}

		// Returning false lets the Handler's own handleMessage run after this callback.
		return false;
	}

	/**
	 * 回调时的接口
	 */
	public interface CallBackTcpLinstener {

		public void handleCallBack(int actionType, Object object);

	}

	public CallBackTcpLinstener getCallBackTcpLinstener() {
		return callBackTcpLinstener;
	}

	public void setCallBackTcpLinstener(
			CallBackTcpLinstener callBackTcpLinstener) {
		this.callBackTcpLinstener = callBackTcpLinstener;

		if (context != null) {
			Log.e(context.getClass().getSimpleName(),
					"上下文为:" + context.getClass().getSimpleName());
			// Re-registering also replaces the adapter's context with this handler's context.
			Tcp53MinaIoAccHandlerAdapter
					.getInstance(context).setHandler(this);
		} else {
			Log.e(TAG,
					"context丢失 是否没有先 new 一个 Tcp53MinaIoDisposeHandler 对象,就注册函数了");
		}
	}

	private void SendBroadcastACC(String BodyMessage) {
		// A notification is posted only while open_vistor_notify is false.
		if (configManger.getBool("open_vistor_notify") == false) {
			Intent intent = new Intent(context, Main53kf.class);
			String data = BodyMessage;

			try {
				// A body wrapped as a one-element array, such as [{...}], is unwrapped to {...}.
				// An empty body makes substring throw, and the catch below logs it, so no
				// notification is sent.
				if (BodyMessage.substring(0, 1).equals("["))
					data = BodyMessage.substring(1, BodyMessage.length() - 1);
				JSONObject jsonObj = new JSONObject(data);

				// The data field is itself a JSON string, so it is parsed a second time to reach
				// guestId and name.
				data = jsonObj.getString("data");
				JSONObject json = new JSONObject(data);
				intent.setAction("53kf.action.ACC");
				intent.putExtra("currenttab", "dongtai"); // 传数值
				String khid = json.getString("guestId");

				String khname = json.getString("name");
				// The notification id is guestId from its sixth character on, e.g. "abcde12345"
				// gives 12345. A visitor id with no numeric tail there gets no notification.
				if ("".equals(khname))
					khname = "访客:" + khid;
				Notification53Manager.getInstance(context)
						.sendNotification(intent, "系统提醒，您有新访客", khname, "系统提醒，您有新访客",
								Integer.valueOf(khid.substring(5)), "vistor");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
