/*
 * Binds the shared estimate endpoints in Default mode under the plain estimates path and adds no
 * endpoints of its own.
 */
package com.alnono.roadmap.common.rest.services.workitems.estimates;

import com.alnono.roadmap.common.data.common.DataMode;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioEstimatePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioPlanConfigurationPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioSkillPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStagePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandlerFactory;

import javax.ws.rs.Path;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This gives routes such as PUT /workitems/{id}/estimates/total for the total estimate.
 */
@Path("/workitems/{id}/estimates")
@Component
public class WorkItemRemainingEstimateService extends CommonWorkItemEstimateService {
	@Autowired
	public WorkItemRemainingEstimateService(SecuredInvocationHandlerFactory handlerFactory,
			PortfolioWorkItemPersistence workItemPersistence, PortfolioEstimatePersistence estimatePersistence,
			PortfolioStagePersistence stagePersistence, PortfolioSkillPersistence skillPersistence,
			PortfolioPlanConfigurationPersistence planConfigurationPersistence) {
		// In Default mode the setters flag a scheduling version increment and skip the check that
		// original estimates exist.
		super(DataMode.Default, handlerFactory, workItemPersistence, estimatePersistence, stagePersistence,
				skillPersistence, planConfigurationPersistence);
	}
}
