/*
 * Receives decoded message batches from the Mina session, filters them by the stored web-visitor
 * permission, skips repeated packets, and passes each remaining message to the registered
 * Tcp53AccMinaIoDisposeHandler's Handler before answering it through Tcp53AccAnswerHelper. One
 * adapter is kept in a static field. Each getInstance call replaces its context and also gives
 * that context to the answer helper. A dispose handler must have registered through setHandler
 * before the first batch arrives.
 */
package com.kf.visitors.service;

import android.content.Context;
import android.os.Message;

import com.galvatro.android53kf.unit.CacheEntity;
import com.galvatro.android53kf.unit.ConfigManger;
import com.galvatro.android53kf.unit.MessagePacketCache;

import java.util.List;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

/**
 * Mina网络的Adapter解析类
 * 
 */
public class Tcp53MinaIoAccHandlerAdapter extends IoHandlerAdapter {
	private static final String TAG = "Tcp53MinaIoAccHandlerAdapter";
	private Context context;
	private String wzfkck;

	private static Tcp53MinaIoAccHandlerAdapter tcp53MinaIoAccHandlerAdapter;
	private Tcp53AccMinaIoDisposeHandler handler;

	public static Tcp53MinaIoAccHandlerAdapter getInstance(Context context) {
		if (tcp53MinaIoAccHandlerAdapter == null)
			tcp53MinaIoAccHandlerAdapter = new Tcp53MinaIoAccHandlerAdapter();
		tcp53MinaIoAccHandlerAdapter.context = context;
		Tcp53AccAnswerHelper.getInstance().setContext(context);
		return tcp53MinaIoAccHandlerAdapter;
	}

	public Tcp53AccMinaIoDisposeHandler getHandler() {
		return handler;
	}

	public void setHandler(Tcp53AccMinaIoDisposeHandler handler) {
		this.handler = handler;
	}

	/**
	 * Tcp接收解析消息的方法
	 */
	@Override
	public void messageReceived(IoSession session, Object message) throws Exception {
		wzfkck = ConfigManger.getInstance(context).getString("webvistorcheck_permission");
		// The message object is cast to a List of AccMessage, so each call handles a whole batch.
		List<AccMessage> messagelist = (List<AccMessage>) message;
		int msglen = messagelist.size();

		// 判断网页客服窗口权限
		if (wzfkck.equals("admin") || wzfkck.equals("1")) {
			for (AccMessage msg : messagelist) {
				// Each message gets its own Message, whose what stays 0 unless the command below
				// sets it.
				Message msgTcp = getHandler().getHandler().obtainMessage();
				msgTcp.obj = msg;
				// 解析命令 返回命令字符串
				String cmd = Tcp53AccAnswerHelper.getInstance().parseTcpAccMessage(msg);
				// continue skips only this message, not the rest of the batch.
				if (cmd == null)
					continue;

				String packet_num = msg.getHeaders("PackageId");

				// Packets with the same PackageId are cached for 15 s (15 * 1000 ms). A repeat
				// within that window is skipped and the remaining messages are still handled.
				if (packet_num != null && !"".equals(packet_num)) {
					CacheEntity cacheEntity = MessagePacketCache.getCacheInfo(packet_num);
					if (cacheEntity == null) {
						CacheEntity cacheEntity1 = new CacheEntity(packet_num, msg, 15 * 1000, false);
						MessagePacketCache.putCache(packet_num, cacheEntity1);
					}
					// 已缓存过相同的包则不再处理
					else if (cacheEntity.getKey().equals(msg.getHeaders().get("PackageId"))) {
						continue;
					} else {
						CacheEntity cacheEntity1 = new CacheEntity(packet_num, msg, 15 * 1000, false);
						MessagePacketCache.putCache(packet_num, cacheEntity1);
					}
				}
				

				// QUIT and any other unlisted command leave what at 0. That matches no case in the
				// dispose handler, so the Message is sent but does nothing there.
				if (cmd.equals("LGI")) {
					msgTcp.what = Tcp53AccMinaIoDisposeHandler.Handler_LGI;
				} else if (cmd.equals("ACC")) {
					msgTcp.what = Tcp53AccMinaIoDisposeHandler.Handler_ACC;
				} else if (cmd.equals("ACL")) {// ACL-客服端接收到服务器发送的来访客户消息
					msgTcp.what = Tcp53AccMinaIoDisposeHandler.Handler_ACL;
					
				} else if (cmd.equals("LEV")) {
					msgTcp.what = Tcp53AccMinaIoDisposeHandler.Handler_LEV;
				} else if (cmd.equals("QUIT")) {
						
				} 
				getHandler().getHandler().sendMessage(msgTcp);

				// 解析消息并向服务器应答
				Tcp53AccAnswerHelper.getInstance().parseTcpMessageAndAnswer(session, msg);
			}

		}

	}

	@Override
	public void messageSent(IoSession session, Object message) throws Exception {
		super.messageSent(session, message);
	}

	// 连接关闭
	@Override
	public void sessionClosed(IoSession session) throws Exception {
		super.sessionClosed(session);
		// Closing the session marks the service as offline through its static flag.
		ConnVistorsService.mHasNetWork = false;
	}

	// 连接创建
	@Override
	public void sessionCreated(IoSession session) throws Exception {
		super.sessionCreated(session);
	}

	@Override
	public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
		super.sessionIdle(session, status);
	}

	@Override
	public void sessionOpened(IoSession session) throws Exception {
		super.sessionOpened(session);
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
		super.exceptionCaught(session, cause);
	}


}
