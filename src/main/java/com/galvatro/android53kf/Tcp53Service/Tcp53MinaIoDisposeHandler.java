/*
 * Receives server protocol messages as Android Handler messages whose `what` is one of the
 * Handler_* codes, and reacts to each code in one switch. There are four kinds of reaction. Many
 * bodies are parsed with Gson or org.json and the result goes to the one registered
 * CallBackTcpLinstener. Chat, market and visitor codes are relayed to the handlers owned by
 * Tcp53MinaIoChatDisposeHandler, Tcp53MinaIoMarketDisposeHandler and fragmentMain_vistors. Some
 * replies write rows to the local SQLite tables or values to the shared ConfigManger store.
 * Session-ending codes close the main activity and open Login. Building an instance creates its
 * Handler, looks up the config and database singletons, and passes the instance to the
 * Tcp53MinaIoHandlerAdapter singleton through setHandler. Registering a listener passes it again.
 */
package com.galvatro.android53kf.Tcp53Service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.kf.companycontact.entity.GroupInfo;
import com.kf.companycontact.entity.Group_Member;
import com.kf.companycontact.entity.LGCBodyEntity;
import com.kf.companycontact.entity.TempGroupInfo;
import com.kf.companycontact.entity.TempGroupMember;
import com.galvatro.android53kf.SqlliteDB.Entities.Company;
import com.galvatro.android53kf.SqlliteDB.Entities.GroupMembers;
import com.galvatro.android53kf.SqlliteDB.Entities.Relation;
import com.galvatro.android53kf.SqlliteDB.Entities.Signin;
import com.galvatro.android53kf.SqlliteDB.Entities.User;
import com.galvatro.android53kf.SqlliteDB.SqlDbCompany;
import com.galvatro.android53kf.SqlliteDB.SqlDbGroupInfo;
import com.galvatro.android53kf.SqlliteDB.SqlDbGroupMembers;
import com.galvatro.android53kf.SqlliteDB.SqlDbMethod;
import com.galvatro.android53kf.SqlliteDB.SqlDbRelation;
import com.galvatro.android53kf.SqlliteDB.SqlDbSignin;
import com.galvatro.android53kf.SqlliteDB.SqlDbUser;
import com.galvatro.android53kf.Tcp53Response.Tcp53COTResponse;
import com.galvatro.android53kf.Tcp53Response.Tcp53EUSRResponse;
import com.galvatro.android53kf.Tcp53Response.Tcp53ISWIResponse;
import com.galvatro.android53kf.Tcp53Response.Tcp53LGNResponse;
import com.galvatro.android53kf.Tcp53Response.Tcp53QCDResponse;
import com.galvatro.android53kf.Tcp53Response.Tcp53QCOMResponse;
import com.galvatro.android53kf.Tcp53Response.Tcp53QUSRResponse;
import com.galvatro.android53kf.Tcp53Response.Tcp53SIGNResponse;
import com.galvatro.android53kf.activity.fragment.fragmentMain_vistors;
import com.galvatro.android53kf.activity.loginmodule.Login;
import com.galvatro.android53kf.activity.main.Main53kf;
import com.galvatro.android53kf.unit.ConfigManger;
import com.galvatro.android53kf.unit.Filestool;
import com.galvatro.android53kf.unit.Notification53Manager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Handler.Callback so that the Handler built in Init sends every message to
 * handleMessage. That Handler binds to the Looper of the thread that builds this object, so
 * construction must happen on a thread that has a Looper, such as the main thread.
 */
public class Tcp53MinaIoDisposeHandler implements Handler.Callback {
    private static final String TAG = "Tcp53MinaIoDisposeHandler";
    private ConfigManger configManger;
    private Handler handler;
    private Context context;
    /**
     * The Handler_* values are the `what` codes the switch matches. Several branches also send
     * them on to the chat and market handlers, so those handlers must read the same constants. The
     * values run from 105001 to 105048 in declaration order, and Handler_error stands apart at
     * 9999.
     */
    public final static int Handler_LGN = 105001;
    public final static int Handler_QUSR = 105002;
    public final static int Handler_COT = 105003;
    public final static int Handler_VUSR = 105004;//查看对方资料
    public final static int Handler_EUSR = 105005;
    public final static int Handler_SIGN = 105006;//签到次数
    public final static int Handler_AQST = 105007;//询问客服聊天状态
    public final static int Handler_SQST = 105008;//更新客服聊天状态
    public final static int Handler_GET = 105009;
    public final static int Handler_AUSR = 105010;
    public final static int Handler_LMSG = 105011;//LMSG 留言（会话后留言）
    public final static int Handler_PDT = 105012;//询问产品服务类型
    public final static int Handler_VDT = 105013;//查看产品服务
    public final static int Handler_QCOM = 105014;
    public final static int Handler_ACOM = 105015;//请求添加企业应答(加好友操作直接返回)
    public final static int Handler_EDT = 105016;//修改属性(修改企业资料)
    public final static int Handler_NCO = 105017;//下线通知
    public final static int Handler_QCD = 105018;//询问客服列表
    public final static int Handler_DELR = 105019;//删除好友或企业通知
    public final static int Handler_LGI = 105020;//注销消息协议
    public final static int Handler_LGC = 105021;//获取联系人列表
    public final static int Handler_ACL = 105022;//客人聊天加入
    public final static int Handler_ACC = 105023;//会话连接
    public final static int Handler_SRV = 105024;//接收Token协议数据的应答（本地分配地址）
    public final static int Handler_LEV = 105025;//客人聊天退出
    public final static int Handler_CLNK = 105026;//创聊天室
    public final static int Handler_CULN = 105027;//增加客人
    public final static int Handler_IQST = 105028;//邀请式会话(接受客人请求后询问客服状态)
    public final static int Handler_GUI = 105029;//获取用户信息
    public final static int Handler_SUI = 105030;//设置用户信息
    public final static int Handler_QLM = 105031;//询问历史聊天记录(云聊天记录查看)
    public final static int Handler_RLM = 105032;//获取历史记录并保存(聊天过程中从服务器拉取数据)
    public final static int Handler_FBK = 105033;//提交反馈数据
    public final static int Handler_ISWO = 105034;//收到会话
    public final static int Handler_ISWI = 105035;//接收到被邀请式会话信息、帮帮我(主动)
    public final static int Handler_ILST = 105036;//转接内部之后刷新消息列表
    public final static int Handler_UORI = 105037;//修改个人信息_微信运营人员信息
    public final static int Handler_TOQST = 105038;//主管模式获取客服实时聊天状态;
    public final static int Handler_TOSWH = 105039;//录音开启，主管模式获取客服实时聊天;
    public final static int Handler_CCOL = 105040;// 下线指令
    public final static int Handler_CLOK = 105041;// 接入访客
    public final static int Handler_STQ = 105042;// 客服在线或不在线问题
    public final static int Handler_CCDT = 105043;// 设置用户自动登陆条件
    public final static int Handler_RSUN = 105044;// 根据用户id查询用户信息
    public final static int Handler_GAI = 105045;// 获取管理员信息
    public final static int Handler_LOK = 105046;// 访客在线
    public final static int Handler_SWI = 105047;// 被邀请接入访客
    public final static int Handler_STE = 105048;// 销毁临时群
    public final static int Handler_error = 9999;
    /**
     * Single callback for all reply types. The payload type depends on the code. QUSR and QCOM
     * pass a response object or the String "fail". QCD passes a List of User. LGC passes an
     * LGCBodyEntity. COT passes an empty String. Most other codes pass a raw body, a status code
     * or a parameter String. Implementations must switch on the code before casting the payload.
     */
    public interface CallBackTcpLinstener{
        void handleCallBack(int xw, Object o);
    }
    /**
     * Holds one listener at a time, and each set call replaces the previous one. Most branches
     * check it for null and only log when it is missing.
     */
    private CallBackTcpLinstener callBackTcpLinstener ;
    private SqlDbMethod dbMethod ;

