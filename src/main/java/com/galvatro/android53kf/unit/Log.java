package com.galvatro.android53kf.unit;

/**
 * Debug log switch. Messages reach android.util.Log only while mlog is true; the connection
 * services turn it on when they are created.
 */
public class Log {

	public static boolean mlog;

	public static void logD(String tag, String msg) {
		if (mlog) {
			android.util.Log.d(tag, msg);
		}
	}

	public static void v(String tag, String msg) {
		if (mlog) {
			android.util.Log.v(tag, msg);
		}
	}
}
