/*
 * Plain holder of two arrays, group entries and temporary chat groups, with getters and setters
 * only; either stays null until set.
 */
package com.kf.companycontact.entity;

public class LGCBodyEntity {
	private GroupInfo[] group_info;

	private TempGroupInfo[] temp_chat_group;

	public TempGroupInfo[] getTemp_chat_group() {
		return temp_chat_group;
	}

	public void setTemp_chat_group(TempGroupInfo[] temp_chat_group) {
		this.temp_chat_group = temp_chat_group;
	}

	public GroupInfo[] getGroup_info() {
		return group_info;
	}

	public void setGroup_info(GroupInfo[] group_info) {
		this.group_info = group_info;
	}

}
