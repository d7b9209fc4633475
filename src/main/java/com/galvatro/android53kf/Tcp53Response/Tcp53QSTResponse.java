package com.galvatro.android53kf.Tcp53Response;

/**
 * Acknowledgement of a sent chat message (QST/AQST). Built field by field from the reply, not
 * parsed by Gson.
 */
public class Tcp53QSTResponse {

	/** "0" success */
	private String status_code;
	private String sid;
	private String did;
	/** server time, stored as the message time */
	private long time;
	private String info;
	/** the packetId of the message, its Message.markid */
	private String markid;

	public String getStatus_code() {
		return status_code;
	}

	public void setStatus_code(String status_code) {
		this.status_code = status_code;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getMarkid() {
		return markid;
	}

	public void setMarkid(String markid) {
		this.markid = markid;
	}
}
