/*
 * Concrete estimate resource for original estimates, registered as a Spring component and mounted
 * at /workitems/{id}/original/estimates. It inherits the skill, stage and total PUT endpoints with
 * DataMode.Original fixed, so PUT /workitems/42/original/estimates/stage/s1?planVersion=7 reaches
 * setStageEstimate with id 42, stageId s1 and version 7. Two more endpoints, set and delete, call
 * the same handler proxy without a mode.
 */
package com.alnono.roadmap.common.rest.services.workitems.estimates;

import com.alnono.roadmap.common.data.common.DataMode;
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

@Path("/workitems/{id}/original/estimates")
@Component
public class WorkItemOriginalEstimateService extends CommonWorkItemEstimateService {

    /**
     * Spring injects every collaborator; the data mode is not injected but fixed in the super
     * call.
     */
    @Autowired
    public WorkItemOriginalEstimateService(SecuredInvocationHandlerFactory handlerFactory, PortfolioWorkItemPersistence workItemPersistence,
                                           PortfolioEstimatePersistence estimatePersistence,
                                           PortfolioStagePersistence stagePersistence,
                                           PortfolioSkillPersistence skillPersistence,
                                           PortfolioPlanConfigurationPersistence planConfigurationPersistence) {
        super(DataMode.Original, handlerFactory, workItemPersistence, estimatePersistence, stagePersistence, skillPersistence, planConfigurationPersistence);
    }

    /**
     * Takes no request body; only the id, the expected plan version and the client id reach the
     * handler, and unlike the inherited endpoints no DataMode is passed.
     */
    @POST
    @Path("/set")
    public Response setCurrentEstimatesAsOriginalEstimates(@PathParam("id") String id, @QueryParam("planVersion") Long expectedPlanVersion,
                                                           @QueryParam("clientId") String clientId) throws Exception {

        return handler.setCurrentEstimatesAsOriginalEstimates(EntityContext.from(id, expectedPlanVersion, clientId));
    }

    /**
     * With no sub-path this answers DELETE on the class path itself, for example DELETE
     * /workitems/42/original/estimates.
     */
    @DELETE
    public Response deleteOriginalEstimates(@PathParam("id") String id, @QueryParam("planVersion") Long expectedPlanVersion,
                                                           @QueryParam("clientId") String clientId) throws Exception {

        return handler.deleteOriginalEstimates(EntityContext.from(id, expectedPlanVersion, clientId));
    }
}
