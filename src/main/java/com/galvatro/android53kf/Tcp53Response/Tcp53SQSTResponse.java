package com.galvatro.android53kf.Tcp53Response;

/**
 * A chat message received from the server (SQST, and each entry of LMSG). Field names are the JSON
 * keys.
 */
public class Tcp53SQSTResponse {

	/** row id once stored in Message */
	private int _id;
	private String sid;
	private String did;
	private String type;
	private String s_dwid;
	private String d_dwid;
	private String msg;
	private long time;
	private int isread;
	private int isLeave;
	private String guest_name;
	private String packageStatus;
	/** true for a real chat message, false for a system notice */
	private boolean isMsg;

	public Tcp53SQSTResponse() {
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

	public void setMsg(boolean isMsg) {
		this.isMsg = isMsg;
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

	public int getIsLeave() {
		return isLeave;
	}

	public void setIsLeave(int isLeave) {
		this.isLeave = isLeave;
	}

	public String getGuest_name() {
		return guest_name;
	}

	public void setGuest_name(String guest_name) {
		this.guest_name = guest_name;
	}

	public void setPackageStatus(String packageStatus) {
		this.packageStatus = packageStatus;
	}
}
