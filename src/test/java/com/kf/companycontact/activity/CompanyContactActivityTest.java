/*
 * Opens the company-contacts screen from the contacts tab. It checks the department list and its
 * search filter, the groups list and its detail and member screens, and that a worker in two
 * groups gets a row in each. The helpers come from Contacts and SignedInTest.
 */
package com.kf.companycontact.activity;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.SignedInTest;
import com.galvatro.android53kf.activity.chat.ChatFriend;
import com.galvatro.android53kf.activity.contact.Contacts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static com.galvatro.android53kf.AppState.waitUntil;
import static com.galvatro.android53kf.activity.contact.Contacts.count;
import static com.galvatro.android53kf.activity.contact.Contacts.opened;
import static com.galvatro.android53kf.activity.contact.Contacts.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** 企业联系人: the departments and workers of the sign-in reply, and the groups of LGC. */
@RunWith(RobolectricTestRunner.class)
public class CompanyContactActivityTest extends SignedInTest {

	private CompanyContactActivity open() throws Exception {
		Contacts.tab(main);
		Contacts.press(main, "企业联系人");
		return opened(CompanyContactActivity.class);
	}

	/**
	 * A null convert view builds a fresh header view, whose title text is read.
	 */
	private static String header(ExpandableListView list, int group) {
		View view = list.getExpandableListAdapter().getGroupView(group, false, null, list);
		return ((TextView) view.findViewById(R.id.contacts_list_father_tv)).getText().toString();
	}

	@Test
	public void listsTheDepartmentsWithTheirWorkersAndAFilteredRowOpensThatWorker() throws Exception {
		CompanyContactActivity screen = open();
		ExpandableListView list = screen.findViewById(R.id.contact_contact_list);
		// The number in brackets is the department's worker count.
		assertEquals("客服部(2)", header(list, 0));
		assertEquals("客服小李", text(list, 0, 0, R.id.contacts_list_child_name_tv));

		((EditText) screen.findViewById(R.id.search_contacts)).setText("kfxw");
		waitUntil(() -> count(list, 0) == 1);
		Contacts.tap(list, 0, 0);
		// Tapping the filtered row starts the chat screen for that worker's userid.
		assertEquals("10002", Contacts.started(ChatFriend.class).getStringExtra("userid"));
	}

	@Test
	public void aGroupOpensItsPageAndItsMembers() throws Exception {
		CompanyContactActivity screen = open();
		// The groups list uses the same view id as the department list, so it is found through its
		// fragment's view.
		ExpandableListView groups = screen.getSupportFragmentManager()
				.findFragmentById(R.id.contact_groups_fragment).getView().findViewById(R.id.contact_contact_list);
		waitUntil(() -> "售前组(2)".equals(header(groups, 0)));
		// Clicking a group header opens that group's page.
		groups.performItemClick(groups.getExpandableListAdapter().getGroupView(0, false, null, groups), 0, 0);

		GroupDetailActivity page = opened(GroupDetailActivity.class);
		assertEquals("售前组", ((TextView) page.findViewById(R.id.group_detail_name)).getText().toString());
		page.findViewById(R.id.group_detail_members).performClick();
		ListView members = opened(GroupDetail_membersActivity.class).findViewById(R.id.group_detail_listview);
		assertEquals(2, members.getAdapter().getCount());
		View second = members.getAdapter().getView(1, null, members);
		assertEquals("客服小王", ((TextView) second.findViewById(R.id.item_list_groupdetail_textview)).getText().toString());
	}

	@Test
	public void aMemberOfBothGroupsHasARowOfItsOwnInEach() throws Exception {
		CompanyContactActivity screen = open();
		((TabHost) screen.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		ExpandableListView groups = screen.getSupportFragmentManager()
				.findFragmentById(R.id.contact_groups_fragment).getView().findViewById(R.id.contact_contact_list);
		waitUntil(() -> "售后组(2)".equals(header(groups, 1)));
		// Both groups are expanded, then the main looper is run so the child rows exist before
		// they are searched.
		groups.expandGroup(0);
		groups.expandGroup(1);
		shadowOf(Looper.getMainLooper()).idle();

		ArrayList<View> rows = new ArrayList<View>();
		groups.findViewsWithText(rows, "客服小李", View.FIND_VIEWS_WITH_TEXT);
		// One row for each group.
		assertEquals(2, rows.size());
	}
}
