/*
 * Tests the 会话 tab of the signed-in main screen. Before each test, two visitors write through the
 * chat server, and each test then acts on the list with taps, swipes, long presses, the search
 * dialog, the title menu or a pull down. Checks read both the views and the Message table through
 * SqlDbMethod, filtered to this agent's id 10001. One test plants a row for agent 10002 to show
 * that clearing all stays within this account. The list, tab and db fields are set in the @Before
 * method and shared by every helper.
 */
package com.galvatro.android53kf.activity.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.SignedInTest;
import com.galvatro.android53kf.SqlliteDB.Entities.ChatMsgEntity;
import com.galvatro.android53kf.SqlliteDB.SqlDbMethod;
import com.galvatro.android53kf.activity.chat.ChatFriend;
import com.galvatro.android53kf.unit.Notification53Manager;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.galvatro.android53kf.AppState.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 会话 tab after two visitors wrote: guest20001 twice, then guest20002 once.
 */
@RunWith(RobolectricTestRunner.class)
public class fragmentMain_talkTest extends SignedInTest {

	private ListView list;
	private TextView tab;
	private SqlDbMethod db;

	@Before
	public void twoVisitorsWrite() throws Exception {
		list = (ListView) main.findViewById(R.id.talkWithFriends_list);
		tab = (TextView) main.findViewById(R.id.main53kf_tab_talk);
		db = SqlDbMethod.getInstance(app);
		// one at a time: Robolectric finishes an ordered broadcast twice when two are queued
		say("guest20001", "你好，在吗", "会话(1)");
		say("guest20001", "在吗？价格多少", "会话(2)");
		say("guest20002", "有货吗", "会话(3)");
		// Newest first: guest20002 is row 0 with 1 unread, and guest20001 is row 1 with 2 unread.
		waitUntil(() -> list.getChildCount() == 2 && "1".equals(text(0, R.id.item_list_talk_newmessagenum_imv))
				&& "2".equals(text(1, R.id.item_list_talk_newmessagenum_imv)));
	}

	private void say(String visitor, String text, String total) throws Exception {
		say(visitor, "", text, total);
	}

	/**
	 * An empty name stands for an unnamed visitor. The method waits until the tab shows the given
	 * total, such as 会话(3) after the third line.
	 */
	private void say(String visitor, String name, String text, String total) throws Exception {
		chat.visitorSays(visitor, name, text);
		waitUntil(() -> total.equals(tab.getText().toString()));
	}

	/** Taps the row and checks that it starts the chat with the visitor. */
	private void tapOpensTheChatOf(int row, String visitor) {
		// Cleared so that the started activity read next is the one this tap causes.
		shadowOf(app).clearNextStartedActivities();
		list.performItemClick(list.getChildAt(row), row, row);
		Intent chatScreen = shadowOf(app).getNextStartedActivity();
		assertEquals(ChatFriend.class.getName(), chatScreen.getComponent().getClassName());
		assertEquals(visitor, chatScreen.getStringExtra("userid"));
	}

