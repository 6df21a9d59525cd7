/*
 * Starts the local AWS services, then a calculation service that uses them as its cache, plus a
 * direct AWSCalculationCache handle on the same stores. One test runs a calculation from start to
 * end. The other three write state fields straight into the cache through writeState, as an entry
 * owned by another instance, and check how GET and DELETE /calculate treat it. Each entry that GET
 * hands out is gone afterwards, which the 404 after each hand-out shows.
 */
package com.atlassian.jpo.calc.services;

import com.atlassian.jpo.calc.CalculationServiceClient;
import com.atlassian.jpo.calc.LocalAwsServices;
import com.atlassian.jpo.calc.cache.AWSCalculationCache;
import com.squareup.okhttp.Response;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * /calculate under Main5000, whose states live in DynamoDB and results in S3: a calculation; then a
 * cancel, a dead calculation heartbeat and a stored error on states written to the cache as another
 * instance would write them.
 */
public class CalculationServiceAwsTest
{
    private static final LocalAwsServices AWS = new LocalAwsServices();
    private static CalculationServiceClient service;
    private static AWSCalculationCache cache;

    @BeforeClass
    public static void startService() throws Exception
    {
        // Started first so that the endpoint properties exist before the service and the cache are
        // created.
        AWS.start();
        service = CalculationServiceClient.startService();
        cache = new AWSCalculationCache();
    }

    @AfterClass
    public static void stopServices() throws Exception
    {
        AWS.stop();
    }

    /**
     * Writes the three fields of a state: the owning instance and both heartbeats at the given
     * time in milliseconds.
     */
    private static void writeState(final String calculationId, final long heartbeat)
    {
        // The owner is another-instance, so this service did not start the calculation itself.
        cache.set(calculationId, "instance", "another-instance");
        cache.set(calculationId, "heartbeat-poll", String.valueOf(heartbeat));
        cache.set(calculationId, "heartbeat-calc", String.valueOf(heartbeat));
    }

    @Test
    public void aTriggeredCalculationIsHandedOutFromS3() throws Exception
    {
        assertEquals(200, service.postGzipped("/calculate", CalculationServiceClient.parameters("aws-job", "1.10.4")).code());
        Response response = service.get("/calculate/aws-job");
        // 204 means the calculation has not finished yet, so the test polls every 250 ms until a
        // different code arrives.
        while (response.code() == 204)
        {
            Thread.sleep(250);
            response = service.get("/calculate/aws-job");
        }
        assertEquals(200, response.code());
        // The solution carries the stream from the posted plan, with id stream-1.
        assertEquals("stream-1", CalculationServiceClient.json(response).getAsJsonArray("streams").get(0).getAsJsonObject().get("id").getAsString());
        // A result is handed out once, and the entry is gone after the 200.
        assertEquals(404, service.get("/calculate/aws-job").code());
    }

    @Test
    public void aCalculationWithADeadHeartbeatTimesOut() throws Exception
    {
        // Both heartbeats are 60 seconds old, which reaches the 60,000 ms calculation timeout
        // traced in CacheRangerTest, so the state counts as dead.
        writeState("dead", System.currentTimeMillis() - 60_000);
        final Response response = service.get("/calculate/dead");
        // A dead calculation comes back as 500 with calculation-timeout, and the entry is removed
        // after that.
        assertEquals(500, response.code());
        assertEquals("calculation-timeout", CalculationServiceClient.json(response).get("error").getAsString());
        assertEquals(404, service.get("/calculate/dead").code());
    }

    @Test
    public void cancelRemovesTheCalculation() throws Exception
    {
        writeState("cancel", System.currentTimeMillis());
        // DELETE on a known id returns 200 and removes the entry, and a repeat DELETE then returns
        // 404.
        assertEquals(200, service.delete("/calculate/cancel").code());
        assertFalse(cache.contains("cancel"));
        assertEquals(404, service.get("/calculate/cancel").code());
        assertEquals(404, service.delete("/calculate/cancel").code());
    }

    @Test
    public void aStoredErrorIsHandedOutOnce() throws Exception
    {
        writeState("failed", System.currentTimeMillis());
        // With live heartbeats and no result yet, GET answers 204.
        assertEquals(204, service.get("/calculate/failed").code());
        // An error result is a JSON body with state ERROR, marked by result-type error. The
        // service hands out its error field with status 500.
        cache.set("failed", "result", "{\"state\":\"ERROR\",\"error\":\"solver-failed\"}");
        cache.set("failed", "result-type", "error");

        final Response response = service.get("/calculate/failed");
        assertEquals(500, response.code());
        assertEquals("solver-failed", CalculationServiceClient.json(response).get("error").getAsString());
        assertEquals(404, service.get("/calculate/failed").code());
    }
}
