/*
 * REST resource with one endpoint that adds a whole tree of work items to a plan in a single
 * request. The constructor builds PlanWorkItemBulkServiceHandler.Impl from the active-objects
 * utilities, the work item, estimate and link persistence and the long-running service. It then
 * wraps that implementation in a proxy from the handler factory. The endpoint only packs the plan
 * id and expected plan version into an EntityContext and forwards the body to that proxy.
 */
package com.alnono.roadmap.common.rest.services.workitems;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioEstimatePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioExtensionLinkPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandlerFactory;
import com.alnono.roadmap.common.rest.entities.workitems.bulk.RestWorkItemBulk;
import com.alnono.roadmap.common.rest.utils.async.LongRunningService;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Consumes("application/json")
@Produces({"application/json", "application/xml"})
@Path("/plans/bulk")
@Component
public class PlanWorkItemBulkService {

    // Every request reaches the implementation through this proxy.
    private final PlanWorkItemBulkServiceHandler handler;

    @Autowired
    public PlanWorkItemBulkService(
            SecuredInvocationHandlerFactory handlerFactory,
            ActiveObjectsUtilities activeObjectsUtilities,
            PortfolioPlanPersistence planPersistence,
            PortfolioWorkItemPersistence workItemPersistence,
            PortfolioEstimatePersistence estimatePersistence,
            PortfolioExtensionLinkPersistence linkPersistence,
            LongRunningService longRunningService) {
        // The plan persistence goes only to the proxy factory; the implementation itself never
        // receives it.
        handler = handlerFactory.createProxy(
                PlanWorkItemBulkServiceHandler.class,
                new PlanWorkItemBulkServiceHandler.Impl(
                        activeObjectsUtilities,
                        workItemPersistence,
                        estimatePersistence,
                        linkPersistence,
                        longRunningService),
                planPersistence);
    }

    @POST
    @Path("{id}/workitems")
    public Response addWorkItemsInBulk(
            @PathParam("id") String id,
            @QueryParam("planVersion") Long expectedPlanVersion,
            RestWorkItemBulk workItems) throws Exception {
        // The handler method is annotated to need the plan entity and to bump the plan version, so
        // this context must name the plan, not a work item.
        return handler.addWorkItemsInBulk(EntityContext.from(id, expectedPlanVersion), workItems);
    }
}
