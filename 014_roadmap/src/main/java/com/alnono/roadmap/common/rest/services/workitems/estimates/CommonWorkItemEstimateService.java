/*
 * Exposes the PUT endpoints that set a work item's per-skill, per-stage and total estimates, and
 * two concrete subclasses share them, differing only in base path and data mode. Each endpoint
 * packs the path id and the optional expected plan version into an EntityContext. It then forwards
 * that context, with the fixed data mode, to a handler proxy built once in the constructor.
 */
package com.alnono.roadmap.common.rest.services.workitems.estimates;

import com.alnono.roadmap.common.data.common.DataMode;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioEstimatePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioPlanConfigurationPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioSkillPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStagePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandlerFactory;
import com.alnono.roadmap.common.rest.entities.workitems.RestEstimate;

import javax.ws.rs.Consumes;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Consumes(MediaType.APPLICATION_JSON)
@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
public abstract class CommonWorkItemEstimateService {
	// Each subclass fixes this value and it is passed on every call, so it decides which set of
	// estimates the handler writes.
	private final DataMode dataMode;
	// This field is the proxy rather than the Impl itself, and subclasses call it directly for
	// their own endpoints.
	protected final WorkItemEstimateServiceHandler handler;

	protected CommonWorkItemEstimateService(DataMode dataMode, SecuredInvocationHandlerFactory handlerFactory,
			PortfolioWorkItemPersistence workItemPersistence, PortfolioEstimatePersistence estimatePersistence,
			PortfolioStagePersistence stagePersistence, PortfolioSkillPersistence skillPersistence,
			PortfolioPlanConfigurationPersistence planConfigurationPersistence) {
		this.dataMode = dataMode;
		// Callers reach the handler implementation only through the factory's proxy, which is
		// typed by the interface that carries the access annotations; the work item persistence is
		// also handed to the factory.
		this.handler = handlerFactory.createProxy(WorkItemEstimateServiceHandler.class,
				new WorkItemEstimateServiceHandler.Impl(estimatePersistence, stagePersistence, skillPersistence,
						workItemPersistence, planConfigurationPersistence), workItemPersistence);
	}

	@PUT
	@Path("/skill/{skillId}")
	public Response setSkillEstimate(@PathParam("id") String id,
			@QueryParam("planVersion") Long expectedPlanVersion, @PathParam("skillId") String skillId,
			RestEstimate estimate) throws Exception {
		// planVersion is bound to a Long, so it arrives as null when the client omits it.
		return handler.setSkillEstimate(EntityContext.<IWorkItem> from(id, expectedPlanVersion), skillId, estimate,
				dataMode);
	}

	@PUT
	@Path("/stage/{stageId}")
	public Response setStageEstimate(@PathParam("id") String id, @PathParam("stageId") String stageId,
			@QueryParam("planVersion") Long expectedPlanVersion, RestEstimate estimate)
			throws Exception {
		// The parameter order differs from setSkillEstimate, but JAX-RS binds by annotation, so
		// only the order in the handler call matters.
		return handler.setStageEstimate(EntityContext.<IWorkItem> from(id, expectedPlanVersion), stageId, estimate,
				dataMode);
	}

	@PUT
	@Path("/total")
	public Response setTotalEstimate(@PathParam("id") String id,
			@QueryParam("planVersion") Long expectedPlanVersion, RestEstimate estimate) throws Exception {
		return handler.setTotalEstimate(EntityContext.<IWorkItem> from(id, expectedPlanVersion), estimate, dataMode);
	}
}
