/*
 * Exposes HTTP PUT endpoints under /workitems/{id}/status that set the status of one work item, in
 * either default or replanning mode. The id from the path, the item's version and the plan version
 * from the query string are combined into an EntityContext, which is passed together with the body
 * to the handler. The handler is a secured proxy around a WorkItemStatusServiceHandler.Impl that
 * this class builds in its constructor. This class keeps its own handler instance, separate from
 * the one in the bulk service, and the two share only the injected persistences and executor.
 */
package com.alnono.roadmap.common.rest.services.workitems.status;

import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioEstimatePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStreamPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioTeamPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandlerFactory;
import com.alnono.roadmap.common.rest.entities.workitems.status.RestWorkItemStatus;
import com.alnono.roadmap.common.rest.services.common.OperationExecutor;

import javax.ws.rs.Consumes;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Accepts JSON bodies and answers in JSON or XML. The {id} path segment names the single work item
 * that both endpoints act on.
 */
@Consumes(MediaType.APPLICATION_JSON)
@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
@Path("/workitems/{id}/status")
@Component
public class WorkItemStatusService {

    // Holds the proxy, not the Impl, so calls pass the secured handling attached to the interface
    // methods.
    private final WorkItemStatusServiceHandler handler;

    // The constructor takes the same arguments as the bulk service and wires them into the Impl in
    // the same order.
    @Autowired
    public WorkItemStatusService(OperationExecutor operationExecutor,
                                 SecuredInvocationHandlerFactory handlerFactory,
                                 PortfolioWorkItemPersistence workItemPersistence,
                                 PortfolioEstimatePersistence estimatePersistence,
                                 PortfolioTeamPersistence teamPersistence,
                                 PortfolioStreamPersistence streamPersistence,
                                 PortfolioPlanPersistence planPersistence) {

        // Calls go through a secured proxy wrapping the handler implementation.
        this.handler = handlerFactory.createProxy(WorkItemStatusServiceHandler.class,
                new WorkItemStatusServiceHandler.Impl(operationExecutor,
                        workItemPersistence,
                        estimatePersistence,
                        streamPersistence,
                        teamPersistence,
                        planPersistence),
                workItemPersistence);
    }


    /**
     * Sets a status update for a specific work item.
     * 
     * @param workItemId
     * @param expectedPlanVersion
     * @param version
     * @param status
     * @return HTTP Response
     * @throws Exception
     */
    @PUT
    public Response setStatus(@PathParam("id") String workItemId, @QueryParam("planVersion") Long expectedPlanVersion,
            @QueryParam("version") Long version, RestWorkItemStatus status) throws Exception {
        // EntityContext.from takes the id, then the item version, then the plan version. That
        // order is the reverse of the two query parameters in this method's signature, so keep the
        // arguments positional as written. Either query parameter is null when it is omitted.
        return handler.setStatus(EntityContext.from(workItemId, version, expectedPlanVersion), status);
    }

    /**
     * Sets a replanning status update for a specific work item.
     *
     * @param workItemId
     * @param expectedPlanVersion
     * @param version
     * @param status
     * @return HTTP Response
     * @throws Exception
     */
    @PUT
    @Path("/replanning")
    public Response setReplanningStatus(@PathParam("id") String workItemId, @QueryParam("planVersion") Long expectedPlanVersion,
                                        @QueryParam("version") Long version, RestWorkItemStatus status) throws Exception {
        // Same argument order as setStatus; the only difference is that the handler builds a
        // replanning-mode operation.
        return handler.setReplanningStatus(EntityContext.from(workItemId, version, expectedPlanVersion), status);
    }

}
