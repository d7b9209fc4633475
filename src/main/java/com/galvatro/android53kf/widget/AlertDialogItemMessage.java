package com.galvatro.android53kf.widget;

/**
 * One row of an AlertDialogBychuanshao menu: its label and the action code the menu handlers
 * switch on (1 delete, 2 copy, 3 delete all, 4 delete friend/company, 5 rename, 6 resend).
 */
public class AlertDialogItemMessage {

	private String name;
	private int type;

	public AlertDialogItemMessage(String name, int type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}
}
