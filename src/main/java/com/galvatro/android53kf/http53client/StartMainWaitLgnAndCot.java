/*
 * Waits for the "53kf.action.LGNAndCOT" broadcast and then opens the Main53kf screen. getInstance
 * stores the context and returns one shared receiver, and RegisteredLGNAndCOTBroadcast registers
 * that receiver on the context. onReceive or UnRegisteredLGNAndCOTBroadcast unregisters it, with
 * isRegistered keeping the unregister from running twice.
 */
package com.galvatro.android53kf.http53client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.galvatro.android53kf.activity.main.Main53kf;

public class StartMainWaitLgnAndCot extends BroadcastReceiver {

    private static final String TAG = StartMainWaitLgnAndCot.class.getSimpleName();

    private static StartMainWaitLgnAndCot startMainWaitLgnAndCot;

    /**
     * Replaced on every getInstance call, so registering and unregistering use the context passed
     * most recently.
     */
    private static Context context;

    private boolean isRegistered = false;

    private StartMainWaitLgnAndCot() {
    }

    public static StartMainWaitLgnAndCot getInstance(Context mcontext) {
        context = mcontext;
        if (startMainWaitLgnAndCot == null) {
            startMainWaitLgnAndCot = new StartMainWaitLgnAndCot();
        }
        return startMainWaitLgnAndCot;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("53kf.action.LGNAndCOT".equals(intent.getAction())) {
            Log.v(TAG, "COT广播");
            // 开启客服主界面
            Intent intentStartMain53kfActivity = new Intent(context, Main53kf.class);
            intentStartMain53kfActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // NEW_TASK is needed to start an activity from a receiver's context, and CLEAR_TASK
            // together with it removes the activities already in that task.
            intentStartMain53kfActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intentStartMain53kfActivity);

            // Unregistering only while the flag is set avoids the IllegalArgumentException Android
            // throws for a receiver that is not registered.
            if (isRegistered) {
                isRegistered = false;
                context.unregisterReceiver(startMainWaitLgnAndCot);
            }

            // 终止广播继续传递
            abortBroadcast();
        }
    }


    /**
     * 注册接收LGN,COT广播的接收者.
     */
    public void RegisteredLGNAndCOTBroadcast() {
        isRegistered = true;
        com.galvatro.android53kf.unit.Log.logD(TAG, "RegisteredLGNAndCOTBroadcast");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("53kf.action.LGNAndCOT");
        context.registerReceiver(startMainWaitLgnAndCot, intentFilter);
    }

    /**
     * 解除注册接收LGN,COT广播的接收者.
     */
    public void UnRegisteredLGNAndCOTBroadcast() {
        if (isRegistered) {
            isRegistered = false;
            context.unregisterReceiver(startMainWaitLgnAndCot);
        }
    }
}
