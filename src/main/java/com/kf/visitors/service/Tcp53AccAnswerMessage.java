package com.kf.visitors.service;

import com.galvatro.android53kf.Tcp53Service.Tcp53AnswerMessage;

/**
 * Pending-answer entry of the visitor connection. The count and time live in Tcp53AnswerMessage;
 * this class holds the AccMessage and gives them the names Tcp53AccAnswerThread uses. The
 * inherited getMessage() is always null.
 */
public class Tcp53AccAnswerMessage extends Tcp53AnswerMessage {

	private AccMessage accMessage;

	public Tcp53AccAnswerMessage(int sendCount, long sendTime, AccMessage accMessage) {
		super(sendCount, sendTime, null);
		this.accMessage = accMessage;
	}

	public AccMessage getAccMessage() {
		return accMessage;
	}

	public long getSendTime() {
		return getTime();
	}

	public void setSendTime(long sendTime) {
		setTime(sendTime);
	}

	public int getSendCount() {
		return getCount();
	}
}
