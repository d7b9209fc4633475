package com.galvatro.android53kf.SqlliteDB.Entities;

/**
 * One row of the Message table. Field names are the column names, because SqlDbMethod.SelectSQL
 * fills them by reflection.
 */
public class ChatMsgEntity implements Cloneable {

	/** 0 until the row is stored */
	private int _id;
	/** sender id */
	private String sid;
	/** receiver id */
	private String did;
	private String type;
	private String s_dwid;
	private String d_dwid;
	private String msg;
	/** milliseconds */
	private long time;
	private int isread;
	/** 0 sent, 2 waiting for upload, 3 failed */
	private int issend;
	private String markid;
	private int isdelete;
	private int isleave;

	public ChatMsgEntity() {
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

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getS_dwid() {
		return s_dwid;
	}

	public void setS_dwid(String s_dwid) {
		this.s_dwid = s_dwid;
	}

	public String getD_dwid() {
		return d_dwid;
	}

	public void setD_dwid(String d_dwid) {
		this.d_dwid = d_dwid;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getIsread() {
		return isread;
	}

	public void setIsread(int isread) {
		this.isread = isread;
	}

	public int getIssend() {
		return issend;
	}

	public void setIssend(int issend) {
		this.issend = issend;
	}

	public String getMarkid() {
		return markid;
	}

	public void setMarkid(String markid) {
		this.markid = markid;
	}

	public int getIsdelete() {
		return isdelete;
	}

	public int getIsleave() {
		return isleave;
	}

	/**
	 * Shallow copy; every field is a primitive or a String.
	 */
	@Override
	public ChatMsgEntity clone() throws CloneNotSupportedException {
		return (ChatMsgEntity) super.clone();
	}
}
