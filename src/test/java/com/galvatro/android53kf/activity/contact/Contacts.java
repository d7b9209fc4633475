package com.galvatro.android53kf.activity.contact;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.galvatro.android53kf.R;
import com.galvatro.android53kf.activity.main.Main53kf;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static com.galvatro.android53kf.AppState.waitUntil;
import static org.robolectric.Shadows.shadowOf;

/** Steps of the contact tests, taken through the screens as a user would. */
public class Contacts {

	/** The intent of the next screen of this class that the app opened. */
	public static Intent started(Class<? extends Activity> screen) throws Exception {
		final Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& next[0].getComponent().getClassName().equals(screen.getName()));
		return next[0];
	}

	/** The next screen of this class that the app opened, set up. */
	public static <T extends Activity> T opened(Class<T> screen) throws Exception {
		return Robolectric.buildActivity(screen, started(screen)).setup().get();
	}

	/** The 联系人 tab's list. */
	public static ExpandableListView tab(Main53kf main) throws Exception {
		main.findViewById(R.id.main53kf_tab_contacts).performClick();
		waitUntil(() -> main.findViewById(R.id.contact_exList) != null
				&& ((ExpandableListView) main.findViewById(R.id.contact_exList)).getExpandableListAdapter() != null);
		return main.findViewById(R.id.contact_exList);
	}

	/** Presses the button of the 联系人 tab with this label. */
	public static void press(Main53kf main, String label) {
		ViewGroup buttons = (ViewGroup) main.findViewById(R.id.web_vistors).getParent();
		for (int i = 0; i < buttons.getChildCount(); i++) {
			TextView name = buttons.getChildAt(i).findViewById(R.id.item_button_mode_name);
			if (name != null && label.equals(name.getText().toString()))
				buttons.getChildAt(i).performClick();
		}
	}

	/** A row of an expanded group. */
	public static View row(ExpandableListView list, int group, int child) {
		return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
	}

	/** The text of the view with this id in a row. */
	public static String text(ExpandableListView list, int group, int child, int id) {
		return ((TextView) row(list, group, child).findViewById(id)).getText().toString();
	}

	/** The number of rows a group shows (0 before the list is filled). */
	public static int count(ExpandableListView list, int group) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		return adapter != null && group < adapter.getGroupCount() ? adapter.getChildrenCount(group) : 0;
	}

	/** Taps a row of an expanded group. */
	public static void tap(ExpandableListView list, int group, int child) {
		list.expandGroup(group);
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		list.performItemClick(row(list, group, child), flat, child);
	}
}
