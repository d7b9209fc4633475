/*
 * Supplies heartbeat messages to Apache MINA's keep-alive filter. getRequest builds a JSON body
 * with cmd GET plus the sid and token from ConfigManger, then wraps it into a Message through
 * MessageManager. isResponse parses the command of the first incoming Message and accepts GET or
 * IVT as a heartbeat reply. isRequest always returns false and getResponse returns null, so no
 * incoming message is answered as a ping.
 */
package com.galvatro.android53kf.Tcp53Service;

import android.content.Context;
import android.text.TextUtils;

import com.galvatro.android53kf.Tcp53Request.Tcp53Command;
import com.galvatro.android53kf.log.CrashApplication;
import com.galvatro.android53kf.log.Log;
import com.galvatro.android53kf.unit.ConfigManger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.keepalive.KeepAliveMessageFactory;
import org.json.JSONObject;

/**
 * <p>
 * Description:心跳包
 * </p>
 */
public class ClientKeepAliveFactoryImpl implements KeepAliveMessageFactory {
    private final static String TAG = "ClientKeepAliveFactoryImpl";
    private static Message heardMessage;
    private Context context;
    private CrashApplication crashApplication;


    public ClientKeepAliveFactoryImpl(Context context) {
        this.context = context;
        crashApplication=CrashApplication.getApplicationInstance();

    }

    @Override
    public boolean isRequest(IoSession session, Object message) {


        if (message instanceof MessageProto.Message) {

        }


        if (message instanceof Message) {

        }

        return false;
    }

    @Override
    public boolean isResponse(IoSession session, Object message) {
        // Stays false for an empty body, an empty list, or any command other than GET and IVT.
        boolean b = false;
        List<Message> msglist = new ArrayList<Message>();
        Log.d(TAG, "isResponse----------------:" + message.getClass().getName());
        // Only an exact ArrayList counts as a batch; any other object is cast to Message, and one
        // of another type throws ClassCastException.
        if (message.getClass().equals(ArrayList.class)) {
            msglist = (List) message;
        } else {
            Message msg = (Message) message;
            msglist.add(msg);
        }
        Iterator<Message> iterator = msglist.iterator();
        // 只判断第一条消息
        if (iterator.hasNext()) {
            Message msg = iterator.next();
            Log.d(TAG, "isResponse----------------:" + msg.getBody());

            // 判断服务器端接收到的信息体是否为空
            if (TextUtils.isEmpty(msg.getBody())) {
                // 当我们的信息体为空时，我们判定此次会话不是一次正常的心跳
            } else {
                String cmd = Tcp53AnswerHelper.getInstance().parseTcpMessage(msg);

                // For example, a first message parsed to "IVT" gives true, while one parsed to
                // "QST" gives false.
                if (Tcp53Command.GET.equals(cmd)||Tcp53Command.IVT.equals(cmd)){

                    b = true;
                }
            }
        }
        return b;


    }

    @Override
    public Object getRequest(IoSession session) {
        // 返回一个心跳信息，之后，客户端向服务端发送它，我们就是通过此种方式告知服务端，我们是活着的，请不要主动断开连接
        Log.d("GET123", "get request");
        JSONObject jsonObject = new JSONObject();
        String body = null;
        // If building the JSON fails, the error is printed and body stays null, yet a Message is
        // still created and returned with that null body.
        try {
            jsonObject.put("cmd", Tcp53Command.GET);
            jsonObject.put("sid", ConfigManger.getInstance(context).getString("UserId"));
            jsonObject.put("token", ConfigManger.getInstance(context).getString("srv_token"));
            body = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The message is kept in a static field, so each call overwrites the one shared by all
        // instances.
        heardMessage = MessageManager.getMessage(context, "", "", body, 10);

        return heardMessage;

    }

    @Override
    public Object getResponse(IoSession session, Object request) {

        return null;
    }

}
