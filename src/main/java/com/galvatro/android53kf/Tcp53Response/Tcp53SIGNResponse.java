package com.galvatro.android53kf.Tcp53Response;

/**
 * Sign-in reply (SIGN). Field names are the JSON keys.
 */
public class Tcp53SIGNResponse {

	/** "3601" success, "3602" failure (see details.info) */
	private String status_code;
	private Details details;

	public String getStatus_code() {
		return status_code;
	}

	public Details getDetails() {
		return details;
	}

	public static class Details {

		/** sign-in count */
		private String total;
		private String info;

		public String getTotal() {
			return total;
		}

		public String getInfo() {
			return info;
		}
	}
}
