package com.kf.visitors.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.SignedInTest;
import com.galvatro.android53kf.stub.AccServer;
import com.galvatro.android53kf.stub.CommentServer;
import com.google.gson.JsonObject;
import com.kf.visitors.entity.VistorsEntity;
import com.kf.visitors.service.ConnComentService;
import com.kf.visitors.service.ConnVistorsService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.galvatro.android53kf.AppState.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The screen's tabs run on the real TabHost: Robolectric's shadow of it keeps the tabs out of the TabWidget. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { WebVistorsActivityTest.RealTabHost.class, WebVistorsActivityTest.RealTabSpec.class })
public class WebVistorsActivityTest extends SignedInTest {

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	private AccServer acc;
	private ServiceController<ConnVistorsService> vistors;

	@After
	public void visitorConnectionDown() {
		ConnVistorsService.isStopService = true;
		if (vistors != null)
			vistors.destroy();
		acc.stop();
	}

	/** The visitors' names in the list of one tab, top to bottom (row 0 is the refresh header). */
	private static List<String> names(WebVistorsActivity web, int tab) {
		ListView list = (ListView) web.findViewById(tab).findViewById(R.id.web_vistors_listview);
		List<String> names = new ArrayList<String>();
		for (int i = 1; i < list.getCount(); i++)
			names.add(((VistorsEntity) list.getItemAtPosition(i)).getVistorsName());
		return names;
	}

	/** 联系人 → 网站访客, with the visitor connection up. */
	private ActivityController<WebVistorsActivity> openWebVisitors() throws Exception {
		acc = new AccServer(chat);
		acc.start();
		main.findViewById(R.id.main53kf_tab_contacts).performClick();
		waitUntil(() -> main.findViewById(R.id.web_vistors) != null);
		main.findViewById(R.id.web_vistors).performClick();
		final Intent[] started = new Intent[1];
		waitUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null
				&& WebVistorsActivity.class.getName().equals(started[0].getComponent().getClassName()));
		ActivityController<WebVistorsActivity> web = Robolectric.buildActivity(WebVistorsActivity.class, started[0]).setup();
		// the visitor service that the click started signs in, and the server sends the list
		vistors = Robolectric.buildService(ConnVistorsService.class, new Intent(app, ConnVistorsService.class)).create().startCommand(0, 1);
		return web;
	}

	@Test
	public void theWebsiteVisitorsSortByTimeAndByPageCount() throws Exception {
		WebVistorsActivity web = openWebVisitors().get();

		// 访客甲 came first and saw 5 pages, guest20002 came 5 minutes later and saw 2
		waitUntil(() -> names(web, R.id.vistors_time_fragment).equals(Arrays.asList("访客甲", "guest20002")));
		assertEquals(Arrays.asList("guest20002", "访客甲"), names(web, R.id.vistors_count_fragment));

		// tapping the chosen tab again sorts ascending, once more descending
		View byTime = ((TabWidget) web.findViewById(android.R.id.tabs)).getChildAt(0);
		byTime.performClick();
		byTime.performClick();
		waitUntil(() -> names(web, R.id.vistors_time_fragment).equals(Arrays.asList("guest20002", "访客甲")));
	}

	/** Both send a JSON array body: LGS when 网站访客 closes, the comment service's CSRV login. */
	@Test
	public void closingSignsOffTheVisitorsAndTheCommentServiceLogsInBeforeItsPushes() throws Exception {
		ActivityController<WebVistorsActivity> web = openWebVisitors();
		waitUntil(() -> names(web.get(), R.id.vistors_time_fragment).size() == 2);
		web.pause().stop().destroy();
		JsonObject lgs = received("LGS");
		assertEquals("70722519", lgs.get("dwid").getAsString());

		CommentServer comment = new CommentServer(chat);
		comment.start();
		config.setString("TCP_Comment_Ip", "127.0.0.1");
		ServiceController<ConnComentService> comments = Robolectric.buildService(ConnComentService.class).create().startCommand(0, 1);
		try {
			waitUntil(() -> comment.waitFor("CSRV", 0) != null);
			assertEquals("10001", comment.waitFor("CSRV", 0).get("sid").getAsString());
			chat.visitorArrives("guest20003", "访客丙", "上海", "上海", "http://shop.example/cart.html");
			// the push came and the app acknowledged it
			waitUntil(() -> comment.waitFor("ACC", 0) != null);
			assertEquals("2", comment.waitFor("ACC", 0).get("data_type").getAsString());
		} finally {
			comments.get().handleMessage(android.os.Message.obtain(null, ConnComentService.Service_handler_Stop_service));
			comments.destroy();
			comment.stop();
		}
	}
}
