package com.galvatro.android53kf.unit;

import com.galvatro.android53kf.R;

/**
 * Folders under the SD card root, and the tab tags, tab contents and share icons of the tabbed
 * screens.
 */
public class Constants {
	public static final String path_pic = "53kf/pic/";
	public static final String path_vocie = "53kf/voice/";
	public static final String path_head = "53kf/head/";
	public static final String path_fileTemp = "53kf/temp/";
	public static final String sPath_notify_voice = "53kf/notify/";

	public static final String[] vistors_tabTag = { "accesstime", "accessdepth" };
	public static final int[] vistors_tablayout = { R.id.vistors_time_fragment,
			R.id.vistors_count_fragment };
	public static final String[] contact_tabTag = { "contacts", "groups" };
	public static final int[] contact_tablayout = { R.id.contact_contacts_fragment,
			R.id.contact_groups_fragment };
	public static final int[] shareIcon = { R.drawable.icon_sina, R.drawable.icon };
}
