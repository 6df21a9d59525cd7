/*
 * Serves resources over REST under "/resources". The inherited base class handles the generic
 * entity operations with the resource persistence, and this class supplies the entity-to-REST
 * mapping and the rule for updating availability. The availability sub-endpoints build an
 * EntityContext from the path id and the optional planVersion query value. They then delegate to a
 * handler proxy that the SecuredInvocationHandlerFactory builds around
 * ResourceServiceHandler.Impl.
 */
package com.alnono.roadmap.common.rest.services;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.people.IResource;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioAvailabilityIntervalPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioResourcePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandlerFactory;
import com.alnono.roadmap.common.rest.entities.common.RestRank;
import com.alnono.roadmap.common.rest.entities.people.RestAvailability;
import com.alnono.roadmap.common.rest.entities.people.RestResource;
import com.alnono.roadmap.common.rest.services.common.BaseOperationsService;
import com.alnono.roadmap.common.rest.services.resources.ResourceServiceHandler;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Path("/resources")
@Component
public class ResourceService extends BaseOperationsService<IResource, RestResource> {

	/**
	 * Availability calls go through this proxy from the factory, never straight to
	 * ResourceServiceHandler.Impl, so whatever the factory adds around Impl applies to each of
	 * them.
	 */
	private final ResourceServiceHandler handler;

	@Autowired
	public ResourceService(SecuredInvocationHandlerFactory handlerFactory, ActiveObjectsUtilities activeObjectsUtilities,
			PortfolioResourcePersistence resourcePersistence, PortfolioAvailabilityIntervalPersistence availabilityIntervalPersistence,
			PortfolioWorkItemPersistence workItemPersistence) {
		// The base class gets only the resource persistence, while the availability-interval and
		// work-item persistence go solely to the handler's Impl.
		super(RestResource.class, resourcePersistence, handlerFactory);
		this.handler = handlerFactory.createProxy(ResourceServiceHandler.class,
				new ResourceServiceHandler.Impl(activeObjectsUtilities, availabilityIntervalPersistence, workItemPersistence), resourcePersistence);
	}

	@Override
	protected RestResource transform(IResource entity, boolean includeReplanningData) {
		// includeReplanningData is ignored, so every resource maps to the same RestResource shape.
		return new RestResource(entity);
	}

	@Override
	protected Response update(RestResource source, IResource target, boolean allowNull) {
		// With allowNull false, an omitted availability leaves the stored value alone, so a
		// partial update keeps it. With allowNull true the value is always written, so an omitted
		// availability clears it.
		if (allowNull || source.getAvailability() != null) {
			Double val = source.getAvailability();
			// -1 marks an unset availability
			if (val == null || val == -1) {
				val = null;
			}
			target.setAvailability(val);
		}
		// The change is applied to the target in place, and no response of its own is produced
		// here.
		return null;
	}

	@GET
	@Path("{id}/availabilities")
	public Response getAllAvailabilities(@PathParam("id") String resourceId,
			@QueryParam("planVersion") Long expectedPlanVersion) throws Exception {
		// When planVersion is absent from the query, the Long is null and EntityContext.from
		// receives null for the expected version.
		return handler.getAllAvailabilities(EntityContext.from(resourceId, expectedPlanVersion));
	}

	@POST
	@Path("{id}/availabilities")
	public Response addAvailabilityToResoure(@PathParam("id") String resourceId,
			@QueryParam("planVersion") Long expectedPlanVersion,
			RestAvailability newAvailability) throws Exception {
		// The JSON body is read into RestAvailability and passed to the handler unchanged,
		// together with the resource context.
		return handler.addAvailabilityToResource(EntityContext.from(resourceId, expectedPlanVersion), newAvailability);
	}

	@PUT
	@Path("{id}/availabilities/rank")
	public Response rankResource(@PathParam("id") String resourceId,
			@QueryParam("planVersion") Long expectedPlanVersion, RestRank rank)
			throws Exception {
		// Despite the method name, this call ranks the availabilities of the resource in the path
		// by passing the RestRank body to rankAvailabilities.
		return handler.rankAvailabilities(EntityContext.from(resourceId, expectedPlanVersion), rank);
	}
}
