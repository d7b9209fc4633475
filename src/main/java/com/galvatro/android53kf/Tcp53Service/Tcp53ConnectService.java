/*
 * An Android service that keeps a single MINA TCP connection to the chat server and routes
 * outgoing messages through it. onCreate takes a partial wake lock and builds the connector.
 * onStartCommand starts a connect thread when the network is up; otherwise it registers a
 * connectivity receiver that restarts the service once the network returns. After a successful
 * connect, afterConnect queues a registration message, starts the heartbeat check timer and
 * replays messages buffered while offline. Sends and timer actions pass through the static
 * Handler, whose handleMessage dispatches on the Service_handler_* codes. The static connector,
 * future and flags are shared with the timers, the background tasks and other classes through the
 * static getters.
 */
package com.galvatro.android53kf.Tcp53Service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.galvatro.android53kf.log.CrashApplication;
import com.galvatro.android53kf.unit.ConfigManger;
import com.kf.visitors.util.tcpService.TcpServerProtocolCodecFactory;
import com.galvatro.android53kf.unit.Filestool;
import com.galvatro.android53kf.unit.Notification53Manager;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.keepalive.KeepAliveFilter;
import org.apache.mina.filter.keepalive.KeepAliveRequestTimeoutHandler;
import org.apache.mina.transport.socket.SocketConnector;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.json.JSONArray;
import org.json.JSONObject;

public class Tcp53ConnectService extends Service implements Handler.Callback {
    private static final String TAG = "Tcp53ConnectService";
    /**
     * Set to true by afterConnect on success and to false on failure or in onDestroy. sendMessage
     * writes only when both this flag and mHasNetWork are true, and buffers otherwise.
     */
    public static boolean bConnect;
    public static boolean mHasNetWork = false; //网络链接状态
    /**
     * Holds messages that could not be sent. Messages with cmd SRV, STE or GET are never added.
     * Iteration must hold the list's lock, as afterConnect does.
     */
    public static volatile List<Message> messageList = Collections.synchronizedList(new ArrayList<Message>());  //当前发送消息时断开，记录当前缓存
    /**
     * This flag stays true until onCreate runs. While it is true, onStartCommand does nothing and
     * returns START_NOT_STICKY.
     */
    public static volatile boolean isStopService = true;
    private static ConnectFuture connectFuture = null;

    private static final CharsetEncoder DEFAULT_ENCODER = Charset.forName("UTF-8").newEncoder();

    public static ConnectFuture getConnectFuture() {
        return connectFuture;
    }

    private static SocketConnector connector;
    private static Handler handler;

    public static SocketConnector getConnector() {
        return connector;
    }

    public static Handler getHandler() {
        return handler;
    }

    private TcpReceiver receiver;
    private NetWorkBroadcast netWorkBroadcast;
    private Tcp53MinaIoDisposeHandler minaIoDisposeHandler;
    private PowerManager.WakeLock wakeLock;

    /**
     * These values run from 101010 to 101016; handleMessage switches on them.
     */
    public static final int Service_handler_send_Message = 101000 + 10;
    public static final int Service_handler_Stop_service = 101000 + 11;
    public static final int Service_handler_start_head = 101000 + 12;
    public static final int Service_handler_down_app = 101000 + 13;
    public static final int Service_handler_down_app_over = 101000 + 14;
    public static final int Service_handler_reStart_service = 101000 + 15;
    public static final int Sercice_handler_stop_head = 101000 + 16;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

        super.onCreate();
        acquireWakeLock();//开启唤醒锁
        isStopService = false;
        // The handler uses the looper of the thread running onCreate, which is the main thread. It
        // is static, so other classes reach it through getHandler.
        handler = new Handler(this);
        com.galvatro.android53kf.unit.Log.mlog = true;
        initConnetcor();

