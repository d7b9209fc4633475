package com.galvatro.android53kf.unit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galvatro.android53kf.activity.main.Main53kf;

/**
 * Receives the ordered "53kf.action.SQST" broadcast that the chat handler sends for a message
 * outside the open conversation, and posts the new-message notification, which opens the
 * conversations tab; and the ordered "53kf.action.PDT" broadcast of a pushed notice or product,
 * posted under its own id, which opens the main screen.
 */
public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("53kf.action.PDT".equals(intent.getAction())) {
			Intent open = new Intent(context, Main53kf.class);
			open.setAction(intent.getAction());
			open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			String title = intent.getStringExtra("Notify_title");
			Notification53Manager.getInstance(context).sendNotification(open, title, title,
					intent.getStringExtra("Notify_content"), intent.getIntExtra("Notify_id", 0), "dynamic");
			return;
		}
		ConfigManger config = ConfigManger.getInstance(context);
		boolean created = intent.getBooleanExtra("isSystemNotiFy", false);
		if (created ? !config.getBool("notion_talk_create") : config.getBool("open_talk_notify"))
			return;
		String nickname = intent.getStringExtra("nickname");
		String msg = intent.getStringExtra("msg") == null ? "" : intent.getStringExtra("msg");
		Intent open = new Intent(context, Main53kf.class);
		open.setAction(intent.getAction());
		open.putExtra("currenttab", "huihua");
		open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Notification53Manager.getInstance(context).sendNotification(open, nickname + ":" + msg,
				nickname, msg, Notification53Manager.MSGNOTIFYID, "talk");
	}
}
