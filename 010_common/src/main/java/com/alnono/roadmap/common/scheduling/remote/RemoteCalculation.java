/*
 * Runs one scheduling calculation on a remote HTTP service whose base location comes from a system
 * property. create serializes the calculation parameters to JSON. trigger posts them
 * gzip-compressed to the base location. waitForSolution then polls the base location plus the
 * calculation id until a solution or an error state comes back. The calls are used in the order
 * create, trigger, waitForSolution, as RemoteCalculationProcess does. On cancellation or
 * interruption the remote calculation is deleted and InterruptedException is thrown, while an
 * unexpected status becomes a RemoteStatusException holding the state parsed from the reply body.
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

public class RemoteCalculation
{

	/**
	 * Milliseconds slept between polls while the service answers 204 No Content.
	 */
	private static final int POLLING_INTERVAL = 250;

	private static final Log LOGGER = Log.with(RemoteCalculation.class);

	private final OkHttpClient client;
	private final String location;
	private final String locationWithId;

	private final String calculationId;
	private final String parameters;
	private final CalculationVitalityHandler vitalityHandler;

	private RemoteCalculation(String calculationId, String location, String parameters,
			CalculationVitalityHandler vitalityHandler)
	{
		this.calculationId = calculationId;
		this.parameters = parameters;
		this.vitalityHandler = vitalityHandler;

		client = new OkHttpClient();

		this.location = location;
		String locWithId = location;
		// Adds '/' only if missing, so 'svc/calc' and 'svc/calc/' with id '42' both give
		// 'svc/calc/42'; an empty location makes charAt(-1) throw.
		if (locWithId.charAt(locWithId.length() - 1) != '/')
		{
			locWithId += '/';
		}
		locWithId += calculationId;
		locationWithId = locWithId;
	}

	/**
	 * Throws IllegalStateException when the location property is unset; the JSON is built before
	 * that check, so serialization runs even when creation then fails.
	 */
	public static RemoteCalculation create(String calculationId, SchedulingFeatureSettings features,
			SchedulingPlan schedulingPlan, MetaDataUtils metaDataUtils, CalculationVitalityHandler vitalityHandler)
			throws IllegalStateException
	{

		TransferableFeatureSettings featureSettings = new TransferableFeatureSettings(features);
		TransferablePlan plan = new TransferablePlan(schedulingPlan);

		TransferableCalculationParameters transferable =
				new TransferableCalculationParameters(calculationId, featureSettings, plan, metaDataUtils.getVersion());

		Gson gson = RestSchedulingSolutionGson.get();
		String json = gson.toJson(transferable);

		String location = MicrosLocation.get();
		if (location == null)
		{
			throw new IllegalStateException(String.format("System property %s not specified.", MicrosLocation.PROPERTY));
		}

		return new RemoteCalculation(calculationId, location, json, vitalityHandler);
	}

	public void trigger() throws IOException, RemoteStatusException
	{
		ByteArrayOutputStream arr = new ByteArrayOutputStream();
		OutputStream zipper = new GZIPOutputStream(arr);
		zipper.write(parameters.getBytes(StandardCharsets.UTF_8));
		// Closing writes the gzip trailer, so toByteArray below sees the complete stream only
		// after this call.
		zipper.close();

		Request request =
				new Request.Builder().url(location).header("Content-Encoding", "gzip")
						.post(RequestBody.create(MediaType.parse("application/json"), arr.toByteArray())).build();
		Response response = client.newCall(request).execute();

		// throwStateException never returns, so the body is closed here only on success.
		if (response.code() != javax.ws.rs.core.Response.Status.OK.getStatusCode())
		{
			throwStateException(response.body().string());
		}
		response.body().close();
	}

	/**
	 * Returns only on a 200 reply. A 204 means the calculation is still running and leads to
	 * another poll after the interval, and any other status throws RemoteStatusException.
	 * Cancellation is checked before each request.
	 */
	public RestSchedulingSolution waitForSolution() throws RemoteStatusException, IOException, InterruptedException
	{
		try
		{
			while (!vitalityHandler.cancelled(calculationId))
			{
				Request statusRequest = new Request.Builder().url(locationWithId).get().build();
				Response statusResponse = client.newCall(statusRequest).execute();
				if (statusResponse.code() == javax.ws.rs.core.Response.Status.NO_CONTENT.getStatusCode())
				{
					LOGGER.debug("Remote calculation %s still in progress.", calculationId);
					Thread.sleep(POLLING_INTERVAL);
					continue;
				}

				String retVal = statusResponse.body().string();
				Gson gson = RestSchedulingSolutionGson.get();

				if (statusResponse.code() == javax.ws.rs.core.Response.Status.OK.getStatusCode())
					return gson.fromJson(retVal, RestSchedulingSolution.class);

				throwStateException(retVal);
			}
		}
		catch (InterruptedIOException ex)
		{
			// ok, reactToInterrupted will throw the InterruptedException
		}
		catch (InterruptedException ex)
		{
			// ok, reactToInterrupted will throw the InterruptedException
		}

		// Reached when the vitality handler reports cancellation or when a request or sleep is
		// interrupted. SocketTimeoutException is an InterruptedIOException, so a request timeout
		// also ends up here.
		return reactToInterrupted();
	}

	/**
	 * Deletes the remote calculation, logs whether the service answered 200, and always throws
	 * InterruptedException; the return type only lets waitForSolution return its call.
	 */
	private RestSchedulingSolution reactToInterrupted() throws InterruptedException, IOException
	{
		Request cancelRequest = new Request.Builder().url(locationWithId).delete().build();
		Response response = client.newCall(cancelRequest).execute();
		if (response.code() == javax.ws.rs.core.Response.Status.OK.getStatusCode())
		{
			LOGGER.info("Remote calculation '{}' has been cancelled successfully.", calculationId);
		} else {
			LOGGER.info("Error during remote calculation cancellation for '{}'.", calculationId);
		}
		response.body().close();

		// we have been interrupted
		throw new InterruptedException();
	}

	/**
	 * Always throws; reply text that Gson cannot parse surfaces as Gson's own exception instead.
	 */
	private static void throwStateException(String retVal) throws RemoteStatusException
	{
		Gson gson = RestSchedulingSolutionGson.get();
		RestSolutionState status = gson.fromJson(retVal, RestSolutionState.class);
		throw new RemoteStatusException(status);
	}
}
