package com.alnono.roadmap.common.data.persistence.ao.port;

import com.google.common.collect.Maps;

import java.util.Map;
import java.util.UUID;

/**
 * Holds exported plans under a random key until they are downloaded.
 */
public final class PlanExportCache {

	private static final Map<String, PlanXml> CACHE = Maps.newConcurrentMap();

	private PlanExportCache() {
	}

	/**
	 * Returns the key under which the plan can be fetched.
	 */
	public static String store(PlanXml planXml) {
		String key = UUID.randomUUID().toString();
		CACHE.put(key, planXml);
		return key;
	}

	/**
	 * The plan stored under the key, or null.
	 */
	public static PlanXml get(String key) {
		return CACHE.remove(key);
	}
}
