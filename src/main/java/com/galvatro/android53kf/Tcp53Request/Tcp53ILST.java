/*
 * Request holder for ILST that adds the id6d value and a company id to what it inherits from
 * Tcp53Cmd, each behind a plain getter and setter.
 */
package com.galvatro.android53kf.Tcp53Request;

/** 获取用户在线离线服务列表*/
public class Tcp53ILST extends Tcp53Cmd{
	/** id6d*/
	private String id6d;
	/** 公司*/
	private String company_id;
	
	public String getId6d() {
		return id6d;
	}
	public void setId6d(String id6d) {
		this.id6d = id6d;
	}
	public String getCompany_id() {
		return company_id;
	}
	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}
	

}
