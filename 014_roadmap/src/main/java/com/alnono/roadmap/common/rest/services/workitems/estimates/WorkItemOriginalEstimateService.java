/*
 * Binds the shared estimate endpoints to the original estimates of a work item. It adds two
 * endpoints: one replaces the originals with a copy of the current estimates, and the other
 * removes them. Every request becomes an EntityContext passed to the handler proxy, which
 * validates and writes.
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

import javax.ws.rs.DELETE;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Combined with the inherited paths, this gives routes such as PUT
 * /workitems/{id}/original/estimates/skill/{skillId}.
 */
@Path("/workitems/{id}/original/estimates")
@Component
public class WorkItemOriginalEstimateService extends CommonWorkItemEstimateService {
	@Autowired
	public WorkItemOriginalEstimateService(SecuredInvocationHandlerFactory handlerFactory,
			PortfolioWorkItemPersistence workItemPersistence, PortfolioEstimatePersistence estimatePersistence,
			PortfolioStagePersistence stagePersistence, PortfolioSkillPersistence skillPersistence,
			PortfolioPlanConfigurationPersistence planConfigurationPersistence) {
		// Original mode makes every inherited setter require existing originals before it writes.
		super(DataMode.Original, handlerFactory, workItemPersistence, estimatePersistence, stagePersistence,
				skillPersistence, planConfigurationPersistence);
	}

	/**
	 * POST /workitems/{id}/original/estimates/set replaces any existing originals with a snapshot
	 * of the work item's current estimates.
	 */
	@POST
	@Path("/set")
	public Response setCurrentEstimatesAsOriginalEstimates(@PathParam("id") String id,
			@QueryParam("planVersion") Long expectedPlanVersion) throws Exception {
		return handler.setCurrentEstimatesAsOriginalEstimates(EntityContext.<IWorkItem> from(id, expectedPlanVersion));
	}

	@DELETE
	public Response deleteOriginalEstimates(@PathParam("id") String id,
			@QueryParam("planVersion") Long expectedPlanVersion) throws Exception {
		return handler.deleteOriginalEstimates(EntityContext.<IWorkItem> from(id, expectedPlanVersion));
	}
}
