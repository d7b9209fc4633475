/*
 * Handles the marketing traffic posted with the PDT, VDT and EDT codes. The JSON body of the
 * protocol Message is parsed with Gson, blank titles and contents are filled, and the result is
 * stored through SqlDbMessage or SqlDbMethod. PDT items are announced by an ordered broadcast,
 * while VDT and EDT results go to the single registered CallBackTcpMarketLinstener. A single
 * shared instance exists, and its Handler is bound to the looper of the thread that first calls
 * getInstance. Other codes reaching this handler do nothing here.
 */
package com.galvatro.android53kf.Tcp53Service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.galvatro.android53kf.SqlliteDB.Entities.MarketMessage;
import com.galvatro.android53kf.SqlliteDB.SqlDbMessage;
import com.galvatro.android53kf.SqlliteDB.SqlDbMethod;
import com.galvatro.android53kf.Tcp53Response.DetailMessage;
import com.galvatro.android53kf.Tcp53Response.Tcp53EDTResponse;
import com.galvatro.android53kf.Tcp53Response.Tcp53PDTResponse;
import com.galvatro.android53kf.Tcp53Response.Tcp53VDTResponse;
import com.galvatro.android53kf.Tcp53Response.Tcp53VDTevaluationResponse;
import com.galvatro.android53kf.unit.ConfigManger;
import com.galvatro.android53kf.unit.Filestool;
import com.galvatro.android53kf.unit.Log;

/**
 * Description: Mina.IoSessionMessage.Handler
 */
public class Tcp53MinaIoMarketDisposeHandler implements Handler.Callback {
    /**
     * Static and overwritten by every getInstance call. Used for the database, config, toasts and
     * broadcasts.
     */
    private static Context context;
    /**
     * Bound once in the constructor to whatever context was current then.
     */
    private SqlDbMethod dbMethod;
    private static Tcp53MinaIoMarketDisposeHandler tcp53MinaIoMarketDisposeHandler;
    /**
     * Handler(Callback) attaches to the creating thread's looper, so the first getInstance must
     * run on a thread with a looper.
     */
    private static Handler handler;
    private CallBackTcpMarketLinstener callBackTcpMarketLinstener;
    private static final String TAG = "Tcp53MinaIoMarketDisposeHandler";

    /**
     * Relies on getInstance having set the static context before this runs.
     */
    private Tcp53MinaIoMarketDisposeHandler() {
        this.handler = new Handler(this);
        dbMethod = SqlDbMethod.getInstance(context);
    }

    public static Tcp53MinaIoMarketDisposeHandler getInstance(Context context) {
        // Assigned before construction so that the constructor's SqlDbMethod.getInstance receives
        // it.
        Tcp53MinaIoMarketDisposeHandler.context = context;
        if (tcp53MinaIoMarketDisposeHandler == null) {
            tcp53MinaIoMarketDisposeHandler = new Tcp53MinaIoMarketDisposeHandler();
        }
        return tcp53MinaIoMarketDisposeHandler;
    }

