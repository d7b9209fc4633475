/*
 * Request body holding the client's ip and ip info, the company, a source, a sender id and a
 * device token. It has only setters, and cmd comes from Tcp53Cmd.
 */
package com.galvatro.android53kf.Tcp53Request;

/** Body built by MessageManager.getSRVbody. Field names are the JSON keys. */
public class Tcp53SRV extends Tcp53Cmd {

	private String ip;
	private String companyId;
	private String ipInfo;
	private String source;
	private String sid;
	/**
	 * The underscore stays in this name because the field name is the JSON key.
	 */
	private String device_token;

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public void setIpInfo(String ipInfo) {
		this.ipInfo = ipInfo;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setDevice_token(String device_token) {
		this.device_token = device_token;
	}
}
