package com.galvatro.android53kf.Tcp53Request;

/** Base of the Gson request beans: the command word, sent as "cmd". */
public class Tcp53Cmd {

	private String cmd;

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}
}
