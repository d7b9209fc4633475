package com.galvatro.android53kf.Tcp53Response;

import java.io.Serializable;

/**
 * One company found by QCOM. Field names are the JSON keys.
 */
public class Tcp53QCOMDetailResponse implements Serializable {

	private String company_id;
	private String company_name;
	private String note;

	public String getCompany_id() {
		return company_id;
	}

	public String getCompany_name() {
		return company_name;
	}

	public String getNote() {
		return note;
	}
}
