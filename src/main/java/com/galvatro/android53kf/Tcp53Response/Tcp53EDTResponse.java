package com.galvatro.android53kf.Tcp53Response;

/**
 * Reply to a product evaluation (EDT). Field names are the JSON keys.
 */
public class Tcp53EDTResponse {

	/** "7001" success */
	private String status_code;
	private Details details;

	public String getStatus_code() {
		return status_code;
	}

	public Details getDetails() {
		return details;
	}

	public static class Details {

		private String info;
		/** id given by the server */
		private String evaluationid;
		/** the markid the evaluation was sent with */
		private String markid;

		public String getInfo() {
			return info;
		}

		public String getEvaluationid() {
			return evaluationid;
		}

		public String getMarkid() {
			return markid;
		}
	}
}