	private String text(int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	/** This account's messages from the visitor that are not deleted; unread ones only if asked. */
	private int messages(String visitor, boolean unread) {
		// did='10001' keeps only this account's messages, and unread adds isread='0'. A null
		// result from SelectSQL counts as 0.
		List<ChatMsgEntity> rows = db.SelectSQL("select * from Message where sid=? and did='10001' and isdelete=0"
				+ (unread ? " and isread='0'" : ""), new String[] { visitor }, new ChatMsgEntity());
		return rows == null ? 0 : rows.size();
	}

	private void touch(View view, int action, float x, float y) {
		// Down time and event time are the same instant, and the meta state is 0.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Swipes a row left and taps the button of its menu. */
	private void swipeAndTap(int row, String button) {
		View child = list.getChildAt(row);
		// The touch runs along the row's vertical middle, in list coordinates.
		float y = child.getTop() + child.getHeight() / 2;
		// Starts 10 pixels from the right edge; the first short move starts the swipe, then the
		// drag goes left to x 10.
		float right = list.getWidth() - 10;
		touch(list, MotionEvent.ACTION_DOWN, right, y);
		touch(list, MotionEvent.ACTION_MOVE, right - 30, y);
		touch(list, MotionEvent.ACTION_MOVE, 10, y);
		touch(list, MotionEvent.ACTION_UP, 10, y);
		ArrayList<View> found = new ArrayList<View>();
		child.findViewsWithText(found, button, View.FIND_VIEWS_WITH_TEXT);
		// The menu counts as open only when the button's parent has slid back to translation 0.
		assertTrue("menu open", found.get(0).getParent() instanceof View
				&& ((View) found.get(0).getParent()).getTranslationX() == 0);
		found.get(0).performClick();
	}

	/** A message of agent2, who used this phone before: no action of agent1 may touch it. */
	private void agent2HasAMessage() {
		// Written straight into the table for agent 10002, outside any chat.
		db.execSQL("insert into Message(sid,did,type,msg,time,isread,issend,isdelete,isleave) values (?,?,?,?,?,?,?,?,?)",
				new String[] { "guest20009", "10002", "text", "agent2 的会话", "1", "0", "1", "0", "0" });
	}

	private void assertAgent2MessageKept() {
		assertEquals(1, db.SelectSQL("select * from Message where did='10002' and isdelete=0", new String[0],
				new ChatMsgEntity()).size());
	}

	@Test
	public void visitorsShowAsRowsWithUnreadCountsAndARowOpensTheChatOnce() throws Exception {
		assertEquals("有货吗", text(0, R.id.item_list_talk_last_tv));
		// Both of guest20001's lines contain 在吗, so only containment is checked.
		assertTrue(text(1, R.id.item_list_talk_last_tv).contains("在吗"));
		// The long id is cut short and ends in "...".
		assertEquals("访客:guest2000...", text(1, R.id.item_list_talk_name_tv));

		tapOpensTheChatOf(1, "guest20001");
		// The tap starts one activity only.
		assertNull(shadowOf(app).getNextStartedActivity());
		// Opening guest20001 clears its 2 unread messages, so the total drops from 3 to 1.
		waitUntil(() -> "会话(1)".equals(tab.getText().toString()));
		assertEquals(0, messages("guest20001", true));
	}

	@Test
	public void swipeMarksOneReadAndDeletesTheOther() throws Exception {
		// Marking read lowers the total to 1 and hides the badge, while both messages stay stored.
		swipeAndTap(1, "标为已读");
		waitUntil(() -> "会话(1)".equals(tab.getText().toString())
				&& list.getChildAt(1).findViewById(R.id.item_list_talk_newmessagenum_imv).getVisibility() == View.GONE);
		assertEquals(0, messages("guest20001", true));
		assertEquals(2, messages("guest20001", false));

		// Deleting guest20002 removes its rows. At zero unread, the tab drops its count and shows
		// only 会话.
		swipeAndTap(0, "删除");
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		waitUntil(() -> "会话".equals(tab.getText().toString()) && list.getChildCount() == 1);
		assertTrue(text(0, R.id.item_list_talk_last_tv).contains("在吗"));
		assertEquals(0, messages("guest20002", false));
	}

	@Test
	public void pullingDownAsksTheServerAndEndsTheRefresh() throws Exception {
		PullToRefreshScrollView pull = (PullToRefreshScrollView) main.findViewById(R.id.pull_to_refresh);
		// Drags only act on a laid-out view.
		assertTrue("the list area is on screen", pull.getHeight() > 0);
		// A pull of 390 pixels down at x 100; the short first move starts the drag.
		touch(pull, MotionEvent.ACTION_DOWN, 100, 10);
		touch(pull, MotionEvent.ACTION_MOVE, 100, 60);
		touch(pull, MotionEvent.ACTION_MOVE, 100, 400);
		touch(pull, MotionEvent.ACTION_UP, 100, 400);
		assertTrue(pull.getLoadingLayoutProxy().getText().toString().startsWith("正在加载..."));
		// The refresh sends RQST to the chat server with this agent's userid.
		JsonObject rqst = received("RQST");
		assertEquals("10001", rqst.get("userid").getAsString());
		// An empty label means the refresh has ended, and both rows are still there.
		waitUntil(() -> pull.getLoadingLayoutProxy().getText().length() == 0);
		assertEquals(2, list.getChildCount());
	}

	@Test
	public void searchFindsAVisitorByNameAndMessagesByTextAndOpensTheirHistory() throws Exception {
		main.findViewById(R.id.etSearch).performClick();
		Dialog search = ShadowDialog.getLatestDialog();
		EditText edit = (EditText) search.findViewById(R.id.search_edit);
		edit.setText("guest20002");
		ListView people = (ListView) search.findViewById(R.id.people_list);
		assertEquals(1, people.getAdapter().getCount());
		View person = people.getAdapter().getView(0, null, people);
		assertEquals("访客:guest20002", ((TextView) person.findViewById(R.id.item_list_talk_name_tv)).getText().toString());

		// 在吗 occurs in two messages of one visitor, so it shows as one hit reporting 2 records.
		edit.setText("在吗");
		ListView history = (ListView) search.findViewById(R.id.talk_histo_list);
		assertEquals(1, history.getAdapter().getCount());
		View hit = history.getAdapter().getView(0, null, history);
		assertEquals("2条相关记录", ((TextView) hit.findViewById(R.id.item_list_talk_last_tv)).getText().toString());
		shadowOf(app).clearNextStartedActivities();
		history.performItemClick(hit, 0, 0);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(SearchHistoryTalkActivity.class.getName(), started.getComponent().getClassName());

		SearchHistoryTalkActivity screen = Robolectric.buildActivity(SearchHistoryTalkActivity.class, started).setup().get();
		assertEquals("共有2条与”访客:guest20001“的聊天记录",
				((TextView) screen.findViewById(R.id.talk_history_title)).getText().toString());
		ListView found = (ListView) screen.findViewById(R.id.single_talk_history_list);
		assertEquals(2, found.getAdapter().getCount());
		found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
		Intent chatScreen = shadowOf(app).getNextStartedActivity();
		// The "1" extra marks a chat opened from search.
		assertEquals("1", chatScreen.getStringExtra("Search"));
		// the visitor is talking, as the conversations list also says
		assertEquals(2, chatScreen.getIntExtra("isLeave", 0));
	}

	@Test
	public void afterTheSearchDialogClosesAPauseAndResumeStillListTheConversations() throws Exception {
		main.findViewById(R.id.etSearch).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.search_cancel_view).performClick();
		// Pausing and resuming after the dialog closed; idling the main looper runs the posted
		// work before the list is read.
		mainController.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getChildCount());
		assertEquals("有货吗", text(0, R.id.item_list_talk_last_tv));

		tapOpensTheChatOf(0, "guest20002");
	}

