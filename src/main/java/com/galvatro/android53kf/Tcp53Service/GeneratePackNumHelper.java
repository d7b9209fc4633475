package com.galvatro.android53kf.Tcp53Service;

/**
 * Pack numbers (data_num) for outgoing frames: decimal text that fits a long.
 */
public class GeneratePackNumHelper {

	private static long lastTime;

	/**
	 * The last four digits of userId, then a millisecond stamp that never repeats in this process:
	 * a second call in the same millisecond takes the last stamp plus one. For userId 123456789 at
	 * 1400000000000 ms the result is "678901400000000000".
	 */
	public static synchronized String generatePackNum(long userId) {
		long now = System.currentTimeMillis();
		lastTime = now > lastTime ? now : lastTime + 1;
		return String.valueOf(userId % 10000 * 100000000000000L + lastTime);
	}
}
