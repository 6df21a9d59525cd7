/*
 * Translates the row ids of an exported or imported plan into new ids, with a separate table for
 * each entity class that the constructor registers from the index. Import records ids generated by
 * the database through put, while getMappedId assigns sequential ids itself. Passing an
 * unregistered class makes the map lookups return null.
 */
package com.alnono.roadmap.common.data.persistence.ao.port;

import com.google.common.collect.Maps;
import com.alnono.roadmap.common.data.persistence.PersistenceIndex;
import com.alnono.roadmap.common.data.persistence.ao.entities.plans.AOPlan;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;

import java.util.Map;

class IdMapper {

	private final Map<Class<?>, Map<String, String>> idMaps = Maps.newHashMap();
	private final Map<Class<?>, Integer> idCounters = Maps.newHashMap();

	public IdMapper(PersistenceIndex index) {
		for (IEntityPersistence<?> persistence : index.getPersistenceBeans()) {
			idMaps.put(persistence.getDbInterfaceClass(), Maps.<String, String>newHashMap());
			idCounters.put(persistence.getDbInterfaceClass(), 0);
		}

	}

	/**
	 * Reads the mapping without creating one, so an id that has not been mapped yet gives null.
	 */
	public String getWithoutMapping(Class<?> aoClazz, String id) {
		final Map<String, String> idMap = idMaps.get(aoClazz);
		return idMap.get(id);
	}

	public void put(Class<?> aoClazz, String id, String mapped) {
		final Map<String, String> idMap = idMaps.get(aoClazz);
		idMap.put(id, mapped);
	}

	public String getMappedId(Class<?> aoClazz, String id) {
		final Map<String, String> idMap = idMaps.get(aoClazz);
		if (!idMap.containsKey(id)) {
			// Counters start at 0, so the first unseen id of a class maps to "1" and the next to
			// "2". An id that was seen before keeps its number.
			Integer newId = idCounters.get(aoClazz) + 1;
			idMap.put(id, String.valueOf(newId));
			idCounters.put(aoClazz, newId);
		}

		return idMap.get(id);
	}

	public String getPlanId() throws TranslationException {
		final Map<String, String> planMap = idMaps.get(AOPlan.class);
		// Exactly one AOPlan mapping must exist, since only a single plan per import is supported.
		if (planMap.size() != 1) {
			throw new TranslationException("Zero or more than one plan id was mapped. Only single-plan import is supported.");
		}

		return planMap.values().iterator().next();

	}
}
