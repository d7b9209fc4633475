package com.galvatro.android53kf.SqlliteDB.Entities;

/**
 * One row of the Relation table: myid knows userid, inside company companyid. A userid of "-1" marks
 * the relation to the company itself. Field names are the column names, for SqlDbMethod.SelectSQL.
 */
public class Relation {

	private String myid;
	private String userid;
	private String companyid;
	/** "1" or "0", see SQL.IsAble */
	private String isAble;
	private int isStartFriend;

	public Relation() {
	}

	public Relation(String myid, String userid, String companyid, String isAble, int isStartFriend) {
		this.myid = myid;
		this.userid = userid;
		this.companyid = companyid;
		this.isAble = isAble;
		this.isStartFriend = isStartFriend;
	}

	public String getMyid() {
		return myid;
	}

	public void setMyid(String myid) {
		this.myid = myid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getCompanyid() {
		return companyid;
	}

	public void setCompanyid(String companyid) {
		this.companyid = companyid;
	}

	public String getIsAble() {
		return isAble;
	}

	public void setIsAble(String isAble) {
		this.isAble = isAble;
	}

	public int getIsStartFriend() {
		return isStartFriend;
	}
}
