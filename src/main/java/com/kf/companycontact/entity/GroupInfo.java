package com.kf.companycontact.entity;

/**
 * One regular group of the LGC reply (LGCBodyEntity.group_info), filled by Gson, so the field
 * names are the JSON keys.
 */
public class GroupInfo {
	private String group_id;
	private String group_name;
	private Group_Member[] group_members;

	public String getGroup_id() {
		return group_id;
	}
	public String getGroup_name() {
		return group_name;
	}
	public Group_Member[] getGroup_members() {
		return group_members;
	}

}
