/*
 * Tests the 联系人 tab for a second account. The tab is an expandable list whose group 0 holds
 * starred companies and group 1 holds friends, and the tests cover filtering, deleting by long
 * press, pull to refresh and opening chats. The Contacts helpers find the tab, count the rows of a
 * group, read a row's text and check which activity was started or opened. befriend and star build
 * state through the profile and company-search screens before a test reads the list. One test
 * signs out and back in to check how the company's departments are listed afterwards.
 */
package com.galvatro.android53kf.activity.fragment;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.SignedInTest;
import com.galvatro.android53kf.SqlliteDB.Entities.Relation;
import com.galvatro.android53kf.SqlliteDB.SqlDbMethod;
import com.galvatro.android53kf.activity.chat.ChatFriend;
import com.galvatro.android53kf.activity.contact.CompanyContactDetailInfoActivity;
import com.galvatro.android53kf.activity.contact.ContactCompanyActivity;
import com.galvatro.android53kf.activity.contact.ContactDetailInfoActivity;
import com.galvatro.android53kf.activity.contact.Contacts;
import com.galvatro.android53kf.activity.contact.SearchCompanyActivity;
import com.galvatro.android53kf.activity.loginmodule.Login;
import com.galvatro.android53kf.activity.main.Main53kf;
import com.kf.companycontact.activity.CompanyContactActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.galvatro.android53kf.AppState.waitUntil;
import static com.galvatro.android53kf.activity.contact.Contacts.count;
import static com.galvatro.android53kf.activity.contact.Contacts.opened;
import static com.galvatro.android53kf.activity.contact.Contacts.row;
import static com.galvatro.android53kf.activity.contact.Contacts.started;
import static com.galvatro.android53kf.activity.contact.Contacts.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The 联系人 tab of an ordinary user: 企业收藏 (group 0) and 我的好友 (group 1). */
@RunWith(RobolectricTestRunner.class)
public class fragmentMain_people_tempTest extends SignedInTest {

	{
		// Replaces the inherited account fields for this class; the re-login test types the same
		// values into the login form.
		account = "13900000005";
		password = "pass0005";
	}

	/** 陈静 (10006) added from her profile, which looks her up by id. */
	private void befriend() throws Exception {
		// The profile gets only the id, and the name appears once the lookup answers, hence the
		// wait on the name.
		Intent intent = new Intent(app, ContactDetailInfoActivity.class).putExtra("userid", "10006");
		ContactDetailInfoActivity profile = Robolectric.buildActivity(ContactDetailInfoActivity.class, intent).setup().get();
		waitUntil(() -> "陈静".equals(((TextView) profile.findViewById(R.id.contact_head_name_tv)).getText().toString()));
		profile.findViewById(R.id.contactDetailInfo_addfriend_btn).performClick();
		// The toast is the only sign of success that is waited on.
		waitUntil(() -> "好友添加成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * 陈静 and 蓝海贸易 are held by the server (stubs/data), not added on this phone: the server sends
	 * them after the sign-in (COT), and pulling the list down asks for them again.
	 */
	@Test
	public void theFriendsAndCompaniesTheServerHoldsShowAndPullingDownAsksAgain() throws Exception {
		ExpandableListView list = Contacts.tab(main);
		// Both groups hold one row before anything is added on this phone.
		waitUntil(() -> count(list, 0) == 1 && count(list, 1) == 1);
		assertEquals("蓝海贸易", text(list, 0, 0, R.id.item_list_company_name_tv));
		assertEquals("陈静", text(list, 1, 0, R.id.item_list_contact_name_tv));
		// All three events share one down time. The touch moves from y 10 to y 200 at x 100,
		// pulling the list 190 pixels down.
		long now = SystemClock.uptimeMillis();
		for (int[] touch : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 200 }, { MotionEvent.ACTION_UP, 200 } })
			list.dispatchTouchEvent(MotionEvent.obtain(now, now, touch[0], 100, touch[1], 0));
		// The pull is proved by a new COT reaching the chat server; afterwards the friend group
		// still holds one row, not a duplicate.
		waitUntil(() -> chat.waitFor("COT", 0) != null);
		assertEquals(1, count(list, 1));
	}