    @Override
    public boolean handleMessage(android.os.Message msg) {
        Message message = null;
        Gson gson = null;
        if (msg.obj != null) {
            message = (Message) msg.obj;
            gson = new Gson();
        }

        switch (msg.what) {
            case Tcp53MinaIoDisposeHandler.Handler_PDT:
            {
                /* PDT-消息推广 */
                Log.logD(TAG, "PDT-消息推广");
                Tcp53PDTResponse tcp53PDTResponse = gson.fromJson(message.getBody(), Tcp53PDTResponse.class);
                // One PDT body may carry several details, and each is stored and announced
                // separately.
                DetailMessage[] detailMessage = tcp53PDTResponse.getDetail();
                for (DetailMessage detail : detailMessage) {
                    String msg_type = detail.getType();
                    // Details that cannot be converted return null and are skipped.
                    MarketMessage marketMessage = DetailMessage.castDetailMessageTomarketMessage(detail);
                    if (marketMessage != null) {
                        if (TextUtils.isEmpty(marketMessage.getTitle())) {
                            marketMessage.setTitle("不明消息");
                        }
                        if (TextUtils.isEmpty(marketMessage.getContent())) {
                            marketMessage.setContent("不明内容");
                        }
                        // Rows are tagged with the current UserId from config, so stored messages
                        // belong to the logged-in user.
                        marketMessage.setUserid(ConfigManger.getInstance(context).getString("UserId"));
                        SaveAndNotify(marketMessage);
                        //type为0时同时按VDT保存
                        if ("0".equals(msg_type)) {
                            try {
                                Tcp53VDTResponse tcp53vdtResponse =
                                        DetailMessage.castDetailMessageToTcp53VDTResponse(detail);
                                if (tcp53vdtResponse != null) {

                                    if (TextUtils.isEmpty(tcp53vdtResponse.getTitle())) {
                                        tcp53vdtResponse.setTitle("不明消息");
                                    }
                                    if (TextUtils.isEmpty(tcp53vdtResponse.getContent())) {
                                        tcp53vdtResponse.setContent("不明内容");
                                    }
                                    tcp53vdtResponse.setUserid(ConfigManger.getInstance(context).getString
                                            ("UserId"));
                                    tcp53vdtResponse.setIsread(1);
                                    Tcp53VDTevaluationResponse[] comment = tcp53vdtResponse.getComment();
                                    for (Tcp53VDTevaluationResponse eva : comment) {
                                        eva.setIssend(1);
                                    }
                                    SaveVDTAndNotify(Tcp53MinaIoDisposeHandler.Handler_VDT, tcp53vdtResponse);
                                }
                            } catch (Exception e) {
                                android.util.Log.e(TAG, "Handler_VDT: " + e.toString());
                            }
                        }
                    }
                }
            }
            break;
            case Tcp53MinaIoDisposeHandler.Handler_VDT:
                Log.logD(TAG, "VDT-获取系统消息");
                // Any parse or storage failure here is only logged.
                try {
                    Tcp53VDTResponse tcp53vdtResponse = gson.fromJson(message.getBody(), Tcp53VDTResponse.class);
                    if (tcp53vdtResponse != null) {
                        if (TextUtils.isEmpty(tcp53vdtResponse.getTitle())) {
                            tcp53vdtResponse.setTitle("不明消息");
                        }
                        if (TextUtils.isEmpty(tcp53vdtResponse.getContent())) {
                            tcp53vdtResponse.setContent("不明内容");
                        }
                        tcp53vdtResponse.setUserid(ConfigManger.getInstance(context).getString("UserId"));
                        tcp53vdtResponse.setIsread(1);

                        Tcp53VDTevaluationResponse[] comment = tcp53vdtResponse.getComment();
                        for (Tcp53VDTevaluationResponse eva : comment) {
                            eva.setIssend(1);
                        }

                        SaveVDTAndNotify(Tcp53MinaIoDisposeHandler.Handler_VDT, tcp53vdtResponse);
                    }
                } catch (Exception e) {
                    android.util.Log.e(TAG, "Handler_VDT: " + e.toString());
                }

                break;
            case Tcp53MinaIoDisposeHandler.Handler_EDT:
                Tcp53EDTResponse tcp53edtResponse = gson.fromJson(message.getBody(), Tcp53EDTResponse.class);
                // Status checking, the database update and the notification all happen inside
                // SaveEDTAndNotify.
                SaveEDTAndNotify(Tcp53MinaIoDisposeHandler.Handler_EDT, tcp53edtResponse);
                break;
        }

        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

    /**
     * Status 7001 marks a successful comment post. The server's info text is shown, and the local
     * ProductEvaluation row with the given markid gets the server id and issend '1'. Any other
     * status shows a failure toast. The listener hears only about a successful update.
     */
    private void SaveEDTAndNotify(int Handler_CMD, Tcp53EDTResponse tcp53edtResponse) {
        try {
            if ("7001".equals(tcp53edtResponse.getStatus_code())) {
                Filestool.ShowToast(context, tcp53edtResponse.getDetails().getInfo());
                // Bind order matters: the evaluation id fills the first placeholder and markid the
                // second.
                boolean result = dbMethod.execSQL("update ProductEvaluation set id=?, issend = '1' where markid=?",
                        new String[]{tcp53edtResponse.getDetails().getEvaluationid(),
                                tcp53edtResponse.getDetails().getMarkid()});
                if (result) {

                    if (callBackTcpMarketLinstener != null) {
                        callBackTcpMarketLinstener.CallBackMarket(Handler_CMD, tcp53edtResponse);
                    } else {
                        android.util.Log.e(TAG, "Handler_EDT 没有设置监听");
                    }

                } else {
                    Log.logD(TAG, "EDT 修改失败 markid:" + tcp53edtResponse.getDetails().getMarkid());
                }
            } else {
                Filestool.ShowToast(context, "发表评论失败");
            }
        } catch (Exception e) {
            android.util.Log.e(TAG, "SaveEDTAndNotify: " + e.toString());
        }
    }

    /**
     * The listener is told only when the insert reports success.
     */
    private void SaveVDTAndNotify(int Handler_CMD, Tcp53VDTResponse response) {
        if (SqlDbMessage.getInstance(context).insert(response)) {
            SendCallback(Handler_CMD, response);
        }
    }

    private void SaveAndNotify(MarketMessage message) {
        // The broadcast is sent only after a successful insert. The dtid, by which the news list
        // cancels the notification of a read item, must parse as an integer to be its id.
        if (SqlDbMessage.getInstance(context).insert(message)) {
            SendBroadcastPDT(Integer.valueOf(message.getDtid()), message.getTitle(), message.getContent());
        }
    }

    /**
     * The intent is restricted to this app's own package. Being ordered, it reaches receivers one
     * at a time by priority, and any of them can abort it.
     */
    private void SendBroadcastPDT(int dtid, String title, String ctx) {
        Intent intent = new Intent();
        intent.setAction("53kf.action.PDT");
        intent.setPackage(context.getPackageName());
        intent.putExtra("Notify_title", title);
        intent.putExtra("Notify_content", ctx);
        intent.putExtra("Notify_id", dtid);
        context.sendOrderedBroadcast(intent, null);
    }

    public Handler getHandler() {
        return this.handler;
    }

    /**
     * With no listener registered, the result is logged and dropped.
     */
    public void SendCallback(int Handler_CMD, Object o) {
        if (callBackTcpMarketLinstener != null) {
            callBackTcpMarketLinstener.CallBackMarket(Handler_CMD, o);
        } else {
            android.util.Log.e(TAG, "SendCallback 没有设置产品监听事件");
        }
    }

    /**
     * 产品消息回调接口
     */
    public interface CallBackTcpMarketLinstener {
        /**
         * Receives the handler code and the parsed response: a Tcp53VDTResponse for VDT, or a
         * Tcp53EDTResponse for EDT.
         */
        void CallBackMarket(int handlerCmd, Object o);
    }

    public CallBackTcpMarketLinstener getCallBackTcpMarketLinstener() {
        return callBackTcpMarketLinstener;
    }

    /**
     * Only one listener is held, and setting a new one replaces the previous listener.
     */
    public void setCallBackTcpMarketLinstener(CallBackTcpMarketLinstener callBackTcpMarketLinstener) {
        this.callBackTcpMarketLinstener = callBackTcpMarketLinstener;
    }


}
