/*
 * Request holder extending Tcp53Cmd with five strings that describe a conversation transfer: the
 * session id sid, did, the guest id, the transfer type swhtype and the company id. Each has a
 * plain getter and setter and stays null until set.
 */
package com.galvatro.android53kf.Tcp53Request;

/**
 * 向服务器发送用户信息的数据
 * */
public class Tcp53ISWH  extends Tcp53Cmd{
	/** 会话的id*/
	private String sid;
	/** 会话对应的id*/
	private String did;
	/** 用户对应的id*/
	private String guestid;
	/** 转接类型*/
    private String swhtype;
    /**公司id*/
    private String company_id;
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
	public String getGuestid() {
		return guestid;
	}
	public void setGuestid(String guestid) {
		this.guestid = guestid;
	}
	public String getSwhtype() {
		return swhtype;
	}
	public void setSwhtype(String swhtype) {
		this.swhtype = swhtype;
	}
	public String getCompany_id() {
		return company_id;
	}
	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}
    
    
}
