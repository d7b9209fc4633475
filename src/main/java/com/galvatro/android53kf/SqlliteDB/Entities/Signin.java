package com.galvatro.android53kf.SqlliteDB.Entities;

/**
 * One row of the Signin table: the sign-in total of an account.
 */
public class Signin {

	private String account;
	private String total;

	public Signin() {
	}

	public Signin(String account, String total) {
		this.account = account;
		this.total = total;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}
}
