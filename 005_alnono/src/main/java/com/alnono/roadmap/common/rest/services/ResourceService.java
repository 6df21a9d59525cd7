package com.alnono.roadmap.common.rest.services;

import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.entities.people.IAvailability;
import com.alnono.roadmap.common.data.entities.people.IResource;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.intervals.AOAvailability;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PlanInfo;
import com.alnono.roadmap.common.rest.common.CommonOperationRestCommunicationLayer;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.common.SubCollectionUtils;
import com.alnono.roadmap.common.rest.common.SubCollectionUtilsCallbackAdapter;
import com.alnono.roadmap.common.rest.entities.common.RestRank;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;
import com.alnono.roadmap.common.rest.entities.people.RestAvailability;
import com.alnono.roadmap.common.rest.entities.people.RestResource;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

/**
 * Answers under /resources. It adds endpoints for the availabilities of one resource, which can be
 * listed, added and ranked.
 */
@Path("/resources")
public class ResourceService extends CommonOperationRestCommunicationLayer<IResource, RestResource> {

	public ResourceService() {
		super(RestResource.class, IResource.class);
	}

	@Override
	protected RestResource transform(IResource entity, boolean includeReplanningData) {
		return new RestResource(entity);
	}

	@Override
	protected void update(RestResource source, IResource target, boolean allowNull) {
		if (allowNull || source.getAvailability() != null) {
			// With allowNull false, a null availability keeps the stored value. With allowNull
			// true, it clears it. The null test must stay first, because comparing a null Double
			// with -1 unboxes it and throws.
			Double val = source.getAvailability();
			// -1 marks an unset availability
			if (val == null || val == -1) {
				val = null;
			}
			target.setAvailability(val);
		}
	}

	@GET
	@Path("{id}/availabilities")
	public Response getAllAvailabilities(@PathParam("id") String resourceId,
			@QueryParam("planVersion") String expectedPlanVersion) throws Exception {
		// The resource's plan info is read first. An unknown id then gives 400 with
		// entity-not-found rather than an empty list. Its plan version is checked against the
		// expected one and sent back.
		PlanInfo planInfo = Context.getPersistenceLayer().resources().getPlanInfo(resourceId);
		if (planInfo == null) {
			return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
		}

		List<IAvailability> intervals = data().availabilities().listForResource(resourceId);
		return new ResponseBuilder(expectedPlanVersion, planInfo.getPlanVersion()).ok(planInfo.getPlanVersion(),
				transferList(RestAvailability.class, IAvailability.class, intervals));
	}

	@POST
	@Path("{id}/availabilities")
	public Response addAvailabilityToResoure(@PathParam("id") String resourceId,
			@QueryParam("planVersion") String expectedPlanVersion,
			RestAvailability newAvailability) throws Exception {

		// The callback links the new availability to this resource before it is persisted.
		return SubCollectionUtils.handleAddEntityToCollection(AOAvailability.class, IResource.class,
				"resource",
				data().resources().get(resourceId),
				newAvailability,
				expectedPlanVersion,
				new SubCollectionUtilsCallbackAdapter<IResource, IAvailability, RestAvailability>() {
					@Override
					public void setParent(IResource parent, IAvailability entity) {
						entity.setResource(parent);
					}

					@Override
					public IAvailability persist(IAvailability entity) throws Exception {
						return data().availabilities().persist(entity);
					}

					@Override
					public IAvailability get(String id) throws Exception {
						return data().availabilities().get(id);
					}
				});
	}

	@PUT
	@Path("{id}/availabilities/rank")
	public Response rankResource(@PathParam("id") String resourceId,
			@QueryParam("planVersion") String expectedPlanVersion, RestRank rank)
			throws Exception {
		// Ranking applies only among availabilities joined to this resource through the "resource"
		// field.
		return SubCollectionUtils.rankEntity(AOAvailability.class, IResource.class, resourceId,
				data().availabilities(), "resource", rank, expectedPlanVersion);
	}
}
