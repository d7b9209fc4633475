/*
 * Holds an LMSG reply as an array of Tcp53SQSTResponse records, one per message.
 */
package com.galvatro.android53kf.Tcp53Response;

/** 存储多条留言*/
public class Tcp53LMSGResponse {
 
	private Tcp53SQSTResponse[] detail;

	public Tcp53SQSTResponse[] getDetail() {
		return detail;
	}

	public void setDetail(Tcp53SQSTResponse[] detail) {
		this.detail = detail;
	}
}
