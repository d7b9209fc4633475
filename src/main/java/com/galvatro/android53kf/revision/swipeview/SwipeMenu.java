package com.galvatro.android53kf.revision.swipeview;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons a row shows when it is swiped left, in the order they were added (that order is
 * the index handed to the menu item listener).
 */
public class SwipeMenu {
	List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}
}
