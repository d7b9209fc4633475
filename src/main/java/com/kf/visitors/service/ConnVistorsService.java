/*
 * Keeps a long-lived TCP connection to the visitor server open from an Android service, using a
 * MINA NioSocketConnector. onStartCommand starts a background connect thread, or registers a
 * connectivity receiver when offline. After a successful connect it posts a login message, starts
 * a 20-second heartbeat timer and re-posts the messages queued while disconnected. Messages posted
 * to the main-looper handler go to sendMessage, which writes through executeTcp when connected and
 * appends to the static messageList otherwise. The static connector, connectFuture and flags are
 * shared by the connect thread, timer threads and the main thread. onDestroy either schedules a
 * delayed restart or stops for good, depending on isStopService.
 */
package com.kf.visitors.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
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

import com.galvatro.android53kf.Tcp53Service.MessageManager;
import com.galvatro.android53kf.log.CrashApplication;
import com.galvatro.android53kf.unit.ConfigManger;
import com.galvatro.android53kf.unit.Filestool;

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
import org.json.JSONObject;

public class ConnVistorsService extends Service implements Handler.Callback  {

	private static final String TAG="ConnVistorsService";

	/**
	 * Messages that arrived while disconnected. Access is guarded by synchronizing on the list
	 * itself; sendMessage appends to it and the connect thread drains it in insertion order after
	 * a successful connect.
	 */
	public static List<AccMessage> messageList = new ArrayList<AccMessage>();
	/**
	 * Message codes dispatched in handleMessage; other classes can post them through getHandler().
	 */
	public static final int Service_handler_Stop_service=101011;
	public static final int Service_handler_start_head=101012;
	public static final int Sercice_handler_stop_head=101016;
	public static final int Service_handler_send_Message=101010;
	public static final int Service_handler_reStart_service=101015;
	
	private ConfigManger configManger;
	private CrashApplication crashApplication;
	/**
	 * Created in onCreate on the main looper with this service as the callback, so handleMessage
	 * and every sendMessage call it triggers run on the main thread. It is null until the first
	 * onCreate.
	 */
	private static Handler handler;
	private static SocketConnector connector;
	private PendingIntent sender;
	private AlarmManager am;
	private static AccMessage heardMessage;
	/**
	 * Set by initSocket from the current connectivity check and cleared in onDestroy; HeardTimer
	 * sends only while both this and bConnect are true.
	 */
	public static boolean mHasNetWork=false;
	/**
	 * Starts true and is cleared in onCreate; only the Service_handler_Stop_service message sets
	 * it back. While it is true, onStartCommand does not connect and onDestroy calls stopSelf
	 * instead of scheduling a restart.
	 */
	public static boolean isStopService=true;
	/**
	 * Result of the latest connect attempt, read from timer threads and executeTcp. It is null
	 * before the first attempt and after onDestroy.
	 */
	private static ConnectFuture connectFuture=null;
	private PowerManager.WakeLock wakeLock;
	private NetWorkBroadcast netWorkBroadcast;
	private AlarmReceiver alarmReceiver;
	/**
	 * True only after the connect thread saw isConnected(); sendMessage uses it to choose between
	 * writing at once and queueing.
	 */
	private boolean bConnect;
	
	
	public static ConnectFuture getConnectFuture() {
		return connectFuture;
	}

	public static SocketConnector getConnector() {
		return connector;
	}

	public static Handler getHandler() {
		return handler;
	}

