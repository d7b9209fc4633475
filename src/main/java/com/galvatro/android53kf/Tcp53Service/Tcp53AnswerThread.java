/*
 * Runs a daemon loop that resends messages still waiting for a receipt. Every second it scans the
 * pending-message map held by Tcp53AnswerHelper. Any entry whose last send is at least 10 seconds
 * old and whose retry count is below 3 is written again to the current IoSession, and its time and
 * count are updated. getInstance builds and starts a fresh thread when none exists or the static
 * start flag is false. The loop ends once that flag is cleared or a newer instance replaces it.
 */
package com.galvatro.android53kf.Tcp53Service;

import android.content.Context;
import android.util.Log;

import com.galvatro.android53kf.unit.ConfigManger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.mina.core.session.IoSession;

public class Tcp53AnswerThread extends Thread {

    private static final String TAG = "Tcp53AnswerThread";
    private static Context appContext;
    private IoSession ioSession;
    private ConfigManger configManger;
    private static Tcp53AnswerThread answerThread;
    private static boolean isStart = true;
    private static Map<String, String> sendFailedMessage;

    public Tcp53AnswerThread(String name) {
        super();
        this.setName(name);
        // Registering the new instance here makes any older thread leave its loop, because run()
        // continues only while answerThread still points to itself.
        answerThread = this;
        // appContext is static and only set through setContext on an existing instance, so the
        // first instance is built with whatever it held at that point.
        configManger = ConfigManger.getInstance(appContext);
    }


    public static Tcp53AnswerThread getInstance() {
        // After setStart(false), the next call builds and starts a new thread.
        if (answerThread == null || !isStart) {
            answerThread = new Tcp53AnswerThread(TAG);
            answerThread.setDaemon(true);
            isStart = true;
            answerThread.start();
            Log.e(TAG, "应答线程启动--->>>");
            // The failed-message map is only created here and is replaced by an empty map on every
            // restart, so callers of getSendFailedMessage see no map until the first thread
            // starts.
            sendFailedMessage = new HashMap<>();
        }
        return answerThread;
    }

    public static Map<String, String> getSendFailedMessage() {
        return sendFailedMessage;
    }


    public void setContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public void setIo(IoSession io) {
        ioSession = io;
    }

    public boolean isStart() {
        return isStart;
    }

    public void setStart(boolean start) {
        isStart = start;
    }

    //重试3次
    private static final int resendCount = 3;

    //消息发送失败重传间隔时间
    private static final long interval = 10000;

    @Override
    public void run() {
        //每秒检查一次，消息超过10秒没有回执就重新发送。
        while (isStart && answerThread == this) {

            Map<String, Tcp53AnswerMessage> messageMap = Tcp53AnswerHelper.getInstance().getAnswerMessageMap();
            Iterator<Map.Entry<String, Tcp53AnswerMessage>> it = messageMap.entrySet().iterator();
            while (it.hasNext()) {
                try {
                    Map.Entry<String, Tcp53AnswerMessage> entry = it.next();
                    String key = entry.getKey();
                    // The message is read again by key and skipped when the lookup returns
                    // nothing.
                    Tcp53AnswerMessage msg = Tcp53AnswerHelper.getInstance().getAnswerMessageMap().get(key);
                    if (null != msg) {
                        long curTime = System.currentTimeMillis();
                        //如果10秒没收到回执，并且重试次数小于3，就自动重试
                        if (curTime - msg.getTime() >= interval && msg.getCount() < resendCount) {
                            if (null == ioSession) {
                                // This exits only the scan of the current pass; the outer loop
                                // sleeps and rescans, so resends wait until setIo supplies a
                                // session.
                                break;
                            }
                            ioSession.write(msg.getMessage());
                            msg.setTime(curTime);
                            msg.addUpCount();
                        } else if (curTime - msg.getTime() >= interval && msg.getCount() >= resendCount) {
                            //重试次数用尽，不再处理
                        }
                    }
                } catch (Exception e) {
                    // A failure on one entry is logged and the scan moves on to the next entry.
                    Log.e(getName(), e.toString());
                }
            }

            try {
                sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

}
