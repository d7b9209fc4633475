/*
 * A single Robolectric test that goes from the contacts tab through add contact and company
 * search, opens the found company's staff list, and checks that the company was stored.
 */
package com.galvatro.android53kf.activity.contact;

import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.SignedInTest;
import com.galvatro.android53kf.SqlliteDB.Entities.Company;
import com.galvatro.android53kf.SqlliteDB.SqlDbMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.galvatro.android53kf.AppState.waitUntil;
import static com.galvatro.android53kf.activity.contact.Contacts.opened;
import static com.galvatro.android53kf.activity.contact.Contacts.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class SearchCompanyActivityTest extends SignedInTest {

	@Test
	public void searchingTheOwnCompanyAndAddingItListsItsStaff() throws Exception {
		Contacts.tab(main);
		Contacts.press(main, "添加联系人");
		// The company search has its own button on the add-contact screen rather than a row in its
		// list.
		opened(AddContactActivity.class).findViewById(R.id.add_companyAccount_btncs).performClick();
		SearchCompanyActivity search = opened(SearchCompanyActivity.class);
		((EditText) search.findViewById(R.id.searchCompany_contact_edt)).setText("星河");
		search.findViewById(R.id.fragmenttitile_saveflag_btn).performClick();

		ListView found = opened(CompanyContactDetailInfoActivity.class).findViewById(R.id.SearchCompanycontactResult_listview);
		View row = found.getAdapter().getView(0, null, found);
		assertEquals("星河网络科技", ((TextView) row.findViewById(R.id.item_list_contactcompany_name_tv)).getText().toString());
		found.performItemClick(row, 0, 0);

		ExpandableListView staff = opened(ContactCompanyActivity.class).findViewById(R.id.contact_company_exList);
		// Staff load after the screen opens, so the test waits for two rows in group 0 before
		// reading names.
		waitUntil(() -> Contacts.count(staff, 0) == 2);
		assertEquals("客服小李", text(staff, 0, 0, R.id.item_list_contact_name_tv));
		assertEquals("客服小王", text(staff, 0, 1, R.id.item_list_contact_name_tv));
		// Opening the company stores it in the Company table under id 70722519.
		assertNotNull(SqlDbMethod.getInstance(app).SelectSQL("select * from Company where company_id=?",
				new String[] { "70722519" }, new Company()));
	}
}
