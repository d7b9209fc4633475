/*
 * Receives decoded protocol messages from a MINA session, turns each one into an Android message
 * for the UI-side dispose handler, and has Tcp53AnswerHelper reply on the same session. The
 * decoder delivers a List of Message per event. messageReceived sorts that list by the body's
 * sort_time and then takes each item in turn. Tcp53AnswerHelper.parseTcpMessage names the item's
 * command, and the command picks a what code of Tcp53MinaIoDisposeHandler. Packets already seen
 * under their data_num header are dropped through MessagePacketCache. A single shared instance is
 * used, and setHandler must be called before traffic arrives.
 */
package com.galvatro.android53kf.Tcp53Service;

import android.content.Context;
import android.util.Log;

import com.galvatro.android53kf.unit.CacheEntity;
import com.galvatro.android53kf.unit.ConfigManger;
import com.galvatro.android53kf.unit.Filestool;
import com.galvatro.android53kf.unit.MessagePacketCache;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.json.JSONException;
import org.json.JSONObject;

public class Tcp53MinaIoHandlerAdapter extends IoHandlerAdapter {

    /**
     * Shared instance, created on the first getInstance call and returned by every later call.
     */
    private static Tcp53MinaIoHandlerAdapter tcp53MinaIoHandlerAdapter;
    /**
     * Replaced on every getInstance call. Used for config reads, the device id and stopping the
     * connect service.
     */
    private Context context;
    /**
     * Its Android Handler receives every dispatched item, and messageReceived dereferences it for
     * each one, so it must be set before the first message arrives.
     */
    private Tcp53MinaIoDisposeHandler handler;

    /**
     * Re-read from ConfigManger at the start of every messageReceived call.
     */
    private String visitorCheckPermission;

    private static final String TAG = "Tcp53MinaIoHandlerAdapter";

    /**
     * Returns the shared instance, creating it on first use.
     */
    public static Tcp53MinaIoHandlerAdapter getInstance(Context context) {

        android.util.Log.e(TAG, "Tcp53MinaIoHandlerAdapter 获取中");
        if (tcp53MinaIoHandlerAdapter == null) {
            Log.d(TAG, "Tcp53MinaIoHandlerAdapter 被建立");
            tcp53MinaIoHandlerAdapter = new Tcp53MinaIoHandlerAdapter();
        }
        // Even an existing instance takes the new context, and Tcp53AnswerHelper is given the same
        // one, so both act on the most recent caller's context.
        tcp53MinaIoHandlerAdapter.context = context;
        Tcp53AnswerHelper.getInstance().setContext(context);
        return tcp53MinaIoHandlerAdapter;
    }

    public Tcp53MinaIoDisposeHandler getHandler() {
        return handler;
    }

    public void setHandler(Tcp53MinaIoDisposeHandler handler) {
        this.handler = handler;
    }

