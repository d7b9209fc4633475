package com.galvatro.android53kf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Robolectric gives every test a new application and data folder, but the app's singletons live
 * on in the sandbox; tests drop them so that each starts as a new install would.
 */
public class AppState {

	private static final String[] SINGLETONS = {
			"com.galvatro.android53kf.SqlliteDB.SqlDbMethod",
			"com.galvatro.android53kf.SqlliteDB.SqlDbUser",
			"com.galvatro.android53kf.SqlliteDB.SqlDbRelation",
			"com.galvatro.android53kf.SqlliteDB.SqlDbMessage",
			"com.galvatro.android53kf.SqlliteDB.SqlDbCompany",
			"com.galvatro.android53kf.SqlliteDB.SqlDbSignin",
			"com.galvatro.android53kf.SqlliteDB.SqlDbGroupInfo",
			"com.galvatro.android53kf.SqlliteDB.SqlDbGroupMembers",
			"com.galvatro.android53kf.Tcp53Service.Tcp53MinaIoHandlerAdapter",
			"com.galvatro.android53kf.Tcp53Service.Tcp53AnswerHelper",
			"com.galvatro.android53kf.Tcp53Service.Tcp53AnswerThread",
			"com.galvatro.android53kf.Tcp53Service.Tcp53MinaIoChatDisposeHandler",
			"com.galvatro.android53kf.Tcp53Service.Tcp53MinaIoMarketDisposeHandler",
			"com.galvatro.android53kf.unit.Notification53Manager",
			"com.kf.visitors.service.Tcp53MinaIoAccHandlerAdapter",
			"com.kf.visitors.service.Tcp53AccAnswerHelper",
			"com.kf.companycontact.entity.CompanyInfo",
	};

	public interface Condition {
		boolean holds() throws Exception;
	}

	/**
	 * Runs the main looper, where the app's handlers and callbacks run, until the condition holds;
	 * fails after ten seconds.
	 */
	public static void waitUntil(Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	public static void reset() throws Exception {
		for (String name : SINGLETONS) {
			for (Field field : Class.forName(name).getDeclaredFields()) {
				int mod = field.getModifiers();
				Class<?> type = field.getType();
				if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && (type == field.getDeclaringClass()
						|| type.getSimpleName().equals("SqlDbOpenHelper") || type.getSimpleName().equals("NotificationManager"))) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		// what the last test left queued for the chat server
		com.galvatro.android53kf.Tcp53Service.Tcp53ConnectService.messageList.clear();
		com.kf.visitors.service.ConnComentService.messageList.clear();
	}
}
