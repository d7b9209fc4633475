package com.galvatro.android53kf.unit;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings kept in one SharedPreferences file. The first getInstance call needs a real
 * Context; later calls may pass null and get the same instance. A context of another application
 * object (a new test run in the same process) gets a fresh instance. Missing keys read as "",
 * false, 0 or 0L. getBool/setBool and getBoolean/setBoolean read and write the same values.
 */
public class ConfigManger {

	private static final String PREFS_NAME = "config";
	private static ConfigManger configManger;
	private Context appContext;
	private SharedPreferences preferences;

	private ConfigManger(Context context) {
		appContext = context.getApplicationContext();
		preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized ConfigManger getInstance(Context context) {
		if (configManger == null
				|| (context != null && context.getApplicationContext() != configManger.appContext)) {
			configManger = new ConfigManger(context);
		}
		return configManger;
	}

	public String getString(String key) {
		return preferences.getString(key, "");
	}

	public void setString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public boolean getBool(String key) {
		return preferences.getBoolean(key, false);
	}

	public void setBool(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	public boolean getBoolean(String key) {
		return preferences.getBoolean(key, false);
	}

	public void setBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	public int getInt(String key) {
		return preferences.getInt(key, 0);
	}

	public void setInt(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	public long getLong(String key) {
		return preferences.getLong(key, 0L);
	}

	public void setLong(String key, long value) {
		preferences.edit().putLong(key, value).commit();
	}
}
