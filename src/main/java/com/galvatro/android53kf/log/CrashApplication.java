package com.galvatro.android53kf.log;

import android.app.Application;

import com.galvatro.android53kf.unit.ConfigManger;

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
