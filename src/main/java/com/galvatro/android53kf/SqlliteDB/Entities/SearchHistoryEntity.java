/*
 * Carries one hit of a message search: how many messages matched, then one message's row id,
 * sender, text and time, and the sender's nickname, head image and company. Each value is set
 * through its setter after the empty constructor.
 */
package com.galvatro.android53kf.SqlliteDB.Entities;

/**
 * One hit of the message search. Field names are the column names of the search query, for
 * SqlDbMethod.SelectSQL.
 */
public class SearchHistoryEntity {

	/** number of matching messages from this sender */
	private int count;
	/**
	 * An int left unset stays 0, so a hit whose id was never filled reads as row 0.
	 */
	private int _id;
	private String sid;
	private String msg;
	/**
	 * The time is text here, while ChatMsgEntity keeps a message time as a long, so convert it
	 * before comparing or sorting the two.
	 */
	private String time;
	private int isleave;
	private String nickname;
	private String headimg;
	private String companyid;

	public SearchHistoryEntity() {
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setIsleave(int isleave) {
		this.isleave = isleave;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHeadimg() {
		return headimg;
	}

	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}

	public String getCompanyid() {
		return companyid;
	}

	public void setCompanyid(String companyid) {
		this.companyid = companyid;
	}
}
