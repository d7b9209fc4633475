package com.galvatro.android53kf.log;

import android.annotation.SuppressLint;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class Utils {

	/** date as "yyyy-MM-dd HH:mm:ss". */
	@SuppressLint("SimpleDateFormat")
	public static String formateDateToString(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	/**
	 * Sends the file as a multipart/form-data POST (field "file") and returns the response body
	 * as UTF-8 text. Any status other than 200 returns "".
	 */
	public static String upload(String url, String filePath) throws IOException {
		String boundary = UUID.randomUUID().toString();
		String lineEnd = "\r\n";
		File file = new File(filePath);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(60000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			out.writeBytes("--" + boundary + lineEnd);
			out.write(("Content-Disposition: form-data; name=\"file\"; filename=\""
					+ file.getName() + "\"" + lineEnd).getBytes("UTF-8"));
			out.writeBytes("Content-Type: application/octet-stream" + lineEnd);
			out.writeBytes(lineEnd);
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			out.writeBytes(lineEnd);
			out.writeBytes("--" + boundary + "--" + lineEnd);
			out.flush();
			out.close();

			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[1024];
				int len;
				while ((len = is.read(buffer)) != -1) {
					body.write(buffer, 0, len);
				}
			} finally {
				is.close();
			}
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
