/*
 * Drives the in-app update dialog through one shared listener kept in static fields. getInstance
 * records the current activity and drops any cached dialog. A message with code 105 or 106 sent to
 * the static handler stores the DownResMessage it carries and shows the dialog. The confirm button
 * starts the download through DownloadUnit when the status is 1. When the status is 0, it posts a
 * notification and opens the installer for the downloaded file. The exit button stops
 * Tcp53ConnectService and kills the process.
 */
package com.galvatro.android53kf.Tcp53Service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.unit.DownResMessage;
import com.galvatro.android53kf.unit.Filestool;
import com.galvatro.android53kf.unit.Notification53Manager;
import com.galvatro.android53kf.widget.DialogNotice;

public class DownBtnClickListener implements View.OnClickListener, Handler.Callback {
    private DownResMessage downResMessage;
    private static DialogNotice DownAppDialog;
    public static DownBtnClickListener listener;

    private static Activity activity;

    /**
     * The listener is created once, but each call swaps in the new activity and clears the dialog,
     * so the next getDownAppDialog builds one bound to that activity.
     */
    public static DownBtnClickListener getInstance(Activity activity) {
        DownBtnClickListener.activity = activity;
        DownAppDialog = null;
        if (listener == null) {
            listener = new DownBtnClickListener();
        }
        return listener;
    }

    /**
     * Handler(Callback) binds to the looper of the thread running this constructor, so the first
     * getInstance call must happen on a thread with a looper, such as the main thread.
     */
    public DownBtnClickListener() {
        handler = new Handler(this);
    }

    /**
     * getHandler returns null until the first instance is built.
     */
    private static Handler handler;

    public static Handler getHandler() {
        return handler;
    }

    public final static int HANDLER_CAN_DOWN_NEW_APP = 105;
    public final static int HANDLER_install_NEW_APP = 106;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_btn01:
                if (getDownAppDialog(activity).isShowing()) {
                    getDownAppDialog(activity).dismiss();
                }

                // If no handler message has set downResMessage, this throws NullPointerException;
                // statuses other than 0 and 1 only close the dialog.
                switch (downResMessage.getStatus()) {
                    // 可以下载新版本
                    case 1:
                        DownloadUnit.beginDownApp(activity, downResMessage);
                        break;
                    // 已经下载完成，直接安装
                    case 0:
                        Uri uri = Uri.parse(downResMessage.getLoadPath());
                        Intent installIntent = new Intent(Intent.ACTION_VIEW);
                        installIntent.setDataAndType(uri,
                                "application/vnd.android.package-archive");
                        Notification53Manager.getInstance(activity).sendNotification(installIntent,
                                "下载完成,点击安装",
                                "53客服",
                                "下载完成，点击安装",
                                0,
                                "talk");
                        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(installIntent);
                        break;
                }
                break;
            case R.id.dialog_btn02:
                // Stopping the service and killing the process happen only while the dialog is
                // showing; otherwise the click does nothing.
                if (getDownAppDialog(activity).isShowing()) {
                    getDownAppDialog(activity).dismiss();
                    Filestool.TryStopService(activity, Tcp53ConnectService.class.getName());
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
                break;
        }
    }

    public DialogNotice getDownAppDialog(Activity activity) {
        if (DownAppDialog == null) {
            DownAppDialog = new DialogNotice(activity, R.style.DialogWithTwoBtn, DialogNotice.DialogWithTwoBtn, false);
            DownAppDialog.setTitlText("53客服在线更新");
            DownAppDialog.setContentText("是否现在开始更新？");
            DownAppDialog.getBtn01().setText("确认");
            DownAppDialog.getBtn02().setText("退出");
            DownAppDialog.getBtn01().setOnClickListener(this);
            DownAppDialog.getBtn02().setOnClickListener(this);
        }
        return DownAppDialog;
    }

    @Override
    public boolean handleMessage(android.os.Message msg) {
        // Both codes act alike, and a null obj keeps the previous downResMessage. Returning false
        // lets the Handler also run its own handleMessage.
        switch (msg.what) {
            case HANDLER_CAN_DOWN_NEW_APP:
                if (msg.obj != null) {
                    downResMessage = (DownResMessage) msg.obj;

                }
                if (!getDownAppDialog(activity).isShowing()) {
                    getDownAppDialog(activity).show();
                }
                break;
            case HANDLER_install_NEW_APP:
                if (msg.obj != null) {
                    downResMessage = (DownResMessage) msg.obj;

                }
                if (!getDownAppDialog(activity).isShowing()) {
                    getDownAppDialog(activity).show();
                }
                break;
        }
        return false;
    }
}
