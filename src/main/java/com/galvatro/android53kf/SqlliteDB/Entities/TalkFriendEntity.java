/*
 * Holds one entry of the conversation list: the other party's userid, the last message's text,
 * time and type, that party's nickname, head image and company, then a row id, a friend flag and
 * an unread count. The query fills every field except notread, which stays 0 until a caller sets
 * it. Each int field that is never set reads as 0.
 */
package com.galvatro.android53kf.SqlliteDB.Entities;

/**
 * One row of the conversation list. Field names are the column names of the conversation query, for
 * SqlDbMethod.SelectSQL; notread is not a column and is set by the caller.
 */
public class TalkFriendEntity {

	private String userid;
	private String msg;
	/**
	 * The time is text, unlike the long time in ChatMsgEntity.
	 */
	private String time;
	private String type;
	private String nickname;
	private String headimg;
	private int isleave;
	private String companyid;
	private int _id;
	private int isStartFriend;
	/**
	 * An unread total for the entry, held as an int.
	 */
	private int notread;

	public TalkFriendEntity() {
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	public void setIsleave(int isleave) {
		this.isleave = isleave;
	}

	public String getCompanyid() {
		return companyid;
	}

	public void setCompanyid(String companyid) {
		this.companyid = companyid;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public int getIsStartFriend() {
		return isStartFriend;
	}

	public void setIsStartFriend(int isStartFriend) {
		this.isStartFriend = isStartFriend;
	}

	public int getNotread() {
		return notread;
	}

	public void setNotread(int notread) {
		this.notread = notread;
	}
}
