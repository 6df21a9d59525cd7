/*
 * Runs AdaptiveCalculationCache against the local DynamoDB and s3proxy services, which
 * LocalAwsServices starts once for the whole class. The test takes one calculation state through
 * creation, a stored result, lookup and removal. A second CalculationStateProvider over the same
 * cache must find the state, so the data has to come back from the cache and not from the first
 * provider's objects.
 */
package com.atlassian.jpo.calc.cache;

import com.atlassian.jpo.calc.LocalAwsServices;
import com.google.common.base.Optional;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Main5000's cache: AWSCalculationCache over the DynamoDB stand-in and s3proxy on this machine.
 */
public class AWSCalculationCacheTest
{
    private static final LocalAwsServices SERVICES = new LocalAwsServices();

    @BeforeClass
    public static void startServices() throws Exception
    {
        SERVICES.start();
    }

    @AfterClass
    public static void stopServices() throws Exception
    {
        SERVICES.stop();
    }

    @Test
    public void statesLiveInDynamoDBAndResultsInS3()
    {
        // With the properties set by SERVICES.start, the adaptive cache must choose
        // AWSCalculationCache.
        final AdaptiveCalculationCache cache = new AdaptiveCalculationCache();
        assertEquals(AWSCalculationCache.class.getName(), cache.getCacheType());
        assertTrue(cache.isValidCloudCache());

        final CalculationStateProvider provider = new CalculationStateProvider(cache);
        // A new state has no result yet and a live calculation heartbeat.
        final MicrosCalculationState state = provider.create("aws-1", "instance-1");
        assertFalse(state.hasResult());
        assertTrue(state.isCalculationAlive());

        // The non-ASCII character checks that the result keeps its encoding through the round
        // trip.
        state.setResult("{\"result\":\"ü\"}");
        assertTrue(cache.calculationKeys().contains("aws-1"));

        final Optional<MicrosCalculationState> found = new CalculationStateProvider(cache).forId("aws-1");
        assertTrue(found.get().hasResult());
        assertTrue(found.get().isSuccessful());
        assertEquals("{\"result\":\"ü\"}", found.get().getResult());

        // Removal must clear both the entry and its key in calculationKeys.
        found.get().remove();
        assertFalse(cache.contains("aws-1"));
        assertFalse(cache.calculationKeys().contains("aws-1"));
    }
}
