package com.galvatro.android53kf.Tcp53Request;

/** Body built by MessageManager.getAUSRbody. Field names are the JSON keys. */
public class Tcp53AUSR extends Tcp53Cmd {

	private String account;
	private String userid;

	public void setAccount(String account) {
		this.account = account;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
