/*
 * Runs a scheduling calculation on a separate service over HTTP and waits for its answer. execute
 * serialises the calculation id, feature settings, plan and version into JSON and posts it to the
 * location from MicrosLocation. On a 200 reply it polls location/calculationId every 250 ms until
 * the reply is anything but 204. A final 200 body is parsed as a RestSchedulingSolution; any other
 * status body is parsed as a RestSolutionState and thrown inside a RemoteStatusException.
 * Interrupting the calling thread makes the next poll send a DELETE for the calculation and throw
 * InterruptedException.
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

	public RemoteCalculationProcess(FullContentSchedulingPlan schedulingPlan, String calculationId, SchedulingFeatureSettings features) {
		this.schedulingPlan = schedulingPlan;
		this.calculationId = calculationId;
		this.features = features;
	}

	@Override
	public CalculationResult execute() throws RemoteException, RemoteStatusException, InterruptedException {

		// Declared outside the try so the I/O error message can name it; it is still null if the
		// failure comes before the property is read.
		String location = null;

		try {

			TransferableFeatureSettings featureSettings = new TransferableFeatureSettings(features);
			TransferablePlan plan = new TransferablePlan(schedulingPlan);
			TransferableCalculationParameters transferable = new TransferableCalculationParameters(calculationId, featureSettings, plan, new MetaDataUtils().getVersion());

			// The same Gson instance writes the request and reads both reply types.
			Gson gson = RestSchedulingSolutionGson.get();

			String json = gson.toJson(transferable);

			OkHttpClient client = new OkHttpClient();

			location = MicrosLocation.get();

			// A missing property raises IllegalStateException, which the catch below does not
			// take, so it reaches the caller unwrapped rather than as a RemoteException.
			if (location == null) {
				throw new IllegalStateException(String.format("System property %s not specified.", MicrosLocation.PROPERTY));
			}

			Request request = new Request.Builder()
					.url(location)
					.post(RequestBody.create(MediaType.parse("application/json"), json))
					.build();

			Response response = client.newCall(request).execute();
			// Holds the post's status; if the post is not 200, this code later makes its body be
			// parsed as a solution state.
			int resultCode = response.code();

			String retVal = null;

			if (response.code() == javax.ws.rs.core.Response.Status.OK.getStatusCode()) {
				response.body().close();

				String locationWithId = location;
				// Adds a slash only when it is missing, so a location with or without a trailing
				// slash yields the same location/id form.
				if (locationWithId.charAt(locationWithId.length() - 1) != '/') {
					locationWithId += "/";
				}
				locationWithId += calculationId;

				LOGGER.info("Waiting for remote result of calculation %s.", calculationId);
				while (true) {
					if (Thread.currentThread().isInterrupted()) {

						Request cancelRequest = new Request.Builder()
								.url(locationWithId)
								.delete().build();

						client.newCall(cancelRequest).execute().body().close();
						throw new InterruptedException();
					}

					Request statusRequest = new Request.Builder()
							.url(locationWithId).get()
							.build();

					Response statusResponse = client.newCall(statusRequest).execute();

					// 204 means still running. Any other code ends polling, and its body is parsed
					// below as a solution, or as a state if it is not 200.
					if (statusResponse.code() != 204) {
						resultCode = statusResponse.code();
						retVal = statusResponse.body().string();
						break;
					} else {
						LOGGER.info("Remote calculation %s still in progress.", calculationId);
						try {
							Thread.sleep(250);
						} catch (InterruptedException e) {
							// Restores the interrupt flag instead of leaving the loop, so the next
							// pass sees it and sends the DELETE before throwing.
							Thread.currentThread().interrupt();
						}
					}
				}

			} else {
				retVal = response.body().string();
			}

			LOGGER.info("Got remote calculation result for %s", calculationId);

			if (resultCode != javax.ws.rs.core.Response.Status.OK.getStatusCode()) {
				RestSolutionState status = gson.fromJson(retVal, RestSolutionState.class);
				throw new RemoteStatusException(status);
			}

			RestSchedulingSolution solution = gson.fromJson(retVal, RestSchedulingSolution.class);

			return new CalculationResult.Impl(calculationId, solution, -1L, -1L);

		} catch (IOException e) {
			// Only I/O failures are wrapped here; remote status errors and interrupts leave as
			// their own exceptions.
			LOGGER.error("Error during remote calculation trigger.", e);
			throw new RemoteException(String.format("Unexpected remote calculation exception tiggering %s on %s", calculationId, location), e);
		}
	}

}