        // Marking the session as logged in lets onStartCommand go on to initSocket.
        ConfigManger.getInstance(getApplicationContext()).setBool("isLgn", true);

    }

    private int srv = 0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        com.galvatro.android53kf.unit.Log.logD(TAG, "Service:onStartCommand");
        //系统停止服务 不执行任务
        if (isStopService) {
            com.galvatro.android53kf.unit.Log.logD(TAG, "停止服务");
            return Service.START_NOT_STICKY;
        }
        // The nested if has no braces, so initSocket runs only when is_exit_app is false and isLgn
        // is true.
        if (!ConfigManger.getInstance(this).getBool("is_exit_app"))//退出不链接
            if (ConfigManger.getInstance(getApplicationContext()).getBool("isLgn")) {
                initSocket();
            }
        return Service.START_REDELIVER_INTENT; // 重传Intent。使用这个返回值时，如果在执行完onStartCommand后，服务被异常kill掉，系统会自动重启该服务，并将Intent的值传入

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {

            releaseWakeLock();//移除解锁标记
            StopHeadTimer();//移除检查心跳包定时器
            if (netWorkBroadcast != null) {
                unregisterReceiver(netWorkBroadcast);
                netWorkBroadcast = null;
            }
            if (receiver != null) {
                unregisterReceiver(receiver);
                receiver = null;
            }
            bConnect = false;
            mHasNetWork = false;
            if (connectFuture != null && connectFuture.isConnected()) {
                // close(true) closes the session at once, without waiting for queued writes to
                // flush.
                connectFuture.getSession().close(true);
            }
            if (connector != null)
                connector.dispose();// 该方法会关闭连接池里所有的线程资源
            isStopService = true;
            connector = null;
            connectFuture = null;
            //非正常情况下终止服务；启动重新链接定时器；重新链接
            if (!isStopService) {
                if (getHandler() != null)
                    getHandler().sendEmptyMessage(Service_handler_reStart_service);
            } else {
                stopSelf();
            }

        } catch (Exception e) {
            Log.e(TAG, e.toString() + "");
        }

    }

    /**
     * A new dispose handler is created on each call. The connect runs on its own thread because it
     * blocks until the connect attempt finishes.
     */
    private void initSocket() {
        // mina 创建链接
        if (Filestool.isConnect(this)) {// 网络正常执行
            minaIoDisposeHandler = new Tcp53MinaIoDisposeHandler(this);
            mHasNetWork = true;
            Thread connectThread = new Thread(runnable, "53TcpConnectThread");//启动链接线程
            connectThread.start();
        } else {//网络异常
            mHasNetWork = false;
            RegisteredNetWorkBroadcast();//注册网络监听
        }
    }

    Runnable runnable = new Runnable() {

        @Override
        public void run() { //初始化SocketConnector
            // Locking on the class stops two connect threads from creating two sessions. A second
            // thread waits, then sees sessionOpen() and returns.
            synchronized (Tcp53ConnectService.class) {
            try {
                System.out.println("NioSocketConnector");
                if (sessionOpen())
                    return;
                // 创建一个socket连接
                if (connector != null)
                    Log.d(TAG, "connector is dispose");
                // onDestroy disposes of the connector and sets it to null, so a restarted connect
                // rebuilds it here.
                if (connector == null)
                    initConnetcor();
                SocketAddress address = new InetSocketAddress("chat-server.example", 8080);
                connector.getSessionConfig().setKeepAlive(true);  // 保持连接
                // connect returns at once. awaitUninterruptibly then blocks until the attempt
                // succeeds or fails, and afterConnect checks which one happened.
                connectFuture = connector.connect(address);// 连接
                // 等待连接创建完成
                connectFuture.awaitUninterruptibly();
                afterConnect();   //连接后处理

            } catch (Exception e) {
                e.printStackTrace();
            }
            }
        }
    };
    // 开启检测定时器
    private Timer timer_heard = null;

    private void startHeadTimer() {
        if (timer_heard == null) {
            timer_heard = new Timer("HeardThread", true);
            // The first check runs 10 s after start and then every 10 s. The null test keeps
            // repeated start-head messages from stacking timers.
            timer_heard.scheduleAtFixedRate(new HeardTimer(), 10000, 10000);// 10秒
        }

    }

    private void reStartServiceTimer() {
        try {
            if (timer_startService == null) {
                timer_startService = new Timer("timer_reStartService", true);
                // Every 6 s this asks the service to start again while no live session exists.
                // Once a session is open, the task cancels its own timer.
                timer_startService.schedule(new reStartServiceHeardTimer(this), 6000, 6000);// 6秒
            }
        } catch (Exception e) {
            Log.e(TAG, "reStartServiceTimer:" + e.toString());
        }

    }

    private Timer timer_startService = null;

    // 重新启动服务定时器：连接不可用时重新启动服务
    class reStartServiceHeardTimer extends TimerTask {

        private Context context;

        public reStartServiceHeardTimer(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            try {

                // Restart when there has never been a connect, the session is missing, or the
                // session is closing.
                if (connectFuture == null || connectFuture.getSession() == null || connectFuture.getSession().isClosing()) {
                    // Setting isLgn makes the restarted onStartCommand call initSocket.
                    ConfigManger.getInstance(getApplicationContext()).setBool("isLgn", true);
                    Intent locadIntent = new Intent();
                    locadIntent.setClass(context, Tcp53ConnectService.class);
                    context.startService(locadIntent);
                } else {
                    if (timer_startService != null) {
                        timer_startService.cancel();
                        timer_startService = null;
                    }
                }
            } catch (Exception e) {
            }

        }
    }

    // 心跳超时判断
    class HeardTimer extends TimerTask {

        @Override
        public void run() {
            long time = CrashApplication.getApplicationInstance().getHeartTime();
            // 连接正常但超过51秒未收到心跳时，启动重连定时器
            if (bConnect && connectFuture.isConnected() && !connectFuture.getSession().isClosing() && (System.currentTimeMillis() - time) > (51 * 1000)) {
                handler.sendEmptyMessage(Service_handler_reStart_service);
                handler.sendEmptyMessage(Service_handler_reStart_service);
            }
        }

    }

    /*************
     * 发送消息的方法补洞网络会出现重新连接服务器进行连接
     ********************/
    public void sendMessage(Message message) {
        com.galvatro.android53kf.unit.Log.logD(TAG, "connect: " + bConnect);
        new AsyncTask<Message, Integer, Integer>() {
            @Override
            protected Integer doInBackground(Message... params) {

                // doInBackground runs on a worker thread, so the blocking write and its 1 s pause
                // in executeTcp stay off the main thread.
                if (mHasNetWork && bConnect) {
                    Log.v(TAG, "发送消息：" + params[0]);
                    executeTcp(params[0]);
                    return 1;
                } else {
                    String temp = params[0].getHeader("cmd");
                    // SRV, STE and GET commands are dropped rather than buffered when offline; all
                    // other commands wait in messageList until afterConnect replays them.
                    if(!"SRV".equals(temp) &&!"STE".equals(temp)&&!"GET".equals(temp)) {
                        messageList.add(params[0]);
                    }
                    Log.v(TAG, "消息addList：" + params[0]);
                    return 0;
                }
            }

            @Override
            protected void onPostExecute(Integer result) {
                switch (result) {
                    case 0:
                        // When a message is buffered and no session is managed, starting the
                        // service leads through onStartCommand to initSocket and a fresh connect.
                        if (connector == null || connector.getManagedSessionCount() == 0) {
                            startService(new Intent(Tcp53ConnectService.this, Tcp53ConnectService.class));
                        }
                        break;
                    case 1:
                        break;
                }
            }
        }.execute(message);
    }

    /**
     * Because this method is synchronized and sleeps 1 s after each write, concurrent sends go out
     * one at a time, at least a second apart, and the lock is held during the pause.
     */
    private synchronized void executeTcp(Message message) {

        try {
            //创建JSONObject 对象
            JSONObject jsonobject = message.getBody().startsWith("[") ? new JSONArray(message.getBody()).getJSONObject(0) : new JSONObject(message.getBody());
            String cmd = jsonobject.getString("cmd");
            // SRV (the registration built in afterConnect) is written only while isLgn is true.
            if ("SRV".equals(cmd)) {
                if (ConfigManger.getInstance(getApplicationContext()).getBool("isLgn")) {
                    Log.e("executeTcp_srv",message.getBody());
                    writeMessage(message, cmd);
                    Thread.sleep(1000);
                }

            } else {
                Log.e("executeTcp",message.getBody());
                writeMessage(message, cmd);
                Thread.sleep(1000);
            }
        } catch (Exception e) {
            Log.e(TAG, "execute tcp write exception! " + e.toString());
        }

    }

    private static boolean sessionOpen() {
        return connectFuture != null && connectFuture.isConnected() && !connectFuture.getSession().isClosing();
    }

    /**
     * The session can close between the caller's check and this write. In that case the message is
     * buffered, unless its cmd is SRV, STE or GET.
     */
    private void writeMessage(Message message, String cmd) {
        if (sessionOpen()) {
            connectFuture.getSession().write(message);
            return;
        }
        if (!"SRV".equals(cmd) && !"STE".equals(cmd) && !"GET".equals(cmd)) {
            messageList.add(message);
        }
    }

    private void StopHeadTimer() {
        if (timer_heard != null) {
            timer_heard.cancel();
            timer_heard = null;
        }
        if (timer_startService != null) {
            timer_startService.cancel();
            timer_startService = null;
        }

    }

    // 监听网络网络状态的广播接收器
    class NetWorkBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Once connectivity returns, the receiver unregisters itself and starts the service to
            // reconnect. While the network is still down, it only stops the timers.
            if (Filestool.isConnect(getApplicationContext())) {
                unregisterReceiver(netWorkBroadcast);
                netWorkBroadcast = null;
                startService(new Intent(Tcp53ConnectService.this, Tcp53ConnectService.class));
            } else
                StopHeadTimer();

        }

    }

    // 注册 网络监听广播接收者
    private void RegisteredNetWorkBroadcast() {
        if (netWorkBroadcast == null) {
            IntentFilter intentfilter = new IntentFilter();
            intentfilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            netWorkBroadcast = new NetWorkBroadcast();
            registerReceiver(netWorkBroadcast, intentfilter);
        }
    }

    // 开启唤醒锁，保证后台数据活动正常运行 socket连接在后台正常运行
    private void acquireWakeLock() {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(this.POWER_SERVICE);
            // A partial wake lock keeps the CPU running with the screen off, so the socket and
            // timers keep working in the background.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getCanonicalName());
            wakeLock.acquire();
        }
    }

    // 解锁
    private void releaseWakeLock() {
        // The null assignment lets a later acquireWakeLock take a new lock.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }


    // 检查服务的定时广播
    class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On a checkService broadcast, this runs the same heartbeat timeout check
            // synchronously on the receiving thread.
            if ("checkService".equals(intent.getAction())) {// 检测服务是否在运行中
                new HeardTimer().run();
            }
        }
    }

    @Override
    public boolean handleMessage(android.os.Message msg) {
        try {
            switch (msg.what) {
                // 收到消息并发送--------------------------begin--------------------------
                case Service_handler_send_Message: {
                    if (msg.obj != null) {
                        Message object = (Message) msg.obj;
                        sendMessage(object);
                    }
                    break;
                }
                // 收到Service结束消息----------------------------begin--------------------------
                case Service_handler_Stop_service: {
                    Notification53Manager.getInstance(this).canleAllNotification();
                    stopSelf();
                    break;
                }
                case Service_handler_start_head: {
                    startHeadTimer();
                    break;
                }
                case Service_handler_down_app: {
                    IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                    receiver = new TcpReceiver();
                    registerReceiver(receiver, filter);
                    break;
                }
                case Service_handler_down_app_over: {
                    if (receiver != null) {
                        unregisterReceiver(receiver);
                        receiver = null;
                        com.galvatro.android53kf.unit.Log.v(TAG, "注销下载监听广播");
                    }
                    // msg.obj is read as a file URI string and opened as an APK with a view
                    // intent. FLAG_ACTIVITY_NEW_TASK is needed because the activity starts from a
                    // service.
                    if (msg.obj != null) {
                        String filePath = msg.obj.toString();
                        Uri uri = Uri.parse(filePath);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                    break;
                }
                case Service_handler_reStart_service: {
                    reStartServiceTimer();
                    break;
                }
                case Sercice_handler_stop_head: {
                    StopHeadTimer();
                    break;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returning false lets Handler also call its own handleMessage; a plain Handler does
        // nothing there.
        return false;
    }

    private void initConnetcor() {
        // 非阻塞模式
        connector = new NioSocketConnector();
        // 设置过滤器 协议编码过滤器
        ProtocolCodecFilter codecfilter = new ProtocolCodecFilter(new TcpServerProtocolCodecFactory());
        // The codec is added first so that the heartbeat filter added last works on decoded
        // messages.
        connector.getFilterChain().addFirst("codec", codecfilter);
        // 创建心跳消息工厂

        ClientKeepAliveFactoryImpl heartBeatFactory = new ClientKeepAliveFactoryImpl(this);
        // 2.创建心跳过滤器
        KeepAliveFilter heartBeat = new KeepAliveFilter(heartBeatFactory, IdleStatus.READER_IDLE, KeepAliveRequestTimeoutHandler.NOOP);
        // 3.转发心跳事件
        heartBeat.setForwardEvent(true);
        if (heartBeat != null) {
            // MINA reads these values in seconds: a request after 6 idle seconds, and a 1-second
            // reply timeout.
            heartBeat.setRequestInterval(6); // 设置心跳频率
            heartBeat.setRequestTimeout(1); // 设置心跳超时
        }
        connector.getFilterChain().addLast("heartbeat", heartBeat);
        connector.setHandler(Tcp53MinaIoHandlerAdapter.getInstance(getApplicationContext()));
    }

    private void afterConnect() {
        // This runs on the connect thread. Each send is posted to the handler, so it takes the
        // same handleMessage, sendMessage and AsyncTask path as any other message.
        if (connectFuture.isConnected()) {
            bConnect = true;
            //发送登录消息
            ConfigManger configManger = ConfigManger.getInstance(this);
            android.os.Message msg = handler.obtainMessage();
            msg.what = Service_handler_send_Message;
            //注册
            msg.obj = MessageManager.getMessage(getApplicationContext(), configManger.getString("TCP_ServiceAdress"), configManger.getString("TCP_ServiceAdress"), MessageManager.getSRVbody(this), 10);
            handler.sendMessage(msg);
            handler.sendEmptyMessage(Service_handler_start_head);//开始发送心跳包
            // Holding the list's lock through the loop and the clear blocks any add from other
            // threads in between, so no message is cleared without first being posted.
            synchronized (messageList) {
            for (Message message : messageList) {
                android.os.Message m = handler.obtainMessage();
                m.what = Service_handler_send_Message;
                m.obj = message;
                handler.sendMessage(m);
            }
            messageList.clear();
            }
        } else {
            bConnect = false;
        }
    }
}
