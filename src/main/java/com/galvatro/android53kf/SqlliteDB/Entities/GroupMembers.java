/*
 * Holds one group member as six String fields, each with its own getter and setter, and has a
 * no-argument constructor so an object can be made empty and then filled one field at a time.
 */
package com.galvatro.android53kf.SqlliteDB.Entities;

/**
 * One row of the GroupMembers table; a member is identified by group_id and userid together.
 */
public class GroupMembers {

	private String group_id;
	private String userid;
	private String user_name;
	private String company_id;
	/**
	 * The join time is kept as plain text, not as a number or date, and no format is checked when
	 * it is set.
	 */
	private String join_time;
	private String account;

	public GroupMembers() {
	}

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getCompany_id() {
		return company_id;
	}

	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}

	public String getJoin_time() {
		return join_time;
	}

	public void setJoin_time(String join_time) {
		this.join_time = join_time;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}
}
