/*
 * Login request body. It holds the account, the company id, id6d and the device id, together with
 * the cmd from Tcp53Cmd. There are no getters because Gson reads the fields directly.
 */
package com.galvatro.android53kf.Tcp53Request;

/** Body built by MessageManager.getLGNbody. Field names are the JSON keys. */
public class Tcp53LGN extends Tcp53Cmd {

	private String account;
	private String companyId;
	private String id6d;
	private String deviceId;

	public void setAccount(String account) {
		this.account = account;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public void setId6d(String id6d) {
		this.id6d = id6d;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
}
