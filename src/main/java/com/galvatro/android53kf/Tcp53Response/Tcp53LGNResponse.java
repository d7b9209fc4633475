package com.galvatro.android53kf.Tcp53Response;

import com.galvatro.android53kf.SqlliteDB.Entities.User;

/**
 * Login reply (LGN). Field names are the JSON keys.
 */
public class Tcp53LGNResponse {

	/** "1" success, "0" refused (see info), "2" account suspended */
	private String status;
	/** address to store as TCP_localAdress */
	private String ip;
	private String signTotal;
	private String info;
	/** the logged-in user */
	private User userDtail;

	public String getStatus() {
		return status;
	}

	public String getIp() {
		return ip;
	}

	public String getSignTotal() {
		return signTotal;
	}

	public String getInfo() {
		return info;
	}

	public User getUserDtail() {
		return userDtail;
	}
}
