package com.galvatro.android53kf.Tcp53Response;

/** 对应 ISWO shunt_ shunt_out 返回值*/
public class Tcp53ISWOResponse {

	/* 
	 * 单一分配会话时 
	 * id=1
	 * tempid=8-1
	 * outstr=outworkername,siteid,shunt_wait_str
	 * outworkername=
	 * siteid= 0-给在线人员 1-给小休人员
	 * shunt_wait_str=在排队代接的客服朋友名
	 * */
	
	/*
	 * 全局强制回收会话时
	 * id=1
	 * tempid=8-1
	 * outstr=inworker
	 * inworker=新接入的回收会话客服朋友名,新接入的回收会话siteid(同上siteid),排队会话客服
	 * 
	 * */
	
	/*
	 * 指定回收会话时
	 * id=1
	 * tempid=8-1
	 * outstr=outworkername
	 * outworkername=回收会话的客服对应的店铺朋友名
	 * 
	 * */
	private String linkid;  	     //客服 linkid
	/**
	 * ecode carries the reply id, e.g. "1" in the forms above. It is kept as text and never parsed
	 * here.
	 */
	private String ecode;            //返回代码 id号-1
	/**
	 * This field name starts with a capital letter. The accessors are still getSwhtype/setSwhtype.
	 */
	private String Swhtype;
	/**
	 * Holds either inworker or outworkername, depending on which of the three reply forms arrived.
	 * The field does not record which one.
	 */
	private String workername;   //客服的名字 inworker=新接入的回收会话客服朋友名或outworkername=回收会话的客服对应的店铺朋友名
	
	
	public String getLinkid() {
		return linkid;
	}
	public void setLinkid(String linkid) {
		this.linkid = linkid;
	}
	public String getEcode() {
		return ecode;
	}
	public void setEcode(String ecode) {
		this.ecode = ecode;
	}
	public String getSwhtype() {
		return Swhtype;
	}
	public void setSwhtype(String swhtype) {
		Swhtype = swhtype;
	}
	public String getWorkername() {
		return workername;
	}
	public void setWorkername(String workername) {
		this.workername = workername;
	}
	
	
}
