/*
 * Chooses one CalculationCache backend when the Spring component is built and forwards every call
 * to it unchanged. The choice is read once from a JVM system property, so changing the property
 * later has no effect on a running instance. Environment variables are not consulted here.
 */
package com.atlassian.jpo.calc.cache;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class AdaptiveCalculationCache implements CalculationCache
{
    public static final String CACHE_CONFIGURATION_PROPERTY = "jpo.calculation.service.preferredCache";
    public static final String CACHE_CONFIGURATION_AWS = "aws";

    private static final Logger LOGGER = LoggerFactory.getLogger(AdaptiveCalculationCache.class);

    /**
     * Fixed for the life of this bean: either the AWS-backed cache or the in-memory cache.
     */
    private final CalculationCache impl;

    public AdaptiveCalculationCache()
    {
        LOGGER.info("Instantiating adaptive calculation cache...");
        String property = System.getProperty(CACHE_CONFIGURATION_PROPERTY);
        // Only the exact, case-sensitive value "aws" selects AWS; an absent property or any other
        // value, such as "AWS", falls back to the local map.
        if (property != null && CACHE_CONFIGURATION_AWS.equals(property))
        {
            impl = new AWSCalculationCache();
        }
        else
        {
            impl = new LocalCalculationCache();
        }
    }

    @Override
    public String get(String calculationId, String key)
    {
        return impl.get(calculationId, key);
    }

    @Override
    public void set(String calculationId, String key, String value)
    {
        impl.set(calculationId, key, value);
    }

    @Override
    public boolean contains(String calculationId)
    {
        return impl.contains(calculationId);
    }

    @Override
    public void remove(String calculationId)
    {
        impl.remove(calculationId);
    }

    @Override
    public Set<String> calculationKeys()
    {
        return impl.calculationKeys();
    }

    @Override
    public long getCurrentSyncedTime() {
        return impl.getCurrentSyncedTime();
    }

    @Override
    public String getCacheType()
    {
        return impl.getCacheType();
    }

    @Override
    public boolean isValidCloudCache()
    {
        return impl.isValidCloudCache();
    }
}
