package com.galvatro.android53kf.Tcp53Service;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.galvatro.android53kf.AppState;
import com.galvatro.android53kf.SqlliteDB.SqlDbMessage;
import com.galvatro.android53kf.SqlliteDB.SqlDbMethod;
import com.galvatro.android53kf.SqlliteDB.Entities.ChatMsgEntity;
import com.galvatro.android53kf.stub.ChatServer;
import com.galvatro.android53kf.unit.ConfigManger;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

import static com.galvatro.android53kf.AppState.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Tcp53ConnectServiceTest {

	private ChatServer server;
	private ServiceController<Tcp53ConnectService> service;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void signedIn() throws Exception {
		// Reset must come first, or the singletons, database and queued messages of the previous
		// test leak into this one.
		AppState.reset();
		server = new ChatServer();
		server.start();
		ConfigManger config = ConfigManger.getInstance(app);
		config.setString("UserId", "10001");
		config.setString("CompanyId", "70722519");
		config.setString("TCP_ServiceAdress", "kf3.chatdesk.example");
		// Flags 0 and start id 1; the second test sends start id 2.
		service = Robolectric.buildService(Tcp53ConnectService.class).create().startCommand(0, 1);
	}

	@After
	public void stop() {
		service.destroy();
		server.stop();
	}

	/** The next command of this kind that the server got, while the app's main looper runs. */
	private JsonObject received(final String cmd) throws Exception {
		final JsonObject[] got = new JsonObject[1];
		// waitUntil retries every 20 ms for up to ten seconds, running the main looper between
		// tries.
		waitUntil(() -> (got[0] = server.waitFor(cmd, 0)) != null);
		return got[0];
	}

	@Test
	public void connectsExchangesMessagesWithTheServer() throws Exception {
		final ConfigManger config = ConfigManger.getInstance(app);
		// A non-empty srv_token marks the end of the handshake; the later steps depend on it.
		waitUntil(() -> !config.getString("srv_token").isEmpty());
		// after the handshake the app sends its heartbeat and asks for the visitor list
		received("GET");
		received("ACL");

		server.visitorSays("guest20001", "访客甲", "你好，在吗");
		final SqlDbMethod db = SqlDbMethod.getInstance(app);
		waitUntil(() -> db.SelectSQL("select * from Message where sid=? and msg=?",
				new String[]{"guest20001", "你好，在吗"}, new ChatMsgEntity()) != null);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// A notification shows the visitor's message was announced, not only stored.
		waitUntil(() -> shadowOf(notifications).size() > 0);

		ChatMsgEntity reply = new ChatMsgEntity();
		reply.setSid("10001");
		reply.setDid("guest20001");
		reply.setType("text");
		reply.setMsg("您好，请讲");
		reply.setMarkid("mark-1");
		reply.setTime(System.currentTimeMillis());
		// The reply is stored before sending, so its _id can be watched for issend=1 afterwards.
		final int id = SqlDbMessage.getInstance(app).insert(reply);
		MessageManager.SendMessage(app, MessageManager.getQstMessage(app, config.getString("TCP_localAdress"),
				config.getString("TCP_ServiceAdress"), "mark-1",
				MessageManager.getQSTbody(app, "10001", "guest20001", "text", "您好，请讲"), 10));
		JsonObject qst = received("QST");
		assertEquals("您好，请讲", qst.get("msg").getAsString());
		List<JsonObject> stored = server.conversation("guest20001");
		// The server keeps the conversation, and the reply must be its newest entry.
		assertEquals("您好，请讲", stored.get(stored.size() - 1).get("msg").getAsString());
		waitUntil(() -> db.SelectSQL("select * from Message where _id=? and issend=1",
				new String[]{String.valueOf(id)}, new ChatMsgEntity()) != null);
		assertFalse(config.getString("srv_token").isEmpty());
	}

	@Test
	public void startingAgainOnceConnectedKeepsOneConnection() throws Exception {
		// started again as the main screen opens: connected, the sign-in not yet answered
		waitUntil(() -> Tcp53ConnectService.getConnectFuture() != null && Tcp53ConnectService.getConnectFuture().isConnected());
		service.startCommand(0, 2);
		waitUntil(() -> !ConfigManger.getInstance(app).getString("srv_token").isEmpty());
		// the thread the second start began has done its work
		waitUntil(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(thread -> "53TcpConnectThread".equals(thread.getName())));
		// Two connections here would mean the second start opened another socket instead of
		// keeping the first.
		assertEquals(1, server.openConnections());
	}
}
