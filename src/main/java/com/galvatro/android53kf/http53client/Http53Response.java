package com.galvatro.android53kf.http53client;

/**
 * Reply of the login server (http://login.im.example:8081). Field names are the JSON keys:
 * {"status_code":"4001","detail":{"info":..,"serverAddress":..,"port":..,"token":..}}.
 */
public class Http53Response {

	/** e.g. "2001" APY, "2101" VEF, "2201" REG, "4001" LGN, "3001" FGT, "3201" PWD, "9999" error */
	private String status_code;
	private Detail detail;

	public String getStatus_code() {
		return status_code;
	}

	public Detail getDetail() {
		return detail;
	}

	public static class Detail {

		/** message shown to the user */
		private String info;
		/** LGN: TCP server address, port and token */
		private String serverAddress;
		private String port;
		private String token;
		/** CVI: newest version and the path of its apk (read with JSONObject) */
		private String appVersion;
		private String downloadUrl;

		public String getInfo() {
			return info;
		}

		public String getServerAddress() {
			return serverAddress;
		}

		public String getPort() {
			return port;
		}

		public String getToken() {
			return token;
		}
	}
}
