package com.atlassian.jpo.calc.cache;

import java.util.Set;

/**
 * Key/value store of calculation states: each calculation id holds its own string entries.
 */
public interface CalculationCache
{
    /**
     * @return the value of the key for the calculation, or null if either is unknown
     */
    String get(String calculationId, String key);

    void set(String calculationId, String key, String value);

    boolean contains(String calculationId);

    /**
     * Drops every entry of the calculation.
     */
    void remove(String calculationId);

    /**
     * @return the ids of all calculations in the cache
     */
    Set<String> calculationKeys();

    /**
     * @return the current time in milliseconds, as used for the heartbeats
     */
    long getCurrentSyncedTime();

    String getCacheType();

    /**
     * @return true if the cache is shared between instances of the service
     */
    boolean isValidCloudCache();
}
