/*
 * Plain data record for a temporary chat group: its id, its creation time kept as an unparsed
 * string, its name, and an array of TempGroupMember entries. It has no logic beyond getters and
 * setters, and every field stays null until set.
 */
package com.kf.companycontact.entity;

public class TempGroupInfo {
	private String temp_group_id;
	private String temp_group_cratetime;
	private String temp_group_name;
	private TempGroupMember[] temp_group_Members;
	
	public String getTemp_group_id() {
		return temp_group_id;
	}
	public void setTemp_group_id(String temp_group_id) {
		this.temp_group_id = temp_group_id;
	}
	public String getTemp_group_cratetime() {
		return temp_group_cratetime;
	}
	public void setTemp_group_cratetime(String temp_group_cratetime) {
		this.temp_group_cratetime = temp_group_cratetime;
	}
	public String getTemp_group_name() {
		return temp_group_name;
	}
	public void setTemp_group_name(String temp_group_name) {
		this.temp_group_name = temp_group_name;
	}
	public TempGroupMember[] getTemp_group_Members() {
		return temp_group_Members;
	}
	public void setTemp_group_Members(TempGroupMember[] temp_group_Members) {
		this.temp_group_Members = temp_group_Members;
	}
	
}
