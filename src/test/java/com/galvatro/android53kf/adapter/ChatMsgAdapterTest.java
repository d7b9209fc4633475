package com.galvatro.android53kf.adapter;

import android.view.View;
import android.widget.ListView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.SignedInTest;
import com.galvatro.android53kf.SqlliteDB.Entities.ChatMsgEntity;
import com.galvatro.android53kf.SqlliteDB.SqlDbMethod;
import com.galvatro.android53kf.activity.chat.ChatFriend;
import com.galvatro.android53kf.activity.chat.ChatFriendTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.galvatro.android53kf.AppState.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class ChatMsgAdapterTest extends SignedInTest {

	@Test
	public void aMessageTheServerNeverAnswersIsMarkedFailedAfter40Seconds() throws Exception {
		chat.answersMessages = false;
		ChatFriend screen = ChatFriendTest.open("guest20001", "访客甲", 2);
		ChatFriendTest.send(screen, "在吗");
		waitUntil(() -> chat.waitFor("QST", 0) != null);
		ChatMsgAdapter adapter = (ChatMsgAdapter) ((ListView) screen.findViewById(R.id.chatfriend_listview)).getAdapter();
		String markid = ((ChatMsgEntity) adapter.getItem(0)).getMarkid();

		// what the row's Timer runs after 40 s, run now
		adapter.getTimerHashMap().get(markid).cancel();
		ChatMsgAdapter.ViewHolder row = adapter.getViewTempMap().get(markid);
		adapter.new TimeTaskByBar(row.item_chat_bar, markid, row.item_chat_msg_failed).run();
		assertEquals(View.VISIBLE, ChatFriendTest.row(screen, 0).findViewById(R.id.item_chat_msg_failed).getVisibility());
		assertEquals(View.GONE, ChatFriendTest.row(screen, 0).findViewById(R.id.item_chat_bar).getVisibility());
		assertNotNull(SqlDbMethod.getInstance(app).SelectSQL("select * from Message where markid=? and issend=3",
				new String[] { markid }, new ChatMsgEntity()));
	}
}
