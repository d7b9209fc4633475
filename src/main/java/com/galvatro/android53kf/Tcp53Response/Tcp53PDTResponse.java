/*
 * Holds a PDT reply as a DetailMessage array with one getter and setter.
 */
package com.galvatro.android53kf.Tcp53Response;

public class Tcp53PDTResponse {
  private DetailMessage[] detail;

public DetailMessage[] getDetail() {
	return detail;
}

public void setDetail(DetailMessage[] detail) {
	this.detail = detail;
}
}
