package com.galvatro.android53kf.SqlliteDB.Entities;

/**
 * One row of the Userinfo table (accounts that have logged in on this device). Field names are the
 * column names, for SqlDbMethod.SelectSQL.
 */
public class Userinfo {

	private String account;
	private String worker;
	private String password;
	/** "1" for the account now in use */
	private String isUsed;
	private String status_type;
	private String add_time;

	public Userinfo() {
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setIsUsed(String isUsed) {
		this.isUsed = isUsed;
	}

	public String getStatus_type() {
		return status_type;
	}

	public void setStatus_type(String status_type) {
		this.status_type = status_type;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
}
