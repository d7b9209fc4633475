package com.galvatro.android53kf.SqlliteDB.Entities;

/**
 * One row of the User table. Field names are the column names, because SqlDbMethod.SelectSQL fills
 * them by reflection; Gson also fills them from the server's user JSON. isStartFriend is not a User
 * column: it comes from Relation when a query joins that table, or is set by the caller.
 */
public class User {

	/** row id, read back as text */
	private String _id;
	private String sex;
	private String area;
	private String nickname;
	private String headimg;
	private String userid;
	private String role;
	private String account;
	private String note;
	private String mobile;
	private String email;
	private String companyid;
	/** Relation.isStartFriend of this user */
	private int isStartFriend;

	public User() {
	}

	public String get_id() {
		return _id;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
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

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCompanyid() {
		return companyid;
	}

	public void setCompanyid(String companyid) {
		this.companyid = companyid;
	}

	public int getIsStartFriend() {
		return isStartFriend;
	}

	public void setIsStartFriend(int isStartFriend) {
		this.isStartFriend = isStartFriend;
	}
}
