/*
 * Runs one scheduling calculation on a remote service over HTTP. create serializes the feature
 * settings, plan and version into JSON and reads the service location from a system property.
 * trigger then posts that JSON to the location, and waitForSolution, which must follow it, polls
 * location/calculationId until a result, an error state, a cancellation or an interruption ends
 * the loop. Non-success responses are decoded as RestSolutionState and thrown as
 * RemoteStatusException. A cancelled wait sends DELETE to the same address and ends in
 * InterruptedException.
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

import java.io.IOException;

import javax.ws.rs.core.Response.Status;

public class RemoteCalculation {

	/**
	 * The pause in milliseconds between status polls, as passed to Thread.sleep.
	 */
	private static final int POLLING_INTERVAL = 250;

	private static final Log LOGGER = Log.with(RemoteCalculation.class);

	private final OkHttpClient client;
	private final String location;
	private final String locationWithId;
	private final String calculationId;
	private final String parameters;
	private final CalculationVitalityHandler vitalityHandler;

 	private RemoteCalculation(String calculationId, String location, String parameters, CalculationVitalityHandler vitalityHandler) {
		this.calculationId = calculationId;
		this.parameters = parameters;
		this.vitalityHandler = vitalityHandler;

		this.client = new OkHttpClient();

		this.location = location;

		// A slash is added only when missing: location base with id 7 and location base/ with id 7
		// both give base/7. An empty location makes charAt fail.
		String locWithId = location;
		if (locWithId.charAt(locWithId.length() - 1) != '/') {
			locWithId = locWithId + '/';
		}
		locWithId += calculationId;
		this.locationWithId = locWithId;
	}

	public static RemoteCalculation create(String calculationId, SchedulingFeatureSettings features,
			SchedulingPlan schedulingPlan, MetaDataUtils metaDataUtils, CalculationVitalityHandler vitalityHandler)
			throws IllegalStateException {
		TransferableFeatureSettings featureSettings = new TransferableFeatureSettings(features);
		TransferablePlan plan = new TransferablePlan(schedulingPlan);
		TransferableCalculationParameters transferable = new TransferableCalculationParameters(calculationId,
				featureSettings, plan, metaDataUtils.getVersion());

		Gson gson = RestSchedulingSolutionGson.get();
		String json = gson.toJson(transferable);

		String location = MicrosLocation.get();
		// A missing system property fails creation before any request is sent.
		if (location == null) {
			throw new IllegalStateException(
					String.format("System property %s not specified.", MicrosLocation.PROPERTY));
		}

		return new RemoteCalculation(calculationId, location, json, vitalityHandler);
	}

	public void trigger() throws IOException, RemoteStatusException {
		Request request = new Request.Builder().url(location)
				.post(RequestBody.create(MediaType.parse("application/json"), parameters)).build();

		Response response = client.newCall(request).execute();
		// Any status other than 200 is read as an error state and thrown; on success the body is
		// closed to release the connection.
		if (response.code() != Status.OK.getStatusCode()) {
			throwStateException(response.body().string());
		}
		response.body().close();
	}

	public RestSchedulingSolution waitForSolution() throws RemoteStatusException, IOException, InterruptedException {
		// The cancellation flag is checked before each poll, so a cancel takes effect within about
		// one polling interval plus one request.
		while (!vitalityHandler.cancelled(calculationId)) {
			Request statusRequest = new Request.Builder().url(locationWithId).get().build();

			Response statusResponse = client.newCall(statusRequest).execute();
			// A 204 means the remote job is still running; the loop sleeps and polls again.
			if (statusResponse.code() == Status.NO_CONTENT.getStatusCode()) {
				LOGGER.debug("Remote calculation %s still in progress.", calculationId);
				try {
					Thread.sleep(POLLING_INTERVAL);
				} catch (InterruptedException e) {
					// Interruption leaves the loop and goes on to the remote cancellation below.
					break;
				}
				continue;
			}
			String retVal = statusResponse.body().string();

			Gson gson = RestSchedulingSolutionGson.get();
			if (statusResponse.code() == Status.OK.getStatusCode()) {
				RestSchedulingSolution result = gson.fromJson(retVal, RestSchedulingSolution.class);
				return result;
			} else {
				// Any status other than 200 or 204 ends the wait with the decoded error state.
				throwStateException(retVal);
			}
		}

		// Reached on cancellation or interruption. The remote job is asked to stop, the outcome is
		// only logged, and the method always ends with InterruptedException.
		Request cancelRequest = new Request.Builder().url(locationWithId).delete().build();

		Response response = client.newCall(cancelRequest).execute();
		response.body().close();
		if (response.code() == Status.OK.getStatusCode()) {
			LOGGER.info("Remote calculation '{}' has been cancelled successfully.", calculationId);
		} else {
			LOGGER.info("Error during remote calculation cancellation for '{}'.", calculationId);
		}
		throw new InterruptedException();
	}

	/**
	 * Parses the response body as RestSolutionState and always throws; it never returns normally.
	 */
	private static void throwStateException(String retVal) throws RemoteStatusException {
		Gson gson = RestSchedulingSolutionGson.get();
		RestSolutionState status = gson.fromJson(retVal, RestSolutionState.class);
		throw new RemoteStatusException(status);
	}

}
