/*
 * Product detail in three forms. Gson fills it from a VDT reply,
 * DetailMessage.castDetailMessageToTcp53VDTResponse copies one PDT element into it, and a database
 * read fills it from ProductDetail. That cast does not set userid or isread, so the caller must
 * set them.
 */
package com.galvatro.android53kf.Tcp53Response;

/**
 * Product detail (VDT) with its evaluations. Field names are the JSON keys and the ProductDetail
 * column names, for SqlDbMethod.SelectSQL.
 */
public class Tcp53VDTResponse {

	private String title;
	private String content;
	private String dtid;
	/**
	 * The underscore in this name matches both the JSON key and the column.
	 */
	private String company_id;
	/** JSON object of name to URL; in the database the URLs joined by "&&&" */
	private Object image;
	private String type;
	private String url;
	private String userid;
	/**
	 * Stays 0 until it is set, because that cast does not copy it.
	 */
	private int isread;
	/**
	 * When this object is built by the DetailMessage cast, a change to an element here also
	 * changes the DetailMessage it came from.
	 */
	private Tcp53VDTevaluationResponse[] comment;

	public Tcp53VDTResponse() {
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

	public String getDtid() {
		return dtid;
	}

	public void setDtid(String dtid) {
		this.dtid = dtid;
	}

	public String getCompany_id() {
		return company_id;
	}

	public void setCompany_id(String company_id) {
		this.company_id = company_id;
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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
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

	public void setIsread(int isread) {
		this.isread = isread;
	}

	public Tcp53VDTevaluationResponse[] getComment() {
		return comment;
	}

	public void setComment(Tcp53VDTevaluationResponse[] comment) {
		this.comment = comment;
	}
}
