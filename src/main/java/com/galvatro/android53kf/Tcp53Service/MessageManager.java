/*
 * Builds and routes the messages the client sends over its socket services. Three send methods
 * hand a finished Message to a service's Handler when one is ready; otherwise they queue it in
 * that service's static messageList and ask Android to start the service. Envelope builders wrap a
 * body string in a header map holding protocol, fixed head length, packet number, addresses, body
 * byte length and a check value, or wrap it in an AccMessage or a protobuf message. The many
 * get…body methods build JSON command bodies, filling user, company, account and token fields from
 * ConfigManger on each call, and most return an empty string if building fails.
 */
package com.galvatro.android53kf.Tcp53Service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.kf.visitors.service.AccMessage;
import com.kf.visitors.service.ConnComentService;
import com.galvatro.android53kf.R;
import com.galvatro.android53kf.Tcp53Request.Tcp53AQST;
import com.galvatro.android53kf.Tcp53Request.Tcp53AUSR;
import com.galvatro.android53kf.Tcp53Request.Tcp53LGN;
import com.galvatro.android53kf.Tcp53Request.Tcp53QST;
import com.galvatro.android53kf.Tcp53Request.Tcp53QUSR;
import com.galvatro.android53kf.Tcp53Request.Tcp53RLM;
import com.galvatro.android53kf.Tcp53Request.Tcp53SRV;
import com.galvatro.android53kf.Tcp53Request.Tcp53VUSR;
import com.galvatro.android53kf.log.MD5Util;
import com.galvatro.android53kf.log.Utils;
import com.galvatro.android53kf.unit.ConfigManger;
import com.galvatro.android53kf.unit.Filestool;

import java.net.URLEncoder;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Holds only static helpers and no instance state; shared state lives in the static handlers and
 * queues of Tcp53ConnectService and ConnComentService, and in the ConfigManger values read on
 * every call.
 */
public class MessageManager {
    private static final String TAG = "MessageManager";

    /**
     * 发送消息
     */
    public static void SendMessage(Context context, Message message) {
        // Routes to the live connection only when all three checks pass: a Handler exists, a
        // connect future exists, and that future reports connected. Otherwise the message is
        // appended to Tcp53ConnectService.messageList and a start request is sent. Calling
        // startService on an already running service does not create a second instance, so
        // repeated sends while disconnected only grow the queue.
        try {
            // Message.obtain takes a message from Android's shared pool instead of allocating;
            // once sendMessage accepts it, the Handler's looper owns it and it must not be reused
            // here.
            android.os.Message msg = android.os.Message.obtain();
            // All three send paths tag the message with their service's
            // Service_handler_send_Message.
            msg.what = Tcp53ConnectService.Service_handler_send_Message;
            msg.obj = message;

            // The null checks run before isConnected, and && short-circuits, so a service that has
            // not yet created its handler or connection falls to the queue path instead of
            // throwing.
            if (Tcp53ConnectService.getHandler() != null && Tcp53ConnectService.getConnectFuture() != null && Tcp53ConnectService.getConnectFuture().isConnected()) {
                Tcp53ConnectService.getHandler().sendMessage(msg);
            } else {
                // The queue holds the app-level Message, not the pooled android.os.Message, so on
                // this path the msg built above is never sent.
                Tcp53ConnectService.messageList.add(message);//添加到消息队列
                //启动连接服务
                Intent intent = new Intent(context, Tcp53ConnectService.class);
                context.startService(intent);
            }
        } catch (Exception e) {
            // Any failure is only logged. The caller gets no signal whether the message was handed
            // over or queued.
            Log.e(TAG, "SendMessage: " + e.toString());
        }
    }

    /**
     * Uses the same checks, the same Tcp53ConnectService queue and the same service start as
     * SendMessage, and logs failures under the same SendMessage label.
     */
    public static void sendMessageToVistors(Context context, Message message) {
        try {
            android.os.Message msg = android.os.Message.obtain();
            msg.what = Tcp53ConnectService.Service_handler_send_Message;
            msg.obj = message;

            if (Tcp53ConnectService.getHandler() != null && Tcp53ConnectService.getConnectFuture() != null && Tcp53ConnectService.getConnectFuture().isConnected()) {
                Tcp53ConnectService.getHandler().sendMessage(msg);
            } else {
                Tcp53ConnectService.messageList.add(message);//添加到消息队列
                //启动连接服务
                Intent intent = new Intent(context, Tcp53ConnectService.class);
                context.startService(intent);
            }
        } catch (Exception e) {
            Log.e(TAG, "SendMessage: " + e.toString());
        }

    }

    /**
     * Targets ConnComentService, whose only gate is that its Handler exists; no connection state
     * is checked here, unlike the two Tcp53ConnectService paths.
     */
    public static void sendMessageToComment(Context context, Message message) {
        try {
            android.os.Message msg = android.os.Message.obtain();
            msg.what = ConnComentService.Service_handler_send_Message;
            msg.obj = message;

            if (ConnComentService.getHandler() != null) {
                ConnComentService.getHandler().sendMessage(msg);
            } else {
                // The add runs under a lock on the list itself, so it cannot interleave with other
                // code that synchronizes on ConnComentService.messageList.
                synchronized (ConnComentService.messageList) {
                    ConnComentService.messageList.add(message);//添加到消息队列
                }
                //启动连接服务
                Intent intent = new Intent(context, ConnComentService.class);
                context.startService(intent);
            }
        } catch (Exception e) {
            Log.e(TAG, "SendMessage: " + e.toString());
        }

    }

