package com.galvatro.android53kf.Tcp53Response;

/**
 * One evaluation of a product. Field names are the JSON keys and the ProductEvaluation column names,
 * for SqlDbMethod.SelectSQL. title is not a column.
 */
public class Tcp53VDTevaluationResponse {

	private String id;
	private String dtid;
	private long time;
	private String userid;
	private String evaluation;
	/** 0 waiting for the server, 1 sent */
	private int issend;
	private String headimg;
	private String markid;
	/** title of the product */
	private String title;

	public Tcp53VDTevaluationResponse() {
	}

	public String getId() {
		return id;
	}

	public String getDtid() {
		return dtid;
	}

	public void setDtid(String dtid) {
		this.dtid = dtid;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getEvaluation() {
		return evaluation;
	}

	public void setEvaluation(String evaluation) {
		this.evaluation = evaluation;
	}

	public int getIssend() {
		return issend;
	}

	public void setIssend(int issend) {
		this.issend = issend;
	}

	public String getHeadimg() {
		return headimg;
	}

	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}

	public String getMarkid() {
		return markid;
	}

	public void setMarkid(String markid) {
		this.markid = markid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
