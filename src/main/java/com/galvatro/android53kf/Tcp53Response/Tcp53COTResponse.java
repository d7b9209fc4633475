package com.galvatro.android53kf.Tcp53Response;

import com.galvatro.android53kf.SqlliteDB.Entities.Company;
import com.galvatro.android53kf.SqlliteDB.Entities.User;

/**
 * Contact list reply (COT): personal contacts and companies. Field names are the JSON keys.
 */
public class Tcp53COTResponse {

	private User[] personal;
	private Company[] company;

	public User[] getPersonal() {
		return personal;
	}

	public Company[] getCompany() {
		return company;
	}
}
