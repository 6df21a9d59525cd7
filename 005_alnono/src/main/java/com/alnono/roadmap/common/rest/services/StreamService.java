package com.alnono.roadmap.common.rest.services;

import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.entities.releases.IRelease;
import com.alnono.roadmap.common.data.entities.releases.IStream;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.AORelease;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PlanInfo;
import com.alnono.roadmap.common.rest.common.CommonOperationRestCommunicationLayer;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.common.SubCollectionUtils;
import com.alnono.roadmap.common.rest.common.SubCollectionUtilsCallbackAdapter;
import com.alnono.roadmap.common.rest.entities.common.RestRank;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;
import com.alnono.roadmap.common.rest.entities.releases.RestRelease;
import com.alnono.roadmap.common.rest.entities.releases.RestStream;

import java.util.List;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

@Path("/streams")
public class StreamService extends CommonOperationRestCommunicationLayer<IStream, RestStream> {

	public StreamService() {
		super(RestStream.class, IStream.class);
	}

	@Override
	protected RestStream transform(IStream entity, boolean includeReplanningData) {
		return new RestStream(entity);
	}

	@Override
	protected void update(RestStream source, IStream target, boolean allowNull) {
		// The shared fields are handled by updateCommons. Color and short name follow the same
		// null rule.
		updateCommons(source, target, allowNull);
		if (allowNull || source.getColor() != null) {
			target.setColor(source.getColor());
		}
		if (allowNull || source.getShortName() != null) {
			target.setShortName(source.getShortName());
		}
	}

	// replaced by the delete below, which requires a stream to move the work items to
	@Override
	@Path("{id}/deprecated")
	public Response entryDelete(
			@PathParam("id") String id,
			@QueryParam("version") String version,
			@QueryParam("planVersion") String expectedPlanVersion) throws Exception {
		// This always answers 404, whatever the id or versions.
		return ResponseBuilder.notFound();
	}

	@DELETE
	@Path("{id}")
	public Response entryDelete(
			@PathParam("id") String id,
			@QueryParam("version") String version,
			@QueryParam("planVersion") String expectedPlanVersion,
			@QueryParam("moveTo") String alternateStreamId)
			throws Exception {
		// moveTo is required. Without it, no work item is moved and the stream is not deleted.
		if (alternateStreamId == null) {
			return ResponseBuilder.badRequest(RestMessaging.error("no alternate stream id supplied"));
		}

		// The target stream must resolve to plan info. An unknown id answers 400 before anything
		// changes.
		PlanInfo streamPlanInfo = data().streams().getPlanInfo(alternateStreamId);
		if (streamPlanInfo == null) {
			return ResponseBuilder.badRequest(RestMessaging.error("invalid-stream-assignment"));
		}

		// Work items are moved before the delete. If the move throws, the stream is not deleted.
		data().workItems().moveWorkItemsToStream(id, alternateStreamId);

		// The removal itself, with its version parameters, is left to the inherited delete.
		return super.entryDelete(id, version, expectedPlanVersion);
	}

	@GET
	@Path("{id}/releases/later")
	public Response getLaterRelease(@PathParam("id") String streamId,
			@QueryParam("planVersion") String expectedPlanVersion) throws Exception {

		PlanInfo planInfo = Context.getPersistenceLayer().streams().getPlanInfo(streamId);
		if (planInfo == null) {
			return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
		}

		IRelease later = Context.getPersistenceLayer().releases().getLaterReleaseCustom(streamId);
		// laterRest stays null when the stream has no later release. The reply then carries null
		// along with the plan version.
		RestRelease laterRest = null;
		if (later != null) {
			laterRest = transferEntity(RestRelease.class, IRelease.class, later);
		}
		return new ResponseBuilder(expectedPlanVersion, planInfo.getPlanVersion()).ok(planInfo.getPlanVersion(),
				laterRest);
	}

	@GET
	@Path("{id}/releases")
	public Response getAllReleases(@PathParam("id") String streamId,
			@QueryParam("planVersion") String expectedPlanVersion) throws Exception {

		// An unknown stream answers 400 rather than an empty list.
		PlanInfo planInfoOnRequestStart = Context.getPersistenceLayer().streams().getPlanInfo(streamId);
		if (planInfoOnRequestStart == null) {
			return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
		}

		List<IRelease> releases = data().releases().listCustom(streamId, false);
		return new ResponseBuilder(expectedPlanVersion,
				planInfoOnRequestStart.getPlanVersion()).ok(planInfoOnRequestStart.getPlanVersion(),
						transferList(RestRelease.class, IRelease.class, releases));
	}

	@POST
	@Path("{id}/releases")
	public Response addReleaseToStream(@PathParam("id") String streamId,
			@QueryParam("planVersion") String expectedPlanVersion,
			RestRelease newRelease) throws Exception {

		// The callback sets this stream as the release's parent before persisting it.
		Response retVal = SubCollectionUtils.handleAddEntityToCollection(AORelease.class, IStream.class,
				"stream",
				data().streams().get(streamId),
				newRelease,
				expectedPlanVersion,
				new SubCollectionUtilsCallbackAdapter<IStream, IRelease, RestRelease>() {

					@Override
					public void setParent(IStream parent, IRelease entity) {
						entity.setStream(parent);
					}

					@Override
					public IRelease persist(IRelease entity) throws Exception {
						IRelease release = data().releases().persist(entity);
						return release;
					}

					@Override
					public IRelease get(String id) throws Exception {
						return data().releases().get(id);
					}
				});

		return retVal;
	}

	@PUT
	@Path("{id}/releases/rank")
	public Response rankRelease(@PathParam("id") String streamId,
			@QueryParam("planVersion") String expectedPlanVersion, RestRank rank)
			throws Exception {
		// Ranking applies only among releases joined to this stream through the "stream" field.
		return SubCollectionUtils.rankEntity(AORelease.class, IStream.class, streamId, data().releases(), "stream",
				rank, expectedPlanVersion);
	}

}
