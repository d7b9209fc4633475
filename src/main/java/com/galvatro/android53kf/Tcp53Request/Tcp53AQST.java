/*
 * Request body for a chat message. It carries the sender, the receiver, both dwid values, the
 * type, the text and a markid. It has only setters: Gson reads the private fields itself, and cmd
 * comes from Tcp53Cmd.
 */
package com.galvatro.android53kf.Tcp53Request;

/** Body built by MessageManager.getAQSTbody. Field names are the JSON keys. */
public class Tcp53AQST extends Tcp53Cmd {

	private String sid;
	private String did;
	private String s_dwid;
	private String d_dwid;
	private String type;
	private String msg;
	private String markid;

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public void setS_dwid(String s_dwid) {
		this.s_dwid = s_dwid;
	}

	public void setD_dwid(String d_dwid) {
		this.d_dwid = d_dwid;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setMarkid(String markid) {
		this.markid = markid;
	}
}
