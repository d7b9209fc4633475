/*
 * Tests the 访客 tab. Before each test, the account server and the visitor service are started, the
 * tab is opened and two browsing visitors are expected. The tests check rows, notifications and
 * invitations. The @After method raises the visitor service's static stop flag before destroying
 * the service, and stops the comment service only if a test started it. Rows are read by building
 * a fresh adapter view for each position, so they reflect adapter data even when rows are off
 * screen.
 */
package com.galvatro.android53kf.activity.fragment;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.SignedInTest;
import com.galvatro.android53kf.activity.main.Main53kf;
import com.galvatro.android53kf.stub.AccServer;
import com.galvatro.android53kf.stub.CommentServer;
import com.galvatro.android53kf.unit.Notification53Manager;
import com.google.gson.JsonObject;
import com.kf.visitors.service.ConnComentService;
import com.kf.visitors.service.ConnVistorsService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.galvatro.android53kf.AppState.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 访客 tab, with the visitor connection up (signing in starts its service). The comment
 * service keeps its MINA connector for good, so one test only starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class fragmentMain_vistorsTest extends SignedInTest {

	private AccServer acc;
	private CommentServer comment;
	private ServiceController<ConnVistorsService> vistors;
	private ServiceController<ConnComentService> comments;

	@Before
	public void visitorConnectionsUp() throws Exception {
		acc = new AccServer(chat);
		acc.start();
		// Start flags 0 and start id 1.
		vistors = Robolectric.buildService(ConnVistorsService.class, new Intent(app, ConnVistorsService.class)).create().startCommand(0, 1);
		main.findViewById(R.id.main53kf_tab_vistors).performClick();
		// the list is asked for after the chat sign-in, and again after the visitor sign-in (LGI)
		waitUntil(() -> chat.waitFor("ACL", 0) != null);
		waitUntil(() -> chat.waitFor("ACL", 0) != null);
		// Half a second lets the answer to the second list request land before the rows are read.
		idle(500);
		// A named visitor shows its name and an unnamed one shows its id, each followed by a
		// status.
		assertEquals(Arrays.asList("访客甲 浏览中", "guest20002 浏览中"), rows());
	}

	@After
	public void visitorConnectionsDown() {
		ConnVistorsService.isStopService = true;
		vistors.destroy();
		acc.stop();
		if (comments != null) {
			// The comment service is handed its stop message directly before it is destroyed.
			comments.get().handleMessage(Message.obtain(null, ConnComentService.Service_handler_Stop_service));
			comments.destroy();
			comment.stop();
		}
	}

	/** Runs the main looper for a while: the pushes of the other connections land too. */
	private static void idle(long ms) throws Exception {
		final long end = System.currentTimeMillis() + ms;
		waitUntil(() -> System.currentTimeMillis() > end);
	}

	/** The rows as shown: name and status. */
	private List<String> rows() {
		ListView list = (ListView) main.findViewById(R.id.vistor_list);
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			rows.add(text(row(i), R.id.vistor_name) + " " + text(row(i), R.id.vistor_status));
		return rows;
	}

	private View row(int i) {
		ListView list = (ListView) main.findViewById(R.id.vistor_list);
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The next IVT the chat server got: "guestId type". */
	private String nextIvt() throws Exception {
		JsonObject got = received("IVT");
		// For example "guest20001 invite".
		return got.get("guestId").getAsString() + " " + got.get("type").getAsString();
	}

	@Test
	public void afterSignInTheTabListsTheWebsiteVisitors() throws Exception {
		// The account server's LGI carries this agent's sid.
		assertEquals("10001", acc.waitFor("LGI", 0).get("sid").getAsString());
		assertEquals("访客(2)", ((TextView) main.findViewById(R.id.main53kf_tab_vistors)).getText().toString());
	}

	@Test
	public void aNewVisitorAppearsWithANotificationThatOpensTheTabAndALeavingOneDisappears() throws Exception {
		comment = new CommentServer(chat);
		comment.start();
		// The comment server's address is set before the service starts.
		config.setString("TCP_Comment_Ip", "127.0.0.1");
		comments = Robolectric.buildService(ConnComentService.class, new Intent(app, ConnComentService.class)).create().startCommand(0, 1);
		// the comment server pushes only after the service's CSRV login
		waitUntil(() -> comment.waitFor("CSRV", 0) != null);
		chat.visitorArrives("guest20003", "访客丙", "上海", "上海", "http://shop.example/cart.html");
		waitUntil(() -> rows().contains("访客丙 浏览中"));
		// the comment server's push of the arrival came back acknowledged
		assertEquals("2", comment.waitFor("ACC", 5000).get("data_type").getAsString());

		acc.visitorLeaves("guest20001");
		// The leaving visitor is gone, and the new one stays after the remaining visitor.
		waitUntil(() -> rows().equals(Arrays.asList("guest20002 浏览中", "访客丙 浏览中")));

		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(notifications).getNotification(Notification53Manager.VISTORNOTIFYID);
		// The saved intent of the visitor notification, used to build Main53kf, must show the
		// tab's refresh view.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		Main53kf opened = Robolectric.buildActivity(Main53kf.class, open).setup().get();
		assertTrue(opened.findViewById(R.id.vistor_pull_refresh).isShown());
	}

	@Test
	public void aVisitorWhoseIdEndsInNoNumberStillAppears() throws Exception {
		chat.visitorArrives("guest-abc", "访客丁", "上海", "上海", "http://shop.example/cart.html");
		waitUntil(() -> rows().contains("访客丁 浏览中"));
		// Idles on so that later work for the odd id runs within the test.
		idle(500);
	}

	@Test
	public void invitingOneAndForcingAChatWithTwoReachTheServerAndChangeTheRows() throws Exception {
		row(0).findViewById(R.id.invite_to_talk).performClick();
		// Inviting row 0 sends one IVT, and that row turns to 对话中.
		assertEquals("guest20001 invite", nextIvt());
		waitUntil(() -> rows().get(0).equals("访客甲 对话中"));

		main.findViewById(R.id.btn_vistor).performClick(); // 全选
		waitUntil(() -> main.findViewById(R.id.force_btn).isShown());
		main.findViewById(R.id.force_btn).performClick();
		// Forcing after selecting all sends one IVT per visitor, in row order.
		assertEquals("guest20001 force", nextIvt());
		assertEquals("guest20002 force", nextIvt());
		waitUntil(() -> rows().equals(Arrays.asList("访客甲 对话中", "guest20002 对话中")));
	}
}
