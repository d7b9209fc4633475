/*
 * Robolectric tests of the 动态 tab of the main screen. push asks the inherited chat helper to push
 * one news item and waits for its Product row, so both items are stored before the tab opens. The
 * tests check the two rows and their pictures, opening the notice in DynamicSysMessage, and that
 * opening one item cancels only its own notification.
 */
package com.galvatro.android53kf.activity.fragment;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.SignedInTest;
import com.galvatro.android53kf.SqlliteDB.Entities.MarketMessage;
import com.galvatro.android53kf.SqlliteDB.SqlDbMethod;
import com.galvatro.android53kf.activity.dynamic.DynamicSysMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.galvatro.android53kf.AppState.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 动态 tab: the notice 9001 and the product 9002 of stubs/data/news.json, pushed by the chat
 * stand-in (PDT).
 */
@RunWith(RobolectricTestRunner.class)
public class fragmentMain_dynamicTest extends SignedInTest {

	/** Pushes one news item and waits until it is stored. */
	private void push(String dtid) throws Exception {
		// Pushed items are delivered asynchronously, hence the wait on the Product table by dtid.
		chat.pushNews(dtid);
		waitUntil(() -> SqlDbMethod.getInstance(app).SelectSQL("select * from Product where dtid=?",
				new String[] { dtid }, new MarketMessage()) != null);
	}

	private static String text(ListView list, int row, int id) {
		// Reads by on-screen child index, which equals the row position while both rows fit.
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	@Test
	public void aPushedNoticeAndProductAppearWithTheirPicturesAndTheNoticeOpens() throws Exception {
		// Served before the pushes, so the list's picture loads can find it.
		web.put("news/robot1.png", fragmentMain_peopleTest.png());
		push("9001");
		push("9002");
		main.findViewById(R.id.main53kf_tab_dynamic).performClick();
		waitUntil(() -> main.findViewById(R.id.dynamic_list) != null);
		ListView list = (ListView) main.findViewById(R.id.dynamic_list);
		waitUntil(() -> list.getChildCount() == 2);
		assertEquals("系统维护通知", text(list, 0, R.id.item_list_dynamic_title_tv));
		assertEquals("智能客服机器人", text(list, 1, R.id.item_list_dynamic_title_tv));
		// The notice's picture is set as the image at once, while the product's first arrives as a
		// background.
		assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.item_list_dynamic_imv)).getDrawable());
		waitUntil(() -> list.getChildAt(1).findViewById(R.id.item_list_dynamic_imv).getBackground() != null);
		// shown again, the product's picture comes from the adapter's cache
		main.findViewById(R.id.main53kf_tab_dynamic).performClick();
		waitUntil(() -> ((ImageView) list.getChildAt(1).findViewById(R.id.item_list_dynamic_imv)).getDrawable() != null);

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(DynamicSysMessage.class.getName(), opened.getComponent().getClassName());
		Activity notice = Robolectric.buildActivity(DynamicSysMessage.class, opened).setup().get();
		assertEquals("系统维护通知", ((TextView) notice.findViewById(R.id.dynamic_sys_titile)).getText().toString());
		assertEquals("本周六 02:00-04:00 系统升级维护，期间客服系统暂停服务。",
				((TextView) notice.findViewById(R.id.dynamic_sys_content)).getText().toString());
	}

	@Test
	public void openingANewsItemClearsItsNotificationAndNoOther() throws Exception {
		push("9001");
		push("9002");
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Each push posts one notification, so two are awaited before the tab opens.
		waitUntil(() -> shadowOf(notifications).size() == 2);
		main.findViewById(R.id.main53kf_tab_dynamic).performClick();
		waitUntil(() -> main.findViewById(R.id.dynamic_list) != null);
		ListView list = (ListView) main.findViewById(R.id.dynamic_list);
		waitUntil(() -> list.getChildCount() == 2);

		list.performItemClick(list.getChildAt(0), 0, 0); // the notice 9001
		// Opening the notice cancels its own notification; the one left is found under 9002, the
		// product's dtid.
		assertEquals(1, shadowOf(notifications).size());
		assertNotNull(shadowOf(notifications).getNotification(9002));
	}
}
