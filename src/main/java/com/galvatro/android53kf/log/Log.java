package com.galvatro.android53kf.log;

/**
 * Plain pass-through to android.util.Log. Unlike unit.Log it has no switch.
 */
public class Log {

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
