/*
 * Builds and posts the app's status-bar notifications through one shared NotificationManager. Chat
 * and new-visitor alerts are merged under two fixed IDs, with static lists counting distinct
 * guests and messages so that repeated alerts become one summary. Other alerts post under the
 * caller's ID. getNotification builds the shared content and LED settings, and the talk and
 * visitor helpers add a sound file and vibration chosen from ConfigManger settings. getInstance
 * must run before any static clear method, since it sets the Context and the manager those methods
 * use.
 */
package com.galvatro.android53kf.unit;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.galvatro.android53kf.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Notification53Manager {
    /**
     * Set on every getInstance call and read by the constructor, so it must be assigned before the
     * first construction.
     */
    private static Context context;
    private static Notification53Manager notification53Manager;
    public static NotificationManager manager;
    public static final int VISTORNOTIFYID = 10087;
    public static final int MSGNOTIFYID = 10089;
    private ConfigManger config;

    /**
     * Chat messages counted since the last clearTalk or clearNotify.
     */
    private static int mSqstNums = 0;
    private static List<String> mSqstguest_ids = new ArrayList<String>();// 推送会话消息的guest_id
    private static List<String> mVistorGuest_ids = new ArrayList<String>();// 新访客的guest_id

    private Notification53Manager() {
        manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        config = ConfigManger.getInstance(context);
    }

    /**
     * Assigns context before constructing, since the constructor reads it. Later calls replace
     * context but keep the first manager and config.
     */
    public static Notification53Manager getInstance(Context c) {
        context = c;
        if (notification53Manager == null) {
            notification53Manager = new Notification53Manager();
        }
        return notification53Manager;
    }

    /** 在关闭会话和注销的时候清空 */
    public static void clearNotify() {
        clearVistorNotify();
        clearTalk();
    }

    /** 新访客提示被关闭的时候清空 */
    public static void clearVistorNotify() {
        mVistorGuest_ids.clear();
        manager.cancel(VISTORNOTIFYID);
    }

    /** 点击会话时，清空会话消息 */
    public static void clearTalk() {
        mSqstNums = 0;
        mSqstguest_ids.clear();
        manager.cancel(MSGNOTIFYID);
    }

    /*** 清空的当前ID的通知 ***/
    public void cancel(int notifyid) {
        manager.cancel(notifyid);
    }

    /*****
     * 发送通知栏清息
     *******/
    public void sendNotification(Intent intent, String tikcertextstring,
                                 String Title, String message, int notifyId, String type) {
        // The request code is notifyId, so intents for different IDs get separate PendingIntents.
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing one with the same code and an
        // equal intent.
        PendingIntent pi = PendingIntent.getActivity(context, notifyId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        StringBuilder sb = new StringBuilder();// 用来拼凑信息
        // Routes by action. Chat and visitor actions post under MSGNOTIFYID or VISTORNOTIFYID
        // whatever notifyId is, and type is ignored for them. Any other action uses notifyId and
        // type.
        if (intent.getAction().equals("53kf.action.SQST")) {
            sendTalkNotification(pi, sb, intent, tikcertextstring, Title,
                    message, MSGNOTIFYID);
        } else if (intent.getAction().equals("53kf.action.ACC")) {
            sendVistorNotification(pi, sb, intent, tikcertextstring, Title,
                    message, VISTORNOTIFYID);
        } else {
            Notification notification = Initnotification(type, pi, message,
                    Title);
            manager.notify(notifyId, notification);
        }
    }

    public void showNotification(Intent intent, String tikcertextstring,
                                 String Title, String message, int notifyId) {
        // Request code 0 means calls with equal intents share one PendingIntent, with extras
        // refreshed to the latest intent. Talk sound and vibration are always applied.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification n = getNotification(context, pi, message, Title,
                tikcertextstring);
        getTalkNotification(n);
        manager.notify(notifyId, n);
    }

    /** 发送一条空的通知 ***/
    public void sendNotificationWithNoIntent() {
        try {
            PendingIntent pi = PendingIntent.getActivity(context, 1,
                    new Intent(), PendingIntent.FLAG_ONE_SHOT);
            // Posts under ID 1 with empty text and the talk sound settings.
            Notification notification = Initnotification("talk", pi, "", "");
            manager.notify(1, notification);
        } catch (Exception e) {
            PendingIntent pi = PendingIntent.getActivity(context, 1,
                    new Intent(), PendingIntent.FLAG_ONE_SHOT);
            Notification notification = Initnotification("talk", pi, "", "");
            manager.notify(1, notification);
        }

    }

    /** 关闭全部通知 ***/
    public void canleAllNotification() {
        manager.cancelAll();
    }

    private Notification Initnotification(String type, PendingIntent pi,
                                         String message, String Title) {
        Notification notification = getNotification(context, pi, message,
                Title, message);
        // Only talk and vistor add sound and vibration; any other type leaves them unset.
        if (type.equals("talk")) {
            getTalkNotification(notification);
        } else if (type.equals("vistor")) {
            getVistorNotification(notification);
        }
        return notification;
    }

    private void getVistorNotification(Notification notification) {
        String voicefilepath = "notification_sound.m4a";
        // When the configured name is blank, the default file name is kept.
        if (!"".equals(ConfigManger.getInstance(context).getString(
                "notification_vistor_sound_name"))) {
            voicefilepath = ConfigManger.getInstance(context).getString(
                    "notification_vistor_sound_name");
        }
        // The name is resolved under the notification-sound folder on external storage. If no file
        // exists there, the system default sound is used instead.
        voicefilepath = Filestool.getSDPath() + File.separator
                + Constants.sPath_notify_voice + voicefilepath;
        if (Filestool.isExists(voicefilepath)) {
            notification.sound = Uri.parse(voicefilepath);
        } else {
            notification.defaults = Notification.DEFAULT_SOUND;
        }
        if (config.getBool("notion_vistor_shock")) {
            // Pattern in milliseconds: wait 0, vibrate 100, pause 200, vibrate 300.
            notification.vibrate = new long[] { 0, 100, 200, 300 };
        }
    }

    private void getTalkNotification(Notification notification) {
        String voicefilepath = "notification_sound.m4a";

        if (!"".equals(ConfigManger.getInstance(context).getString(
                "notification_sound_name"))) {
            voicefilepath = ConfigManger.getInstance(context).getString(
                    "notification_sound_name");
        }
        voicefilepath = Filestool.getSDPath() + File.separator
                + Constants.sPath_notify_voice + voicefilepath;
        if (Filestool.isExists(voicefilepath)) {
            notification.sound = Uri.parse(voicefilepath);

        } else {
            notification.defaults = Notification.DEFAULT_SOUND;
        }

        if (config.getBool("notion_shock")) {
            notification.vibrate = new long[] { 0, 100, 200, 300 };
        }

    }

    /**
     * These four methods each set a ringer mode and pass the same flag, 1 or 0, for both the
     * ringer and the notification vibrate types: normal with 1, normal with 0, vibrate with 1, and
     * silent with 0.
     */
    public void ringAndVibrate(AudioManager audio) {
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, 1);
        audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, 1);
    }

    public void ring(AudioManager audio) {
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, 0);
        audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, 0);
    }

    public void vibrate(AudioManager audio) {
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, 1);
        audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, 1);
    }

    public void noRingAndVibrate(AudioManager audio) {
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, 0);
        audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, 0);
    }

    /*** 显示对话 ***/
    private void sendTalkNotification(PendingIntent pi, StringBuilder sb,
                                      Intent intent, String tikcertextstring, String Title,
                                      String message, int notifyId) {

        // The title doubles as the guest ID.
        String guest_id = Title;
        if (mSqstguest_ids != null && !mSqstguest_ids.contains(guest_id)) {
            // 判断列表中是否已包含这个ID
            mSqstguest_ids.add(guest_id);
        }
        mSqstNums += 1;
        int size = mSqstguest_ids.size();
        // Text rules, traced: one guest with one message keeps the original text. One guest with 3
        // messages keeps the title and reports 3 messages. Guest A with 2 messages and guest B
        // with 1 give a fixed title reporting 2 guests and 3 messages.
        if (size == 1 && mSqstNums > 1) {
            sb.append("发来");
            sb.append(mSqstNums);
            sb.append("条新消息");
            message = sb.toString();
        } else if (size > 1) {
            sb.delete(0, sb.length());
            sb.append("共有");
            sb.append(size);
            sb.append("位访客给您发来");
            sb.append(mSqstNums);
            sb.append("条新消息");
            Title = "SupportPal";
            message = sb.toString();
        }
        Notification notification = getNotification(context, pi, message,
                Title, tikcertextstring);
        getTalkNotification(notification);
        // Always posts under MSGNOTIFYID, replacing the earlier chat notification, so only the
        // latest summary shows.
        manager.notify(MSGNOTIFYID, notification);
    }

    /*** 放置访客显示 ***/
    public void sendVistorNotification(PendingIntent pi, StringBuilder sb,
                                       Intent intent, String tikcertextstring, String Title,
                                       String message, int notifyId) {
        // The title doubles as the guest ID, and repeats of the same ID do not grow the count.
        String guest_id = Title;
        if (mVistorGuest_ids != null && !mVistorGuest_ids.contains(guest_id)) {
            mVistorGuest_ids.add(guest_id);
            message = "系统提醒，您有新访客";
        }
        // The list holds this ID by now, so a branch below always replaces the caller's message: a
        // fixed reminder for one visitor, or a fixed title with the visitor count for more than
        // one.
        int size = mVistorGuest_ids.size();
        if (size == 1) {
            sb.delete(0, sb.length());
            sb.append("系统提醒,您有新访客");

            message = sb.toString();
        } else if (size > 1) {
            sb.delete(0, sb.length());
            sb.append("共有");
            sb.append(size);
            sb.append("位新访客访问了您的网站");
            Title = "SupportPal";
            message = sb.toString();
        }
        Notification notification = getNotification(context, pi, message,
                Title, message);
        getVistorNotification(notification);
        manager.notify(VISTORNOTIFYID, notification);

    }

    /**
     * Replaces the known visitor IDs, so the next visitor alert counts from this list.
     */
    public void initmVistors(List<String> lists) {
        mVistorGuest_ids.clear();
        mVistorGuest_ids.addAll(lists);
        int size = mVistorGuest_ids.size();
    }

    public  Notification getNotification(Context context,
                                               PendingIntent pi, String message, String Title, String tikcertextstring) {
        int smallIconId ;

        smallIconId = R.drawable.ic_launcher;

        Bitmap icon = ((BitmapDrawable) (context.getResources()
                .getDrawable(R.drawable.ic_launcher))).getBitmap();

        // The replaceChar output becomes the builder's ticker, but tickerText is set again below
        // from tikcertextstring, and that later value is the one left on the returned
        // notification.
        String Replaced_String = Filestool.replaceChar(message, true);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context);
        builder.setLargeIcon(icon)
                .setSmallIcon(smallIconId).setContentText(message)
                .setContentTitle(Title).setTicker(Replaced_String)
                .setContentIntent(pi);
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion >= android.os.Build.VERSION_CODES.LOLLIPOP) {
        }
        builder.setSmallIcon(R.drawable.ic_launcher);

        Notification notification = builder.getNotification();

        // Auto-cancel removes the notification when it is tapped. The lights flash green, one
        // second on and one second off.
        notification.flags = Notification.FLAG_AUTO_CANCEL
                | Notification.FLAG_SHOW_LIGHTS;// 设置为点击之后自动清空
        notification.icon = R.drawable.ic_launcher;
        notification.ledARGB = Color.GREEN;
        notification.ledOnMS = 1000;
        notification.ledOffMS = 1000;
        notification.tickerText = tikcertextstring;
        return notification;

    }

}