	public IBinder onBind(Intent intent) {
		com.galvatro.android53kf.unit.Log.logD(TAG, "onBind");
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		com.galvatro.android53kf.unit.Log.logD(TAG, "Service:onCreate");
		acquireWakeLock();
		// Cleared here so that onStartCommand, which follows onCreate on a start request, goes on
		// to connect.
		isStopService=false;
		configManger = ConfigManger.getInstance(this);
		crashApplication = CrashApplication.getApplicationInstance();
		handler=new Handler(getMainLooper(),this);
		com.galvatro.android53kf.unit.Log.mlog=true;
		ConfigManger.getInstance(getApplicationContext()).setBool("isLgi", true);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		com.galvatro.android53kf.unit.Log.logD(TAG, "Service:onStartCommand");
		// START_NOT_STICKY keeps the system from recreating a service that was deliberately
		// stopped.
		if(isStopService){
			com.galvatro.android53kf.unit.Log.logD(TAG, "停止服务");
		    return START_NOT_STICKY;
		}
		else{
			//已退出应用时不建立连接
			boolean is_exit_app=ConfigManger.getInstance(this).getBool("is_exit_app");
			if(!is_exit_app){
				initSocket();
				Log.i("AccResponseEncoder",intent.toString());
			}
			// START_REDELIVER_INTENT lets the system restart the service with the last intent if
			// the process is killed, which runs this method again and reconnects.
			return START_REDELIVER_INTENT;
		}
		
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try{
			releaseWakeLock();
			com.galvatro.android53kf.unit.Log.logD(TAG, "Service:onDestroy");
			// Timers are cancelled first, so no heartbeat or restart check touches the connection
			// while it is torn down below.
			StopHeadTimer();
			if(netWorkBroadcast!=null){
				unregisterReceiver(netWorkBroadcast);
				netWorkBroadcast=null;
			}
			bConnect = false;
			mHasNetWork = false;
			// The session is closed only when connected; the connector is disposed whenever it
			// exists. The connector is nulled either way, so the next connect builds a new one
			// with a fresh filter chain.
			if(connectFuture!=null&&connectFuture.isConnected()) {
				connectFuture.getSession().close(true);
			}
			if(connector!=null) {
				connector.dispose();
			}
			connector=null;
			connectFuture=null;
			com.galvatro.android53kf.unit.Log.logD(TAG, "isStopService:"+isStopService);
			// While still meant to run, a restart request is posted; the handler waits 6000 ms via
			// reStartServiceTimer and starts the service again only if no open session exists.
			if(!isStopService){
				if(getHandler()!=null)
				getHandler().sendEmptyMessage(Service_handler_reStart_service);
			}
			else{
				stopSelf();
			}
		}catch(Exception e){
			Log.e(TAG, ""+e.toString());
		}

	}

	/**
	 * Runs on the "53TcpConnectThread" thread started by initSocket and blocks there until the
	 * connect attempt finishes.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			try {
				Log.v(TAG, "runnable NioSocketConnector");
				System.out.println("NioSocketConnector");
				if (connector != null) {
					System.out.println("connector is dispose");
				}
				// The connector is built once and reused across reconnects until onDestroy
				// disposes and nulls it, so the codec filter and IO handler are added only once.
				if (connector == null) {
					connector = new NioSocketConnector();
					ProtocolCodecFilter codecfilter = new ProtocolCodecFilter(
							new MyAccServerProtocolCodecFactory());
					connector.getFilterChain().addLast("codec", codecfilter);
					Tcp53MinaIoAccHandlerAdapter minaAccIoHandlerAdapter = Tcp53MinaIoAccHandlerAdapter
							.getInstance(getApplicationContext());
					connector.setHandler(minaAccIoHandlerAdapter);

				}
				// Only the first entry of the comma-separated TCP_Ips setting is used; for
				// example, "hostA,hostB" connects to hostA on TCP_Acc_Port.
				String accAddressIp = configManger.getString("TCP_Ips")
						.split(",")[0];
				int port = configManger.getInt("TCP_Acc_Port");
				SocketAddress socketAddress = new InetSocketAddress(
						accAddressIp, port);
				connector.getSessionConfig().setKeepAlive(true);
				connectFuture = connector.connect(socketAddress);

				connectFuture.awaitUninterruptibly();

				if (connectFuture.isConnected()) {
					Log.e(TAG, "connect" + "-true");
					bConnect = true;
					// The login message is posted before the heartbeat start and the queued
					// messages, and the handler processes them in posting order, so login reaches
					// sendMessage first.
					Message msg = handler.obtainMessage();
					msg.what = Service_handler_send_Message;
					msg.obj = MessageManager.getVistorsHeardMessage(getApplicationContext(),MessageManager.getLoginVistorsbody(getApplicationContext(), configManger.getString("UserId"),configManger.getString("CompanyId")));
					Log.d("Message", "msg.what:  "+msg.what+"=============msg.obj: "+msg.obj.toString());
					handler.sendMessage(msg);
					
					handler.sendEmptyMessage(Service_handler_start_head);
					// Each queued message is re-posted through the handler, so sendMessage now
					// sees bConnect true and writes it. Clearing under the same lock means a
					// message added concurrently waits and is kept.
					synchronized (messageList) {
						for (AccMessage message : messageList) {
							Message m = handler.obtainMessage();
							m.what = Service_handler_send_Message;
							m.obj = message;
							Log.d("Message", "msg.what:  "+m.what+"=============msg.obj: "+m.obj.toString());
							handler.sendMessage(m);
						}
						messageList.clear();
					}
				} else {
					bConnect = false;
				}
				com.galvatro.android53kf.unit.Log.logD(TAG, "连接" + "" + bConnect);
			} catch (Exception e) {
				Log.e(TAG, "error conncet " + e.toString());
			}
		}
	};

	private void initSocket(){
		// When offline, the connectivity receiver starts the service again once the network
		// returns, instead of connecting now.
		if (Filestool.isConnect(this)) {
			com.galvatro.android53kf.unit.Log.logD(TAG, "-----begin connect ----");
			mHasNetWork = true;
			// A new thread per call keeps the blocking connect off the main thread.
			Thread thread = new Thread(runnable, "53TcpConnectThread");
			thread.start();
		} else {

			mHasNetWork = false;
			RegisteredNetWorkBroadcast();
		}
	}

	/**
	 * Each timer is null while not scheduled. StopHeadTimer cancels and nulls all three, which
	 * lets the start methods schedule them again.
	 */
	private Timer timer_heard = null;
	private Timer timer_startService =null;
	private Timer restart_service =null;

