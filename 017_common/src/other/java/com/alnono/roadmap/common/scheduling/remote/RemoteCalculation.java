/*
 * Runs a scheduling calculation on a remote service over HTTP and waits for its result. create
 * serializes the plan, feature settings and version to JSON and reads the service location from a
 * system property; trigger posts the gzipped JSON, and waitForSolution polls the calculation's own
 * address until a solution, an error state or a cancellation arrives. Calls must follow that
 * order, since polling addresses a calculation that trigger started. Cancellation or interruption
 * sends a DELETE for the calculation and ends in an InterruptedException.
 */
package com.alnono.roadmap.common.scheduling.remote;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.gson.Gson;
import com.alnono.roadmap.common.data.entities.plans.SchedulingPlan;
import com.alnono.roadmap.common.gson.RestSchedulingSolutionGson;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSchedulingSolution;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSolutionState;
import com.alnono.roadmap.common.scheduling.CalculationVitalityHandler;
import com.alnono.roadmap.common.scheduling.common.SchedulingFeatureSettings;
import com.alnono.roadmap.common.scheduling.entities.transferables.TransferableCalculationParameters;
import com.alnono.roadmap.common.scheduling.entities.transferables.TransferableFeatureSettings;
import com.alnono.roadmap.common.scheduling.entities.transferables.TransferablePlan;
import com.alnono.roadmap.common.utils.meta.MetaDataUtils;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

public class RemoteCalculation {

    private static final Log LOGGER = Log.with(RemoteCalculation.class);
    /**
     * Pause between status polls, in milliseconds as passed to Thread.sleep.
     */
    private static final int POLLING_INTERVAL = 250;
    private final OkHttpClient client;

    /**
     * location is the base endpoint used to start the calculation; locationWithId is the base plus
     * the calculation id, used for polling and cancelling; parameters is the JSON body.
     */
    private final String location, locationWithId, calculationId, parameters;
    private final CalculationVitalityHandler vitalityHandler;

    private RemoteCalculation(String calculationId, String location, String parameters, CalculationVitalityHandler vitalityHandler) {
        this.calculationId = calculationId;
        this.parameters = parameters;
        this.vitalityHandler = vitalityHandler;
        this.client = new OkHttpClient();
        this.location = location;
        String locWithId = location;
        // Adds a separator only when it is missing: a base ending in calc with id 7 gives calc/7,
        // and a base ending in calc/ also gives calc/7.
        if (locWithId.charAt(locWithId.length() - 1) != '/')
            locWithId += "/";
        locWithId += calculationId;
        this.locationWithId = locWithId;
    }

    public static RemoteCalculation create(String calculationId, SchedulingFeatureSettings features, SchedulingPlan schedulingPlan, MetaDataUtils metaDataUtils, CalculationVitalityHandler vitalityHandler) throws IllegalStateException {
        TransferableFeatureSettings featureSettings = new TransferableFeatureSettings(features);
        TransferablePlan plan = new TransferablePlan(schedulingPlan);
        TransferableCalculationParameters transferable = new TransferableCalculationParameters(calculationId, featureSettings, plan, metaDataUtils.getVersion());
        Gson gson = RestSchedulingSolutionGson.get();
        String json = gson.toJson(transferable);
        String location = MicrosLocation.get();
        // An unset location makes creation fail with the property's name in the message, before
        // any request is made.
        if (location == null) {
            throw new IllegalStateException(String.format("System property %s not specified.", MicrosLocation.PROPERTY));
        }
        return new RemoteCalculation(calculationId, location, json, vitalityHandler);
    }

    public void trigger() throws IOException, RemoteStatusException {
        ByteArrayOutputStream arr = new ByteArrayOutputStream();
        OutputStream zipper = new GZIPOutputStream(arr);
        zipper.write(parameters.getBytes(StandardCharsets.UTF_8));
        // The stream must be closed before toByteArray so that the gzip trailer is written;
        // without that, the server receives a truncated body.
        zipper.close();
        Request request = new Request.Builder().url(location)
                .header("Content-Encoding", "gzip")
                .post(RequestBody.create(MediaType.parse("application/json"), arr.toByteArray())).build();
        Response response = client.newCall(request).execute();
        // Any status other than 200 is read as a JSON solution state and rethrown as
        // RemoteStatusException; on success the body is only closed.
        if (response.code() != javax.ws.rs.core.Response.Status.OK.getStatusCode()) {
            throwStateException(response.body().string());
        } else {
            response.body().close();
        }
    }

    public RestSchedulingSolution waitForSolution() throws RemoteStatusException, IOException, InterruptedException {
        try {
            // The cancellation flag is checked before each poll, so a cancel seen by the vitality
            // handler stops polling within about one interval.
            while (vitalityHandler.cancelled(calculationId) != true) {
                Request statusRequest = new Request.Builder().url(locationWithId).get().build();
                Response statusResponse = client.newCall(statusRequest).execute();

                // Status 204 means the calculation is still running, so the thread sleeps and then
                // polls again.
                if (statusResponse.code() == javax.ws.rs.core.Response.Status.NO_CONTENT.getStatusCode()) {
                    LOGGER.debug("Remote calculation %s still in progress.", calculationId);
                    Thread.sleep(POLLING_INTERVAL);
                } else {
                    String retVal = statusResponse.body().string();
                    Gson gson = RestSchedulingSolutionGson.get();
                    // Status 200 carries the solution JSON; any other status is treated as an
                    // error state read from the body.
                    if (statusResponse.code() == javax.ws.rs.core.Response.Status.OK.getStatusCode()) // OK
                        return gson.fromJson(retVal, RestSchedulingSolution.class);
                    else
                        throwStateException(retVal);
                }
            }
        } catch (InterruptedIOException ex) {
            // An interrupt during an HTTP call or during the sleep, and a normal loop exit after
            // cancellation, all end in the remote cancel below.
            return reactToInterrupted();
        } catch (InterruptedException ex) {
            return reactToInterrupted();
        }
        return reactToInterrupted();
    }

    /**
     * Sends a DELETE for the calculation, logs whether the service answered 200, closes the body
     * and always throws InterruptedException, so it never returns a solution despite its return
     * type.
     */
    private RestSchedulingSolution reactToInterrupted() throws InterruptedException, IOException {
        Request cancelRequest = new Request.Builder().url(locationWithId).delete().build();
        Response response = client.newCall(cancelRequest).execute();
        if (response.code() == javax.ws.rs.core.Response.Status.OK.getStatusCode()) {
            LOGGER.info("Remote calculation '%s' has been cancelled successfully.", calculationId);
        } else {
            LOGGER.info("Error during remote calculation cancellation for '%s'.", calculationId);
        }
        response.body().close();
        throw new InterruptedException();
    }

    /**
     * Parses the body as a RestSolutionState and always throws it wrapped in a
     * RemoteStatusException.
     */
    private static void throwStateException(String retVal) throws RemoteStatusException {
        Gson gson = RestSchedulingSolutionGson.get();
        RestSolutionState status = gson.fromJson(retVal, RestSolutionState.class);
        throw new RemoteStatusException(status);
    }
}