    /**
     * Builds a version "1.01" envelope whose data_num is computed by GeneratePackNumHelper from
     * the numeric user id; when no UserId is stored, the fixed fallback id is used instead.
     */
    public static Message getMessage(Context context, String FromAddress, String ToAddress, String body, int iJiaoyan) {
        String sUserId = ConfigManger.getInstance(context).getString("UserId");
        if (TextUtils.isEmpty(sUserId)) {
            sUserId = "100000000";//返回默认用户
        }
        // A stored UserId that is not a decimal number makes Long.valueOf throw
        // NumberFormatException, and nothing in this method catches it, so it reaches the caller.
        long userId = Long.valueOf(sUserId);

        Map<String, String> headers;
        Message message = new Message();

        headers = message.getHeaders();
        headers.put("protocol", "1.01");
        headers.put("head_length", String.valueOf(56));
        headers.put("data_type", String.valueOf(1));
        headers.put("data_num", GeneratePackNumHelper.generatePackNum(userId));
        headers.put("from", FromAddress);
        headers.put("to", ToAddress);

        // body_length counts encoded bytes, not characters: String.getBytes() uses the platform
        // default charset, UTF-8 on Android, so the body "hi你" gives 2 + 3 = 5. A null body throws
        // NullPointerException here.
        headers.put("body_length", String.valueOf(body.getBytes().length));
        // jiaoyan is the caller's check value written as a decimal string; getVistorsMessage
        // passes 10.
        headers.put("jiaoyan", String.valueOf(iJiaoyan));

        message.setBody(body);
        return message;

    }

    /**
     * Builds the same "1.01" envelope as getMessage, except that data_num is the caller's markid
     * rather than a generated packet number, so the caller decides the id the packet carries. The
     * UserId is still read and parsed, so a non-numeric stored value still throws.
     */
    public static Message getQstMessage(Context context, String FromAddress, String ToAddress, String markid, String body, int iJiaoyan) {
        String sUserId = ConfigManger.getInstance(context).getString("UserId");
        if (TextUtils.isEmpty(sUserId)) {
            sUserId = "100000000";//返回默认用户
        }
        long userId = Long.valueOf(sUserId);

        Map<String, String> headers;
        Map<String, String> parameters;
        Message message = new Message();

        headers = message.getHeaders();
        parameters = message.getParameters();

        headers.put("protocol", "1.01");
        headers.put("head_length", String.valueOf(56));
        headers.put("data_type", String.valueOf(1));
        headers.put("data_num", markid);
        headers.put("from", FromAddress);
        headers.put("to", ToAddress);

        headers.put("body_length", String.valueOf(body.getBytes().length));
        headers.put("jiaoyan", String.valueOf(iJiaoyan));

        message.setBody(body);
        return message;

    }

    /**
     * Converts an envelope to the protobuf MessageProto form. Protocol is fixed at 1, packageId is
     * copied from the data_num header, and bodyLength is recomputed as the body's byte count, for
     * example 5 for "hi你". Addresses, jiaoyan and the other headers are not carried over. The body
     * must be non-null, and the UserId parse can throw as in getMessage.
     */
    public static MessageProto.Message getProtocolMessage(Context context, Message oldMessage) {
        String sUserId = ConfigManger.getInstance(context).getString("UserId");
        if (TextUtils.isEmpty(sUserId)) {
            sUserId = "100000000";//返回默认用户
        }
        long userId = Long.valueOf(sUserId);

        MessageProto.Message.Builder builder = MessageProto.Message.newBuilder();
        builder.setProtocol(1);
        builder.setPackageId(oldMessage.getHeader("data_num"));
        builder.setBody(oldMessage.getBody());
        builder.setBodyLength(oldMessage.getBody().getBytes().length);
        return builder.build();
    }

