/*
 * Read-only record of one user returned by a contact search. Gson fills its ten String fields from
 * the JSON, and with no setters the rest of the code can only read them.
 */
package com.galvatro.android53kf.Tcp53Response;

import java.io.Serializable;

/**
 * One user found by QUSR. Field names are the JSON keys.
 */
public class Tcp53QUSRDetailResponse implements Serializable {

	/**
	 * No serialVersionUID is declared, so adding, removing or renaming a field changes the default
	 * serial version that Java derives from the class.
	 */
	private String userid;
	private String nickname;
	private String headimg;
	private String sex;
	private String area;
	private String mobile;
	private String account;
	private String email;
	private String role;
	private String note;

	public String getUserid() {
		return userid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getHeadimg() {
		return headimg;
	}

	public String getSex() {
		return sex;
	}

	public String getArea() {
		return area;
	}

	public String getMobile() {
		return mobile;
	}

	public String getAccount() {
		return account;
	}

	public String getEmail() {
		return email;
	}

	public String getRole() {
		return role;
	}

	public String getNote() {
		return note;
	}
}
