package com.galvatro.android53kf.Tcp53Response;

import java.io.Serializable;

/**
 * Result of a company search (QCOM). Serializable so it can travel in an Intent.
 */
public class Tcp53QCOMResponse implements Serializable {

	private Tcp53QCOMDetailResponse[] detail;

	public Tcp53QCOMDetailResponse[] getDetail() {
		return detail;
	}
}
