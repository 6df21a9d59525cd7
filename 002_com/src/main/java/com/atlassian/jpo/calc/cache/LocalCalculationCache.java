/*
 * Keeps calculation data in memory as a map from calculation id to a map of key to value, used
 * when AWS is not selected. Access to the outer map is synchronized. Each per-id map is
 * concurrent, so writes to one id's keys need no outer lock.
 */
package com.atlassian.jpo.calc.cache;

import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class LocalCalculationCache implements CalculationCache
{

    private static final Logger LOGGER = LoggerFactory.getLogger(LocalCalculationCache.class);

    private final Map<String, Map<String, String>> cache;

    public LocalCalculationCache()
    {
        LOGGER.info("Setting up local calculation cache...");
        this.cache = Collections.synchronizedMap(Maps.newHashMap());
    }

    @Override
    public String get(String calculationId, String key)
    {
        Map<String, String> data = cache.get(calculationId);
        // Returns null both for an unknown id and for a known id that lacks this key.
        if (data == null)
        {
            return null;
        }

        return data.get(key);
    }

    @Override
    public void set(String calculationId, String key, String value)
    {
        Map<String, String> data;
        // The get-or-create runs under the lock so that two first writes to the same id cannot
        // each install a map and lose one value.
        synchronized (cache)
        {
            data = cache.get(calculationId);
            if (data == null)
            {
                data = Maps.newConcurrentMap();
                cache.put(calculationId, data);
            }
        }

        // The per-id map is a ConcurrentHashMap, which rejects a null key or value with a
        // NullPointerException.
        data.put(key, value);
    }

    @Override
    public boolean contains(String calculationId)
    {
        return cache.containsKey(calculationId);
    }

    @Override
    public void remove(String calculationId)
    {
        cache.remove(calculationId);
    }

    @Override
    public Set<String> calculationKeys()
    {
        // Snapshot so callers can remove entries while iterating
        synchronized (cache)
        {
            return new HashSet<>(cache.keySet());
        }
    }

    @Override
    public long getCurrentSyncedTime() {
        return System.currentTimeMillis();
    }

    @Override
    public String getCacheType()
    {
        return this.getClass().getName();
    }

    @Override
    public boolean isValidCloudCache()
    {
        return false;
    }
}
