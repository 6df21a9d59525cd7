/*
 * Starts a new service in each test and reads GET /healthcheck. With the cache property cleared,
 * the report shows the local cache, cache-cloud-valid false and status 500. After
 * LocalAwsServices.start it shows the AWS cache, status 200, and the instance id served by
 * CalculationServiceClient's metadata server. The class-level stop shuts down the AWS services
 * after both tests.
 */
package com.atlassian.jpo.calc.services;

import com.atlassian.jpo.calc.CalculationServiceClient;
import com.atlassian.jpo.calc.LocalAwsServices;
import com.atlassian.jpo.calc.cache.AdaptiveCalculationCache;
import com.google.gson.JsonObject;
import com.squareup.okhttp.Response;

import org.junit.AfterClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * GET /healthcheck under Main (local cache: unhealthy) and under Main5000 (AWS cache: healthy).
 */
public class HealthCheckServiceTest
{
    private static final LocalAwsServices AWS = new LocalAwsServices();

    @AfterClass
    public static void stopServices() throws Exception
    {
        AWS.stop();
    }

    @Test
    public void mainWithTheLocalCacheIsNotHealthy() throws Exception
    {
        // Cleared so the new service falls back to the local cache.
        System.clearProperty(AdaptiveCalculationCache.CACHE_CONFIGURATION_PROPERTY);
        final Response response = CalculationServiceClient.startService().get("/healthcheck");
        assertEquals(500, response.code());
        final JsonObject body = CalculationServiceClient.json(response);
        assertEquals("com.atlassian.jpo.calc.cache.LocalCalculationCache", body.get("cache-type").getAsString());
        assertEquals(false, body.get("cache-cloud-valid").getAsBoolean());
        assertEquals("1.10.4", body.get("version").getAsString());
        // The supported client range, inclusive at both ends, with the same bounds that
        // RangeCheckerTest uses.
        assertEquals("1.8.5 <= x <= 1.10.4", body.get("supports-client").getAsString());
        // No calculation has run in this new service, so no threads are left unfinished.
        assertEquals(0, body.getAsJsonObject("runtime-state").get("unfinished-calculation-threads").getAsInt());
    }

    @Test
    public void main5000WithTheAwsCacheIsHealthy() throws Exception
    {
        // Started inside the test, so stopServices may run when it never started, and
        // LocalAwsServices.stop checks for null.
        AWS.start();
        final Response response = CalculationServiceClient.startService().get("/healthcheck");
        assertEquals(200, response.code());
        final JsonObject body = CalculationServiceClient.json(response);
        assertEquals("com.atlassian.jpo.calc.cache.AWSCalculationCache", body.get("cache-type").getAsString());
        // The instance id comes from the metadata server that startService runs.
        assertEquals(CalculationServiceClient.INSTANCE_ID, body.get("instance-id").getAsString());
    }
}
