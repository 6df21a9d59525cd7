/*
 * Clears the cache configuration property so the service uses its local cache, then starts one
 * service that all tests in the class share. Each test uses its own calculation id, because the
 * running service keeps ids between tests. The tests cover a full trigger-and-poll cycle,
 * rejection of client versions outside the supported range, and rejection of a second trigger for
 * the same id.
 */
package com.atlassian.jpo.calc.services;

import com.alnono.roadmap.common.gson.RestSchedulingSolutionGson;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSchedulingSolution;
import com.atlassian.jpo.calc.CalculationServiceClient;
import com.atlassian.jpo.calc.cache.AdaptiveCalculationCache;
import com.squareup.okhttp.Response;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * POST and GET /calculate under Main (local cache), driven as RemoteCalculation drives them.
 */
public class CalculationServiceTest
{
    private static CalculationServiceClient service;

    @BeforeClass
    public static void startService() throws Exception
    {
        // Must be cleared before the service starts, so the cache choice sees it unset.
        System.clearProperty(AdaptiveCalculationCache.CACHE_CONFIGURATION_PROPERTY);
        service = CalculationServiceClient.startService();
    }

    /**
     * Reads the error field of a JSON error body, which consumes the response body.
     */
    private static String error(final Response response) throws Exception
    {
        return CalculationServiceClient.json(response).get("error").getAsString();
    }

    @Test
    public void aTriggeredCalculationIsHandedOutOnce() throws Exception
    {
        assertEquals(200, service.postGzipped("/calculate", CalculationServiceClient.parameters("job-1", "1.10.4")).code());

        Response response = service.get("/calculate/job-1");
        // 204 means the calculation is still running.
        while (response.code() == 204)
        {
            Thread.sleep(250);
            response = service.get("/calculate/job-1");
        }
        assertEquals(200, response.code());
        final RestSchedulingSolution solution = RestSchedulingSolutionGson.get().fromJson(response.body().string(), RestSchedulingSolution.class);
        assertEquals(Long.valueOf(1), solution.getVersion());

        // A second GET of an id that was already handed out gives 404 with unknown-id.
        final Response again = service.get("/calculate/job-1");
        assertEquals(404, again.code());
        assertEquals("unknown-id", error(again));
    }

    @Test
    public void clientVersionsOutsideTheRangeAreRejected() throws Exception
    {
        // 1.8.4 is below the lower bound 1.8.5 that the health check reports, so the trigger fails
        // with 500 and no state is kept.
        final Response tooOld = service.postGzipped("/calculate", CalculationServiceClient.parameters("old", "1.8.4"));
        assertEquals(500, tooOld.code());
        assertEquals("invalid-client-version", error(tooOld));
        assertEquals(404, service.get("/calculate/old").code());

        // A missing client version is rejected the same way.
        assertEquals("invalid-client-version", error(service.postGzipped("/calculate", CalculationServiceClient.parameters("none", null))));
    }

    @Test
    public void aSecondTriggerOfAKnownIdIsRejected() throws Exception
    {
        assertEquals(200, service.postGzipped("/calculate", CalculationServiceClient.parameters("twice", "1.9.0")).code());
        // The second POST with the same id fails with multiple-trigger, without waiting for the
        // first calculation to finish.
        final Response second = service.postGzipped("/calculate", CalculationServiceClient.parameters("twice", "1.9.0"));
        assertEquals(500, second.code());
        assertEquals("multiple-trigger", error(second));
    }
}
