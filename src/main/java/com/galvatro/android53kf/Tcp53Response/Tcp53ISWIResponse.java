/*
 * Holds the values of an ISWI reply about a conversation being assigned or transferred to an
 * agent. These cover who the guest is and where they came from, which agent number matches them,
 * the transfer type, and a list of extra per-transfer records. Every field is a String except
 * swidatas, and each stays null until its setter is called, since the class does no parsing or
 * checking of its own.
 */
package com.galvatro.android53kf.Tcp53Response;

import java.util.List;
import java.util.Map;

/** 获取客服头像等信息的返回值*/
public class Tcp53ISWIResponse {
	
	private String linkid;      //客服 id{刷新的时候使用}
	private String tempid;      //对应用户的id{刷新的时候使用}
	private String guestid; //用户id
	private String guestname;    //用户名称
	private String guestip;      //用户ip
	private String guestipinfo;  //用户的地址
	private String frompage;     //用户来自的页面
	private String talkpage;     //聊天所在的页面
	private String keyword;      //刚没用
	private String btoid6d;      //与用户所对应的的客服号码
	
	private String swhtype; //转接类型
	
	private List<Map<String, Object>> swidatas;//存放了各种转接会话时发送过来的数据信息(客服号码 , swtype(转接类型) , swhtype(转接类型) ...)
	
	private String outworkername;  //自转接的时候 转接会话的用户名

	public String getLinkid() {
		return linkid;
	}

	public void setLinkid(String linkid) {
		this.linkid = linkid;
	}

	public String getTempid() {
		return tempid;
	}

	public void setTempid(String tempid) {
		this.tempid = tempid;
	}

	public String getGuestid() {
		return guestid;
	}

	public void setGuestid(String guestid) {
		this.guestid = guestid;
	}

	public String getGuestname() {
		return guestname;
	}

	public void setGuestname(String guestname) {
		this.guestname = guestname;
	}

	public String getGuestip() {
		return guestip;
	}

	public void setGuestip(String guestip) {
		this.guestip = guestip;
	}

	public String getGuestipinfo() {
		return guestipinfo;
	}

	public void setGuestipinfo(String guestipinfo) {
		this.guestipinfo = guestipinfo;
	}

	public String getFrompage() {
		return frompage;
	}

	public void setFrompage(String frompage) {
		this.frompage = frompage;
	}

	public String getTalkpage() {
		return talkpage;
	}

	public void setTalkpage(String talkpage) {
		this.talkpage = talkpage;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getBtoid6d() {
		return btoid6d;
	}

	public void setBtoid6d(String btoid6d) {
		this.btoid6d = btoid6d;
	}

	/**
	 * Returns the stored list itself, not a copy, so a caller that adds or removes maps changes
	 * what this object holds.
	 */
	public List<Map<String, Object>> getSwidatas() {
		return swidatas;
	}

	/**
	 * Keeps the passed list reference as is, so later changes the caller makes to that list show
	 * up here.
	 */
	public void setSwidatas(List<Map<String, Object>> swidatas) {
		this.swidatas = swidatas;
	}

	public String getOutworkername() {
		return outworkername;
	}

	public void setOutworkername(String outworkername) {
		this.outworkername = outworkername;
	}

	public String getSwhtype() {
		return swhtype;
	}

	public void setSwhtype(String swhtype) {
		this.swhtype = swhtype;
	}
	
}