    /**
     * sendMessageToVistors sends it on the chat connection, whose encoder needs the data_num header
     * (the packageId): the headers are those of getMessage with empty addresses.
     */
    public static Message getVistorsMessage(Context context,String body) {

        String VERSION = "";
        byte[] veByte = {0x01, 0x00, 0x00, 0x00};
        try {
            VERSION = new String(veByte, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Passes empty from and to addresses and check value 10; getMessage has already set
        // data_num and body_length from this body.
        Message message = getMessage(context, "", "", body, 10);

        Map<String, String> parameters = message.getParameters();
        message.setBody(body);
        return message;


    }

    /**
     * Builds an AccMessage whose header map holds Object values: Version keeps the raw four-byte
     * array, while every other value is a String. ClientId is "2222" followed by the MD5 of the
     * device id, so it stays the same for a device. PackageId is a fresh random UUID, so no two
     * calls share one.
     */
    public static AccMessage getVistorsHeardMessage(Context context, String body) {

        String VERSION = "";
        byte[] veByte = {0x01, 0x00, 0x00, 0x00};
        try {
            VERSION = new String(veByte, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        AccMessage message = new AccMessage();
        Map<String, Object> headers = message.getHeaders();
        headers.put("HeadLen", String.valueOf(92));
        headers.put("Version", veByte);
        headers.put("ClientId", "2222" + MD5Util.MD5(Filestool.getDeviceId(context)));
        headers.put("PackageId", UUID.randomUUID().toString());
        headers.put("PackageType", String.valueOf(1));
        headers.put("Protocol", String.valueOf(1));
        headers.put("State", "ok");
        // BodyLen is again a byte count in the default charset, for example 3 for a single CJK
        // character.
        headers.put("BodyLen", String.valueOf(body.getBytes().length));
        headers.put("Type", String.valueOf(2));

        message.setBody(body);
        return message;
    }

    /**
     * Identical to getMessage except for the protocol header, "1.00" here against "1.01" there;
     * the same UserId fallback and parse rules apply.
     */
    public static Message getTcpMessage(Context context, String FromAddress, String ToAddress, String body, int iJiaoyan) {
        String sUserId = ConfigManger.getInstance(context).getString("UserId");
        if (TextUtils.isEmpty(sUserId)) {
            sUserId = "100000000";//返回默认用户
        }
        long userId = Long.valueOf(sUserId);

        Map<String, String> headers;
        Map<String, String> parameters;
        Message message = new Message();

        headers = message.getHeaders();
        parameters = message.getParameters();

        headers.put("protocol", "1.00");
        headers.put("head_length", String.valueOf(56));
        headers.put("data_type", String.valueOf(1));
        headers.put("data_num", GeneratePackNumHelper.generatePackNum(userId));
        headers.put("from", FromAddress);
        headers.put("to", ToAddress);

        headers.put("body_length", String.valueOf(body.getBytes().length));
        headers.put("jiaoyan", String.valueOf(iJiaoyan));

        message.setBody(body);
        return message;

    }

    /**
     * Serializes a Tcp53LGN bean with Gson, using the stored Account, the device id from Filestool
     * and the fixed company and id6d literals below. Any exception, for example from ConfigManger
     * or Gson, is logged and the empty string is returned, so "" signals failure to the caller.
     */
    public static String getLGNbody(Context context) {
        String Json_body = "";
        Gson gson;
        Tcp53LGN lgnbean = new Tcp53LGN();
        try {
            lgnbean.setAccount(ConfigManger.getInstance(context).getString("Account"));
            lgnbean.setCompanyId("70722519");
            lgnbean.setId6d("4281121");
            lgnbean.setDeviceId(Filestool.getDeviceId(context));
            lgnbean.setCmd("SRV");
            gson = new Gson();
            Json_body = gson.toJson(lgnbean);
        } catch (Exception e) {
            Log.e(TAG, "getLGNbody :" + e.toString());
        }
        return Json_body;
    }

    /**
     * Builds a Gson-serialized Tcp53SRV body: sid is the stored UserId, device_token is the stored
     * phoneId, source is fixed to "android", and ip and ipInfo are sent as empty strings.
     */
    public static String getSRVbody(Context context) {
        String Json_body = "";
        Gson gson;
        Tcp53SRV srvbean = new Tcp53SRV();
        try {
            srvbean.setCmd("SRV");
            srvbean.setIp("");
            srvbean.setCompanyId(ConfigManger.getInstance(context).getString("CompanyId"));
            srvbean.setIpInfo("");
            srvbean.setSource("android");
            srvbean.setSid(ConfigManger.getInstance(context).getString("UserId"));
            srvbean.setDevice_token(ConfigManger.getInstance(context).getString("phoneId"));
            gson = new Gson();
            Json_body = gson.toJson(srvbean);
        } catch (Exception e) {
            Log.e(TAG, "getSRVBody :" + e.toString());
        }
        return Json_body;
    }

    /**
     * Builds a QUSR query for the stored account; query_filed is passed through unchanged, and ""
     * is returned if anything throws.
     */
    public static String getQUSRbody(Context context, String query_filed) {
        String Json_body = "";
        Gson gson;
        Tcp53QUSR qusrbean = new Tcp53QUSR();
        try {
            qusrbean.setAccount(ConfigManger.getInstance(context).getString("Account"));
            qusrbean.setQuery_filed(query_filed);
            qusrbean.setCmd("QUSR");
            gson = new Gson();
            Json_body = gson.toJson(qusrbean);
        } catch (Exception e) {
            Log.e(TAG, "getQUSRbody :" + e.toString());
        }
        return Json_body;

    }

    /**
     * Built with org.json rather than Gson. org.json's put drops a key whose value is null, so a
     * null company_name or a null stored Account leaves that key out of the body instead of
     * writing null.
     */
    public static String getQCOMbody(Context context, String company_name) {
        String Json_body = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("company_name", company_name);
            obj.put("account", ConfigManger.getInstance(context).getString("Account"));
            obj.put("cmd", "QCOM");
            Json_body = obj.toString();
        } catch (Exception e) {
            Log.e(TAG, "getQCOMbody :" + e.toString());
        }
        return Json_body;
    }

    /**
     * Serializes Tcp53VUSR from the caller's userid and account only; nothing is read from
     * ConfigManger, so context is not used.
     */
    public static String getVUSRbody(Context context, String userid, String account) {
        String Json_body = "";
        Gson gson;
        Tcp53VUSR req = new Tcp53VUSR();
        try {
            req.setAccount(account);
            req.setUserid(userid);
            gson = new Gson();
            Json_body = gson.toJson(req);

        } catch (Exception e) {
            Log.e(TAG, "getVUSRbody :" + e.toString());
        }
        return Json_body;
    }

    /**
     * Edits one field of any name: the caller's key and value sit between userid and cmd. Gson's
     * JsonObject replaces an existing key, so key "userid" overrides the stored id, while key
     * "cmd" is overwritten by "EUSR" on the next line.
     */
    public static String getEUSRbody(Context context, String key, String value) {
        String Json_body = "";

        try {
            ConfigManger configger = ConfigManger.getInstance(context);
            JsonObject userobject = new JsonObject();
            //添加属性
            userobject.addProperty("userid", configger.getString("UserId"));
            userobject.addProperty(key, value);
            userobject.addProperty("cmd", "EUSR");
            Json_body = userobject.toString();
        } catch (Exception e) {
            Log.e(TAG, "getEUSR: " + e.toString());
        }
        return Json_body;
    }

    /**
     * Builds a UORI body that pairs the stored UserId (as id6d) and CompanyId with the caller's
     * guest id and nickname; failures are logged under the getEUSR label and yield "".
     */
    public static String getUORIbody(Context context, String guest_id,String nickname) {
        String Json_body = "";

        try {
            ConfigManger configger = ConfigManger.getInstance(context);
            JsonObject userobject = new JsonObject();
            //添加属性
            userobject.addProperty("id6d", configger.getString("UserId"));
            userobject.addProperty("companyId", configger.getString("CompanyId"));
            userobject.addProperty("guestId", guest_id);
            userobject.addProperty("name", nickname);
            userobject.addProperty("cmd", "UORI");
            Json_body = userobject.toString();
        } catch (Exception e) {
            Log.e(TAG, "getEUSR: " + e.toString());
        }
        return Json_body;
    }

    /**
     * Carries only the stored Account and the cmd; getCOTbody has the same shape and differs only
     * in cmd.
     */
    public static String getSIGNbody(Context context) {
        String Json_body = "";

        try {
            ConfigManger configger = ConfigManger.getInstance(context);
            JsonObject userobject = new JsonObject();
            //添加属性
            userobject.addProperty("account", configger.getString("Account"));
            userobject.addProperty("cmd", "SIGN");
            Json_body = userobject.toString();
        } catch (Exception e) {
            Log.e(TAG, "getSIGN: " + e.toString());
        }
        return Json_body;
    }

    /**
     * Same shape as getSIGNbody with cmd COT; returns "" if ConfigManger or JSON building throws.
     */
    public static String getCOTbody(Context context) {
        String Json_body = "";

        try {
            ConfigManger configger = ConfigManger.getInstance(context);
            JsonObject userobject = new JsonObject();
            //添加属性
            userobject.addProperty("account", configger.getString("Account"));
            userobject.addProperty("cmd", "COT");
            Json_body = userobject.toString();
        } catch (Exception e) {
            Log.e(TAG, "getCOT: " + e.toString());
        }
        return Json_body;
    }


    /**
     * Builds a Gson-serialized Tcp53AQST from arguments only: sender and receiver ids and company
     * ids, the message type and text, and the caller's markid. Context is not read.
     */
    public static String getAQSTbody(Context context, String myid, String userid, String myCompanyid,
                                     String userCompanyid, String Type, String msg, String markid) {
        String Json_body = "";
        Gson gson;
        Tcp53AQST req = new Tcp53AQST();
        try {
            req.setSid(myid);
            req.setDid(userid);
            req.setS_dwid(myCompanyid);
            req.setD_dwid(userCompanyid);
            req.setType(Type);
            req.setMsg(msg);
            req.setMarkid(markid);//标识答复唯一编号
            req.setCmd("AQST");
            gson = new Gson();
            Json_body = gson.toJson(req);

        } catch (Exception e) {
            Log.e(TAG, "getAQSTbody " + e.toString());
        }
        return Json_body;
    }

    /**
     * Builds a text QST from a Tcp53QST bean: chatId comes from the single stored ChatId value and
     * token from srv_token. The JsonObject overload below instead looks up the chat id per peer.
     */
    public static String getQSTbody(Context context, String myid, String userid,
                                    String Type, String msg) {
        String Json_body = "";
        Gson gson;
        Tcp53QST req = new Tcp53QST();
        try {
            req.setSid(myid);
            req.setDid(userid);
            req.setChatId(ConfigManger.getInstance(context).getString("ChatId"));
            req.setToken(ConfigManger.getInstance(context).getString("srv_token"));
            req.setType(Type);
            req.setMsg(msg);
            req.setCmd("QST");
            gson = new Gson();
            Json_body = gson.toJson(req);

        } catch (Exception e) {
            Log.e(TAG, "getAQSTbody " + e.toString());
        }
        return Json_body;
    }

    /**
     * Builds QST directly as a JsonObject so that a media payload can be nested. The chat id is
     * read from the config key "xx" followed by userid, so userid "42" reads "xx42". A non-null
     * media object is added under the key named by Type, so Type "image" yields "image":{...}
     * beside "type":"image". With null, only the flat fields are sent.
     */
    public static String getQSTbody(Context context, String myid, String userid, String Type, String msg, JsonObject imageOrVoiceJsonString) {
        String Json_body = "";
        JsonObject obj = new JsonObject();
        try {
            obj.addProperty("cmd", "QST");
            obj.addProperty("sid", myid);
            obj.addProperty("did", userid);
            obj.addProperty("companyId", ConfigManger.getInstance(context).getString("CompanyId"));
            obj.addProperty("chatId", ConfigManger.getInstance(context).getString("xx" + userid));
            obj.addProperty("type", Type);
            obj.addProperty("token", ConfigManger.getInstance(context).getString("srv_token"));
            obj.addProperty("msg", msg);
            if (imageOrVoiceJsonString != null) {
                obj.add(Type, imageOrVoiceJsonString);
            }
            Json_body = obj.toString();
        } catch (Exception e) {
            Log.e(TAG, "getAQSTbody " + e.toString());

        }
        return Json_body;
    }

    /**
     * Builds a Gson-serialized Tcp53RLM: userid fills guest_id, msg fills remark, and send_time is
     * the current time as formatted by Utils.formateDateToString at the moment of the call.
     */
    public static String getRLMbody(Context context,
                                    String id6d, String userid, String myCompanyid, String msg, String talk_id, String mark_id) {
        String Json_body = "";
        Gson gson;
        Tcp53RLM req = new Tcp53RLM();
        try {
            req.setId6d(id6d);
            req.setCompany_id(myCompanyid);
            req.setGuest_id(userid);
            req.setRemark(msg);
            req.setTalk_id(talk_id);
            req.setSend_time(String.valueOf(Utils.formateDateToString(new Date())));
            req.setMarkid(mark_id);
            req.setCmd("RLM");
            gson = new Gson();
            Json_body = gson.toJson(req);

        } catch (Exception e) {
            Log.e(TAG, "getrlmbody " + e.toString());
        }
        return Json_body;
    }

    /**
     * Builds an AUSR body for the stored Account and the caller's userid, serialized with Gson; ""
     * on failure.
     */
    public static String getAUSRbody(Context context, String userid) {
        String Json_body = "";
        Gson gson;
        Tcp53AUSR req = new Tcp53AUSR();
        try {
            req.setAccount(ConfigManger.getInstance(context).getString("Account"));
            req.setUserid(userid);
            req.setCmd("AUSR");
            gson = new Gson();
            Json_body = gson.toJson(req);


        } catch (Exception e) {
            Log.e(TAG, "getAUSRbody :" + e.toString());
        }
        return Json_body;

    }


    /**
     * Builds ACOM with org.json, so a null company_id or a null stored Account drops that key
     * rather than writing null.
     */
    public static String getACOMbody(Context context, String company_id) {
        String Json_body = "";
        try {


            JSONObject obj = new JSONObject();
            obj.put("account", ConfigManger.getInstance(context).getString("Account"));
            obj.put("company_id", company_id);
            obj.put("cmd", "ACOM");
            Json_body = obj.toString();
        } catch (Exception e) {
            Log.e(TAG, "getACOMbody :" + e.toString());
        }
        return Json_body;
    }


    /**
     * Builds a VDT body that takes account from the argument rather than from ConfigManger, so
     * context is unused; it is built with org.json.
     */
    public static String getVDTbody(Context context, String dtid, String type, String account) {
        String Json_body = "";

        try {
            JSONObject obj = new JSONObject();
            obj.put("dtid", dtid);
            obj.put("type", type);
            obj.put("account", account);
            obj.put("cmd", "VDT");
            Json_body = obj.toString();
        } catch (Exception e) {
            Log.e(TAG, "getVDTbody :" + e.toString());
        }
        return Json_body;
    }

    /**
     * Builds an EDT body that mixes the stored Account and UserId with the caller's fields;
     * org.json put drops any key whose value is null. Errors are logged under the getVDTbody
     * label.
     */
    public static String getEDTbody(Context context, String dtid, String type, String company_id, String evaluation, String markid, String title) {
        String Json_body = "";

        try {
            ConfigManger configger = ConfigManger.getInstance(context);

            JSONObject obj = new JSONObject();
            obj.put("account", configger.getString("Account"));
            obj.put("dtid", dtid);
            obj.put("type", type);
            obj.put("company_id", company_id);
            obj.put("userid", configger.getString("UserId"));
            obj.put("evaluation", evaluation);
            obj.put("markid", markid);
            obj.put("title", title);
            obj.put("cmd", "EDT");


            Json_body = obj.toString();
        } catch (Exception e) {
            Log.e(TAG, "getVDTbody :" + e.toString());
        }
        return Json_body;

    }

    /**
     * The only builder without a Context: the body holds just companyid and cmd, built with
     * org.json.
     */
    public static String getQCDbody(String companyid) {
        String Json_body = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("companyid", companyid);
            obj.put("cmd", "QCD");
            Json_body = obj.toString();

        } catch (Exception e) {
            Log.e(TAG, "getQCDbody :" + e.toString());
        }
        return Json_body;
    }


    /**
     * Builds a DELR body: the stored Account plus the target userId and companyId arguments.
     */
    public static String getDELRbody(Context context, String userId, String companyId) {
        String Json_body = "";

        try {
            ConfigManger configger = ConfigManger.getInstance(context);
            JsonObject userobject = new JsonObject();
            //添加属性
            userobject.addProperty("account", configger.getString("Account"));
            userobject.addProperty("userid", userId);
            userobject.addProperty("company_id", companyId);
            userobject.addProperty("cmd", "DELR");
            Json_body = userobject.toString();
        } catch (Exception e) {
            Log.e(TAG, "getDELRbody: " + e.toString());
        }
        return Json_body;
    }

    /**
     * Unlike the other String builders, this one has no try/catch, so a ConfigManger failure
     * propagates to the caller instead of producing "". The token comes from the stored
     * TCP_serviceToken value.
     */
    public static String getCompanyBody(Context context) {
        ConfigManger configger = ConfigManger.getInstance(context);
        JsonObject userobject = new JsonObject();
        //添加属性
        userobject.addProperty("account", configger.getString("Account"));
        userobject.addProperty("token", configger.getString("TCP_serviceToken"));
        userobject.addProperty("cmd", "LGC");

        return userobject.toString();
    }


    /**
     * Builds the LGI login body. time is in whole seconds, the milliseconds divided by 1000 with
     * long division, so 1234567 ms gives 1234. rnd comes from Filestool.randomNumberByLeng(4),
     * worker_id and alias are read from stored settings, and state is the number 1.
     */
    public static String getLoginVistorsbody(Context context, String userId, String companyId) {
        String Json_body = "";

        try {
            ConfigManger configger = ConfigManger.getInstance(context);


            JsonObject userobject = new JsonObject();
            //添加属性
            userobject.addProperty("cmd", "LGI");
            userobject.addProperty("sid", userId);
            userobject.addProperty("state", 1);
            userobject.addProperty("dwid", companyId);
            userobject.addProperty("wkid", configger.getString("worker_id"));
            userobject.addProperty("time", new Date().getTime() / 1000);
            userobject.addProperty("rnd", Filestool.randomNumberByLeng(4));
            userobject.addProperty("alias", configger.getString("alias"));


            Json_body = userobject.toString();
        } catch (Exception e) {
            Log.e(TAG, "getDELRbody: " + e.toString());
        }
        return Json_body;
    }

    /**
     * Body holds only cmd LOSS and no identifying fields.
     */
    public static String getLOSSbody(Context context) {
        String Json_body = "";

        try {
            ConfigManger configger = ConfigManger.getInstance(context);


            JsonObject userobject = new JsonObject();
            //添加属性
            userobject.addProperty("cmd", "LOSS");


            Json_body = userobject.toString();
        } catch (Exception e) {
            Log.e(TAG, "getLOSSbody: " + e.toString());
        }
        return Json_body;
    }

    /**
     * kftmpid and time share one millisecond value read once at the start, so they are always
     * equal; time here is in milliseconds, unlike the seconds in getLoginVistorsbody.
     */
    public static String getLoginCommentbody(Context context, String userId, String companyId, String ip) {
        String Json_body = "";

        try {
            long time = new Date().getTime();

            ConfigManger configger = ConfigManger.getInstance(context);
            JsonObject userobject = new JsonObject();
            //添加属性
            userobject.addProperty("cmd", "CSRV");
            userobject.addProperty("sid", userId);
            userobject.addProperty("state", 1);
            userobject.addProperty("kftmpid", time);
            userobject.addProperty("time", time);
            userobject.addProperty("rnd", Filestool.randomNumberByLeng(4));
            userobject.addProperty("ip", ip);


            // The brackets turn the object into a one-element JSON array, so the body reads
            // [{"cmd":"CSRV",...}] rather than a bare object.
            Json_body = "[" + userobject.toString() + "]";
        } catch (Exception e) {
            Log.e(TAG, "getDELRbody: " + e.toString());
        }
        return Json_body;
    }

    /**
     * Builds the ACL subscription body: subscribe is the JSON boolean true and type is the fixed
     * string "all", with sid and token taken from stored values.
     */
    public static String getACLbody(Context context) {
        String Json_body = "";

        try {
            JsonObject userobject = new JsonObject();
            //添加属性
            userobject.addProperty("cmd", "ACL");
            userobject.addProperty("sid", ConfigManger.getInstance(context).getString("UserId"));
            userobject.addProperty("subscribe", true);
            userobject.addProperty("token", ConfigManger.getInstance(context).getString("srv_token"));
            userobject.addProperty("type", "all");


            Json_body = userobject.toString();
        } catch (Exception e) {
            Log.e(TAG, "getACLbody: " + e.toString());
        }
        return Json_body;
    }

    /**
     * Builds the STE body; state is the string "0", whereas getILGSbody sends state as the number
     * 0, so the two differ in JSON type.
     */
    public static String getSTEbody(Context context) {
        String Json_body = "";

        try {
            JsonObject userobject = new JsonObject();
            //添加属性
            userobject.addProperty("cmd", "STE");
            userobject.addProperty("state", "0");
            userobject.addProperty("companyId", ConfigManger.getInstance(context).getString("CompanyId"));
            userobject.addProperty("token", ConfigManger.getInstance(context).getString("srv_token"));


            Json_body = userobject.toString();
        } catch (Exception e) {
            Log.e(TAG, "getACLbody: " + e.toString());
        }
        return Json_body;
    }


    /**
     * 退出登录
     */
    public static String getQUITbody(Context context) {
        // Builds a QUIT body that carries only the cmd and the stored UserId as sid.
        String Json_body = "";

        try {

            JsonObject userobject = new JsonObject();
            //添加属性
            userobject.addProperty("cmd", "QUIT");
            userobject.addProperty("sid", ConfigManger.getInstance(context).getString("UserId"));


            Json_body = userobject.toString();
        } catch (Exception e) {
            Log.e(TAG, "getDELRbody: " + e.toString());
        }
        return Json_body;
    }

    /**
     * Builds an IVT invitation. An empty msg is replaced by the localized invitation_session_msg
     * string resource; because the test is "".equals(msg), a null msg is not replaced.
     */
    public static String getIVTbody(Context context, String khid, String guest_ip, String type, String msg) {
        String Json_body = "";

        try {

            JsonObject userobject = new JsonObject();
            //添加属性
            userobject.addProperty("cmd", "IVT");
            userobject.addProperty("sid", ConfigManger.getInstance(context).getString("UserId"));
            userobject.addProperty("guestId", khid);
            userobject.addProperty("msg", "".equals(msg) ? context.getResources().getString(R.string.invitation_session_msg) : msg);
            userobject.addProperty("type", type);
            userobject.addProperty("token", ConfigManger.getInstance(context).getString("srv_token"));


            Json_body = userobject.toString();
        } catch (Exception e) {
            Log.e(TAG, "getDELRbody: " + e.toString());
        }
        return Json_body;
    }

    /**
     * Builds an LGS body wrapped in brackets, like getLoginCommentbody, into a one-element JSON
     * array; state is the number 0 and dwid is the caller's companyId.
     */
    public static String getILGSbody(Context context, String companyId) {
        String Json_body = "";

        try {
            ConfigManger configger = ConfigManger.getInstance(context);


            JsonObject userobject = new JsonObject();
            //添加属性
            userobject.addProperty("cmd", "LGS");
            userobject.addProperty("sid", configger.getString("UserId"));
            userobject.addProperty("state", 0);
            userobject.addProperty("dwid", companyId);


            Json_body = "[" + userobject.toString() + "]";
        } catch (Exception e) {
            Log.e(TAG, "getDELRbody: " + e.toString());
        }
        return Json_body;
    }

    /**
     * Builds a LOT body with the stored UserId and CompanyId only.
     */
    public static String getLOTbody(Context context) {
        String Json_body = "";

        try {
            ConfigManger configger = ConfigManger.getInstance(context);


            JsonObject userobject = new JsonObject();
            //添加属性
            userobject.addProperty("cmd", "LOT");
            userobject.addProperty("userid", configger.getString("UserId"));
            userobject.addProperty("companyid", configger.getString("CompanyId"));

            Json_body = userobject.toString();
        } catch (Exception e) {
            Log.e(TAG, "getDELRbody: " + e.toString());
        }
        return Json_body;
    }

    /**
     *获取服务上的账号昵称信息
     * @param context
     * @return
     */
    public static String getGUIbody(Context context) {
        // Body carries only cmd GUI and the stored UserId; "" on failure.
        String Json_body = "";

        try {
            ConfigManger configger = ConfigManger.getInstance(context);


            JsonObject userobject = new JsonObject();
            //添加属性
            userobject.addProperty("cmd", "GUI");
            userobject.addProperty("userid", configger.getString("UserId"));

            Json_body = userobject.toString();
        } catch (Exception e) {
            Log.e(TAG, "getGUIbody: " + e.toString());
        }
        return Json_body;
    }


    /**
     * Builds a SUI body with the stored UserId, Account and CompanyId and role fixed to "kefu";
     * errors are logged under the getGUIbody label.
     */
    public static String getSUIbody(Context context) {
        String Json_body = "";

        try {
            ConfigManger configger = ConfigManger.getInstance(context);


            JsonObject userobject = new JsonObject();
            //添加属性
            userobject.addProperty("cmd", "SUI");
            userobject.addProperty("userid", configger.getString("UserId"));
            userobject.addProperty("account",configger.getString("Account"));
            userobject.addProperty("companyid", configger.getString("CompanyId"));
            userobject.addProperty("role", "kefu");

            Json_body = userobject.toString();
        } catch (Exception e) {
            Log.e(TAG, "getGUIbody: " + e.toString());
        }
        return Json_body;
    }


    /**
     * Builds a CLM body: the stored CompanyId plus the talk id passed in as talko.
     */
    public static String getCLMbody(Context context, String talko) {
        String Json_body = "";

        try {
            ConfigManger configger = ConfigManger.getInstance(context);


            JsonObject userobject = new JsonObject();
            //添加属性
            userobject.addProperty("cmd", "CLM");
            userobject.addProperty("company_id", configger.getString("CompanyId"));
            userobject.addProperty("talk_id", talko);

            Json_body = userobject.toString();
        } catch (Exception e) {
            Log.e(TAG, "getCLMbody: " + e.toString());
        }
        return Json_body;
    }

    /**
     * Builds an ILST body: the stored UserId as id6d and the stored CompanyId.
     */
    public static String getILSTbody(Context context) {
        String Json_body = "";

        try {
            ConfigManger configger = ConfigManger.getInstance(context);


            JsonObject ilstobject = new JsonObject();
            //添加属性
            ilstobject.addProperty("cmd", "ILST");
            ilstobject.addProperty("id6d", configger.getString("UserId"));
            ilstobject.addProperty("company_id", configger.getString("CompanyId"));

            Json_body = ilstobject.toString();
        } catch (Exception e) {
            Log.e(TAG, "getILSTbody: " + e.toString());
        }
        return Json_body;
    }


    /**
     * Builds an ISWH body: the stored UserId as sid and the stored CompanyId, plus the target did,
     * swhtype and guest_id from the caller.
     */
    public static String getISWHbody(Context context, String did, String swhtype, String guest_id) {
        String Json_body = "";

        try {
            ConfigManger configger = ConfigManger.getInstance(context);


            JsonObject ilstobject = new JsonObject();
            //添加属性
            ilstobject.addProperty("cmd", "ISWH");
            ilstobject.addProperty("sid", configger.getString("UserId"));
            ilstobject.addProperty("swhtype", swhtype);
            ilstobject.addProperty("did", did);
            ilstobject.addProperty("guest_id", guest_id);
            ilstobject.addProperty("company_id", configger.getString("CompanyId"));

            Json_body = ilstobject.toString();
        } catch (Exception e) {
            Log.e(TAG, "getISWHbody: " + e.toString());
        }
        return Json_body;
    }

    /**
     * Builds a SWI body with type fixed to "switch"; chatId and token come from the single stored
     * ChatId and srv_token values, as in the bean-based getQSTbody.
     */
    public static String getSWIbody(Context context, String did, String msg) {
        String Json_body = "";

        try {
            ConfigManger configger = ConfigManger.getInstance(context);


            JsonObject ilstobject = new JsonObject();
            //添加属性
            ilstobject.addProperty("cmd", "SWI");
            ilstobject.addProperty("type", "switch");
            ilstobject.addProperty("chatId", configger.getString("ChatId"));
            ilstobject.addProperty("sid", configger.getString("UserId"));
            ilstobject.addProperty("msg", msg);
            ilstobject.addProperty("did", did);
            ilstobject.addProperty("token", configger.getString("srv_token"));



            Json_body = ilstobject.toString();
        } catch (Exception e) {
            Log.e(TAG, "getISWHbody: " + e.toString());
        }
        return Json_body;
    }

    /**
     * Copies four image fields from an org.json object into a Gson JsonObject, the type that
     * getQSTbody accepts as media. The result is never null because it is created before any read.
     * org.json getString throws on a missing key, so a failure returns an object holding only the
     * fields copied before it, and a null obj yields an empty object.
     */
    public static JsonObject getImagebody(Context context, JSONObject obj) {
        JsonObject ilstobject = null;
        try {
            ilstobject = new JsonObject();
            //添加属性
            ilstobject.addProperty("originPath", obj.getString("originPath"));
            ilstobject.addProperty("thumbPath", obj.getString("thumbPath"));
            ilstobject.addProperty("name", obj.getString("name"));
            ilstobject.addProperty("size", obj.getString("size"));


        } catch (Exception e) {
            Log.e(TAG, "getISWHbody: " + e.toString());
        }
        return ilstobject;
    }

    /**
     * Uses the same copy pattern for seven voice fields, in the order shown; a missing key stops
     * the copy at that field, and the partly filled object is returned, never null.
     */
    public static JsonObject getVoicebody(Context context, JSONObject obj) {
        JsonObject ilstobject = null;
        try {
            ilstobject = new JsonObject();
            //添加属性
            ilstobject.addProperty("name", obj.getString("name"));
            ilstobject.addProperty("savename", obj.getString("savename"));
            ilstobject.addProperty("size", obj.getString("size"));
            ilstobject.addProperty("path", obj.getString("path"));
            ilstobject.addProperty("url", obj.getString("url"));
            ilstobject.addProperty("amrname", obj.getString("amrname"));
            ilstobject.addProperty("amrurl", obj.getString("amrurl"));


        } catch (Exception e) {
            Log.e(TAG, "getISWHbody: " + e.toString());
        }
        return ilstobject;
    }

    /**
     * Builds an ISRT body: the stored UserId as id6d and the stored CompanyId, with the caller's
     * robotid and guestid.
     */
    public static String getISRTbody(Context context, String robotid, String guest_id) {
        String Json_body = "";

        try {
            ConfigManger configger = ConfigManger.getInstance(context);


            JsonObject ilstobject = new JsonObject();
            //添加属性
            ilstobject.addProperty("cmd", "ISRT");
            ilstobject.addProperty("id6d", configger.getString("UserId"));
            ilstobject.addProperty("robotid", robotid);
            ilstobject.addProperty("guestid", guest_id);
            ilstobject.addProperty("companyid", configger.getString("CompanyId"));

            Json_body = ilstobject.toString();
        } catch (Exception e) {
            Log.e(TAG, "getISRTbody: " + e.toString());
        }
        return Json_body;
    }


    /**
     * {"account":"1000000000000000","question1":"question_1","answer1":"answer-1","question2":"question_2","answer2":"answer_2","cmd":"STQ"}
     */
    public static String getSTQBody(Context context, String quest_one, String answer_one, String quest_two, String answer_two) {
        // Each question and answer is URL-encoded as UTF-8 before going into the JSON, so a space
        // becomes "+" and 你 becomes %E4%BD%A0. A null argument makes URLEncoder throw, and the
        // method then returns "".
        String Json_body = "";
        try {
            ConfigManger configger = ConfigManger.getInstance(context);
            JsonObject stqJsonObject = new JsonObject();
            stqJsonObject.addProperty("account", configger.getString("Account"));
            stqJsonObject.addProperty("question1", URLEncoder.encode(quest_one, "utf-8"));
            stqJsonObject.addProperty("answer1", URLEncoder.encode(answer_one, "utf-8"));
            stqJsonObject.addProperty("question2", URLEncoder.encode(quest_two, "utf-8"));
            stqJsonObject.addProperty("answer2", URLEncoder.encode(answer_two, "utf-8"));
            stqJsonObject.addProperty("cmd", "STQ");
            Json_body = stqJsonObject.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return Json_body;
    }


}
