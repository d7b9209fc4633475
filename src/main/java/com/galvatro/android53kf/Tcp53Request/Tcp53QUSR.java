/*
 * Request holder for QUSR that adds an account and a query field to Tcp53Cmd.
 */
package com.galvatro.android53kf.Tcp53Request;

public class Tcp53QUSR extends Tcp53Cmd {

	private String account; //账号
	private String query_field;//游客id
	
	
	
	/**
	 * The accessors are spelled Query_filed while the field is query_field, and callers reach the
	 * field only through these names.
	 */
	public String getQuery_filed() {
		return query_field;
	}

	public void setQuery_filed(String query_filed) {
		this.query_field = query_filed;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}
}
