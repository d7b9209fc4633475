/*
 * Request body that answers a left message. It names the company, the guest and the talk, and
 * carries the answer text in remark along with the send time and a markid. Only setters exist, and
 * cmd comes from Tcp53Cmd.
 */
package com.galvatro.android53kf.Tcp53Request;

/** Body built by MessageManager.getRLMbody. Field names are the JSON keys. */
public class Tcp53RLM extends Tcp53Cmd {

	private String id6d;
	private String company_id;
	private String guest_id;
	private String remark;
	private String talk_id;
	/**
	 * The send time is text, not a number, and its format is not checked here.
	 */
	private String send_time;
	private String markid;

	public void setId6d(String id6d) {
		this.id6d = id6d;
	}

	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}

	public void setGuest_id(String guest_id) {
		this.guest_id = guest_id;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setTalk_id(String talk_id) {
		this.talk_id = talk_id;
	}

	public void setSend_time(String send_time) {
		this.send_time = send_time;
	}

	public void setMarkid(String markid) {
		this.markid = markid;
	}
}
