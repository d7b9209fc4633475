package com.galvatro.android53kf.log;

import android.app.Application;

import com.galvatro.android53kf.unit.ConfigManger;
import com.galvatro.android53kf.unit.Constants;
import com.galvatro.android53kf.unit.Filestool;

import java.io.File;
import java.io.IOException;

/**
 * The application object. It keeps the times at which the chat connection
 * (Tcp53ConnectService, through ResponseEncoder2/RequestDecoder2) and the visitor connection
 * (ConnVistorsService, through AccResponseEncoder/AccRequestDecoder) last wrote or read a
 * packet; the services' heartbeat timers compare these with the current time.
 */
public class CrashApplication extends Application {

	private static CrashApplication applicationInstance;
	public static ConfigManger config;

	/** Last traffic on the chat connection, in ms. */
	private volatile long heartTime;
	/** Last traffic on the visitor connection, in ms. */
	private volatile long accHeartTime;

	@Override
	public void onCreate() {
		super.onCreate();
		applicationInstance = this;
		config = ConfigManger.getInstance(this);
		// the notification sounds (assets/notify) where VoiceSetting and Notification53Manager play them
		try {
			for (String name : getAssets().list("notify")) {
				if (!Filestool.isExists(Filestool.getSDPath() + File.separator + Constants.sPath_notify_voice + name))
					Filestool.copyStream(getAssets().open("notify/" + name), Constants.sPath_notify_voice + name);
			}
		} catch (IOException e) {
			android.util.Log.e("CrashApplication", "notify sounds: " + e.toString());
		}
	}

	public static CrashApplication getApplicationInstance() {
		return applicationInstance;
	}

	public long getHeartTime() {
		return heartTime;
	}

	public void setHeartTime(long heartTime) {
		this.heartTime = heartTime;
	}

	public long getAccHeartTime() {
		return accHeartTime;
	}

	public void setAccHeartTime(long accHeartTime) {
		this.accHeartTime = accHeartTime;
	}

	/**
	 * Called on logout. Nothing in this tree starts a phone timer, so there is nothing to stop.
	 */
	public static void stopPhoneTimer() {
	}
}