	@Test
	public void clearAllFromTheTitleMenuEmptiesTheListOfThisAccountOnly() throws Exception {
		agent2HasAMessage();
		// The title menu opens a popup, and its delete entry then asks for confirmation in a
		// dialog.
		main.findViewById(R.id.talk_pick_layout).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.delete_layout).performClick();
		// The dialog shows up after posted work runs, hence the wait.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn02).performClick();
		waitUntil(() -> main.findViewById(R.id.no_talk_image).getVisibility() == View.VISIBLE
				&& "会话".equals(tab.getText().toString()));
		assertEquals(0, messages("guest20001", false) + messages("guest20002", false));
		assertAgent2MessageKept();
	}

	@Test
	public void overTheOneConnectionANamedVisitorIsRenamedAndReadingAllClearsTheNotification() throws Exception {
		assertEquals(1, chat.openConnections());
		// A name sent with the fourth line renames row 1 from its id to 访客甲.
		say("guest20001", "访客甲", "还在吗", "会话(4)");
		waitUntil(() -> "访客甲".equals(text(1, R.id.item_list_talk_name_tv)));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Unread messages have raised the message notification.
		assertNotNull(shadowOf(notifications).getNotification(Notification53Manager.MSGNOTIFYID));

		list.getChildAt(1).performLongClick();
		ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.alertdialog_list);
		menu.performItemClick(null, 2, 2); // 修改名称
		AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.chang_name_dialog_text)).setText("老顾客");
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> "老顾客".equals(text(1, R.id.item_list_talk_name_tv)));

		// Opening both rows reads everything, so the total goes back to plain 会话 and the
		// notification is cancelled.
		for (int row = 0; row < 2; row++)
			list.performItemClick(list.getChildAt(row), row, row);
		waitUntil(() -> "会话".equals(tab.getText().toString()));
		assertNull(shadowOf(notifications).getNotification(Notification53Manager.MSGNOTIFYID));
	}

	@Test
	public void longPressMenuDeletesOneConversationThenAll() throws Exception {
		list.getChildAt(0).performLongClick();
		ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.alertdialog_list);
		// Item 0 deletes the pressed conversation, guest20002 with 1 unread, so the total drops
		// from 3 to 2.
		menu.performItemClick(null, 0, 0);
		waitUntil(() -> list.getChildCount() == 1 && "会话(2)".equals(tab.getText().toString()));
		assertEquals(0, messages("guest20002", false));

		list.getChildAt(0).performLongClick();
		menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.alertdialog_list);
		// Item 1 deletes every conversation of this account.
		menu.performItemClick(null, 1, 1);
		waitUntil(() -> main.findViewById(R.id.no_talk_image).getVisibility() == View.VISIBLE
				&& "会话".equals(tab.getText().toString()));
		assertEquals(0, messages("guest20001", false));
	}
}
