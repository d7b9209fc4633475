/*
 * Opens a visitor's details from the main screen's visitors tab. It checks the shown fields, then
 * starting a chat, which sends an IVT invite and opens the chat screen. It also checks that
 * confirming the source URL starts an implicit view intent. openTheFirstVisitor waits for two
 * visitors and builds the details activity from the recorded intent.
 */
package com.kf.visitors.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.SignedInTest;
import com.galvatro.android53kf.activity.chat.ChatFriend;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.galvatro.android53kf.AppState.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShowViestorsInfoActivityTest extends SignedInTest {

	@Test
	public void theDetailsOfAVisitorOnTheTabShowItsFieldsAndStartAChat() throws Exception {
		ShowViestorsInfoActivity info = openTheFirstVisitor();

		List<String> shown = new ArrayList<String>();
		// The fields are read in this order: source, search type, keyword, address, current page,
		// page count and IP.
		for (int id : new int[] { R.id.item_vistors_from_value, R.id.item_vistors_searchType_value,
				R.id.item_vistors_keyWord_value, R.id.item_vistors_address_value, R.id.item_vistors_currentPage_value,
				R.id.item_vistors_pageCount_value, R.id.item_vistors_ip_value })
			shown.add(((TextView) info.findViewById(id)).getText().toString());
		// The source URL is shown as received, with its percent-encoding kept.
		assertEquals(Arrays.asList("http://www.search.example/s?wd=%E5%AE%A2%E6%9C%8D", "直接访问", "在线客服", "广东--广州",
				"http://shop.example/index.html", "1", "203.0.113.21"), shown);

		info.findViewById(R.id.talk_with_vistors).performClick();
		JsonObject invite = received("IVT");
		assertEquals("guest20001", invite.get("guestId").getAsString());
		Intent chatting = shadowOf(app).getNextStartedActivity();
		assertEquals(ChatFriend.class.getName(), chatting.getComponent().getClassName());
		// The nickname extra carries a prefix before the visitor's name.
		assertEquals("guest20001 访客:访客甲", chatting.getStringExtra("userid") + " " + chatting.getStringExtra("nickname"));
	}

	@Test
	public void confirmingToOpenTheSourceUrlAsksForAnyAppThatCanViewIt() throws Exception {
		ShowViestorsInfoActivity info = openTheFirstVisitor();
		info.findViewById(R.id.item_vistors_from_value).performClick();
		// The positive button confirms opening the URL.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final Intent[] started = new Intent[1];
		waitUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		Intent view = started[0];
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.search.example/s?wd=%E5%AE%A2%E6%9C%8D", view.getDataString());
		// No component is set, so any app that can handle ACTION_VIEW for the URL may take it.
		assertNull(view.getComponent());
	}

	/** Opens the visitors tab and taps the first visitor's icon; returns the details screen. */
	private ShowViestorsInfoActivity openTheFirstVisitor() throws Exception {
		main.findViewById(R.id.main53kf_tab_vistors).performClick();
		final ListView list = (ListView) main.findViewById(R.id.vistor_list);
		// The list is filled asynchronously, and both visitors must be in it before the tap.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// The details open from the first row's icon, not from the row itself.
		list.getAdapter().getView(0, null, list).findViewById(R.id.vistor_icon).performClick();
		final Intent[] started = new Intent[1];
		waitUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		return Robolectric.buildActivity(ShowViestorsInfoActivity.class, started[0]).setup().get();
	}
}
