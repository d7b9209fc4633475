/*
 * Checks how the chat screen's adapter shows a handed-over talk and handles sent messages that get
 * no server answer. A colleague hands over a visitor talk, and its two messages are stored in the
 * Message table and shown as rows 0 and 1. Two sends are then made with the chat stub's answers
 * turned off. Each row's timer task is run at once so both rows fail, and the failed mark's menu
 * is used to resend one message and delete the other. The steps depend on each other: failed rows
 * need their timers, and answers are switched back on before the resend.
 */
package com.galvatro.android53kf.adapter;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.SignedInTest;
import com.galvatro.android53kf.SqlliteDB.Entities.ChatMsgEntity;
import com.galvatro.android53kf.SqlliteDB.SqlDbMethod;
import com.galvatro.android53kf.activity.chat.ChatFriend;
import com.galvatro.android53kf.activity.chat.ChatFriendTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.galvatro.android53kf.AppState.waitUntil;
import static com.galvatro.android53kf.activity.chat.ChatFriendTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ChatMsgAdapterTest extends SignedInTest {

	/**
	 * The where text is appended to a fixed select, and the args fill its ? placeholders in order.
	 * The test reads a null result as no matching row (see the assertNull checks), so callers test
	 * for null before calling size.
	 */
	private List<ChatMsgEntity> stored(String where, String... args) {
		return SqlDbMethod.getInstance(app).SelectSQL("select * from Message where " + where, args, new ChatMsgEntity());
	}

	private static String text(View row) {
		return ((TextView) row.findViewById(R.id.item_chatmsg_textv)).getText().toString();
	}

	/** Taps the failed mark of the row at this position and chooses this item of the menu it opens. */
	private static void choose(ChatFriend screen, int position, String item) {
		row(screen, position).findViewById(R.id.item_chat_msg_failed).performClick();
		ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.alertdialog_list);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			// Passing a null convert view builds a fresh item view, which is used only to read its
			// label.
			View choice = menu.getAdapter().getView(i, null, menu);
			if (item.equals(((TextView) choice.findViewById(R.id.item_list_dialog_tv)).getText().toString()))
				menu.performItemClick(choice, i, i);
		}
	}

	@Test
	public void aTransferredTalkShowsItsTextAndAMessageTheServerNeverAnswersIsResentOrDeletedFromItsFailedMark() throws Exception {
		chat.colleagueHandsOver("10002", "guest20003", "访客丙", "g:有红色的吗", "p:有的，稍等");
		// Waits until both handed-over messages are stored, so the screen opens with both of them.
		waitUntil(() -> stored("sid=? or did=?", "guest20003", "guest20003") != null
				&& stored("sid=? or did=?", "guest20003", "guest20003").size() == 2);
		ChatFriend screen = ChatFriendTest.open("guest20003", "访客丙", 2);
		waitUntil(() -> row(screen, 1) != null);
		assertEquals("有红色的吗", text(row(screen, 0)));
		// The second handed-over row starts with the sender's name and a CRLF; the first row shows
		// only its text.
		assertEquals("客服小王:\r\n有的，稍等", text(row(screen, 1)));

		// With answers off, the two sends below get no server reply and stay unconfirmed.
		chat.answersMessages = false;
		ChatFriendTest.send(screen, "要红色M码");
		ChatFriendTest.send(screen, "发错了");
		// One wait for each of the two sent messages.
		waitUntil(() -> chat.waitFor("QST", 0) != null);
		waitUntil(() -> chat.waitFor("QST", 0) != null);
		ChatMsgAdapter adapter = (ChatMsgAdapter) ((ListView) screen.findViewById(R.id.chatfriend_listview)).getAdapter();
		// Positions 2 and 3 are the two new sends, placed after the two handed-over rows.
		for (int position : new int[] { 2, 3 }) {
			// what the row's Timer runs after 40 s, run now
			String markid = ((ChatMsgEntity) adapter.getItem(position)).getMarkid();
			// The real timer is cancelled first so it cannot fire a second time later.
			adapter.getTimerHashMap().get(markid).cancel();
			ChatMsgAdapter.ViewHolder holder = adapter.getViewTempMap().get(markid);
			// TimeTaskByBar is an inner class, so it is built through the adapter instance.
			adapter.new TimeTaskByBar(holder.item_chat_bar, markid, holder.item_chat_msg_failed).run();
		}
		assertEquals(View.VISIBLE, row(screen, 2).findViewById(R.id.item_chat_msg_failed).getVisibility());
		assertEquals(View.GONE, row(screen, 2).findViewById(R.id.item_chat_bar).getVisibility());
		// Both failed sends are stored for the visitor as receiver with issend=3.
		assertEquals(2, stored("did=? and issend=3", "guest20003").size());

		chat.answersMessages = true;
		// The label chosen here resends the first failed message.
		choose(screen, 2, "重新发送");
		waitUntil(() -> stored("msg=? and issend=1", "要红色M码") != null);
		assertEquals("要红色M码", chat.waitFor("QST", 0).get("msg").getAsString());
		// The resent message moves to the end (row 3), which leaves the other failed message at
		// row 2.
		waitUntil(() -> row(screen, 3) != null && text(row(screen, 3)).equals("要红色M码"));
		assertEquals(View.GONE, row(screen, 3).findViewById(R.id.item_chat_bar).getVisibility());
		assertEquals(View.GONE, row(screen, 3).findViewById(R.id.item_chat_msg_failed).getVisibility());

		// Row 2 now holds the second failed message, so this label deletes that one.
		choose(screen, 2, "删除本条信息");
		// 3 rows are left: the two handed-over messages plus the resent one.
		waitUntil(() -> adapter.getCount() == 3);
		assertNull(stored("msg=? and isdelete=0", "发错了"));
		// Deleting sends nothing to the server.
		assertNull(chat.waitFor("QST", 0));
		assertNotNull(stored("msg=? and issend=1", "要红色M码"));
	}
}
