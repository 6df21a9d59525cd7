/*
 * Exposes two HTTP PUT endpoints under /workitems/bulk/releasestream that set one release stream
 * assignment on many work items in a single request. The request body supplies both the target ids
 * and the assignment. The ids and the planVersion query parameter are packed into a
 * BulkEntityContext, which is passed with the assignment to a handler built once in the
 * constructor. That handler is a WorkItemStreamReleaseServiceHandler proxy produced by the factory
 * around an Impl holding the executor and the work item and stream persistence.
 */
package com.alnono.roadmap.common.rest.services.workitems.streamrelease;

import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStreamPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.handlers.BulkEntityContext;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandlerFactory;
import com.alnono.roadmap.common.rest.entities.assignment.RestBulkReleaseStreamAssignment;
import com.alnono.roadmap.common.rest.services.common.OperationExecutor;

import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Path("/workitems/bulk/releasestream")
@Component
public class WorkItemBulkStreamReleaseService {

    /**
     * Spring injects the collaborators. The proxy is built here, so each request reaches the Impl
     * only through the factory's wrapper. The work item persistence goes both to the Impl and to
     * the factory.
     */
    @Autowired
    public WorkItemBulkStreamReleaseService(OperationExecutor operationExecutor,
                                            SecuredInvocationHandlerFactory handlerFactory,
                                            PortfolioWorkItemPersistence workItemPersistence,
                                            PortfolioStreamPersistence streamPersistence) {
        handler = handlerFactory.createProxy(WorkItemStreamReleaseServiceHandler.class,
                new WorkItemStreamReleaseServiceHandler.Impl(operationExecutor, workItemPersistence, streamPersistence),
                workItemPersistence);
    }

    private final WorkItemStreamReleaseServiceHandler handler;

    @PUT
    public Response setReleaseStreamAssignmentInBulk(@QueryParam("planVersion") Long expectedPlanVersion,
                                                     RestBulkReleaseStreamAssignment assignment) throws Exception {
        // planVersion is a boxed Long, so it is null when the query parameter is omitted.
        // BulkEntityContext and the handler decide how a null is treated.
        return handler.setAssignmentInBulk(BulkEntityContext.from(assignment.getIds(), expectedPlanVersion), assignment.getAssignment());
    }

    @PUT
    @Path("/replanning")
    public Response setReplanningReleaseStreamAssignmentInBulk(@QueryParam("planVersion") Long expectedPlanVersion,
                                                               RestBulkReleaseStreamAssignment assignment) throws Exception {
        // This endpoint takes the same request shape as the plain one but is served at /replanning
        // and routed to setReplanningAssignmentInBulk instead.
        return handler.setReplanningAssignmentInBulk(BulkEntityContext.from(assignment.getIds(), expectedPlanVersion), assignment.getAssignment());
    }
}
