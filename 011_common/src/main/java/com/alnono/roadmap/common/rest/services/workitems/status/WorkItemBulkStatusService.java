/*
 * Exposes HTTP PUT endpoints under /workitems/bulk/status that set the status of several work
 * items in one request, in either default or replanning mode. The request body carries both the
 * work item ids and a status map. The ids and the optional planVersion query parameter become a
 * BulkEntityContext, and the whole body is passed on to the handler. The handler is reached only
 * through a secured proxy built once in the constructor, so each call goes through that proxy
 * before it reaches WorkItemStatusServiceHandler.Impl.
 */
package com.alnono.roadmap.common.rest.services.workitems.status;

import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioEstimatePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStreamPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioTeamPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.handlers.BulkEntityContext;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandlerFactory;
import com.alnono.roadmap.common.rest.entities.workitems.status.RestBulkWorkItemStatus;
import com.alnono.roadmap.common.rest.services.common.OperationExecutor;

import javax.ws.rs.Consumes;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Consumes(MediaType.APPLICATION_JSON)
@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
@Path("/workitems/bulk/status")
@Component
public class WorkItemBulkStatusService {

    // Typed as the handler interface and holding the proxy rather than the Impl, so the
    // annotations on the interface methods apply to every call made from this class.
    private final WorkItemStatusServiceHandler handler;

    // Builds its own Impl instance. The work item persistence is passed twice: once to the Impl
    // and once to createProxy as its third argument.
    @Autowired
    public WorkItemBulkStatusService(OperationExecutor operationExecutor,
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
     * Sets status updates for the given work items.
     *
     * @param expectedPlanVersion
     * @param status
     * @return HTTP Response
     * @throws Exception
     */
    @PUT
    public Response setBulkStatus(@QueryParam("planVersion") Long expectedPlanVersion, RestBulkWorkItemStatus status) throws Exception {
        // A missing planVersion query parameter arrives as null because the parameter is a boxed
        // Long. The context covers exactly the ids listed in the body, not the keys of its status
        // map.
        return handler.setStatusInBulk(BulkEntityContext.from(status.getIds(), expectedPlanVersion), status);
    }

    /**
     * Sets replanning status updates for the given work items.
     *
     * @param expectedPlanVersion
     * @param status
     * @return HTTP Response
     * @throws Exception
     */
    @PUT
    @Path("/replanning")
    public Response setBulkReplanningStatus(@QueryParam("planVersion") Long expectedPlanVersion,
                                            RestBulkWorkItemStatus status) throws Exception {
        // Identical to setBulkStatus except that the handler builds the operation in replanning
        // mode, so only the handler method differs.
        return handler.setReplanningStatusInBulk(BulkEntityContext.from(status.getIds(), expectedPlanVersion), status);
    }
}