    /**
     * Keeps the context for toasts, intents and singleton lookups, then runs Init at once. Every
     * later branch therefore assumes the context and the handler are already set.
     */
    public Tcp53MinaIoDisposeHandler(Context context) {
        this.context = context;
        Init();
    }

    /**
     * Creates the Handler only when none exists yet. The constructor calls this method first, so
     * the field is still null at that point and a new Handler bound to this callback is always
     * made.
     */
    private void Init() {
        if (handler == null) {
            handler = new Handler(this);
        }
        //初始化配置文件单例管电器对象
        configManger = ConfigManger.getInstance(context);
        //获取数据库操作单例对象
        dbMethod = SqlDbMethod.getInstance(context);
        // Hands this instance to the adapter singleton. Which handler the adapter posts to after
        // later setHandler calls depends on the adapter, which the setCallBackTcpLinstener path
        // calls again.
        Tcp53MinaIoHandlerAdapter.getInstance(context).setHandler(this);
    }

    /**
     * Returns the Handler that handleMessage uses to obtain its scratch message. After setHandler,
     * this may be a Handler that is not bound to this callback.
     */
    public Handler getHandler() {
        return handler;
    }

    /**
     * Replaces the Handler that getHandler returns. It does not register anything with the
     * adapter, and it does not change which callback receives messages.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }


    /**
     * Dispatches one message by its `what` code. The method returns false on every path. The
     * Handler built in Init has no handleMessage override of its own, so that return value has no
     * further effect there.
     */
    @Override
    public boolean handleMessage(android.os.Message msg) {
        //处理消息
        Message message = null;
        // Placeholder. Each forwarding branch replaces it with a message obtained from the target
        // handler, because a message obtained that way is addressed to that handler and is sent
        // back out through it.
        android.os.Message message1 = getHandler().obtainMessage();
        // message and gson both stay null when msg.obj is null. Branches that read either one need
        // a non-null Message payload.
        Gson gson = null;
        if (msg.obj != null) {
            // RLM is the one code whose obj is not cast to Message. Its obj is forwarded as-is to
            // the chat handler, so the sender may attach another type to it.
            if(msg.what!=Handler_RLM){
                message = (Message) msg.obj ;
                gson = new Gson();
            }
        }
        switch (msg.what) {

            // The error code asks Tcp53AnswerHelper which protocol type the failed message
            // carried. Only a failed "LGN" reopens the Login screen, but the generic retry toast
            // appears for every type, LGN included.
            case Handler_error:

                try {
                    String type = Tcp53AnswerHelper.getInstance().parseTcpMessage(message);
                    if ("LGN".equals(type)) {
                        Intent in = new Intent(context, Login.class);
                        // FLAG_ACTIVITY_NEW_TASK is needed because the stored context may be a
                        // service or application context, and Android refuses startActivity from a
                        // non-Activity context without it.
                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(in);

                    }
                    Filestool.ShowToast(context, "服务异常，请重试!");
                } catch (Exception e) {
                    android.util.Log.e("Tcp53MinaIoDisposeHandler", "服务器错误！code:9999: " + e.toString());
                }

                break;
            case Handler_LGN://LGN
                //接收到登录协议
                try {
                    // Maps the login reply body onto Tcp53LGNResponse. A null status or a missing
                    // main activity throws, and the catch below logs it.
                    Tcp53LGNResponse tcp53LGNResponse = gson.fromJson(message.getBody(), Tcp53LGNResponse.class);
                    // Status "2" shows the suspension toast, closes the main activity and reopens
                    // Login with a new task. It then returns early, so the other status checks are
                    // skipped.
                    if (tcp53LGNResponse.getStatus().equals("2")) {
                        Filestool.ShowToast(context, "该工号已被停职");
                        Main53kf.getMain53Activity().finish();
                        context.startActivity(new Intent(context, Login.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        return false;
                    }
                    // Status "1" stores the server-reported IP under TCP_localAdress. The GUI
                    // branch later reads that key as the sender address when it sends SUI, so a
                    // successful LGN must arrive before that SUI is built.
                    if (tcp53LGNResponse.getStatus().equals("1")) {
                        //成功更新内部地址IP
                        configManger.setString("TCP_localAdress", tcp53LGNResponse.getIp());
                            //成功回复 :更新签到次数
                            String total = tcp53LGNResponse.getSignTotal() == null ? "0" : tcp53LGNResponse.getSignTotal();
                            // The insert result only decides whether the success line is logged.
                            // Nothing is retried when the insert fails.
                            if (SqlDbSignin.getInstance(context).insert(new Signin(configManger.getString("Account"), total))) {
                                com.galvatro.android53kf.unit.Log.v(TAG, "Handler_LGN:sigin-获取签到次数成功");
                            }
                    } else if (tcp53LGNResponse.getStatus().equals("0")) {
                        // Status "0" only shows the server's info text. Any other status value
                        // falls through with no action.
                        Filestool.ShowToast(context, tcp53LGNResponse.getInfo());
                    }
                } catch (Exception e) {
                    android.util.Log.e(TAG, "LGN " + e.toString());
                }
                break;
            // Reads the body twice. org.json picks out status_code, and Gson maps the whole body
            // onto the response class. A body without status_code throws JSONException, which the
            // catch below logs, so neither branch runs.
            case Handler_QUSR://QUSR
                try {
                    JSONObject json = new JSONObject(message.getBody());
                    String type = json.getString("status_code");
                    // "5001" hands the parsed Tcp53QUSRResponse to the listener. "5002" shows a
                    // no-match toast and then passes "fail". Any other code is ignored.
                    if ("5001".equals(type)) {
                        Tcp53QUSRResponse tcp53QUSRResponse = gson.fromJson(message.getBody(), Tcp53QUSRResponse.class);
                        if(callBackTcpLinstener!=null){
                            System.out.println(callBackTcpLinstener.toString());
                            callBackTcpLinstener.handleCallBack(Handler_QUSR,tcp53QUSRResponse);

                        }else{
                            android.util.Log.e(TAG,"Handler_QUSR 没有设置监听");
                        }

                    } else if ("5002".equals(type)) {
                        Filestool.ShowToast(context, "无匹配好友");
                        callBackTcpLinstener.handleCallBack(Handler_QUSR,"fail");
                    }

                } catch (Exception e) {
                    android.util.Log.e(TAG, "QUSR " + e.toString());
                }

                break;
            case Handler_COT:
                //刷新通讯录(与服务器同步)
                try {
                    // Gson returns null for an empty body. The null check means an empty contact
                    // sync reaches neither the database nor the listener.
                    Tcp53COTResponse tcp53COTResponse = gson.fromJson(message.getBody(), Tcp53COTResponse.class);
                    if (tcp53COTResponse != null) {//防止没有数据时出现的空指针
                        event_cot(tcp53COTResponse);
                    }
                } catch (Exception e) {
                    android.util.Log.e(TAG, "COT " + e.toString());
                }
                break;
            case Handler_VUSR://查看好友信息
                try {
                    // The body is mapped straight onto the User entity and handed over unchanged.
                    // Nothing is written to the database here.
                    User user = gson.fromJson(message.getBody(), User.class);
                    if(callBackTcpLinstener!=null){
                        callBackTcpLinstener.handleCallBack(Handler_VUSR,user);
                    }
                } catch (Exception e) {
                    android.util.Log.e(TAG, "VUSR " + e.toString());
                }

                break;
            case Handler_EUSR://接收到个人信息动态修改协议数据
                try {
                    // "5601" passes the whole parsed response to the listener. "5602" takes its
                    // failure text from the message's "detail" parameter, not from the body.
                    Tcp53EUSRResponse tcp53EUSRResponse = gson.fromJson(message.getBody(), Tcp53EUSRResponse.class);
                    if (tcp53EUSRResponse.getStatus_code().equals("5601")) {
                        //操作成功
                        if(callBackTcpLinstener!=null){
                            callBackTcpLinstener.handleCallBack(Handler_EUSR,tcp53EUSRResponse);
                        }
                    } else if (tcp53EUSRResponse.getStatus_code().equals("5602")) {
                        //操作失败
                        try {
                            // The detail parameter is read as a JSON object of String to String.
                            // The inner try means a malformed detail only prints a stack trace and
                            // shows no toast.
                            Map<String,String> maps = gson.fromJson(message.getParameter("detail"), new TypeToken<Map<String, String>>() {
                            }.getType());
                            String info = maps.get("info");
                            // The empty-string test is null-safe, so a missing info key still
                            // reaches the null test and gets the default failure text.
                            if ("".equals(info) || info == null) info = "修改失败";
                            Filestool.ShowToast(context, info);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    Log.e(TAG, "EUSR: " + e.toString());
                }
                break;
            case Handler_SIGN://返回登陆签到次数
                //签到
                try {
                    // "3601" passes only details.total to the listener, not the whole response.
                    // "3602" shows details.info. A missing details object throws, and the catch
                    // below logs it.
                    Tcp53SIGNResponse tcp53SIGNResponse = gson.fromJson(message.getBody(), Tcp53SIGNResponse.class);
                    if (tcp53SIGNResponse.getStatus_code().equals("3601")) {
                        if(callBackTcpLinstener!=null){
                            callBackTcpLinstener.handleCallBack(Handler_SIGN,tcp53SIGNResponse.getDetails().getTotal());
                        }
                    } else if (tcp53SIGNResponse.getStatus_code().equals("3602")) {
                        Filestool.ShowToast(context, tcp53SIGNResponse.getDetails().getInfo());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "SIGN: " + e.toString());
                }

                break;
            case Handler_AQST://AQST --->chatfragment
                // Forwards the chat-state query to the chat handler under the same code. The obj
                // is the whole Message, not its body, so the receiver must cast it back to
                // Message.
                message1 = Tcp53MinaIoChatDisposeHandler.getInstance(context).getHandler().obtainMessage();
                message1.what = Handler_AQST;
                message1.obj = message;
                Tcp53MinaIoChatDisposeHandler.getInstance(context).getHandler().sendMessage(message1);
                break;
            case Handler_SQST://SQST --->chatfragment
                message1 = Tcp53MinaIoChatDisposeHandler.getInstance(context).getHandler().obtainMessage();
                message1.what = Handler_SQST;
                message1.obj = message;
                Tcp53MinaIoChatDisposeHandler.getInstance(context).getHandler().sendMessage(message1);
                break;
            // Closes the socket session held by Tcp53ConnectService's connect future. The null
            // check skips the close when no connection attempt has been made.
            case Handler_GET:
                //断开连接
                try {
                    if (Tcp53ConnectService.getConnectFuture() != null)
                        Tcp53ConnectService.getConnectFuture().getSession().close(true);

                } catch (Exception e) {
                    android.util.Log.e("Tcp53MinaIoDisposeHandler", "Handler_GET" + e.toString());

                }
                break;
            case Handler_AUSR://AUSR(增加用户)
                try {
                    // Takes status_code from the message parameters rather than from the JSON
                    // body, and passes it on as a plain String.
                    String statusCode = message.getParameter("status_code");
                    if(callBackTcpLinstener!=null){
                        callBackTcpLinstener.handleCallBack(Handler_AUSR,statusCode);
                    }else{
                        Log.e(TAG,"对话没有设置监听");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Handler_AUSR " + e.toString());
                }
                break;
            case Handler_LMSG://chatfragment
                // Forwards the leave-message reply to the chat handler under the same code,
                // carrying the whole Message as obj.
                message1 = Tcp53MinaIoChatDisposeHandler.getInstance(context).getHandler().obtainMessage();
                message1.what = Handler_LMSG;
                message1.obj = message;
                Tcp53MinaIoChatDisposeHandler.getInstance(context).getHandler().sendMessage(message1);
                break;
            case Handler_PDT://marketFragment 游览产品【市场】
                // Product browsing replies go to the market handler instead of the chat handler,
                // again under the same code and with the whole Message as obj.
                message1 = Tcp53MinaIoMarketDisposeHandler.getInstance(context).getHandler().obtainMessage();
                message1.what = Handler_PDT;
                message1.obj = message;
                Tcp53MinaIoMarketDisposeHandler.getInstance(context).getHandler().sendMessage(message1);
                break;
            case Handler_VDT://marketFragment 游览查找 【市场】
                message1 = Tcp53MinaIoMarketDisposeHandler.getInstance(context).getHandler().obtainMessage();
                message1.what = Handler_VDT;
                message1.obj = message;
                Tcp53MinaIoMarketDisposeHandler.getInstance(context).getHandler().sendMessage(message1);
                break;
            case Handler_QCOM:
                //企业查询
                try {
                    // Same two-step parse as QUSR, with the company response class. "5001"
                    // delivers the parsed object, and "5002" shows the no-company toast and then
                    // passes "fail".
                    JSONObject json = new JSONObject(message.getBody());
                    String type = json.getString("status_code");
                    if ("5001".equals(type)) {
                        Tcp53QCOMResponse tcp53QCOMResponse = gson.fromJson(message.getBody(), Tcp53QCOMResponse.class);
                        if(callBackTcpLinstener!=null){
                            System.out.println(callBackTcpLinstener.toString());
                            callBackTcpLinstener.handleCallBack(Handler_QCOM,tcp53QCOMResponse);

                        }else{
                            android.util.Log.e(TAG,"Handler_QCOM 没有设置监听");
                        }
                    } else if ("5002".equals(type)) {
                        Filestool.ShowToast(context, "没有匹配的企业");
                        callBackTcpLinstener.handleCallBack(Handler_QCOM,"fail");
                    }
                } catch (Exception e) {
                    android.util.Log.e(TAG, "QCOM " + e.toString());
                }
                break;
            case Handler_ACOM://添加企业
                try {
                    //通用返回{"status_code":"5101","detail":{"info":"您的工号不存在，请重试!","type":"1"}}
                    JSONObject AcomJson = new JSONObject(message.getBody());
                    String type = AcomJson.getString("status_code");
                    String info = AcomJson.getJSONObject("detail").getString("info");
                    // "5101" and "5102" get the same handling: show detail.info and pass the
                    // status string itself, so the listener tells them apart by the payload. Any
                    // other status is ignored.
                    if ("5101".equals(type)) {
                        Filestool.ShowToast(context, info);
                        if(callBackTcpLinstener!=null){
                            callBackTcpLinstener.handleCallBack(Handler_ACOM,type);

                        }else{
                            android.util.Log.e(TAG,"Handler_ACOM:没有注册监听");
                        }
                    } else if ("5102".equals(type)) {
                        Filestool.ShowToast(context, info);
                        if(callBackTcpLinstener!=null){
                            callBackTcpLinstener.handleCallBack(Handler_ACOM,type);
                        }else{
                            android.util.Log.e(TAG,"Handler_ACOM:没有注册监听");
                        }
                    }
                } catch (Exception e) {
                    android.util.Log.e(TAG, "Handler_ACOM :" + e.toString());
                }
                break;
            case Handler_EDT://修改资料
                // Profile edits are forwarded to the market handler, not the chat handler, under
                // the same code.
                message1 = Tcp53MinaIoMarketDisposeHandler.getInstance(context).getHandler().obtainMessage();
                message1.what = Handler_EDT;
                message1.obj = message;
                Tcp53MinaIoMarketDisposeHandler.getInstance(context).getHandler().sendMessage(message1);
                break;
            case Handler_NCO:
                //当前账号在其他地方登陆
                try {
                    // Logs a separator and, when present, the payload. The null check is needed
                    // because this branch also runs when msg.obj is null.
                    Log.d("Message", "=============================");
                    if (msg.obj !=null)
                    Log.d("Message", "=============================" + msg.obj.toString());
                    // Tear-down order: cancel notification 10086, the same id CCOL cancels; try to
                    // stop the connection service; show the toast; finish the main activity if it
                    // exists; stop the service again; open Login in a new task.
                    Notification53Manager.getInstance(context).cancel(10086);
                    Filestool.TryStopService(context, Tcp53ConnectService.class.getName());
                    Filestool.ShowToast(context,"账号在其他地方登录");
                    if (Main53kf.getMain53Activity() != null) {
                        Main53kf.getMain53Activity().finish();
                    }
                    Filestool.StopService(context, Tcp53ConnectService.class.getName());
                    Intent in = new Intent(context, Login.class);
                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(in);
                } catch (Exception e) {
                    Log.e(TAG, "Handler_NCO:" + e.toString());
                }
                break;
            case Handler_QCD:
                //返回客服列表
                try {
                    // Only the "detail" field is handed to Gson, as a String, and mapped onto
                    // Tcp53QCDResponse. The user array inside it is then wrapped for the listener.
                    JSONObject QcdJson = new JSONObject(message.getBody());
                    String type = QcdJson.getString("status_code");
                    if ("5001".equals(type)) {
                        if(callBackTcpLinstener!=null){
                            try {
                                String jsonString = QcdJson.getString("detail");
                                Tcp53QCDResponse tcp53QCDResponse = gson.fromJson(jsonString, Tcp53QCDResponse.class);
                                // Arrays.asList gives a fixed-size list backed by the array, so a
                                // listener that calls add or remove on it gets
                                // UnsupportedOperationException.
                                List<User>  userList = Arrays.asList(tcp53QCDResponse.getDetail());
                                callBackTcpLinstener.handleCallBack(Handler_QCD,userList);




                            } catch (Exception e ) {
                                android.util.Log.e(TAG, "qcd" + e.toString());
                            }
                        }else{
                            android.util.Log.e(TAG,"qcd :没有注册监听");
                        }
                    } else if ("5002".equals(type)) {
                        // "5002" only shows a toast, and the listener gets no call. Any other
                        // status is ignored.
                        Filestool.ShowToast(context, "获取客服列表失败");
                    }

                } catch (Exception e) {
                    android.util.Log.e(TAG, "Handler_QCD:" + e.toString());
                }
                break;
            case Handler_DELR:
                //不注重服务器返回结果 只要返回有数据就返回接口
                try{
                    if(callBackTcpLinstener!=null){
                        try {
                            String jsonString = message.getBody();
                            callBackTcpLinstener.handleCallBack(Handler_DELR, jsonString);
                        } catch (Exception e ) {
                            android.util.Log.e(TAG, "qcd" + e.toString());
                        }
                    }else{
                        android.util.Log.e(TAG,"qcd :没有注册监听");
                    }
                }catch (Exception e){
                    Log.e(TAG, "Handler_DELR:" + e.toString());
                }

                break;
            case Handler_LGI://注销协议
                try {
                    if (callBackTcpLinstener != null) {
                        // The logout reply body is passed on unparsed. Without a listener it is
                        // dropped silently, with no log line.
                        String jsonString = message.getBody();
                        callBackTcpLinstener.handleCallBack(Handler_LGI, jsonString);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Handler_DELR:" + e.toString());
                }
                break;
            case Handler_LGC://接收联系人列表
                try {
                    // The contact list reply uses "200" for the data path and "5002" for the
                    // failure toast.
                    JSONObject LgcJson = new JSONObject(message.getBody());
                    String type = LgcJson.getString("status_code");
                    if ("200".equals(type)) {
                        if(callBackTcpLinstener!=null){
                            try {
                                // The groups are written to SQLite before the listener is called,
                                // so a listener that reads the group tables sees the new rows.
                                // Both steps sit inside the listener check, so without a listener
                                // nothing is stored either.
                                String groupInfoStr = LgcJson.getString("detail");
                                LGCBodyEntity lgcBodyEntity = gson.fromJson(groupInfoStr, LGCBodyEntity.class);
                                updateSqliteDB_group(lgcBodyEntity);
                                callBackTcpLinstener.handleCallBack(Handler_LGC, lgcBodyEntity);
                            } catch (Exception e ) {
                                android.util.Log.e(TAG, "lgc" + e.toString());
                            }
                        }else{
                            android.util.Log.e(TAG,"lgc :没有注册监听");
                        }
                    } else if ("5002".equals(type)) {
                        Filestool.ShowToast(context, "获取联系人列表失败");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Handler_LGC:" + e.toString());
                }
                break;

            case Handler_ACL://通知客人加入聊天室
                try{
                    // Message.obtain with a null target still works, because sendMessage on the
                    // visitor fragment's static handler sets that handler as the target. The obj
                    // is the body String, not the Message.
                    fragmentMain_vistors.getHandler().sendMessage(android.os.Message.obtain(null,Handler_ACL,message.getBody()));
                }catch (Exception e){
                    Log.e(TAG, "Handler_DELR:" + e.toString());
                }
                break;
            case Handler_ACC://接收到接入指令，发送给MAINVISTOR 执行
                try{
                    // The join command goes to the visitor fragment first. SendBroadcastACC then
                    // builds a system notification from the same body.
                    fragmentMain_vistors.getHandler().sendMessage(android.os.Message.obtain(null,Handler_ACC,message.getBody()));
                    // A short or non-numeric khid makes SendBroadcastACC throw an unchecked
                    // exception that its own JSONException catch does not handle. This catch logs
                    // it instead.
                    SendBroadcastACC(message.getBody());
                }catch (Exception e){
                    Log.e(TAG, "Handler_ACC:" + e.toString());
                }
                break;
            case Handler_SRV://处理本地分配地址问题
                try {
                    JSONObject json = new JSONObject(message.getBody());
                    // Only code "0" acts. The reply must carry a token, and any other code value
                    // is ignored.
                    String code = json.getString("code");

                    if("0".equals(code)){
                        String token = json.getString("token");
                        //保存token
                        ConfigManger.getInstance(context).setString("srv_token",
                                token);

                        // Right after the token is saved, three requests go out in order. First
                        // GET, carrying UserId as sid and the token. Then the ACL body, after
                        // isLgn is reset to false. Then the GUI body, whose reply is handled by
                        // the Handler_GUI branch.
                        JsonObject userobject = new JsonObject();
                        userobject.addProperty("cmd", "GET");
                        userobject.addProperty("sid", configManger.getString("UserId"));
                        userobject.addProperty("token", token);
                        MessageManager.SendMessage(context, MessageManager.getMessage(context, "", "",
                                userobject.toString(), 10));
                        ConfigManger.getInstance(context).setBool("isLgn", false);
                        MessageManager.SendMessage(context, MessageManager.getMessage(context, "",
                                "", MessageManager.getACLbody(context), 10));
                        // 自己的资料 (GUI → User row): the contacts screens read the role from it
                        MessageManager.SendMessage(context, MessageManager.getMessage(context, "",
                                "", MessageManager.getGUIbody(context), 10));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case Handler_LEV://接收到离开指令，发送给mainvistor 处理
                try{
                    fragmentMain_vistors.getHandler().sendMessage(android.os.Message.obtain(null,Handler_LEV,message.getBody()));
                }catch (Exception e){
                    Log.e(TAG, "Handler_LEV:" + e.toString());
                }
                break;
            case Handler_CLNK://刷新聊天室  chatfragment
                message1 = Tcp53MinaIoChatDisposeHandler.getInstance(context).getHandler().obtainMessage();
                message1.what = Handler_CLNK;
                message1.obj = message;
                Tcp53MinaIoChatDisposeHandler.getInstance(context).getHandler().sendMessage(message1);
                break;
            case Handler_CULN:// 刷新聊天室  chatfragment
                message1 = Tcp53MinaIoChatDisposeHandler.getInstance(context).getHandler().obtainMessage();
                message1.what = Handler_CULN;
                message1.obj = message;
                Tcp53MinaIoChatDisposeHandler.getInstance(context).getHandler().sendMessage(message1);
                break;
            case Handler_IQST:// 刷新聊天室  chatfragment
                message1 = Tcp53MinaIoChatDisposeHandler.getInstance(context).getHandler().obtainMessage();
                message1.what = Handler_IQST;
                message1.obj = message;
                Tcp53MinaIoChatDisposeHandler.getInstance(context).getHandler().sendMessage(message1);
                break;
            case Handler_GUI://个人信息
                try {
                    // "200" stores the profile from detail. "201" inserts a default local row and
                    // asks the server to set user info. Any other code shows the failure toast.
                    JSONObject json = new JSONObject(message.getBody());
                    String code = json.getString("status_code");
                    if ("200".equals(code)) {
                        String info = json.getString("detail");
                        User user = gson.fromJson(info, User.class);
                        // The Account from settings is written onto the parsed user before insert,
                        // so the stored row is keyed to the logged-in account even when detail
                        // leaves it out.
                        user.setAccount(ConfigManger.getInstance(context).getString("Account"));
                        //user-> 插入user数据库
                        boolean b = SqlDbUser.getInstance(context).insert(user);
                        if (!b) {
                            Filestool.ShowToast(context, "保存客服信息失败");

                        }
                    } else if ("201".equals(code)) {
                        //向数据库中插入当前客服用户
                        User user1 = new User();
                        // The default row is built entirely from stored settings, with the role
                        // fixed to "kefu". UserId and CompanyId must already be saved by the login
                        // flow.
                        user1.setAccount(ConfigManger.getInstance(context).getString("Account"));
                        user1.setUserid(ConfigManger.getInstance(context).getString("UserId"));
                        user1.setRole("kefu");
                        user1.setCompanyid(ConfigManger.getInstance(context).getString("CompanyId"));
                        boolean b = SqlDbUser.getInstance(context).insert(user1);
                        if(!b){
                            Filestool.ShowToast(context, "保存客服信息失败");
                        }
                        // The SUI request uses TCP_localAdress, which the LGN branch stores, and
                        // TCP_ServiceAdress as its addresses. The SUI reply is handled by the
                        // Handler_SUI branch.
                        MessageManager.SendMessage(context, MessageManager.getMessage(context,
                                ConfigManger.getInstance(context).getString("TCP_localAdress"),
                                ConfigManger.getInstance(context).getString("TCP_ServiceAdress"),
                                MessageManager.getSUIbody(context),
                                10));
                    } else {
                        Filestool.ShowToast(context, "获取客服信息失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case Handler_SUI:
                try {
                    // The SUI reply is only logged. The empty catch swallows any failure, for
                    // example a null payload.
                    Log.d(TAG, message.getBody());
                }catch (Exception e){

                }

                break;
            case Handler_QLM:// chatfragment
                // The history query reply is forwarded to the chat handler under the same code,
                // with the whole Message as obj.
                message1 = Tcp53MinaIoChatDisposeHandler.getInstance(context).getHandler().obtainMessage();
                message1.what = Handler_QLM;
                message1.obj = message;
                Tcp53MinaIoChatDisposeHandler.getInstance(context).getHandler().sendMessage(message1);
                break;
            case Handler_RLM://获取历史记录
                // Forwards msg.obj itself, because the opening cast skips RLM. The chat handler
                // receives whatever object the sender attached.
                message1 = Tcp53MinaIoChatDisposeHandler.getInstance(context).getHandler().obtainMessage();
                message1.what = Handler_RLM;
                message1.obj = msg.obj;
                Tcp53MinaIoChatDisposeHandler.getInstance(context).getHandler().sendMessage(message1);
                break;
            case Handler_FBK://反馈
                try {
                    // A null status_code parameter shows the submit-failure toast. Any non-null
                    // value, whether it means success or failure, goes to the listener unchanged.
                    String statusCode = message.getParameter("status_code");
                        if (statusCode != null) {
                            //处理部分直接显示 status_code
                            if(callBackTcpLinstener!=null){
                                callBackTcpLinstener.handleCallBack(Handler_FBK,statusCode);
                            }else{
                                Log.e(TAG,"对话没有设置监听");
                            }
                        } else {
                            Filestool.ShowToast(context, "提交失败");
                        }
                } catch (Exception e) {
                    Log.e(TAG, "Handler_FBK " + e.toString());
                }
                break;
            case Handler_ISWO://收到主动会话
                disposeISWO(message);
                break;
            case Handler_ISWI://被邀请
                message1 = Tcp53MinaIoChatDisposeHandler.getInstance(context).getHandler().obtainMessage();
                message1.what = Handler_ISWI;
                // Unlike the other chat forwards, this one sends only the body String, not the
                // Message.
                message1.obj = message.getBody();
                Tcp53MinaIoChatDisposeHandler.getInstance(context).getHandler().sendMessage(message1);
                break;
            case Handler_ILST://转接内部之后刷新消息列表
                // disposeILST only passes the body on. Without a listener the reply is dropped
                // with no log line.
                disposeILST(message);
                break;
            case Handler_UORI://修改完信息就会收到
                // The result parameter must be an integer string, because Integer.valueOf throws
                // on null or non-numeric input. For example, "3" passes "3" to the listener, while
                // "0" or "-1" shows the failure toast.
                String result = message.getParameter("result");
                int i = Integer.valueOf(result).intValue();
                if (i > 0) {
                    if(callBackTcpLinstener!=null){
                        callBackTcpLinstener.handleCallBack(Handler_UORI,result);
                    }else{
                        android.util.Log.e(TAG,"对话没有设置监听");
                    }
                } else {
                    Filestool.ShowToast(context, "修改失败");
                }
                break;
            case Handler_TOQST:////TOQST 主管模式客服聊天状态
                // Supervisor-mode status and switch replies go to the chat handler under their own
                // codes, with the whole Message as obj.
                message1 = Tcp53MinaIoChatDisposeHandler.getInstance(context).getHandler().obtainMessage();
                message1.what = Handler_TOQST;
                message1.obj = message;
                Tcp53MinaIoChatDisposeHandler.getInstance(context).getHandler().sendMessage(message1);
                break;
            case Handler_TOSWH:
                message1 = Tcp53MinaIoChatDisposeHandler.getInstance(context).getHandler().obtainMessage();
                message1.what = Handler_TOSWH;
                message1.obj = message;
                Tcp53MinaIoChatDisposeHandler.getInstance(context).getHandler().sendMessage(message1);
                break;
            case Handler_CCOL:// 下线指令
                try {
                    // Same tear-down as NCO but with a different toast, and without the second
                    // StopService call before Login opens.
                    Log.d("Message", "=============================强制下线");
                    if (msg.obj != null) {
                        Log.d("Message", "=============================" + msg.obj.toString());
                    }
                    Notification53Manager.getInstance(context).cancel(10086);
                    Filestool.TryStopService(context, Tcp53ConnectService.class.getName());
                    Filestool.ShowToast(context, "您的账号已经被强制下线");
                    if (Main53kf.getMain53Activity() != null) {
                        Main53kf.getMain53Activity().finish();
                    }
                    Intent in = new Intent(context, Login.class);
                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(in);
                } catch (Exception e) {
                    Log.e(TAG, "Handler_CCOL:" + e.toString());
                }
                break;
            case Handler_CLOK://// 接入访客
                // Sends nothing when msg.obj is null. Otherwise the visitor fragment gets the same
                // Message instance that was cast at the top.
                if (msg.obj != null) {
                    android.os.Message msgInFragmentVisitor = fragmentMain_vistors.getHandler().obtainMessage();
                    // The visitor fragment receives StatusChange instead of CLOK, and the raw obj
                    // instead of the body.
                    msgInFragmentVisitor.what = fragmentMain_vistors.StatusChange;
                    msgInFragmentVisitor.obj = msg.obj;
                    fragmentMain_vistors.getHandler().sendMessage(msgInFragmentVisitor);
                }
                break;
            case Handler_STQ:// 客服在线或不在线问题
                if(callBackTcpLinstener!=null){
                    // The online-status body is passed on raw. Without a listener it is only
                    // logged at info level.
                    String stq = message.getBody();
                    callBackTcpLinstener.handleCallBack(Handler_STQ,stq);
                }else{
                    Log.i(TAG,"问题没有设置监听");
                }
                break;
            case Handler_CCDT:// 设置用户自动登陆条件
                try {
                    String body = message.getBody();
                    // Only the "option" field of the body reaches the listener. A body without it
                    // throws JSONException, which is printed, and the listener gets no call.
                    JSONObject jsonObject = new JSONObject(body);
                    String option = jsonObject.getString("option");
                    if(callBackTcpLinstener!=null){
                        callBackTcpLinstener.handleCallBack(Handler_CCDT,option);
                    }else{
                        Log.i(TAG,"问题没有设置监听");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Accepted with no action, falling straight through to break.
            case Handler_RSUN:// 根据用户id查询用户信息

                break;
            case Handler_GAI:// 获取管理员信息
                try {
                    // Stores "name/mobile" under admin_info. For example, name "A" and mobile
                    // "123" give "A/123". If either key is missing, JSONException is printed and
                    // the old value stays.
                    String body = message.getBody();
                    JSONObject jsonObject = new JSONObject(body);
                    String name = jsonObject.getString("name");
                    String mobile = jsonObject.getString("mobile");
                    ConfigManger.getInstance(context).setString("admin_info",name+"/"+mobile);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case Handler_LOK:// 访客在线
                // Visitor-online is forwarded under Handler_CLNK, not under its own code, so the
                // chat handler refreshes the chat room exactly as it does for CLNK.
                message1 = Tcp53MinaIoChatDisposeHandler.getInstance(context).getHandler().obtainMessage();
                message1.what = Handler_CLNK;
                message1.obj = message;
                Tcp53MinaIoChatDisposeHandler.getInstance(context).getHandler().sendMessage(message1);
                break;
            case Handler_SWI://被邀请接入会话
                // Handled by disposeISWO just like ISWO, so the listener receives the result under
                // Handler_ISWO, not Handler_SWI.
                disposeISWO(message);
                break;
            case Handler_STE:// 销毁临时群
                // Passes the group-destroy body on raw. Without a listener it is dropped silently.
                if(callBackTcpLinstener!=null){
                    callBackTcpLinstener.handleCallBack(Handler_STE,message.getBody());
                }
                break;
        }
        return false;
    }

    /**
     * Converts a contact sync into rows for three tables. Each personal contact gives one User row
     * and one Relation row, and each company gives one Company row and one Relation row. For
     * example, 2 personal contacts and 1 company give 2 users, 1 company and 3 relations.
     */
    private void event_cot(Tcp53COTResponse tcp53COTResponse) {

        List<User> list1 = new ArrayList<User>();
        List<Company> list2 = new ArrayList<Company>();
        List<Relation> list3 = new ArrayList<Relation>();
        //把数据存入数据库


        //遍历联系人
        if (tcp53COTResponse.getPersonal() != null)
            for (User user : tcp53COTResponse.getPersonal()) {
                // The company id is forced to "0" before the relation copies it, so relations for
                // personal contacts always carry company id "0".
                user.setCompanyid("0");
                list1.add(user);
                Relation relation = new Relation();
                relation.setCompanyid(user.getCompanyid());
                relation.setMyid(configManger.getString("UserId"));
                relation.setUserid(user.getUserid());
                relation.setIsAble("1");
                list3.add(relation);
            }

        //遍历企业
        if (tcp53COTResponse.getCompany() != null)
            for (Company companyinfo : tcp53COTResponse.getCompany()) {
                // An empty or null company name is replaced with the default unnamed-company label
                // before the row is queued.
                if (TextUtils.isEmpty(companyinfo.getCompany_name()))
                    companyinfo.setCompany_name("未命名公司");
                list2.add(companyinfo);
                Relation relation = new Relation();
                relation.setCompanyid(companyinfo.getCompany_id());
                relation.setMyid(configManger.getString("UserId"));
                // Company relations store "-1" in place of a user id. This marks them apart from
                // personal-contact relations in the same table.
                relation.setUserid("-1");
                relation.setIsAble("1");
                list3.add(relation);
        }

            // The three bulk inserts run in order (users, companies, relations). Their results are
            // only printed, and the listener is notified below whether or not they succeeded.
            boolean bu = SqlDbUser.getInstance(context).insert(list1);
            boolean bc = SqlDbCompany.getInstance(context).insert(list2);
            boolean br = SqlDbRelation.getInstance(context).insert(list3);

        System.out.println(bu + " " + bc + " " + br);
        if(callBackTcpLinstener!=null){
            try {
                System.out.println(callBackTcpLinstener.toString());
                // The listener receives an empty String. It is expected to reload the contacts
                // from the database, which was written just above, rather than from the payload.
                callBackTcpLinstener.handleCallBack(Handler_COT, "");
            }catch (Exception e){
                android.util.Log.e(TAG,"CoT"+e.toString());
            }
        }else{
            android.util.Log.e(TAG,"CoT :没有注册监听");
        }
    }

    public CallBackTcpLinstener getCallBackTcpLinstener() {
        return callBackTcpLinstener;
    }
    /**
     * Replaces the listener and calls the adapter's setHandler again with this instance. The
     * context is null only when the constructor got null, and in that case only an error is
     * logged.
     */
    public void setCallBackTcpLinstener(CallBackTcpLinstener callBackTcpLinstener) {
        this.callBackTcpLinstener = callBackTcpLinstener;
        if(context!=null){
            Log.e(context.getClass().getSimpleName(),"上下文为:"+context.getClass().getSimpleName());
            Tcp53MinaIoHandlerAdapter.getInstance(context).setHandler(this);
        }else{
            Log.e(TAG,"context丢失 是否没有先 new 一个 Tcp53MinaIoDisposeHandler 对象,就注册函数了");
        }
    }

    /**
     * Builds, but does not show, a dialog with two actions. The negative button opens Login. The
     * positive button starts Tcp53ConnectService so the connection is made again.
     */
    protected AlertDialog creatNCOLoginDialog() {
        return new AlertDialog.Builder(context)
                .setTitle("账号登陆异常")
                .setMessage("账号在其他地方登陆。")
                .setNegativeButton("退出登陆", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // This Intent has no FLAG_ACTIVITY_NEW_TASK, unlike the Login intents in
                        // handleMessage, so the dialog's context must be an Activity.
                        Intent in = new Intent(context, Login.class);
                        context.startActivity(in);
                    }
                })
                .setPositiveButton("重新登陆", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent(context, Tcp53ConnectService.class);
                        context.startService(intent);
                    }
                })
                .create();
    }

    /**
     * 将群组与临时群及其成员存入数据库
     * @param lgcBodyEntity2
     */
    private void updateSqliteDB_group(LGCBodyEntity lgcBodyEntity2) {
        // A null entity is only logged. Otherwise temporary groups are stored with isTemp "1" and
        // regular groups with isTemp "0", each followed by its member rows. One try covers all of
        // it, so an exception midway keeps the rows already inserted and skips the rest.
        if (lgcBodyEntity2 != null) {
            try {
                com.galvatro.android53kf.SqlliteDB.Entities.GroupInfo groupInfo;

                TempGroupInfo[] tempGroupInfos = lgcBodyEntity2.getTemp_chat_group();
                GroupInfo[] groupInfos = lgcBodyEntity2.getGroup_info();

                if(tempGroupInfos != null){
                    for (TempGroupInfo temp:tempGroupInfos) {
                        groupInfo = new com.galvatro.android53kf.SqlliteDB.Entities.GroupInfo();
                        groupInfo.setGroup_id(temp.getTemp_group_id());
                        groupInfo.setGroup_name(temp.getTemp_group_name());
                        // Company id is always stored empty for groups. Temporary groups keep
                        // their create time, while regular groups store an empty time.
                        groupInfo.setCompany_id("");
                        groupInfo.setGroup_time(temp.getTemp_group_cratetime());
                        groupInfo.setIsTemp("1");//0:群组 1:临时群
                        SqlDbGroupInfo.getInstance(context).insert(groupInfo); // insert into db

                        TempGroupMember[] members = temp.getTemp_group_Members();
                        if(members != null){
                            for(TempGroupMember member:members){
                                GroupMembers groupMembers = new GroupMembers();

                                groupMembers.setGroup_id(temp.getTemp_group_id());
                                groupMembers.setUserid(member.getUser_id());
                                groupMembers.setUser_name(member.getUser_name());
                                groupMembers.setCompany_id(member.getCompany_id());
                                // Temporary group members get an empty join time and account.
                                // Regular members below get their account from the server data and
                                // their name from nickname.
                                groupMembers.setJoin_time("");
                                groupMembers.setAccount("");

                                // Each member is inserted one row at a time. A null members array
                                // skips only that group's members.
                                SqlDbGroupMembers.getInstance(context).insert(groupMembers);
                            }
                        }

                    }
                }
                if(groupInfos != null){
                    for(GroupInfo temp:groupInfos){
                        groupInfo = new com.galvatro.android53kf.SqlliteDB.Entities.GroupInfo();
                        groupInfo.setGroup_id(temp.getGroup_id());
                        groupInfo.setGroup_name(temp.getGroup_name());
                        groupInfo.setCompany_id("");
                        groupInfo.setGroup_time("");
                        groupInfo.setIsTemp("0");
                        SqlDbGroupInfo.getInstance(context).insert(groupInfo); // insert into db

                        Group_Member[] members = temp.getGroup_members();

                        if(members != null){
                            for(Group_Member member:members){
                                GroupMembers groupMembers = new GroupMembers();

                                groupMembers.setGroup_id(temp.getGroup_id());
                                groupMembers.setUserid(member.getUser_id());
                                groupMembers.setUser_name(member.getNickname());
                                groupMembers.setCompany_id(member.getCompany_id());
                                groupMembers.setJoin_time("");
                                groupMembers.setAccount(member.getAccount());

                                SqlDbGroupMembers.getInstance(context).insert(groupMembers);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "updateSqliteDB_group" + e.toString());
            }
        } else {
            Log.e(TAG, "lgcBodyEntity2 is null");
        }
    }

    private void SendBroadcastACC(Object object) {
        // The notification intent opens Main53kf with action 53kf.action.ACC and currenttab
        // "dongtai".
        Intent intent = new Intent(context, Main53kf.class);
        try {
            JSONObject jsonObject = new JSONObject(String.valueOf(object));
            intent.setAction("53kf.action.ACC");
            intent.putExtra("currenttab","dongtai");
            String khid = jsonObject.getString("khid");
            String khname = jsonObject.getString("khname");
            // An empty khname is replaced with the visitor prefix plus khid, so the notification
            // always shows some text.
            if ("".equals(khname)) {
                khname = "访客:" + khid;
            }
            Notification53Manager.getInstance(context)
                    .sendNotification(intent, "系统提醒，您有新访客",
                            khname, "系统提醒，您有新访客",
                            Integer.valueOf(khid.substring(5)),"vistor");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the "code" field of the body. "0" calls the listener with "0" and then forwards the
     * Message to the chat handler as Handler_CULN. "1" calls the listener with "fail". Any other
     * value is ignored.
     */
    public void disposeISWO(Message message){
        try {
            String body = message.getBody();
            JSONObject json = new JSONObject(body);
            String type = json.getString("code");


            if ("0".equals(type)) {
                if (callBackTcpLinstener != null) {
                    System.out.println(callBackTcpLinstener.toString());
                    callBackTcpLinstener.handleCallBack(Handler_ISWO, type);
                    // The chat forward happens only inside the listener check. With no listener,
                    // code "0" is only logged, and the chat room gets nothing.
                    android.os.Message msg_CLNK = Tcp53MinaIoChatDisposeHandler
                            .getInstance(context).getHandler().obtainMessage();
                    msg_CLNK.what = Handler_CULN;
                    msg_CLNK.obj = message;
                    Tcp53MinaIoChatDisposeHandler.getInstance(context).getHandler()
                            .sendMessage(msg_CLNK);
                } else {
                    Log.e(TAG, "Handler_ISWO");
                }
            } else if ("1".equals(type)) {
                callBackTcpLinstener.handleCallBack(Handler_ISWO, "fail");
            }
        }catch (Exception e){
            Log.e(TAG, "ISWO " + e.toString());
        }
    }


    /**
     * Passes the transfer reply body to the listener unparsed. No listener means no action and no
     * log.
     */
    public void disposeILST(Message message){
        String body = message.getBody();
        if(callBackTcpLinstener!=null){
            callBackTcpLinstener.handleCallBack(Handler_ILST,body);
        }
    }

    /**
     * Copies fixed keys from the body into a Tcp53ISWIResponse and then forwards the original
     * Message to the chat handler as Handler_ISWI. Every key must be present, because getString
     * throws on the first missing one, which ends the method before the forward.
     */
    public void disposeISWI(Message message){
        try {
            String body = message.getBody();
            JSONObject json = new JSONObject(body);

            Tcp53ISWIResponse tcp53ISWIResponse = new Tcp53ISWIResponse();//响应主类
            tcp53ISWIResponse.setBtoid6d(json.getString("btoid6d"));
            tcp53ISWIResponse.setFrompage(json.getString("frompage"));
            tcp53ISWIResponse.setGuestid(json.getString("guestid"));
            tcp53ISWIResponse.setLinkid(json.getString("linkid"));
            tcp53ISWIResponse.setTempid(json.getString("tempid"));
            tcp53ISWIResponse.setGuestname(json.getString("guestname"));
            tcp53ISWIResponse.setGuestip(json.getString("guestip"));
            tcp53ISWIResponse.setGuestipinfo(json.getString("guestipinfo"));
            tcp53ISWIResponse.setTalkpage(json.getString("talkpage"));
            tcp53ISWIResponse.setKeyword(json.getString("keyword"));
            tcp53ISWIResponse.setOutworkername(json.getString("outworkername"));
            tcp53ISWIResponse.setSwhtype(json.getString("swhtype"));
            // swidatas is read as a String and passed to the String overload of disposeISWI. The
            // overload's return value is stored on the response.
            tcp53ISWIResponse.setSwidatas(disposeISWI(json.getString("swidatas")));

            android.os.Message message1 = Tcp53MinaIoChatDisposeHandler
                    .getInstance(context).getHandler().obtainMessage();
            message1.what = Handler_ISWI;
            message1.obj = message;
            Tcp53MinaIoChatDisposeHandler.getInstance(context).getHandler()
                    .sendMessage(message1);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public List<Map<String, Object>> disposeISWI(String key){
        return null;
    }
}
