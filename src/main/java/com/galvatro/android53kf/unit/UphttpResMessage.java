package com.galvatro.android53kf.unit;

/**
 * 上传信息封装类: the server path of the uploaded file.
 */
public class UphttpResMessage {

	// 上传后的路径
	private String newPath;

	public UphttpResMessage(String newPath) {
		this.newPath = newPath;
	}

	public String getNewPath() {
		return newPath;
	}
}
