package com.galvatro.android53kf.SqlliteDB.Entities;

/**
 * One row of the Company table. Field names are the column names (SqlDbMethod.SelectSQL) and the
 * JSON keys of the company list sent by the server.
 */
public class Company {

	private String company_id;
	private String company_name;
	private String company_note;
	private String companyHeadImg;

	public Company() {
	}

	public String getCompany_id() {
		return company_id;
	}

	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}

	public String getCompany_name() {
		return company_name;
	}

	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}

	public String getCompany_note() {
		return company_note;
	}

	public void setCompany_note(String company_note) {
		this.company_note = company_note;
	}

	public String getCompanyHeadImg() {
		return companyHeadImg;
	}
}
