package com.kf.companycontact.entity;

/**
 * One member of a temporary chat group (TempGroupInfo.temp_group_Members), filled by Gson.
 */
public class TempGroupMember {
	private String user_id;
	private String user_name;
	private String company_id;

	public String getUser_id() {
		return user_id;
	}
	public String getUser_name() {
		return user_name;
	}
	public String getCompany_id() {
		return company_id;
	}

}