	//开始心跳定时器
	private void startHeadTimer() {
		// The null check stops repeated start_head messages, one per successful connect, from
		// stacking heartbeat timers.
		if (timer_heard == null) {
			timer_heard = new Timer("AccHeardThread", true);
			// The first tick comes 20000 ms after start, then one every 20000 ms, on a daemon
			// thread.
			timer_heard.scheduleAtFixedRate(new HeardTimer(), 20000, 20000);
		}
	}
	
	private void reStartServiceTimer(){
		try{
			if (timer_startService == null) {
				timer_startService = new Timer("acc_timer_reStartService", true);
				// One-shot check 6000 ms later. timer_startService stays non-null until that task
				// or StopHeadTimer clears it, so restart requests in between are ignored.
				timer_startService.schedule(new reStartServiceHeardTimer(this),6000);
			}
		}catch(Exception e){
			Log.e(TAG, "reStartServiceTimer:"+e.toString());
		}
	
	}
	//发送心跳包的线程
	class HeardTimer extends TimerTask {
		public void run() {
			try {
				if ((mHasNetWork && bConnect)) {
					com.galvatro.android53kf.unit.Log.logD(TAG, "send myheard to service");
					// If the session has dropped, the heartbeat stops all timers and starts the
					// service again, which reconnects through onStartCommand.
					if(connectFuture.isConnected() && !connectFuture.getSession().isClosing()){
						System.out.println(connectFuture.isConnected()+"socket连接");
						System.out.println("heardMessage == null");
						JSONObject jsonObject = new JSONObject();
						String body = "";
						try {
							jsonObject.put("cmd", "TGET");
							jsonObject.put("sid", ConfigManger.getInstance(ConnVistorsService.this).getString("UserId"));
							jsonObject.put("dwid",ConfigManger.getInstance(ConnVistorsService.this).getString("CompanyId"));
							body = jsonObject.toString();
						} catch (Exception e) {
							e.printStackTrace();
						}
						heardMessage=MessageManager.getVistorsHeardMessage(getApplicationContext(),body);

						// TGET is posted only when at least 20000 ms have passed since
						// getAccHeartTime(). For example, if that time is 15000 ms old this tick
						// sends nothing, and the next tick, at 35000 ms, sends.
						if(System.currentTimeMillis()-crashApplication.getAccHeartTime()>=20000){
							Message m = handler.obtainMessage();
							m.what = Service_handler_send_Message;
							m.obj = heardMessage;
							handler.sendMessage(m);
							Log.i("AccResponseEncoder","TGET");
						}
						
						
					}else{
						StopHeadTimer();
						startService(new Intent(ConnVistorsService.this, ConnVistorsService.class));
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	//重启服务
	class reStartService extends TimerTask {
		/**
		 * Acts only when more than 51000 ms have passed since getAccHeartTime(). With an open
		 * session it cancels timer_startService; otherwise it starts the service.
		 */
		private Context context;
		public reStartService(Context context) {
			this.context=context;
		}

		@Override
		public void run() {
			try {
				if(System.currentTimeMillis()-crashApplication.getAccHeartTime()>51000){
					if(connectFuture!=null&&connectFuture.getSession()!=null&&!connectFuture.getSession().isClosing()){
						if(timer_startService!=null){
							timer_startService.cancel();
			 				timer_startService=null;
						}
					}
					else{
						com.galvatro.android53kf.unit.Log.logD(TAG, "服务重启");
						Log.i("AccResponseEncoder","服务重启");
						Intent locadIntent=new Intent();
						locadIntent.setClass(context, ConnVistorsService.class);
						context.startService(locadIntent);
					}
				}
			} catch (Exception e) {
			}
		}

	}
	/**
	 * One-shot task scheduled by reStartServiceTimer. Both branches clear timer_startService, so a
	 * later restart request can schedule a fresh check.
	 */
	class reStartServiceHeardTimer extends TimerTask {
		private Context context;
		public reStartServiceHeardTimer(Context context) {
			this.context=context;
		}

		@Override
		public void run() {
			try {
				// A session that exists and is not closing counts as alive, and then no restart is
				// requested.
				if(connectFuture!=null&&connectFuture.getSession()!=null&&!connectFuture.getSession().isClosing()){
					if(timer_startService!=null){
						timer_startService.cancel();
		 				timer_startService=null;
					}
				}
				else{
					if(timer_startService!=null){
						timer_startService.cancel();
						timer_startService=null;
					}
					com.galvatro.android53kf.unit.Log.logD(TAG, "服务重启");
					Log.i("AccResponseEncoder","服务重启");
					Intent locadIntent=new Intent();
					locadIntent.setClass(context, ConnVistorsService.class);
					context.startService(locadIntent);
				}
			} catch (Exception e) {
				Log.e(TAG, "reStartServiceHeardTimer:"+e.toString());
			}
		}

	}

	/**
	 * 发送数据
	 */
	@SuppressWarnings("unchecked")
	public void sendMessage(final AccMessage message) {
		com.galvatro.android53kf.unit.Log.logD(TAG, "connect: "+bConnect);
		// The queue-or-write decision runs in doInBackground, off the main thread; onPostExecute
		// then acts on the status back on the main thread.
		new AsyncTask<AccMessage, Integer, Integer>() {
			@Override
			protected Integer doInBackground(AccMessage... params) {
				int status=-1;
				if (bConnect) {
					Log.v(TAG, "发送消息：" + params[0]);
					executeTcp(params[0]);
					status=1;
				} else {
					synchronized (messageList) {
						messageList.add(params[0]);
					}
					String temp=params[0].getHeaders("cmd");
					// These commands are queued with status 2, which never triggers a reconnect.
					// Any other command gets status 0, which triggers startService in
					// onPostExecute when no session is managed.
					if("QUIT".equals(temp)||"TGET".equals(temp)||"LGI".equals(temp)||"ACL".equals(temp)){
						status=2;
					}
					else{
						Log.v(TAG, "消息addList：" + params[0]);
						status=0;
					}
				}
				return status;
			}

			@Override
			protected void onPostExecute(Integer result) {
				switch (result) {
				case 0:
					// A null connector (never built or already disposed) or zero managed sessions
					// means no live connection, so startService runs onStartCommand again to
					// connect.
					if (connector == null
							|| connector.getManagedSessionCount() == 0) {
						Log.v(TAG,
								"sendMessage onPostExecute connector.getManagedSessionCount() == 0 ");
						startService(new Intent(ConnVistorsService.this,
								ConnVistorsService.class));
					}
					break;

				default:
					break;
				}
			}
		}.execute(message);

	}

	/**
	 * 消息下发
	 * 
	 * @param message
	 */
	private synchronized void executeTcp(AccMessage message) {
		// Synchronized on the service, plus a 1000 ms sleep after each write, so concurrent
		// senders are serialized and writes are spaced at least a second apart. If connectFuture
		// or its session is null, the exception is logged and the message is dropped, not queued.
		try {
			Log.i("AccRequestEncoder",message.getBody());
			connectFuture.getSession().write(message);
			Thread.sleep(1000);
		} catch (Exception e) {
			Log.e(TAG, "execute tcp write exception! " + e.toString());
		}
	}

	private void StopHeadTimer(){
		if (timer_heard != null) {
			timer_heard.cancel();
			timer_heard=null;
		}
		if(timer_startService!=null){
			timer_startService.cancel();
			timer_startService=null;
		}
		if(restart_service!=null){
			restart_service.cancel();
			restart_service=null;
		}
	}
	/*
	 * 获取唤醒锁
	 */
	private void acquireWakeLock() {
		// The partial wake lock keeps the CPU running while the screen is off. It is taken once in
		// onCreate, and the null check prevents a second lock.
		if (null == wakeLock) {
			com.galvatro.android53kf.unit.Log.logD(TAG, "Acquiring wake lock");
			PowerManager pm = (PowerManager) this
					.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this
					.getClass().getCanonicalName());
			wakeLock.acquire();
		}
	}
	private void RegisteredNetWorkBroadcast(){
		// Registers the receiver only once. The receiver unregisters itself when the network
		// returns, and onDestroy unregisters it if it is still present.
		if(netWorkBroadcast==null){
			com.galvatro.android53kf.unit.Log.logD(TAG, "open network broadcast");
			IntentFilter intentFilter=new IntentFilter();
			intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			netWorkBroadcast=new NetWorkBroadcast();
			registerReceiver(netWorkBroadcast, intentFilter);
		}
	}
	
	class NetWorkBroadcast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			com.galvatro.android53kf.unit.Log.logD(TAG, "NetWork has change "+Filestool.isConnect(getApplicationContext()));
			// The field is nulled after unregistering, so a later offline initSocket can register
			// the receiver again.
			if(Filestool.isConnect(getApplicationContext())){
				unregisterReceiver(netWorkBroadcast);
				netWorkBroadcast=null;
				startService(new Intent(ConnVistorsService.this,
						ConnVistorsService.class));
			}
			else{
				// Network lost: the heartbeat and restart timers stop, but bConnect is not cleared
				// here.
				StopHeadTimer();
			}
		}
		
	}
	/*
	 * 释放wakelock
	 */

	private void releaseWakeLock() {
		// Released only if held; the field is nulled so a later acquireWakeLock creates a new
		// lock.
		if (null != wakeLock && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
	}
	

	@Override
	public boolean handleMessage(Message message) {
		try {
			switch (message.what) {
			case Service_handler_send_Message:
				if (message.obj != null) {
					/**
					 * 将message加入发送队列中
					 */
					AccMessage tcpMessage = (AccMessage) message.obj;
					sendMessage(tcpMessage);
				}
				break;
			case Service_handler_Stop_service:
				// The flag is set before stopSelf, so onDestroy takes the stopSelf branch and does
				// not schedule a restart.
				isStopService=true;
				stopSelf();
				break;
			case Service_handler_start_head:
				startHeadTimer();
				break;
			case Service_handler_reStart_service:
				reStartServiceTimer();
				break;
			case Sercice_handler_stop_head:
				StopHeadTimer();
			default:
				break;
			}
		} catch (Exception e) {
			Log.e(TAG, ""+e.toString());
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
	
	class AlarmReceiver extends BroadcastReceiver{

		@Override 
		public void onReceive(Context context, Intent intent) {
			// The "ACCcheckService" action runs one heartbeat check synchronously on the
			// receiver's thread.
			if("ACCcheckService".equals(intent.getAction())){
				new HeardTimer().run();
			}
			
		}
		
	}
}
