package com.galvatro.android53kf.Tcp53Response;

import java.io.Serializable;

/**
 * Result of a contact search (QUSR). Serializable so it can travel in an Intent.
 */
public class Tcp53QUSRResponse implements Serializable {

	private Tcp53QUSRDetailResponse[] detail;

	public Tcp53QUSRDetailResponse[] getDetail() {
		return detail;
	}
}
