/*
 * Chat request body. It sends a chatId and a token where Tcp53AQST sends the s_dwid and d_dwid
 * pair. Like the other beans it has only setters, and cmd comes from Tcp53Cmd.
 */
package com.galvatro.android53kf.Tcp53Request;

/** Body built by MessageManager.getQSTbody. Field names are the JSON keys. */
public class Tcp53QST extends Tcp53Cmd {

	private String sid;
	private String did;
	private String chatId;
	private String token;
	private String type;
	private String msg;

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
