/*
 * Holds one tracked outgoing Message with how many times it has been sent and when; addUpCount
 * increments the count and returns the new value, so 1 becomes 2.
 */
package com.galvatro.android53kf.Tcp53Service;

public class Tcp53AnswerMessage {

	private Message sendMessage; //当前要检测的发送包对象
	private int sendCount; //当前检测包发送次数
	private long sendTime; //发送时间

	public Tcp53AnswerMessage(int nCount, long time, Message ms) {
		sendCount = nCount;
		sendTime = time;
		sendMessage = ms;
	}

	public long getTime() {
		return sendTime;
	}

	public void setTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public Message getMessage() {
		return sendMessage;
	}

	public void setMessage(Message sendMessage) {
		this.sendMessage = sendMessage;
	}
	public int getCount() {
		return sendCount;
	}

	public void setCount(int sendCount) {
		this.sendCount = sendCount;
	}

	public  int addUpCount() {
		sendCount = sendCount + 1;
		return sendCount;
	}
}
