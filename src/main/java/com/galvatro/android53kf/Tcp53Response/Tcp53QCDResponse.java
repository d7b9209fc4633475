/*
 * Holds a QCD reply as a User array stored in kefu, which is read and written through getDetail
 * and setDetail.
 */
package com.galvatro.android53kf.Tcp53Response;

import com.galvatro.android53kf.SqlliteDB.Entities.User;

/**
 * 上传用户地点相关信息的返回值
 * */
public class Tcp53QCDResponse {

	private User[] kefu;

	public User[] getDetail() {
		return kefu;
	}

	public void setDetail(User[] detail) {
		this.kefu = detail;
	}
}
