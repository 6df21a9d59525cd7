/*
 * Serves a plan's streams over REST: it lists them, adds one, ranks them, and moves the plan into
 * or out of release mode. Switching uses one of two creation modes and a matching teardown. Both
 * need the plan to hold exactly one stream, which they rename and persist. They then increment the
 * plan version and report the starting and ending versions. Plain adding and ranking go through
 * SubCollectionUtils with a stream-specific adapter.
 */
package com.alnono.roadmap.common.rest.services.plans;

import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.releases.IRelease;
import com.alnono.roadmap.common.data.entities.releases.IStream;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.AOStream;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PlanInfo;
import com.alnono.roadmap.common.rest.common.CommonRestService;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.common.SubCollectionUtils;
import com.alnono.roadmap.common.rest.common.SubCollectionUtilsCallbackAdapter;
import com.alnono.roadmap.common.rest.entities.common.ModificationResult;
import com.alnono.roadmap.common.rest.entities.common.RestRank;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;
import com.alnono.roadmap.common.rest.entities.releases.RestStream;
import com.alnono.roadmap.common.rest.entities.releases.RestStreamCreationResult;

import java.util.List;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

/**
 * RESTful access to the streams stored in a plan.
 * 
 */
@Path("/plans/{id}/streams")
public class PlanStreamService extends CommonRestService {

	/**
	 * Streams are loaded together with their releases. The plan version comes from the plan info
	 * read before the query.
	 */
	@GET
	public Response getAllStreams(@PathParam("id") String planId, @QueryParam("planVersion") String expectedPlanVersion)
			throws Exception {
		// check plan
		PlanInfo planInfo = Context.getPersistenceLayer().plans().getPlanInfo(planId);
		if (planInfo == null) {
			return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
		}

		// get all streams on the plan
		List<IStream> streams = Context.getPersistenceLayer().streams().listCustomWithReleases(planId);

		// build response
		RestStream[] retVal = transferList(RestStream.class, IStream.class, streams);

		// check for modifications...
		return new ResponseBuilder(expectedPlanVersion, planInfo.getPlanVersion()).ok(planInfo.getPlanVersion(), retVal);
	}

	/**
	 * Switches the plan to release mode. A null or unrecognised mode matches neither branch and
	 * gets a bad request that quotes the mode.
	 */
	@POST
	@Path("/create")
	public Response addFirstReleaseStream(@PathParam("id") String planId,
			@QueryParam("planVersion") String expectedPlanVersion, @QueryParam("mode") String mode, RestStream newStream)
			throws Exception {

		// In "move" mode the plan's single existing stream is reused: it takes the new stream's
		// title and short name, so no stream is added.
		if ("move".equals(mode)) {
			PlanInfo planInfoOnRequestStart = data().plans().getPlanInfo(planId);
			if (planInfoOnRequestStart == null) {
				// Here a missing plan gives not found, while the other endpoints answer bad
				// request.
				return ResponseBuilder.notFound();
			}

			// check current number of streams
			List<IStream> streamsInPlan = data().plans().get(planId).getStreams();
			// Any count other than one, including zero, is rejected before release mode is
			// switched on.
			if (streamsInPlan.size() != 1) {
				return ResponseBuilder.badRequest(RestMessaging.error("Unexpected number of streams in plan ('"
						+ streamsInPlan.size() + "')."));
			}

			// change the title of the current one
			data().plans().setReleaseMode(planId, true);

			IStream defaultStream = streamsInPlan.get(0);

			defaultStream.setTitle(newStream.getTitle());
			defaultStream.setShortName(newStream.getShortName());

			defaultStream = data().streams().persist(defaultStream, true);

			// generate result
			ModificationResult modificationResult = new ModificationResult(defaultStream);
			// The version is incremented after the stream is saved. The response is built with the
			// version read at the start, for comparison with the client's expected version, and
			// the new version returned.
			Long planVersionOnRequestEnd = data().plans().incrementPlanVersion(planId);
			return new ResponseBuilder(expectedPlanVersion, planInfoOnRequestStart.getPlanVersion()).ok(
					planVersionOnRequestEnd,
					modificationResult);

		} else if ("keep".equals(mode)) {
			// In "keep" mode release mode is set first. The new stream is then added through the
			// normal POST path, so the plan ends up with two or more streams.
			data().plans().setReleaseMode(planId, true);
			return addStreamToPlan(planId, expectedPlanVersion, newStream);
		}
		return ResponseBuilder.badRequest(RestMessaging.error("unknown stream creation mode '" + mode + "'"));
	}

