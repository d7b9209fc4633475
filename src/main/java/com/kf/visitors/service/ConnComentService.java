/*
 * Keeps one MINA TCP session to the server open as an Android service and routes outgoing messages
 * through it. Each start request not following a stop launches a thread that builds the shared
 * connector once, connects, and re-posts queued messages. sendMessage writes in the background
 * when connected; otherwise it queues in the static messageList and restarts the service. A
 * main-thread Handler dispatches the send, stop and restart codes. Timers, a connectivity receiver
 * and an unrequested destroy all come back through startService, so every reconnect runs
 * onStartCommand.
 */
package com.kf.visitors.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import com.kf.visitors.util.tcpService.TcpServerProtocolCodecFactory;
import com.galvatro.android53kf.Tcp53Service.MessageManager;
import com.galvatro.android53kf.Tcp53Service.Tcp53MinaIoDisposeHandler;
import com.galvatro.android53kf.Tcp53Service.Tcp53MinaIoHandlerAdapter;
import com.galvatro.android53kf.Tcp53Service.TcpReceiver;
import com.galvatro.android53kf.activity.main.Main53kf;
import com.galvatro.android53kf.unit.ConfigManger;
import com.galvatro.android53kf.unit.Filestool;
import com.galvatro.android53kf.unit.Notification53Manager;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.SocketConnector;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnComentService extends Service implements Handler.Callback {

	private static final String TAG = "ConnComentService";
	/**
	 * 发送消息
	 */
	public static final int Service_handler_send_Message = 101010;
	/**
	 * 通知服务器经行停止服务
	 */
	public static final int Service_handler_Stop_service = 101011;
	/**
	 * 开始心跳
	 */
	public static final int Service_handler_start_head = 101012;
	/**
	 * 意外停止，重启服务
	 */
	public static final int Service_handler_reStart_service = 101015;
	/**
	 * 连接状态
	 */
	private boolean bConnect;

	/**
	 * Cached heartbeat message, built lazily by HeardTimer; StopHeadTimer clears it so the next
	 * one is rebuilt from the current UserId.
	 */
	private static com.galvatro.android53kf.Tcp53Service.Message heardMessage;
	/**
	 * mina 停止服务
	 */
	private boolean isStopService = false;

	/**
	 * Used only when the TCP_Comment_Ip setting is empty; the port is always addressPort.
	 */
	public static final String addressIP = "192.168.0.98";
	public static final int addressPort = 8089;

	/**
	 * Static, so the connector and its filter chain outlive a service instance; the connect thread
	 * builds it only while it is null.
	 */
	private static SocketConnector connector;
	/**
	 * Outbox for messages sent while disconnected. Accesses here synchronize on the list, and a
	 * successful connect re-posts and then clears it.
	 */
	public static List<com.galvatro.android53kf.Tcp53Service.Message> messageList = new ArrayList<com.galvatro.android53kf.Tcp53Service.Message>();
	private static ConnectFuture connectFuture = null;
	/**
	 * Created in onCreate on the main thread and exposed through getHandler, so other code can
	 * post the Service_handler_ codes to handleMessage.
	 */
	private static Handler handler;
	private ConfigManger configManger;
    /**
     * Set by initSocket from the connectivity check; HeardTimer beats only while this and bConnect
     * are both true.
     */
    public static boolean mHasNetWork = false;
	private Tcp53MinaIoDisposeHandler minaIoDisposeHandler;

	public static ConnectFuture getConnectFuture() {
		return connectFuture;
	}

	public static Handler getHandler() {
		return handler;
	}
   private TcpReceiver receiver;
	@Override
	public IBinder onBind(Intent intent) {
		com.galvatro.android53kf.unit.Log.logD(TAG, "onBind");
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		com.galvatro.android53kf.unit.Log.logD(TAG, "Service:onCreate");
		isStopService = false;
		configManger = ConfigManger.getInstance(this);
		handler = new Handler(this);
		com.galvatro.android53kf.unit.Log.mlog=true;
	}

	@SuppressLint("InlinedApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		com.galvatro.android53kf.unit.Log.logD(TAG, "Service:onStartCommand");

		int result;
		if (isStopService == true) {
			com.galvatro.android53kf.unit.Log.logD(TAG, "停止服务");
			result = Service.START_NOT_STICKY;
		} else {
			initSocket();
			result = Service.START_REDELIVER_INTENT;
			System.out.println("service-start");
		}
		return result;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try{
		releaseWakeLock();
		com.galvatro.android53kf.unit.Log.logD(TAG, "Service:onDestroy");
		StopHeadTimer();
		if (netWorkBroadcast != null) {
			unregisterReceiver(netWorkBroadcast);
			netWorkBroadcast = null;
		}
		bConnect = false;
	    mHasNetWork = false;
		if (connectFuture != null && connectFuture.isConnected()) {
			connectFuture.getSession().close(true);
		}
		connectFuture = null;
		com.galvatro.android53kf.unit.Log.logD(TAG, "isStopService:" + isStopService);
		
			if (!isStopService&&getHandler()!=null) {
				getHandler().sendEmptyMessage(Service_handler_reStart_service);
			}
		
	}catch (Exception e) {
		Log.e(TAG, ""+e.toString());
	}
	}

	/**
	 * 初始化 mina socket
	 * 
	 */
	private void initSocket() {
		// With connectivity, the connect runs on its own thread because awaitUninterruptibly
		// blocks for up to the 5-second timeout. Without it, only the connectivity receiver is
		// registered, and that receiver calls startService again once a network is back.
		if (Filestool.isConnect(this)) {
			minaIoDisposeHandler=new Tcp53MinaIoDisposeHandler(this);
			
			com.galvatro.android53kf.unit.Log.logD(TAG, "-----begin connect ----");
			mHasNetWork = true;
			Thread thread = new Thread(runnable, "53TcpConnectThread");
			thread.start();
		} else {
			// 虽然没有网络，但是需要开启服务，因为需要把监听网络的广播打开（广播必须要又服务）
			mHasNetWork = false;
			RegisteredNetWorkBroadcast();
		}
	}

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				Log.v(TAG, "runnable NioSocketConnector");
				System.out.println("NioSocketConnector");
				if (connector != null) {
					
					System.out.println("connector is dispose");
				}
				// Only the first run attaches the codec filter and the shared handler adapter;
				// later runs reuse that connector.
				if (connector == null) {
					System.out.println("connector is null");
					connector = new NioSocketConnector();
					ProtocolCodecFilter codecfilter = new ProtocolCodecFilter(
							new TcpServerProtocolCodecFactory());
					connector.getFilterChain().addLast("codec", codecfilter);
					Tcp53MinaIoHandlerAdapter minaIoHandlerAdapter=Tcp53MinaIoHandlerAdapter.getInstance(getApplicationContext());
					connector.setHandler(minaIoHandlerAdapter);		
				}	
					System.out.println("SocketAddress is connect");
					// the setting TCP_Comment_Ip, if given, names the server instead of addressIP
					String ip = configManger.getString("TCP_Comment_Ip");
					SocketAddress socketAddress = new InetSocketAddress(ip.length() > 0 ? ip : addressIP,addressPort);
					connector.setConnectTimeoutMillis(5 * 1000L);
					connectFuture = connector.connect(socketAddress);
					// Blocks this thread until the connect succeeds, fails, or the 5-second
					// timeout set above expires.
					connectFuture.awaitUninterruptibly();
					if (connectFuture.isConnected()) {
						Log.e(TAG, "connect-true");
						bConnect = true;
						// The address the session actually reached is saved as TCP_ServiceAdress.
						InetSocketAddress sa = (InetSocketAddress) connectFuture.getSession().getServiceAddress();
						   // 服务端ip
				        String serviceIp = sa.getAddress().getHostAddress();
				        com.galvatro.android53kf.unit.Log.v(TAG, "serviceIp:"+serviceIp);
				        //重置服务地址
				        configManger.setString("TCP_ServiceAdress", serviceIp);
					    Message msg = handler.obtainMessage();
					    msg.what = Service_handler_send_Message;
					    handler.sendMessage(msg);
					    // 开始心跳
					    handler.sendEmptyMessage(Service_handler_start_head);
						// Holding the list lock stops background sends from appending mid-drain.
						// Each re-posted message goes through sendMessage again and is queued anew
						// if bConnect has dropped by then.
						synchronized (messageList) {
						for (com.galvatro.android53kf.Tcp53Service.Message message : messageList) {
							Message m = handler.obtainMessage();
							m.what = Service_handler_send_Message;
							m.obj = message;
							Log.d("Message","msg.what:  "+m.what+"=============msg.obj: "+m.obj.toString());
							handler.sendMessage(m);
						}
						messageList.clear();
						}
					}else{
						bConnect = false ;
					}
					com.galvatro.android53kf.unit.Log.logD(TAG, "连接"+bConnect);
			} catch (Exception e) {
				Log.e(TAG, "error conncet " + e.toString());
			}
		}
	};
	private Timer timer_heard = null;
	private Timer timer_startService = null;

	/**
	 * Does nothing while a timer exists. Otherwise the first beat comes after 2 * 60 * 1000 =
	 * 120000 ms and then every 120000 ms at a fixed rate, on a daemon thread.
	 */
	private void startHeadTimer() {
		if (timer_heard == null) {
			timer_heard = new Timer("HeardThread", true);
			timer_heard.scheduleAtFixedRate(new HeardTimer(), 2 * 60 * 1000,
					2 * 60 * 1000);
		}

	}
	/**
	 * 重启服務
	 */
	private void reStartServiceTimer() {
		// The null check keeps repeated calls from stacking timers; the daemon timer fires after 6
		// s and then every 6 s until a tick finds the session connected.
		Log.e(TAG, "reStartServiceTimer");
		try{
		if (timer_startService == null) {
			timer_startService = new Timer("timer_reStartService", true);
			timer_startService.schedule(new reStartServiceHeardTimer(this),
					6 * 1000, 6000);
		}
	}catch (Exception e1) {
		Log.e(TAG, "reStartServiceTimer:" + e1.toString());
	}
	}

	/**
	 * 心跳timer
	 * 
	 */
	class HeardTimer extends TimerTask {

		@Override
		public void run() {
			// Beats only while the timer is live and both flags are set. If the session has
			// dropped, both timers stop and startService reconnects through onStartCommand.
			if (timer_heard != null && mHasNetWork&& bConnect) {
				com.galvatro.android53kf.unit.Log.logD(TAG, "send myheard to service");
				if (connectFuture.isConnected()) {
					System.out.println(connectFuture.isConnected() + "socket連接");
					// Built from the stored UserId with cmd CSGET and reused on later beats.
					if (heardMessage == null) {
						System.out.println("heardMessage == null");
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("userid", configManger.getString("UserId"));
							jsonObject.put("cmd", "CSGET");
							heardMessage = MessageManager.getVistorsMessage(ConnComentService.this, jsonObject.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Log.v(TAG, "发送的心跳消息："+heardMessage.toString());
					// Posting through the handler moves the send to the main thread, where
					// handleMessage passes it to sendMessage.
					Message m = handler.obtainMessage();
					m.what = Service_handler_send_Message;
					m.obj = heardMessage;
					handler.sendMessage(m);
				} else {
					StopHeadTimer();
					startService(new Intent(ConnComentService.this,
							ConnComentService.class));

				}
			}
		}

	}
	/**
	 * 重启服务timer
	 * 
	 */
	class reStartServiceHeardTimer extends TimerTask {
		private Context context;

		public reStartServiceHeardTimer(Context context) {
			this.context = context;
		}

		@Override
		public void run() {
				// Each tick checks the shared connectFuture: once connected, the timer cancels
				// itself; otherwise startService runs onStartCommand, launching another connect
				// thread.
				if (connectFuture != null && connectFuture.isConnected()) {
					// 重启成功，停止重启计时
					if (timer_startService != null) {
						timer_startService.cancel();
						timer_startService = null;
					}
				} else {
					com.galvatro.android53kf.unit.Log.logD(TAG, "服务重启");
					Intent locadIntent = new Intent();
					locadIntent.setClass(context, ConnComentService.class);
					context.startService(locadIntent);
				}
		}

	}

	/**
	 * When bConnect is set, the background step writes through executeTcp and returns 1; otherwise
	 * it appends to messageList and returns 0. On 0, onPostExecute runs on the main thread and
	 * starts the service if there is no connector or it manages no session, and that reconnect
	 * drains the queue.
	 */
	public void sendMessage(final com.galvatro.android53kf.Tcp53Service.Message message) {
		com.galvatro.android53kf.unit.Log.logD(TAG, "connect: " + bConnect);
		new AsyncTask<com.galvatro.android53kf.Tcp53Service.Message, Integer, Integer>() {
			@Override
			protected Integer doInBackground(
					com.galvatro.android53kf.Tcp53Service.Message... params) {
				
				
				if (bConnect) {
					Log.v(TAG, "发送消息：" + params[0]);
					executeTcp(params[0]);
					return 1;
				} else {
					synchronized (messageList) {
						messageList.add(params[0]);
					}
					Log.v(TAG, "消息addList：" + params[0]);
				}
				return 0;
			}

			@Override
			protected void onPostExecute(Integer result) {
				switch (result) {
				case 0:
					// 这里发现socket 未连接，特开启服务
					if (connector == null
							|| connector.getManagedSessionCount() == 0) {
						Log.v(TAG,"sendMessage onPostExecute "
									+ "connector.getManagedSessionCount() == 0 ");
						startService(new Intent(ConnComentService.this,
								ConnComentService.class));
					}

					break;

				}
			}
		}.execute(new com.galvatro.android53kf.Tcp53Service.Message[] { message });
	}

	/**
	 * Synchronized on the service, so writes go out one at a time, and the 1000 ms sleep holds the
	 * lock after each write, spacing them at least a second apart. Any exception, such as a null
	 * connectFuture, is logged and the message is not re-queued.
	 */
	private synchronized void executeTcp(com.galvatro.android53kf.Tcp53Service.Message message) {
		try {
			connectFuture.getSession().write(message);
			Thread.sleep(1000);
		} catch (Exception e) {
			Log.e(TAG, "execute tcp write exception! " + e.toString());
		}

	}

	/**
	 * 销毁心跳timer
	 * 
	 */
	private void StopHeadTimer() {
		if (timer_heard != null) {
			timer_heard.cancel();
			timer_heard = null;
			is_send_heard = false;
		}
		if (timer_startService != null) {
			timer_startService.cancel();
			timer_startService = null;
		}
		heardMessage = null;
	}

	/**
	 * WakeLock 变量
	 */
	private PowerManager.WakeLock wakeLock;

	/**
	 * 监听网络状态
	 */
	private NetWorkBroadcast netWorkBroadcast;

	public static SocketConnector getConnector() {
		return connector;
	}

	/**
	 * 注册网络状态广播
	 * 
	 */
	private void RegisteredNetWorkBroadcast() {
		// The field doubles as the registered flag: at most one receiver is registered, and
		// onDestroy and the receiver clear it after unregistering. The action string is the
		// connectivity-change broadcast.
		if (netWorkBroadcast == null) {
			com.galvatro.android53kf.unit.Log.logD(TAG, "open network broadcast");
			IntentFilter intentFilter = new IntentFilter();
			intentFilter
					.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			netWorkBroadcast = new NetWorkBroadcast();
			registerReceiver(netWorkBroadcast, intentFilter);
		}
	}

	/**
	 * 获取cpu 唤醒
	 */
	private void acquireWakeLock() {
		if (wakeLock == null) {
			com.galvatro.android53kf.unit.Log.logD(TAG, "Acquiring wake lock");
			PowerManager pm = (PowerManager) this.getSystemService(POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this
					.getClass().getCanonicalName());
			wakeLock.acquire();
		}
	}

	/**
	 * 释放cpu 唤醒
	 */
	private void releaseWakeLock() {
		// Clearing the field after release lets acquireWakeLock take a new lock later.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		try{
		switch (msg.what) {
		case Service_handler_send_Message:
			if (msg.obj != null) {
				com.galvatro.android53kf.Tcp53Service.Message message = (com.galvatro.android53kf.Tcp53Service.Message) msg.obj;
				sendMessage(message);
			}

			break;
		case Service_handler_Stop_service:
			com.galvatro.android53kf.unit.Log.logD(TAG, "关闭服务 Service_handler_Stop_service ");
			isStopService = true;		
			Notification53Manager.getInstance(this).canleAllNotification();
			stopSelf();
			if(Main53kf.getMain53Activity()!=null){
				Main53kf.getMain53Activity().finish();
			}
			break;
		case Service_handler_reStart_service:
			reStartServiceTimer();

			break;
		}
		}catch (Exception e) {
			Log.e(TAG,""+e.toString());
		}
		return false;
	}

	@Override
	public void onLowMemory() {
		Log.d(TAG, "the memory is low");
		super.onLowMemory();
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onUnbind(Intent intent) {
		Log.d(TAG, "the service is unbind");
		return super.onUnbind(intent);
	}

	// 监听网络状态
	class NetWorkBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			com.galvatro.android53kf.unit.Log.logD(TAG,
					"NetWork has change "
							+ Filestool
									.isConnect(getApplicationContext()));
			if (Filestool.isConnect(getApplicationContext())) {
				unregisterReceiver(netWorkBroadcast);
				netWorkBroadcast = null;
				startService(new Intent(ConnComentService.this,
						ConnComentService.class));
			} else {
				StopHeadTimer();
			}
		}
	}

	private boolean is_send_heard = true;
}
