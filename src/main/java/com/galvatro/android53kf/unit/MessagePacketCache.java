package com.galvatro.android53kf.unit;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers recently received packets by packet number so a repeated packet can be dropped.
 * An expired entry is removed when it is looked up and reads as absent.
 */
public class MessagePacketCache {

	private static final Map<String, CacheEntity> cacheMap = new HashMap<String, CacheEntity>();

	public static synchronized CacheEntity getCacheInfo(String key) {
		CacheEntity entity = cacheMap.get(key);
		if (entity != null && entity.isExpired()) {
			cacheMap.remove(key);
			return null;
		}
		return entity;
	}

	public static synchronized void putCache(String key, CacheEntity entity) {
		cacheMap.put(key, entity);
	}
}
