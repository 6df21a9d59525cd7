/*
 * Serves a JSON health report. It gathers the instance id, JVM uptime, cache type and validity,
 * the Log4j configuration file, the count of possibly looping calculations, the supported client
 * range and the service version. Health is then decided by three checks: the cache is a valid
 * cloud cache, the local version can be read, and no more than four possible infinite loops have
 * been noted. The same JSON body is returned either way; only the status changes, 200 when healthy
 * and 500 otherwise.
 */
package com.atlassian.jpo.calc.services;

import com.atlassian.jpo.calc.aws.AWSMetadataUtil;
import com.atlassian.jpo.calc.cache.CalculationCache;
import com.atlassian.jpo.calc.utils.LocalMetadataUtil;
import com.atlassian.jpo.calc.utils.StateUtil;
import com.atlassian.jpo.calc.versioning.RangeChecker;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.lang.management.ManagementFactory;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@Path("healthcheck")
public class HealthCheckService
{

    private static final Logger LOGGER = LoggerFactory.getLogger(HealthCheckService.class);
    private final CalculationCache cache;
    private final AWSMetadataUtil awsMetadataUtil;
    private final LocalMetadataUtil localMetadataUtil;
    private final RangeChecker rangeChecker;
    private final StateUtil stateUtil;

    @Autowired
    public HealthCheckService(final CalculationCache cache, final AWSMetadataUtil awsMetadataUtil, final LocalMetadataUtil localMetadataUtil, final RangeChecker rangeChecker, final StateUtil stateUtil)
    {
        this.cache = cache;
        this.awsMetadataUtil = awsMetadataUtil;
        this.localMetadataUtil = localMetadataUtil;
        this.rangeChecker = rangeChecker;
        this.stateUtil = stateUtil;
    }

    @GET
    @Produces({MediaType.APPLICATION_JSON})
    public Response healthcheck()
    {
        LOGGER.debug("Received healthcheck request.");

        final JsonObject root = new JsonObject();

        root.addProperty("service", "jpo-calculation-service");
        root.addProperty("instance-id", awsMetadataUtil.getInstanceId());
        // JVM uptime in milliseconds, from the runtime MXBean.
        root.addProperty("uptime", ManagementFactory.getRuntimeMXBean().getUptime());
        root.addProperty("cache-type", cache.getCacheType());
        root.addProperty("cache-cloud-valid", cache.isValidCloudCache());
        // Reports the value of the log4j.configurationFile system property, which names the Log4j
        // configuration file in use.
        root.addProperty("log4j-config", System.getProperty("log4j.configurationFile"));

        final JsonObject state = new JsonObject();
        // Counts calculations still unfinished two minutes after a timeout or error, as noted by
        // the calculation service's shutdown supervision.
        state.addProperty("unfinished-calculation-threads", stateUtil.getPossibleInfiniteLoops());
        root.add("runtime-state", state);

        root.addProperty("supports-client", rangeChecker.getReadableSupportedRange());
        // The version is checked for null before toString because failing to read it is one of the
        // health failures below.
        root.addProperty("version", localMetadataUtil.getVersion() == null ? null : localMetadataUtil.getVersion().toString());

        // check cache health
        boolean isHealthy = true;
        if (!cache.isValidCloudCache())
        {
            LOGGER.error("Failed health check: Cache not a valid cloud cache.");
            isHealthy = false;
        }

        // check if we could read our own version
        if (localMetadataUtil.getVersion() == null)
        {
            LOGGER.error("Failed health check: Unable to read local version.");
            isHealthy = false;
        }

        // Example: with 4 noted loops this check passes; a fifth makes the count 5, which is
        // greater than 4, so the service reports unhealthy.
        if (stateUtil.getPossibleInfiniteLoops() > 4)
        {
            LOGGER.error("Failed health check: More then 4 potential infinite loops.");
            isHealthy = false;
        }


        // Each failed check is logged without stopping early, so one response reflects every
        // failure at once.
        Response.ResponseBuilder r = isHealthy ? Response.ok() : Response.serverError();
        return r.entity(new Gson().toJson(root)).build();
    }
}
