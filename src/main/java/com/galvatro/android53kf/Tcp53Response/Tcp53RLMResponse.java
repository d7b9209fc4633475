package com.galvatro.android53kf.Tcp53Response;

/**
 * Reply to a leave-message answer (RLM). Field names are the JSON keys.
 */
public class Tcp53RLMResponse {

	/** "200" success */
	private String status_code;
	private Details details;

	public String getStatus_code() {
		return status_code;
	}

	public Details getDetails() {
		return details;
	}

	public static class Details {

		/** server time, stored as the message time */
		private String time;
		private String markid;

		public String getTime() {
			return time;
		}

		public String getMarkid() {
			return markid;
		}
	}
}