	@Test
	public void deletingAFriendRemovesThem() throws Exception {
		befriend();
		ExpandableListView list = Contacts.tab(main);
		assertEquals("陈静", text(list, 1, 0, R.id.item_list_contact_name_tv));
		// Calls the long-click listener directly with the row of friend 0, so the choice dialog
		// opens at once.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1, 0), 1, 0);
		ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.alertdialog_list);
		// Item 0 of the dialog list is the delete choice, as the checks that follow show.
		choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
		waitUntil(() -> count(list, 1) == 0);
		// The Relation table has no row left for 10006; SelectSQL gives null when nothing matches.
		assertNull(SqlDbMethod.getInstance(app).SelectSQL("select * from Relation where userid=?",
				new String[] { "10006" }, new Relation()));
	}

	/** A company found by name and starred from the search result. */
	private void star(String name) throws Exception {
		// Built without an intent: the search screen needs only the typed name.
		SearchCompanyActivity search = Robolectric.buildActivity(SearchCompanyActivity.class).setup().get();
		((EditText) search.findViewById(R.id.searchCompany_contact_edt)).setText(name);
		search.findViewById(R.id.fragmenttitile_saveflag_btn).performClick();
		// The results list lives in CompanyContactDetailInfoActivity. Choosing the first result
		// opens a chat, and started checks that the chat was started.
		ListView found = opened(CompanyContactDetailInfoActivity.class).findViewById(R.id.SearchCompanycontactResult_listview);
		found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
		started(ChatFriend.class);
	}

	@Test
	public void aLongPressInAFilteredListDeletesThatCompanyAndSigningInAgainListsEachDepartmentOnce() throws Exception {
		star("星河");
		star("蓝海");
		ExpandableListView list = Contacts.tab(main);
		((EditText) main.findViewById(R.id.search_contact_edt)).setText("lh");
		waitUntil(() -> count(list, 0) == 1);
		// The long press acts on row 0 of the filtered list, so the delete must reach 蓝海 and not
		// the unfiltered row 0.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0, 0), 1, 0);
		ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.alertdialog_list);
		choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
		((EditText) main.findViewById(R.id.search_contact_edt)).setText("");
		// With the filter cleared, only the other starred company is left.
		waitUntil(() -> count(list, 0) == 1);
		assertEquals("星河网络科技", text(list, 0, 0, R.id.item_list_company_name_tv));

		// 我 → 退出登录, then the login screen again
		main.findViewById(R.id.main53kf_tab_set).performClick();
		waitUntil(() -> main.findViewById(R.id.set_exit_btn) != null);
		main.findViewById(R.id.set_exit_btn).performClick();
		// The second dialog button confirms the sign-out.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn02).performClick();
		// The login screen is built from the intent that the sign-out started.
		Login login = Robolectric.buildActivity(Login.class, started(Login.class)).setup().get();
		((EditText) login.findViewById(R.id.login_account_edt)).setText(account);
		((EditText) login.findViewById(R.id.login_password_edt)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		// The new main screen is built from the intent that the login started.
		Main53kf again = Robolectric.buildActivity(Main53kf.class, started(Main53kf.class)).setup().get();
		Contacts.tab(again);
		Contacts.press(again, "企业联系人");
		ExpandableListView departments = opened(CompanyContactActivity.class).findViewById(R.id.contact_contact_list);
		// One group means the department is listed once after the second sign-in.
		assertEquals(1, departments.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void filteringByPinyinInitialsFindsAChineseName() throws Exception {
		befriend();
		ExpandableListView list = Contacts.tab(main);
		EditText filter = main.findViewById(R.id.search_contact_edt);
		filter.setText("zw");
		// "zw" matches no friend; "cj" then matches the initials of 陈静.
		waitUntil(() -> count(list, 1) == 0);
		filter.setText("cj");
		waitUntil(() -> count(list, 1) == 1);
		assertEquals("陈静", text(list, 1, 0, R.id.item_list_contact_name_tv));
	}

	@Test
	public void aStarredCompanyShowsItsStaffAndItsReplyLeavesTheFriendsAsTheyWere() throws Exception {
		befriend();
		SearchCompanyActivity search = Robolectric.buildActivity(SearchCompanyActivity.class).setup().get();
		((EditText) search.findViewById(R.id.searchCompany_contact_edt)).setText("蓝海");
		search.findViewById(R.id.fragmenttitile_saveflag_btn).performClick();
		ListView found = opened(CompanyContactDetailInfoActivity.class).findViewById(R.id.SearchCompanycontactResult_listview);
		found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
		// Choosing 蓝海 from the results opens a chat with its contact 10003.
		assertEquals("10003", started(ChatFriend.class).getStringExtra("userid"));

		ExpandableListView list = Contacts.tab(main);
		assertEquals("蓝海贸易", text(list, 0, 0, R.id.item_list_company_name_tv));
		// Tapping the company's picture opens its staff list instead of a chat.
		row(list, 0, 0).findViewById(R.id.item_list_company_imgv).performClick();
		ExpandableListView staff = opened(ContactCompanyActivity.class).findViewById(R.id.contact_company_exList);
		waitUntil(() -> count(staff, 0) == 2);
		// The second staff member of group 0.
		assertEquals("刘洋", text(staff, 0, 1, R.id.item_list_contact_name_tv));

		// Tapping the company row still opens 10003, and the friend row still opens 10006.
		Contacts.tap(list, 0, 0);
		assertEquals("10003", started(ChatFriend.class).getStringExtra("userid"));
		Contacts.tap(list, 1, 0);
		assertEquals("10006", started(ChatFriend.class).getStringExtra("userid"));
	}
}
