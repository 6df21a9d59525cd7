/*
 * Exposes two PUT endpoints under /workitems/bulk/assignment that apply one team and resource
 * assignment to a list of work item ids, the second path in replanning mode. Both build a bulk
 * context from the body's ids and the optional planVersion query value, and hand it to a handler
 * proxy built by the secured handler factory.
 */
package com.alnono.roadmap.common.rest.services.workitems.teamresource;

import com.google.common.base.Objects;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioTeamPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.handlers.BulkEntityContext;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandlerFactory;
import com.alnono.roadmap.common.rest.entities.assignment.RestBulkTeamResourceAssignment;
import com.alnono.roadmap.common.rest.entities.assignment.RestTeamResourceAssignment;
import com.alnono.roadmap.common.rest.services.common.OperationExecutor;

import javax.ws.rs.Consumes;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Consumes({ javax.ws.rs.core.MediaType.APPLICATION_JSON })
@Produces({ javax.ws.rs.core.MediaType.APPLICATION_JSON, javax.ws.rs.core.MediaType.APPLICATION_XML })
@Path("/workitems/bulk/assignment")
@Component
public class WorkItemBulkTeamResourceService {

    private final WorkItemTeamResourceServiceHandler handler;

    @Autowired
    public WorkItemBulkTeamResourceService(SecuredInvocationHandlerFactory handlerFactory,
            OperationExecutor operationExecutor, PortfolioWorkItemPersistence workItemPersistence,
            PortfolioTeamPersistence teamPersistence) {
        // Calls go to the proxy the factory returns, not straight to Impl; the work item
        // persistence is given to the factory as well as to Impl.
        handler = handlerFactory.createProxy(WorkItemTeamResourceServiceHandler.class,
                new WorkItemTeamResourceServiceHandler.Impl(operationExecutor, workItemPersistence, teamPersistence),
                workItemPersistence);
    }

    @PUT
    public Response setAssignmentInBulk(@QueryParam("planVersion") final Long expectedPlanVersion,
            RestBulkTeamResourceAssignment assignment) throws Exception {
        // With no planVersion query value, expectedPlanVersion is null. A body without an
        // assignment gets an empty one built with null, so the operation's null-assignment refusal
        // never fires from this endpoint.
        return handler.setAssignmentInBulk(BulkEntityContext.from(assignment.getIds(), expectedPlanVersion),
                Objects.firstNonNull(assignment.getAssignment(), new RestTeamResourceAssignment(null)));
    }

    // Same as the method above, but at /workitems/bulk/assignment/replanning and through the
    // handler's replanning bulk method.
    @PUT
    @Path("/replanning")
    public Response setReplanningAssignmentInBulk(@QueryParam("planVersion") final Long expectedPlanVersion,
            RestBulkTeamResourceAssignment assignment) throws Exception {
        return handler.setReplanningAssignmentInBulk(BulkEntityContext.from(assignment.getIds(), expectedPlanVersion),
                Objects.firstNonNull(assignment.getAssignment(), new RestTeamResourceAssignment(null)));
    }
}
