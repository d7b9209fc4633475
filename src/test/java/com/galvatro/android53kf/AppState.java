package com.galvatro.android53kf;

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
	};

	public static void reset() throws Exception {
		for (String name : SINGLETONS) {
			for (Field field : Class.forName(name).getDeclaredFields()) {
				int mod = field.getModifiers();
				if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !field.getType().isPrimitive()) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
	}
}