	/**
	 * Leaves release mode. Like "move", this needs exactly one stream in the plan and restores
	 * fixed default values on it.
	 */
	@DELETE
	@Path("/last")
	public Response deleteLastStream(@PathParam("id") String planId,
			@QueryParam("planVersion") String expectedPlanVersion, @QueryParam("deleteReleases") Boolean deleteReleases)
			throws Exception {
		// check current plan version
		PlanInfo planInfoOnRequestStart = Context.getPersistenceLayer().plans().getPlanInfo(planId);
		if (planInfoOnRequestStart == null) {
			return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
		}

		// check current number of streams
		List<IStream> streamsInPlan = Context.getPersistenceLayer().plans().get(planId).getStreams();
		// Zero streams also fail this check and get the same message.
		if (streamsInPlan.size() != 1) {
			return ResponseBuilder.badRequest(RestMessaging.error("more than one stream in this plan"));
		}

		IStream defaultStream = streamsInPlan.get(0);

		// clear all releases that are left
		if (deleteReleases != null && deleteReleases) {
			// A null deleteReleases counts as false, and the releases are kept.
			for (IRelease release : defaultStream.getReleases()) {
				data().releases().delete(release.getId(), false);
			}
		}

		// switch off the release mode
		data().plans().setReleaseMode(planId, false);

		// change the title of the current one
		defaultStream.setTitle("Default Stream");
		defaultStream.setShortName("D");
		defaultStream.setColor("#3b7fc4");

		// Persisting with the flag set mirrors the "move" branch. The plan version is then
		// incremented once per request.
		defaultStream = data().streams().persist(defaultStream, true);

		// generate result
		ModificationResult modificationResult = new ModificationResult(defaultStream);
		Long planVersionOnRequestEnd = data().plans().incrementPlanVersion(planId);
		return new ResponseBuilder(expectedPlanVersion, planInfoOnRequestStart.getPlanVersion()).ok(
				planVersionOnRequestEnd,
				modificationResult);

	}

	@POST
	public Response addStreamToPlan(@PathParam("id") String planId,
			@QueryParam("planVersion") String expectedPlanVersion, RestStream newStream) throws Exception {
		return SubCollectionUtils.handleAddEntityToCollection(AOStream.class, IPlan.class, "plan", data().plans().get(
				planId),
				newStream, expectedPlanVersion, new SubCollectionUtilsCallbackAdapter<IPlan, IStream, RestStream>() {
					@Override
					public void setParent(IPlan parent, IStream entity) {
						entity.setPlan(parent);
					}

					@Override
					public IStream persist(IStream entity) throws PersistenceException {
						return data().streams().persist(entity);
					}

					@Override
					public IStream get(String id) throws Exception {
						return data().streams().get(id);
					}

					@Override
					public ModificationResult buildModificationResult(IStream stored) throws Exception {
						// The added stream is returned wrapped in a RestStreamCreationResult and
						// not in a plain ModificationResult.
						return new RestStreamCreationResult(stored);
					}
				});
	}

	@PUT
	@Path("/rank")
	public Response rankStream(@PathParam("id") String planId,
			@QueryParam("planVersion") String expectedPlanVersion, RestRank rank) throws Exception {
		return SubCollectionUtils.rankEntity(AOStream.class, IPlan.class, planId, data().streams(), "plan", rank,
				expectedPlanVersion);
	}

}
