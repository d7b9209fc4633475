/*
 * Robolectric tests of finding and adding a person from the contacts tab, signed in with the
 * account set in the initializer. search presses the tab's add button, picks the first way of
 * adding, types the query and presses the title-bar button. Each next screen is obtained through
 * Contacts.opened, which waits for its intent. The success test adds the found person, checks the
 * Relation row, opens a chat from the profile, and cycles the main screen to see the new friend
 * listed.
 */
package com.galvatro.android53kf.activity.contact;

import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.SignedInTest;
import com.galvatro.android53kf.SqlliteDB.Entities.Relation;
import com.galvatro.android53kf.SqlliteDB.SqlDbMethod;
import com.galvatro.android53kf.activity.chat.ChatFriend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.galvatro.android53kf.AppState.waitUntil;
import static com.galvatro.android53kf.activity.contact.Contacts.opened;
import static com.galvatro.android53kf.activity.contact.Contacts.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Adding a person, as an ordinary user (role putong: agents have no friends list). */
@RunWith(RobolectricTestRunner.class)
public class AddContactActivityTest extends SignedInTest {

	{
		// The instance initializer runs when JUnit constructs the test, before any @Before method,
		// so the sign-in uses these credentials.
		account = "13900000005";
		password = "pass0005";
	}

	/** 联系人 tab → 添加联系人 → 查找联系人, with the text typed and 查找 pressed. */
	private void search(String text) throws Exception {
		Contacts.tab(main);
		Contacts.press(main, "添加联系人");
		ListView ways = opened(AddContactActivity.class).findViewById(R.id.add_Contact_list);
		// Row 0 of the list of ways is the search by account; its view is built from the adapter
		// because performItemClick needs a view.
		ways.performItemClick(ways.getAdapter().getView(0, null, ways), 0, 0);
		SearchAloneContactActivity search = opened(SearchAloneContactActivity.class);
		((EditText) search.findViewById(R.id.searchalone_contact_edt)).setText(text);
		search.findViewById(R.id.fragmenttitile_saveflag_btn).performClick();
	}

	@Test
	public void searchingAnAccountFindsThePersonAndAddingMakesThemAFriend() throws Exception {
		search("chenjing");
		ListView found = opened(ContactSearchResultActivity.class).findViewById(R.id.SearchContactResult_listview);
		View row = found.getAdapter().getView(0, null, found);
		assertEquals("陈静", ((TextView) row.findViewById(R.id.item_list_searchfriend_name_tv)).getText().toString());
		found.performItemClick(row, 0, 0);

		ContactDetailInfoActivity profile = opened(ContactDetailInfoActivity.class);
		profile.findViewById(R.id.contactDetailInfo_addfriend_btn).performClick();
		waitUntil(() -> "好友添加成功".equals(ShadowToast.getTextOfLatestToast()));
		// The friendship is stored as myid 10005 and userid 10006, with isAble=1.
		assertNotNull(SqlDbMethod.getInstance(app).SelectSQL("select * from Relation where myid=? and userid=? and isAble=1",
				new String[] { "10005", "10006" }, new Relation()));
		profile.findViewById(R.id.contactDetailInfo_sendmessage_btn).performClick();
		// Send message on the profile opens a chat whose userid is the found person's id.
		assertEquals("10006", Contacts.started(ChatFriend.class).getStringExtra("userid"));

		// Cycling the main screen lets the contacts list show the new friend, expected at group 1,
		// child 0.
		mainController.pause().stop().restart().resume();
		ExpandableListView list = main.findViewById(R.id.contact_exList);
		assertEquals("陈静", text(list, 1, 0, R.id.item_list_contact_name_tv));
	}

	@Test
	public void aSearchWithNoMatchSaysSo() throws Exception {
		search("nobody");
		waitUntil(() -> "无匹配好友".equals(ShadowToast.getTextOfLatestToast()));
		// A failed search opens no further screen.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
