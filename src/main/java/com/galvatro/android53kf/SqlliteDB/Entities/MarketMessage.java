package com.galvatro.android53kf.SqlliteDB.Entities;

/**
 * One pushed product message, stored in the Product table. Field names are the column names, for
 * SqlDbMethod.SelectSQL.
 */
public class MarketMessage {

	private String title;
	private String content;
	/** numeric text, also used as notification id */
	private String id;
	private String dtid;
	private String time;
	/** JSON text of name to image path */
	private Object image;
	/** "0" product, "1" system message */
	private String type;
	private String userid;
	/** 0 unread, 1 read, 2 hidden */
	private int isread;

	public MarketMessage() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDtid() {
		return dtid;
	}

	public void setDtid(String dtid) {
		this.dtid = dtid;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public Object getImage() {
		return image;
	}

	public void setImage(Object image) {
		this.image = image;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public int getIsread() {
		return isread;
	}
}
