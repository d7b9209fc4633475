package com.galvatro.android53kf.Tcp53Response;

/**
 * Reply to a profile change (EUSR). Field names are the JSON keys.
 */
public class Tcp53EUSRResponse {

	/** "5601" success, "5602" failure */
	private String status_code;
	private Detail detail;

	public String getStatus_code() {
		return status_code;
	}

	public Detail getDetail() {
		return detail;
	}

	public static class Detail {

		private Changed changed;

		public Changed getChanged() {
			return changed;
		}
	}

	/**
	 * The changed values; a key that was not changed stays null.
	 */
	public static class Changed {

		private String headimg;
		private String sex;

		public String getHeadimg() {
			return headimg;
		}

		public String getSex() {
			return sex;
		}
	}
}
