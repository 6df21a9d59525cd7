/*
 * Base JAX-RS resource for the three PUT endpoints that set a work item's skill, stage or total
 * estimate. A subclass fixes the DataMode and, through its class-level path, supplies the {id}
 * segment these methods read. Each request bundles the id, the expected plan version and the
 * client id into an EntityContext, then passes it with the DataMode to one shared handler proxy
 * and returns that handler's Response unchanged. The only state is the two final fields set in the
 * constructor.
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
import com.alnono.roadmap.common.rest.entities.workitems.RestEstimate;

import javax.ws.rs.Consumes;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Consumes({ MediaType.APPLICATION_JSON })
@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
public abstract class CommonWorkItemEstimateService {

    // Chosen once by the subclass constructor and passed with every estimate call, so one handler
    // implementation serves each mode.
    private final DataMode dataMode;
    protected final WorkItemEstimateServiceHandler handler;

    protected CommonWorkItemEstimateService(DataMode dataMode, SecuredInvocationHandlerFactory handlerFactory, PortfolioWorkItemPersistence workItemPersistence,
                                            PortfolioEstimatePersistence estimatePersistence,
                                            PortfolioStagePersistence stagePersistence,
                                            PortfolioSkillPersistence skillPersistence,
                                            PortfolioPlanConfigurationPersistence planConfigurationPersistence)
    {
        this.dataMode = dataMode;
        // The handler is not used directly: the factory wraps a new Impl in a proxy of the
        // WorkItemEstimateServiceHandler interface. The work-item persistence goes to the factory
        // as well as to the Impl. Subclasses reach the proxy through this protected field.
        this.handler = handlerFactory.createProxy(WorkItemEstimateServiceHandler.class,
                new WorkItemEstimateServiceHandler.Impl(estimatePersistence, stagePersistence, skillPersistence,
                        workItemPersistence, planConfigurationPersistence), workItemPersistence);
    }

    @PUT
    @Path("/skill/{skillId}")
    public Response setSkillEstimate(@PathParam("id") String id, @QueryParam("planVersion") Long expectedPlanVersion,
                                     @QueryParam("clientId") String clientId,
                                     @PathParam("skillId") String skillId, RestEstimate estimate) throws Exception {

        return handler.setSkillEstimate(EntityContext.from(id, expectedPlanVersion, clientId), skillId, estimate, dataMode);

    }

    @PUT
    @Path("/stage/{stageId}")
    public Response setStageEstimate(@PathParam("id") String id, @PathParam("stageId") String stageId,
                                     @QueryParam("planVersion") Long expectedPlanVersion, @QueryParam("clientId") String clientId,
                                     RestEstimate estimate) throws Exception {

        return handler.setStageEstimate(EntityContext.from(id, expectedPlanVersion, clientId), stageId, estimate, dataMode);

    }

    @PUT
    @Path("/total")
    public Response setTotalEstimate(@PathParam("id") String id, @QueryParam("planVersion") Long expectedPlanVersion,
                                     @QueryParam("clientId") String clientId, RestEstimate estimate) throws Exception {

        // No skill or stage id is taken here; only the context, the estimate body and the mode
        // reach the handler.
        return handler.setTotalEstimate(EntityContext.from(id, expectedPlanVersion, clientId), estimate, dataMode);
    }

}
