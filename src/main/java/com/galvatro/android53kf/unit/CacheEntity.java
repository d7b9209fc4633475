package com.galvatro.android53kf.unit;

/**
 * One entry of MessagePacketCache: a value stored under key that lives for timeout ms from the
 * moment it is created. An entry created with expired set to true counts as expired at once.
 */
public class CacheEntity {

	private String key;
	private Object value;
	private long timeout;
	private boolean expired;
	private long createTime;

	public CacheEntity(String key, Object value, long timeout, boolean expired) {
		this.key = key;
		this.value = value;
		this.timeout = timeout;
		this.expired = expired;
		this.createTime = System.currentTimeMillis();
	}

	public String getKey() {
		return key;
	}

	boolean isExpired() {
		return expired || System.currentTimeMillis() - createTime >= timeout;
	}
}
