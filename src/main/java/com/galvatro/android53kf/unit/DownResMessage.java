/*
 * Plain holder for a download record: a service path, a local load path and an int status, with
 * getters and setters.
 */
package com.galvatro.android53kf.unit;

/**
 * 下载信息封装类
 * 
 */
public class DownResMessage {

	// 安装路径
	private String servicePath;
	// 下载路径
	private String loadPath;
	// 状态
	private int status;

	public DownResMessage() {
	}

	/**
	 * Constants offered for status. The constructor and setStatus accept any int without checking
	 * it against them.
	 */
	public static final int Install = 0;
	public static final int Download = 1;

	public DownResMessage(String servicePath, String loadPath,
			int status) {
		super();
		this.servicePath = servicePath;
		this.loadPath = loadPath;
		this.status = status;
	}

	public String getServicePath() {
		return servicePath;
	}

	public void setServicePath(String servicePath) {
		this.servicePath = servicePath;
	}

	public String getLoadPath() {
		return loadPath;
	}

	public void setLoadPath(String loadPath) {
		this.loadPath = loadPath;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
