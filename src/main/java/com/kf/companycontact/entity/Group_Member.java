package com.kf.companycontact.entity;

/**
 * One member of a regular group (GroupInfo.group_members), filled by Gson.
 */
public class Group_Member {
	private String user_id;
	private String nickname;
	private String company_id;
	private String account;

	public String getUser_id() {
		return user_id;
	}
	public String getNickname() {
		return nickname;
	}
	public String getCompany_id() {
		return company_id;
	}
	public String getAccount() {
		return account;
	}

}
