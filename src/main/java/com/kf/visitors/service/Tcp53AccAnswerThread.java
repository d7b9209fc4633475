/*
 * Runs a daemon thread that, about once a second, scans the pending answer messages held by
 * Tcp53AccAnswerHelper and rewrites to the Mina session any that have waited 10 s or more, up to
 * three sends each, then drops entries past that limit. One instance is kept in a static field,
 * and getInstance starts a fresh thread when none exists or when the shared isStart flag was
 * cleared through setStart. setIo must supply the session before any resend can happen.
 */
package com.kf.visitors.service;

import android.content.Context;
import android.util.Log;

import com.galvatro.android53kf.unit.ConfigManger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.mina.core.session.IoSession;

public class Tcp53AccAnswerThread extends Thread {
	private static final String TAG = "Tcp53AccAnswerThread";

	private static boolean isStart = true;
	private ConfigManger configManger;
	private IoSession ioSession;
	private static Tcp53AccAnswerThread AccAnswerThread;

	private static final int resendCount = 3;
	private static final long interval = 10000;
	private static Map<String, String> sendFailedMessage;

	public Tcp53AccAnswerThread(String name) {
		super();
		this.setName(name);
		AccAnswerThread = this;
		// appContext is static, so the context stored by setContext on any earlier instance is the
		// one passed to ConfigManger here.
		configManger = ConfigManger.getInstance(appContext);
	}

	public static Tcp53AccAnswerThread getInstance() {
		if (AccAnswerThread == null || isStart == false) {
			AccAnswerThread = new Tcp53AccAnswerThread("Tcp53AccAnswerThread");
			AccAnswerThread.setDaemon(true);
			isStart = true;
			AccAnswerThread.start();
			Log.e(TAG, "应答线程启动--->>>");
			sendFailedMessage = new HashMap<String, String>();
		}
		return AccAnswerThread;
	}

	public static Map<String, String> getSendFailedMessage() {
		return sendFailedMessage;
	}

	private static Context appContext;

	public void setContext(Context context) {
		appContext = context.getApplicationContext();
	}

	public void setIo(IoSession io) {
		this.ioSession = io;
	}

	public boolean isStart() {
		return isStart;
	}

	public void setStart(boolean isStart) {
		Tcp53AccAnswerThread.isStart = isStart;
	}

	@Override
	public void run() {
		// Clearing isStart ends this loop after the current scan and sleep; getInstance then
		// builds a new thread on its next call.
		while (isStart) {
			Iterator keyIt = Tcp53AccAnswerHelper.getInstance().getaccAnswerMessageMap().entrySet().iterator();
			while (keyIt.hasNext()) {
				try {
					Map.Entry atmes = (Map.Entry) keyIt.next();
					// The entry's key is parsed to a long and the message is fetched again with
					// it; a null result leaves the entry untouched.
					long key = Long.parseLong(atmes.getKey().toString());
					Tcp53AccAnswerMessage accanser = (Tcp53AccAnswerMessage) Tcp53AccAnswerHelper.getInstance()
							.getaccAnswerMessageMap().get(key);
					if (accanser != null) {
						long curTime = System.currentTimeMillis();
						// 超过间隔且未达到重发次数时重新发送
						if (curTime - accanser.getSendTime() >= interval && accanser.getSendCount() < resendCount) {
							if (ioSession == null) {
								// With no session, run returns and this thread ends, while isStart
								// stays true.
								return;
							} else {
								ioSession.write(accanser.getAccMessage());
								accanser.setSendTime(curTime);
								// Example, assuming a send count of 0 and a send time t: resends
								// happen near t+10 s, t+20 s and t+30 s, and the entry is removed
								// near t+40 s; each time can drift by up to the one-second sleep.
								accanser.addUpCount();
							}
						} else {
							// Messages that reached the limit are removed from the map.
							if (curTime - accanser.getSendTime() >= interval && accanser.getSendCount() >= resendCount)
								keyIt.remove();
						}
					}
				} catch (Exception ex) {
					Log.e(this.getName(), ex.toString());
				}
			}

			try {
				sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
