package com.galvatro.android53kf.unit;

import com.galvatro.android53kf.log.Utils;

import java.io.IOException;

/**
 * Uploads one file. The multipart POST itself is log.Utils.upload.
 */
public class Upload {

	private String path;

	public Upload(String path) {
		this.path = path;
	}

	/**
	 * Posts the file to url and returns the server's reply (JSON with "fileName"), or "" when the
	 * server does not answer 200.
	 */
	public String fileUpload(String url) throws IOException {
		return Utils.upload(url, path);
	}
}
