/*
 * Runs a scheduling calculation on a remote service over HTTP and blocks until it finishes. The
 * plan, feature settings, calculation id and version are wrapped in one transferable object,
 * serialized with the shared Gson instance and posted as JSON to the URL from MicrosLocation.
 * After a 200 reply it polls location plus calculation id every 250 ms, treating 204 as still
 * running; an interrupted thread sends a DELETE to that URL and gets InterruptedException. The
 * final body is parsed either into a scheduling solution or, on a failed status, into a solution
 * state carried by RemoteStatusException, while I/O failures become RemoteException.
 */
package com.alnono.roadmap.common.scheduling;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.gson.Gson;
import com.alnono.roadmap.common.data.entities.plans.FullContentSchedulingPlan;
import com.alnono.roadmap.common.gson.RestSchedulingSolutionGson;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSchedulingSolution;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSolutionState;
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

import java.io.IOException;

public class RemoteCalculationProcess implements CalculationProcess {

    private static final Log LOGGER = Log.with(RemoteCalculationProcess.class);
    private final FullContentSchedulingPlan schedulingPlan;
    private final String calculationId;
    private final SchedulingFeatureSettings features;

    public RemoteCalculationProcess(final FullContentSchedulingPlan schedulingPlan, final String calculationId,
            final SchedulingFeatureSettings features) {
        this.schedulingPlan = schedulingPlan;
        this.calculationId = calculationId;
        this.features = features;
    }

    @Override
    public CalculationResult execute() throws RemoteException, RemoteStatusException, InterruptedException {
        // Declared outside the try so the catch message can name the target, which is still null
        // if failure came earlier.
        String location = null;
        try {
            TransferableFeatureSettings featureSettings = new TransferableFeatureSettings(features);
            TransferablePlan plan = new TransferablePlan(schedulingPlan);
            TransferableCalculationParameters transferable = new TransferableCalculationParameters(calculationId,
                    featureSettings, plan, new MetaDataUtils().getVersion());

            Gson gson = RestSchedulingSolutionGson.get();
            String json = gson.toJson(transferable);

            OkHttpClient client = new OkHttpClient();

            location = MicrosLocation.get();

            // This IllegalStateException is not an IOException, so it escapes the catch below
            // unwrapped.
            if (location == null) {
                throw new IllegalStateException(String.format("System property %s not specified.", MicrosLocation.PROPERTY));
            }

            Request request = new Request.Builder().url(location)
                    .post(RequestBody.create(MediaType.parse("application/json"), json)).build();

            Response response = client.newCall(request).execute();

            String retVal = response.body().string();
            // Polling happens only when the POST answered 200; any other reply skips straight to
            // the status check below.
            if (response.code() == javax.ws.rs.core.Response.Status.OK.getStatusCode()) {
                String locationWithId = location;
                if (locationWithId.charAt(locationWithId.length() - 1) != '/') {
                    locationWithId += "/";
                }

                locationWithId += calculationId;

                LOGGER.info("Waiting for remote result of calculation %s.", calculationId);
                while (true) {
                    // Checked before every poll, so an interrupt caught during the sleep is
                    // handled on the next round.
                    if (Thread.currentThread().isInterrupted()) {
                        Request cancelRequest = new Request.Builder().url(locationWithId).delete().build();
                        client.newCall(cancelRequest).execute().body().close();

                        throw new InterruptedException();
                    }

                    Request statusRequest = new Request.Builder().url(locationWithId).get().build();
                    Response statusResponse = client.newCall(statusRequest).execute();

                    // 204 No Content: calculation not finished yet
                    if (statusResponse.code() != 204) {
                        // The finished body replaces the POST body, and the check below still
                        // passes because it tests the POST response.
                        retVal = statusResponse.body().string();
                        if (!statusResponse.isSuccessful()) {
                            // A finished but unsuccessful poll is reported through the same state
                            // type as a rejected POST.
                            throw new RemoteStatusException(gson.fromJson(retVal, RestSolutionState.class));
                        }
                        break;
                    }

                    LOGGER.info("Remote calculation %s still in progress.", calculationId);
                    // Waits 250 ms between polls. Interruption during the sleep is kept, so the
                    // next round sends the DELETE.
                    try {
                        Thread.sleep(250);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }

            LOGGER.info("Got remote calculation result for %s", calculationId);

            // Here response still means the POST, so this fires only when polling was skipped.
            if (response.code() != javax.ws.rs.core.Response.Status.OK.getStatusCode()) {
                RestSolutionState status = gson.fromJson(retVal, RestSolutionState.class);
                throw new RemoteStatusException(status);
            }

            RestSchedulingSolution solution = gson.fromJson(retVal, RestSchedulingSolution.class);

            return new CalculationResult.Impl(calculationId, solution, -1, -1);

        } catch (IOException e) {
            // Only I/O failures are wrapped; status and interruption exceptions pass through the
            // catch unchanged.
            LOGGER.error("Error during remote calculation trigger.", e);
            throw new RemoteException(String.format("Unexpected remote calculation exception tiggering %s on %s", calculationId,
                    location), e);
        }
    }
}