    @Override
    public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
        super.exceptionCaught(session, cause);
        com.galvatro.android53kf.unit.Log.logD("123", cause.getMessage());
        com.galvatro.android53kf.unit.Log.logD(TAG, "exceptionCaught");

    }

    @Override
    public void messageReceived(IoSession session, Object message) throws Exception {
        com.galvatro.android53kf.unit.Log.logD("123", "message receive:");
        com.galvatro.android53kf.log.Log.d("LOK分发", "LOK1");
        super.messageReceived(session, message);
        visitorCheckPermission = ConfigManger.getInstance(context).getString("webvistorcheck_permission");
        // The protocol decoder is expected to hand over a List of Message, and any other object
        // fails this cast.
        List<Message> msglist = (List<Message>) message;

        // Sorting is skipped for a single item. LinkedCompatator puts earlier sort_time first,
        // comparing whole seconds.
        if (msglist.size() > 1) {
            Collections.sort(msglist, new LinkedCompatator());
        }

        for (Message msg : msglist) {

            com.galvatro.android53kf.log.Log.d("LOK分发", "LOK2");

            android.util.Log.d(TAG, "msg_body:---------------" + msg.getBody());

            // A fresh android.os.Message is taken from the UI handler's pool for each item and
            // carries the protocol Message as obj.
            android.os.Message msgTcp = handler.getHandler().obtainMessage();
            msgTcp.obj = msg;

            //状态码4002：关闭当前连接并停止处理
            if ("4002".equals(msg.getParameter("status_code"))) {
                com.galvatro.android53kf.log.Log.d("LOK分发", "LOK3");

                // close(true) closes the session at once without waiting for queued writes. The
                // null check covers the case where no connect future exists.
                if (Tcp53ConnectService.getConnectFuture() != null) {

                    com.galvatro.android53kf.log.Log.d("LOK分发", "LOK4");

                    Tcp53ConnectService.getConnectFuture().getSession().close(true);
                }
                // Returning rather than continuing discards all remaining items in the sorted
                // batch, not just this one.
                return;
            }

            //如果是错误代码为9999
            if ("9999".equals(msg.getParameter("status_code"))) {
                com.galvatro.android53kf.log.Log.d("LOK分发", "LOK5");
                // The error is posted to the UI before the command is parsed, so the UI sees every
                // 9999 item. The service is stopped only when the failing command was LGN.
                msgTcp.what = Tcp53MinaIoDisposeHandler.Handler_error;
                handler.getHandler().sendMessage(msgTcp);

                String cmd = Tcp53AnswerHelper.getInstance().parseTcpMessage(msg);
                if (cmd != null && cmd.equals("LGN")) {

                    com.galvatro.android53kf.unit.Log.logD(TAG, "lgn 错误代码 9999 关闭服务");
                    Filestool.TryStopService(context, Tcp53ConnectService.class.getName());
                }
                // As with 4002, the rest of the batch is not processed.
                return;
            }

            // Always true at this point, because 9999 items have already returned.
            if (!"9999".equals(msg.getParameter("status_code"))) {
                com.galvatro.android53kf.log.Log.d("LOK分发", "LOK6");
                String cmd = Tcp53AnswerHelper.getInstance().parseTcpMessage(msg);

                // An unparsed message is skipped, and nothing is dispatched or answered for it.
                if (cmd == null) {
                    continue;
                }

                // The data_num header is the packet sequence number used to drop repeats. Items
                // without it, or with an empty value, are never checked.
                String packet_num = msg.getHeader("data_num");

                //根据包序列号，把这个msg放进缓存
                if (packet_num != null && !"".equals(packet_num)) {
                    // For example, the first item with data_num "17" is cached with 15 * 1000L =
                    // 15000. A later item with "17", while getCacheInfo still returns that entry,
                    // matches the key and is skipped.
                    CacheEntity cacheEntity = MessagePacketCache.getCacheInfo(packet_num);

                    if (cacheEntity == null) {
                        CacheEntity cacheEntity1 = new CacheEntity(packet_num, msg, 15 * 1000L, false);
                        MessagePacketCache.putCache(packet_num, cacheEntity1);
                    } else if (cacheEntity != null && cacheEntity.getKey().equals(msg.getHeaders().get("data_num"))) {
                        continue;
                    } else {
                        CacheEntity cacheEntity1 = new CacheEntity(packet_num, msg, 15 * 1000L, false);
                        MessagePacketCache.putCache(packet_num, cacheEntity1);
                    }
                }

                android.util.Log.d(TAG, "msg--------" + msg.getBody());

                // Commands with no branch keep what = 0 from obtainMessage and are still sent. LOT
                // and STE stop the service but still reach the UI and the answer helper. Some
                // commands share a code: NCO/QUIT Handler_NCO, CULN/ULN Handler_CULN, ISWO/SWI
                // Handler_ISWO.
                if (cmd.equals("LGN")) {
                    msgTcp.what = Tcp53MinaIoDisposeHandler.Handler_LGN;

                } else if (cmd.equals("SRV")) {
                    msgTcp.what = Tcp53MinaIoDisposeHandler.Handler_SRV;

                } else if (cmd.equals("QUSR")) {
                    msgTcp.what = Tcp53MinaIoDisposeHandler.Handler_QUSR;
                } else if (cmd.equals("QCOM")) {
                    msgTcp.what = Tcp53MinaIoDisposeHandler.Handler_QCOM;
                } else if (cmd.equals("COT")) {
                    msgTcp.what = Tcp53MinaIoDisposeHandler.Handler_COT;

                } else if (cmd.equals("VUSR")) {
                    msgTcp.what = Tcp53MinaIoDisposeHandler.Handler_VUSR;
                } else if (cmd.equals("EUSR")) {
                    msgTcp.what = Tcp53MinaIoDisposeHandler.Handler_EUSR;
                } else if (cmd.equals("SIGN")) {
                    msgTcp.what = Tcp53MinaIoDisposeHandler.Handler_SIGN;
                } else if (cmd.equals("AQST")) {
                    msgTcp.what = Tcp53MinaIoDisposeHandler.Handler_AQST;
                } else if (cmd.equals("SQST")) {
                    msgTcp.what = Tcp53MinaIoDisposeHandler.Handler_SQST;
                } else if (cmd.equals("AUSR")) {
                    msgTcp.what = Tcp53MinaIoDisposeHandler.Handler_AUSR;
                } else if (cmd.equals("LMSG")) {
                    msgTcp.what = Tcp53MinaIoDisposeHandler.Handler_LMSG;
                } else if (cmd.equals("PDT")) {
                    // 消息推广
                    msgTcp.what = Tcp53MinaIoDisposeHandler.Handler_PDT;
                } else if (cmd.equals("VDT")) {
                    // 获取系统消息
                    msgTcp.what = Tcp53MinaIoDisposeHandler.Handler_VDT;
                } else if (cmd.equals("ACOM")) {
                    msgTcp.what = Tcp53MinaIoDisposeHandler.Handler_ACOM;
                } else if (cmd.equals("EDT")) {
                    msgTcp.what = Tcp53MinaIoDisposeHandler.Handler_EDT;
                } else if (cmd.equals("NCO")) {
                    msgTcp.what = Tcp53MinaIoDisposeHandler.Handler_NCO;

                    if (Filestool.getDeviceId(context).equals("")) {
                    }
                } else if (cmd.equals("QCD")) {
                    msgTcp.what = Tcp53MinaIoDisposeHandler.Handler_QCD;
                } else if (cmd.equals("DELR")) {
                    msgTcp.what = Tcp53MinaIoDisposeHandler.Handler_DELR;
                } else if (cmd.equals("LGC")) {
                    msgTcp.what = Tcp53MinaIoDisposeHandler.Handler_LGC;
                } else if (cmd.equals("SRV")) {
                    msgTcp.what = 105024;
                } else if (cmd.equals("CLNK")) {
                    msgTcp.what = Tcp53MinaIoDisposeHandler.Handler_CLNK;
                } else if (cmd.equals("CULN")) {
                    msgTcp.what = Tcp53MinaIoDisposeHandler.Handler_CULN;
                } else if (cmd.equals("IQST")) {
                    msgTcp.what = Tcp53MinaIoDisposeHandler.Handler_IQST;
                } else if (cmd.equals("GUI")) {
                    msgTcp.what = Tcp53MinaIoDisposeHandler.Handler_GUI;
                } else if (cmd.equals("SUI")) {
                    msgTcp.what = Tcp53MinaIoDisposeHandler.Handler_SUI;
                } else if (cmd.equals("QLM")) {
                    msgTcp.what = Tcp53MinaIoDisposeHandler.Handler_QLM;
                } else if (cmd.equals("RLM")) {
                    msgTcp.what = Tcp53MinaIoDisposeHandler.Handler_RLM;
                } else if (cmd.equals("LOT")) {
                    Filestool.TryStopService(context, Tcp53ConnectService.class.getName());
                } else if (cmd.equals("FBK")) {
                    msgTcp.what = Tcp53MinaIoDisposeHandler.Handler_FBK;
                } else if (cmd.equals("UORI")) {
                    msgTcp.what = Tcp53MinaIoDisposeHandler.Handler_UORI;
                } else if (cmd.equals("ILST")) {
                    msgTcp.what = Tcp53MinaIoDisposeHandler.Handler_ILST;
                } else if (cmd.equals("ISWO")) {
                    msgTcp.what = Tcp53MinaIoDisposeHandler.Handler_ISWO;
                } else if (cmd.equals("ISWI")) {
                    msgTcp.what = Tcp53MinaIoDisposeHandler.Handler_ISWI;
                } else if (cmd.equals("TOQST")) {
                    msgTcp.what = Tcp53MinaIoDisposeHandler.Handler_TOQST;
                } else if (cmd.equals("TOSWH")) {
                    msgTcp.what = Tcp53MinaIoDisposeHandler.Handler_TOSWH;
                } else if (cmd.equals("CCOL")) {
                    msgTcp.what = Tcp53MinaIoDisposeHandler.Handler_CCOL;
                } else if (cmd.equals("CLOK")) {
                    msgTcp.what = Tcp53MinaIoDisposeHandler.Handler_CLOK;
                } else if (cmd.equals("STQ")) {
                    msgTcp.what = Tcp53MinaIoDisposeHandler.Handler_STQ;
                } else if (cmd.equals("GAI")) {
                    msgTcp.what = Tcp53MinaIoDisposeHandler.Handler_GAI;
                } else if (cmd.equals("CCDT")) {
                    msgTcp.what = Tcp53MinaIoDisposeHandler.Handler_CCDT;
                } else if (cmd.equals("LOK")) {
                    com.galvatro.android53kf.log.Log.d("LOK分发", "LOK7");
                    msgTcp.what = Tcp53MinaIoDisposeHandler.Handler_LOK;
                } else if (cmd.equals("QST")) {
                    //根据body中是否带有from字段区分消息类型
                    String body = msg.getBody();
                    if(body.startsWith("["))
                    {
                        body = body.substring(1,body.length()-1);
                    }
                    msg.setBody(body);
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        // Throws JSONException when "from" is absent or the body is not a JSON
                        // object. In that case the message becomes Handler_AQST; with "from"
                        // present it becomes Handler_SQST.
                        jsonObject.getString("from");
                        msgTcp.what = Tcp53MinaIoDisposeHandler.Handler_SQST;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        msgTcp.what = Tcp53MinaIoDisposeHandler.Handler_AQST;
                    }
                } else if (cmd.equals("ULN")) {
                    msgTcp.what = Tcp53MinaIoDisposeHandler.Handler_CULN;
                } else if (cmd.equals("ACC")) {
                    msgTcp.what = Tcp53MinaIoDisposeHandler.Handler_ACC;
                } else if (cmd.equals("ACL")) {
                    msgTcp.what = Tcp53MinaIoDisposeHandler.Handler_ACL;
                } else if (cmd.equals("QUIT")) {
                    msgTcp.what = Tcp53MinaIoDisposeHandler.Handler_NCO;
                } else if (cmd.equals("SWI")) {
                    msgTcp.what = Tcp53MinaIoDisposeHandler.Handler_ISWO;
                } else if (cmd.equals("STE")) {
                    Filestool.TryStopService(context, Tcp53ConnectService.class.getName());
                } else if (cmd.equals("IVT")) {
                    Log.i("IVT", "IVT");
                }

                // The UI is notified first, and then the answer helper processes the item on this
                // MINA thread. Commands that only stop the service still go through both steps.
                handler.getHandler().sendMessage(msgTcp);
                Tcp53AnswerHelper.getInstance().parseTcpMessageAndAnswer(session, msg);

            }
        }
    }

    /**
     * Orders messages by the sort_time field of their JSON bodies, ignoring one pair of wrapping
     * brackets.
     */
    private class LinkedCompatator implements Comparator<Message>{

        @Override
        public int compare(Message lhs, Message rhs) {

            String time1 = "";
            String time2 ="";

            try {
                String body1 = lhs.getBody();
                String body2 = rhs.getBody();

                if(body1.startsWith("["))
                {
                    body1 = body1.substring(1,body1.length()-1);
                }
                if(body2.startsWith("["))
                {
                    body2 = body2.substring(1,body2.length()-1);
                }
                JSONObject jsonObject1 = new JSONObject(body1);
                time1 = jsonObject1.getString("sort_time");
                JSONObject jsonObject2 = new JSONObject(body2);
                time2 = jsonObject2.getString("sort_time");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Times are cut to whole seconds before subtracting. For example, 5500 and 4999 give 5
            // - 4 = 1, so lhs sorts after. 5500 and 5001 compare equal, and Collections.sort is
            // stable, so such items keep their arrival order.
            return  (int)(Long.valueOf(time1) / 1000 - Long.valueOf(time2) / 1000);

        }
    }

    @Override
    public void messageSent(IoSession session, Object message) throws Exception {
        super.messageSent(session, message);
        com.galvatro.android53kf.unit.Log.logD(TAG, "messageSent");

        Tcp53AnswerHelper.getInstance().addMessageList(session, (Message) message);

    }

    @Override
    public void sessionClosed(IoSession session) throws Exception {
        super.sessionClosed(session);
        com.galvatro.android53kf.unit.Log.logD(TAG, "sessionClosed");

        Tcp53ConnectService.mHasNetWork = false;

    }

    /**
     * This callback and the two below only log after the default handling.
     */
    @Override
    public void sessionCreated(IoSession session) throws Exception {
        super.sessionCreated(session);
        com.galvatro.android53kf.unit.Log.logD(TAG, "sessionCreated");
    }

    @Override
    public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
        super.sessionIdle(session, status);
        com.galvatro.android53kf.unit.Log.logD(TAG, "sessionIdle");
    }

    @Override
    public void sessionOpened(IoSession session) throws Exception {
        super.sessionOpened(session);
        com.galvatro.android53kf.unit.Log.logD(TAG, "sessionOpened");
    }


}
