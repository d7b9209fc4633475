package com.galvatro.android53kf.Tcp53Request;

/**
 * Body built by MessageManager.getVUSRbody. Field names are the JSON keys. Unlike the other
 * beans it has no cmd.
 */
public class Tcp53VUSR {

	private String account;
	private String userid;

	public void setAccount(String account) {
		this.account = account;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
