/*
 * Exposes work item estimates under the replanning path by reusing every operation of
 * CommonWorkItemEstimateService; this class adds only the data mode and the persistence
 * collaborators it hands to the base constructor.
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

@Path("/workitems/{id}/replanning/estimates")
@Component
public class WorkItemReplanningEstimateService extends CommonWorkItemEstimateService {

	@Autowired
	public WorkItemReplanningEstimateService(SecuredInvocationHandlerFactory handlerFactory,
			PortfolioWorkItemPersistence workItemPersistence, PortfolioEstimatePersistence estimatePersistence,
			PortfolioStagePersistence stagePersistence, PortfolioSkillPersistence skillPersistence,
			PortfolioPlanConfigurationPersistence planConfigurationPersistence) {
		// The inherited estimate operations receive DataMode.Replanning through this call, while
		// the remaining dependencies are forwarded to the base class unchanged.
		super(DataMode.Replanning, handlerFactory, workItemPersistence, estimatePersistence, stagePersistence,
				skillPersistence, planConfigurationPersistence);
	}

}
